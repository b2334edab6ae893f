/*
 * Stores and reads the patient app's local SQLite data (clinics and their branches, patients and
 * their clinic links, notifications, appointment history, authentication attempts, and workers
 * with their doctors, branch links and services) by mapping rows to and from the entity models. As
 * an SQLiteOpenHelper, it builds the full current schema in onCreate for a new file, while
 * onUpgrade replays cumulative steps keyed on the stored version, so both paths must end with the
 * same tables. Every access method opens the file through the overridden getReadableDatabase or
 * getWritableDatabase, which serialise opening across all helper instances with a static lock.
 * Many methods are synchronized on the helper, and many worker, doctor and service methods also
 * take a second static lock. Clinic reads derive an authorisation flag from the patient-clinic
 * links and the last_selected patient flag that SelectUser and setUserSelection maintain.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.ReceptionDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordHistoryDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

/**
 * Модуль доступа к данным приложения.
 */
public class DBHelper extends SQLiteOpenHelper {

    /***
     * Инициализация помощника БД
     * @param context контекст приложения
     */
    public DBHelper(Context context) {
        // The constructor always hands SQLiteOpenHelper the fixed DATABASE_NAME, not the
        // resource-based name that getDBName computes. The file itself is opened lazily on the
        // first getReadableDatabase or getWritableDatabase call, and that is when onCreate or
        // onUpgrade run. mContext is kept only for ReadAllBranches, where each branch builds its
        // logo with it.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Returns the name from the database_name string resource, falling back to DATABASE_NAME
     * whenever StringHelper.IsNullOrWhiteSpace reports that resource value as blank.
     */
    public static String getDBName(Context context) {
        String dbName = context.getResources().getString(R.string.database_name);
        return StringHelper.IsNullOrWhiteSpace(dbName) ? DATABASE_NAME : dbName;
    }

    public static final String DATABASE_NAME = "simedPatient";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on
     * existing installs. Each schema change therefore needs both an onCreate edit and a new
     * guarded step in onUpgrade. A fresh install reaches version 78 through onCreate alone and
     * never runs onUpgrade.
     */
    public static final int DATABASE_VERSION = 78;

    private static final String TAG = "DB";
    private final Context mContext;
    /**
     * A static monitor shared by every DBHelper object. The started-authentication lookup and many
     * worker, doctor and service methods wrap their work in it, so those sections exclude each
     * other even when two helpers exist. The synchronized modifier on those methods locks only the
     * one helper instance and would not give that exclusion by itself.
     */
    private static final Object lock = new Object();
    /**
     * Only one helper at a time opens the file: on the first start the splash's threads open it at
     * once, and each of them would otherwise run onCreate on the empty file.
     */
    private static final Object openLock = new Object();

    /**
     * The synchronized modifier guards only this helper instance. The inner block on the static
     * openLock extends the exclusion to every other DBHelper object. Both open methods nest the
     * locks in the same order: the instance monitor first, then openLock.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        synchronized (openLock) {
            return super.getWritableDatabase();
        }
    }

    /**
     * Uses the same two-level locking as getWritableDatabase. SQLiteOpenHelper usually returns a
     * read-write handle here as well. Opening may run onCreate or onUpgrade while both locks are
     * held.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        synchronized (openLock) {
            return super.getReadableDatabase();
        }
    }

    /**
     * SQLiteOpenHelper runs this once for a file with no schema version, inside a transaction. If
     * any statement fails, the file stays uncreated and the whole schema is retried on the next
     * open. The table set built here must match what onUpgrade produces for older installs, or the
     * two kinds of install would diverge.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /***
         * Таблица медицинских организаций
         */
        db.execSQL("CREATE TABLE CLINIC ("
                + "_id INTEGER PRIMARY KEY, "
                + "name TEXT NOT NULL, "
                + "logo TEXT NULL, "
                + "is_internet_reception INTEGER NOT NULL DEFAULT 0, "
                + "description TEXT NULL "
                + ");"
        );

        /***
         * Таблица пользователей-пациентов
         */
        db.execSQL("CREATE TABLE PATIENT ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT NOT NULL, "
                + "sName TEXT NOT NULL, "
                + "mName TEXT NOT NULL, "
                + "birthdate TEXT NOT NULL, "
                + "gender TEXT NOT NULL, "
                + "last_selected INTEGER NOT NULL DEFAULT 0, "
                + "phone_confirmed INTEGER NOT NULL DEFAULT 0, "
                + "phone TEXT NOT NULL, "
                + "role INTEGER NULL "
                + ");"
        );

        /***
         * Таблица связи пациентов с медицинскими организациями
         */
        db.execSQL("CREATE TABLE CLINIC_PATIENT ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "barcode TEXT NULL, "
                + "patient_id INTEGER NOT NULL, "
                + "clinic_id INTEGER NOT NULL, "
                + "role TEXT NULL, "
                + "FOREIGN KEY (patient_id) REFERENCES PATIENT(_id) ON DELETE CASCADE, "
                + "FOREIGN KEY (clinic_id) REFERENCES CLINIC(_id) ON DELETE CASCADE"
                + ");"
        );


        /***
         * Таблица уведомлений пациентов.
         */
        db.execSQL("CREATE TABLE NOTIFICATION ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT NOT NULL, "
                + "content TEXT NOT NULL, "
                + "date_start TEXT NOT NULL, "
                + "date_end TEXT NULL, "
                + "is_shown INTEGER NOT NULL DEFAULT 0, "
                + "is_need_push INTEGER NOT NULL DEFAULT 0, "
                + "clinic_id INTEGER NOT NULL, "
                + "notification_type TEXT NOT NULL, "
                + "memorandum TEXT NULL, "
                + "remote_id INTEGER NULL, "
                + "image_exists INTEGER NOT NULL DEFAULT 0, "
                + "image TEXT NULL, "
                + "object_type INTEGER NULL, "
                + "object_id TEXT NULL, "
                + "user_barcode TEXT NULL, "
                + "allowRecord INTEGER NOT NULL DEFAULT 0, "
                + "recordObjectType INTEGER NULL, "
                + "recordObjectID INTEGER NULL, "
                + "FOREIGN KEY (clinic_id) REFERENCES CLINIC(_id)"
                + ");"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS CLIENT_INFORMATION ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"client_guid TEXT NOT NULL"
                +"); ");

        //Филиалы клиник
        db.execSQL("CREATE TABLE BRANCH ("
                + "_id INTEGER NOT NULL, "
                + "name TEXT NOT NULL, "
                + "town TEXT  NULL, "
                + "address TEXT  NULL, "
                + "phone TEXT NULL, "
                + "description TEXT NULL, "
                + "email TEXT NULL, "
                + "working_period TEXT NULL, "
                + "latitude REAL NULL, "
                + "longitude REAL NULL, "
                + "clinic_id INTEGER NOT NULL, "
                + "CONSTRAINT BRANCH_pk PRIMARY KEY (_id,clinic_id), "
                + "FOREIGN KEY (clinic_id) REFERENCES CLINIC(_id)"
                + ");"
        );

        //Таблица с данными для архива записей на приём.
        db.execSQL("CREATE TABLE RECEPTION_RECORD_HISTORY ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "rec_date TEXT NOT NULL, "
                + "rec_time TEXT NOT NULL, "
                + "rec_worker TEXT NOT NULL, " //Подразделение
                + "rec_doctor TEXT NOT NULL, " //Врач
                + "rec_duration INTEGER NOT NULL DEFAULT 0, "
                + "rec_evaluation REAL NULL, "
                + "rec_comment TEXT NULL, "
                + "clinic_id INTEGER NOT NULL, "
                + "branch_id INTEGER NOT NULL, "
                + "patient_id INTEGER NOT NULL, "
                + "original_id INTEGER NOT NULL, "
                + "is_sent_evaluetion INTEGER NOT NULL DEFAULT 0, "
                + "FOREIGN KEY (branch_id) REFERENCES BRANCH(_id) ON DELETE CASCADE, "
                + "FOREIGN KEY (clinic_id) REFERENCES BRANCH(clinic_id) ON DELETE CASCADE, "
                + "FOREIGN KEY (patient_id) REFERENCES PATIENT(_id) ON DELETE CASCADE "
                + ");"
        );

        //Журнал функционального и интеграционного использования методов приложения, а также результатов их выполнения.
        db.execSQL("CREATE TABLE IF NOT EXISTS AUTHENTICATION_INFORMATION ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "date_time TEXT NOT NULL, "
                + "clinic_id INTEGER NOT NULL, "
                + "is_success INTEGER NOT NULL DEFAULT 0, "
                + "is_finished INTEGER NOT NULL DEFAULT 0, "
                + "patient_id INTEGER NOT NULL, "
                + "patient_phone TEXT  NOT NULL, "
                + "action_guid TEXT NULL, "
                + "source TEXT NOT NULL, "
                +"message TEXT NULL, "
                + "FOREIGN KEY (patient_id) REFERENCES PATIENT(_id) ON DELETE CASCADE, "
                + "FOREIGN KEY (clinic_id) REFERENCES CLINIC(_id) ON DELETE CASCADE"
                + ");"
        );

        //Таблица запросов на выполнение процедур и выполненых действий на стороне устройства
        db.execSQL("CREATE TABLE ACTION ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "clinic_patient_id INTEGER NOT NULL, "
                + "action_type INTEGER NOT NULL, "
                + "simple_action_type INTEGER NOT NULL, "
                + "action_guid TEXT NULL, "
                + "action_data TEXT NOT NULL, "
                + "action_date TEXT NOT NULL, "
                + "action_source_type TEXT NOT NULL, "
                + "action_pushed INTEGER NOT NULL, "
                + "action_object_id TEXT NULL, "
                + "FOREIGN KEY (clinic_patient_id) REFERENCES CLINIC_PATIENT(_id) ON DELETE CASCADE"
                + ");"
        );

        //Таблица хранения информации о свойствах медицинских организации.
        db.execSQL("CREATE TABLE CLINIC_SETTINGS ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                //ID медицинской организации = clinic_id
                + "setting_clinic_id INTEGER NOT NULL, "
                //Имя свойства
                + "setting_name TEXT NOT NULL, "
                //Значение свойства
                + "setting_value TEXT NOT NULL, "
                //Признак системной настройки
                + "setting__system INTEGER NOT NULL, "
                + "FOREIGN KEY (setting_clinic_id) REFERENCES CLINIC(_id) ON DELETE CASCADE"
                + ");"
        );

        //Таблица с приложеными к завершеной записи документами
        db.execSQL("CREATE TABLE IF NOT EXISTS RECEPTION_DOCUMENT ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "document_guid TEXT NOT NULL," //Идентификационный код документа
                + "reception_guid TEXT NOT NULL," //Идентификационный код принятой заявки (записи на услуги)
                + "document_title TEXT NOT NULL," //Наименование документа
                + "document_file_name TEXT NOT NULL," //Наименование файла документа
                + "document_data BLOB NULL," //Данные файла в поток байтов
                + "document_hash TEXT NOT NULL," //Хеш данных файла
                + "document_path TEXT NULL" //путь к файлу на телефоне
                + "); "
        );

        // WORKER rows have their own autoincrement _id plus a separate remote_id. The link tables
        // WORKER_BRANCH and WORKER_DOCTOR store that remote_id in their worker_id column, as the
        // join in getWorkerBranchForBranch shows. editWorker, removeWorker and findWorker all
        // select workers by remote_id, not by _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS WORKER ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"clinic_id INTEGER NOT NULL, " //Код медицинской организации
                +"worker_doctor_id INTEGER NULL, "
                +"surname TEXT NOT NULL, " //Фамилия
                +"name TEXT NOT NULL, " //Имя
                +"patronimic TEXT NULL, " //Отчество
                +"photo TEXT NULL, " //Фото
                +"description TEXT NOT NULL, " //Описание
                +"specialization TEXT NOT NULL, " //Специализация
                +"qualification TEXT NOT NULL, " //Квалификация
                +"services TEXT NOT NULL, " //Оказываемые услуги
                +"work_with TEXT NULL, " //Работает с
                +"work_with_pediatrician_from TEXT NULL, " //Работает с пациентами старше - ***
                +"work_with_pediatrician_to TEXT NULL, " //Работает с пациентами младше - ***
                +"is_work_with_adult INTEGER NOT NULL, " //Работать с взрослыми
                +"is_work_with_pediatrician INTEGER NOT NULL, " //Работать с педиатрами
                +"remote_id INTEGER NOT NULL, " //Идентификатор удаленной записи
                +"record_prepaid_only INTEGER NOT NULL, " //запись на предоплаченные услуги
                +"FOREIGN KEY (worker_doctor_id) REFERENCES WORKER_DOCTOR(_id) ON DELETE CASCADE, "
                +"FOREIGN KEY (clinic_id) REFERENCES CLINIC(_id) ON DELETE CASCADE);"
        );

        // SERVICE rows are inserted with an explicit _ID taken from ServiceModel.id, so adding an
        // id that already exists makes insert fail. doct_id ties each service to a DOCTOR row, and
        // getServiceDoctor filters on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS SERVICE ("
                +"_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"serv_type_id INTEGER NOT NULL, "
                +"doct_id INTEGER NOT NULL, "
                +"serv_grp_id INTEGER NOT NULL, "
                +"name TEXT NOT NULL, " //Наименование
                +"code TEXT NULL, " //Код услуги
                +"description TEXT NULL, " //Описание
                +"duration INTEGER NULL, " //длительность
                +"deadline TEXT NULL, " //Сроки выполнения
                +"NDS INTEGER NULL, " //Ставка НДС
                +"PRICE REAL NULL, " //стоимость
                +"FOREIGN KEY (doct_id) REFERENCES DOCTOR(_id) ON DELETE CASCADE"
                +");"
        );

        // DOCTOR rows also take their _id from the caller through addDoctor. record_without_time
        // is stored as 1 or 0 and read back as a boolean with the test > 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS DOCTOR ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"name TEXT NOT NULL, "
                +"record_without_time INTEGER NOT NULL"
                +");"
        );

        // The composite primary key makes each worker-branch pair unique. The constraint name _id
        // does not create a column, so WORKER_BRANCH has only worker_id and branch_id. That is why
        // an unqualified _id in a join with WORKER resolves to WORKER._id.
        db.execSQL("CREATE TABLE IF NOT EXISTS WORKER_BRANCH ("
                +"worker_id INTEGER NOT NULL, "
                +"branch_id INTEGER NOT NULL, "
                +"constraint _id primary key (worker_id, branch_id)"
                +")"
        );

        // Uses the same pair-key layout as WORKER_BRANCH, here for worker-doctor links. A second
        // insert of the same pair fails and addWorkerDoctor returns -1. With no _id column in this
        // table, _id in the DOCTOR join can only mean DOCTOR._id.
        db.execSQL("CREATE TABLE IF NOT EXISTS WORKER_DOCTOR ("
                +"worker_id INTEGER NOT NULL, "
                +"doctor_id INTEGER NOT NULL, "
                +"constraint _id primary key (worker_id, doctor_id)"
                +")"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS DOCTOR ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"name TEXT NOT NULL, "
                +"record_without_time INTEGER NOT NULL"
                +");"
        );
    }

    //Удаление таблиц
    public  void onDrop() {
        // Drops eleven tables with plain DROP TABLE. If any of them is absent, execSQL throws an
        // SQLException at that point and the tables after it stay in place. WORKER, SERVICE,
        // DOCTOR, WORKER_BRANCH and WORKER_DOCTOR are not listed here. The stored schema version
        // is left unchanged, so the helper does not call onCreate on its own at the next open.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DROP TABLE CLINIC");
        db.execSQL("DROP TABLE PATIENT");
        db.execSQL("DROP TABLE CLINIC_PATIENT");
        db.execSQL("DROP TABLE NOTIFICATION");
        db.execSQL("DROP TABLE CLIENT_INFORMATION");
        db.execSQL("DROP TABLE BRANCH");
        db.execSQL("DROP TABLE RECEPTION_RECORD_HISTORY");
        db.execSQL("DROP TABLE AUTHENTICATION_INFORMATION");
        db.execSQL("DROP TABLE ACTION");
        db.execSQL("DROP TABLE CLINIC_SETTINGS");
        db.execSQL("DROP TABLE RECEPTION_DOCUMENT");
    }

    /**
     * Each block tests oldVersion alone, so an install replays every step above its stored
     * version, in order. SQLiteOpenHelper runs this in one transaction together with the version
     * change, so a failing step rolls everything back and leaves the stored version at oldVersion.
     * ALTER TABLE ADD COLUMN fails on a column that already exists, so each new step needs a
     * threshold that an install crosses only once.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database at version 70 runs the 74, 75, 76 and 77 blocks. One at version 60
        // runs every block except the one limited to versions 65 through 67. Versions 69 to 73
        // have no step of their own.
        SLogger.w("SQLite", "Обновление БД с версии " + oldVersion + " на версию " + newVersion);
        // Installs at version 64 or below receive ACTION with the same column list that onCreate
        // uses, including clinic_patient_id pointing at CLINIC_PATIENT.
        if (oldVersion <= 64) {
            SLogger.w("SQLite", "Создание таблицы ACTION");
            db.execSQL("CREATE TABLE ACTION ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "clinic_patient_id INTEGER NOT NULL, "
                    + "action_type INTEGER NOT NULL, "//Вид действия
                    + "simple_action_type INTEGER NOT NULL, "
                    + "action_guid TEXT NULL, "
                    + "action_data TEXT NOT NULL, "//данные действия
                    + "action_date TEXT NOT NULL, "
                    + "action_source_type TEXT NOT NULL, "
                    + "action_pushed INTEGER NOT NULL, "
                    + "action_object_id TEXT NULL, "
                    + "FOREIGN KEY (clinic_patient_id) REFERENCES CLINIC_PATIENT(_id) ON DELETE CASCADE"
                    + ");"
            );
        }

        // object_type is added with default 0, so existing notifications read back objectType 0.
        // object_id starts as NULL for those rows and reads back as a null string.
        if (oldVersion <= 65) {
            SLogger.w("SQLite", "Добавление столбца OBJECT_TYPE в таблицу NOTIFICATION");
            db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN object_type INTEGER DEFAULT 0 NULL; ");
            SLogger.w("SQLite", "Добавление столбца OBJECT_ID в таблицу NOTIFICATION");
            db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN object_id TEXT NULL; ");
        }

        // Uses the same CLINIC_SETTINGS definition as onCreate, with setting_clinic_id pointing at
        // CLINIC and deletion cascading from it.
        if (oldVersion <= 66) {
            SLogger.w("SQLite", "Создание таблицы CLINIC_SETTINGS");
            db.execSQL("CREATE TABLE CLINIC_SETTINGS ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            //ID медицинской организации = clinic_id
                            + "setting_clinic_id INTEGER NOT NULL, "
                            //Имя свойства
                            + "setting_name TEXT NOT NULL, "
                            //Значение свойства
                            + "setting_value TEXT NOT NULL, "
                            //Признак системной настройки
                            + "setting__system INTEGER NOT NULL, "
                            + "FOREIGN KEY (setting_clinic_id) REFERENCES CLINIC(_id) ON DELETE CASCADE"
                            + ");"
            );
        }

        // The 64 step already creates ACTION with action_object_id, so this step skips those installs.
        if (oldVersion > 64 && oldVersion <= 67) {
            SLogger.w("SQLite", "Добавление столбца OBJECT_ID в таблицу ACTION");
            db.execSQL("ALTER TABLE ACTION ADD COLUMN action_object_id TEXT NULL; ");
        }

        // IF NOT EXISTS makes this step harmless when RECEPTION_DOCUMENT is already present. The
        // ACTION and CLINIC_SETTINGS steps above use plain CREATE TABLE, which has no such guard.
        if (oldVersion <= 68){
            SLogger.w("SQLite", "Создание таблицы RECEPTION_DOCUMENT");
            db.execSQL("CREATE TABLE IF NOT EXISTS RECEPTION_DOCUMENT ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "document_guid TEXT NOT NULL," //Идентификационный код документа
                    + "reception_guid TEXT NOT NULL," //Идентификационный код принятой заявки (записи на услуги)
                    + "document_title TEXT NOT NULL," //Наименование документа
                    + "document_file_name TEXT NOT NULL," //Наименование файла документа
                    + "document_data BLOB NULL," //Данные файла в поток байтов
                    + "document_hash TEXT NOT NULL," //Хеш данных файла
                    + "document_path TEXT NULL" //путь к файлу на телефоне
                    + "); "
            );
        }

        // role joins PATIENT as a nullable column. Patients saved before this step read back with
        // the value getInt gives for NULL, which is 0 on SQLite cursors. user_barcode starts as
        // NULL on existing notifications.
        if (oldVersion <= 74) {
            SLogger.w("SQLite", "Добавление столбца ROLE в PATIENT");
            db.execSQL("ALTER TABLE PATIENT ADD COLUMN role INTEGER NULL; ");

            SLogger.w("SQLite", "Добавление столбца USER_BARCODE в NOTIFICATION");
            db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN user_barcode TEXT NULL; ");
        }

        // On upgraded files allowRecord is nullable with default 0, while onCreate declares it NOT
        // NULL DEFAULT 0. In both cases existing rows read back as allowRecord false.
        // recordObjectType and recordObjectID start as NULL and read back as 0.
        if (oldVersion <= 75) {
            SLogger.w("SQLite", "Добавление столбца ALLOW_RECORD в NOTIFICATION");
            SLogger.w("SQLite", "Добавление столбца RECORD_OBJECT_TYPE в NOTIFICATION");
            SLogger.w("SQLite", "Добавление столбца RECORD_OBJECT_ID в NOTIFICATION");
            db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN allowRecord INTEGER DEFAULT 0 NULL; ");
            db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN recordObjectType INTEGER NULL; ");
            db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN recordObjectID INTEGER NULL; ");
        }

        // Branches stored before this step read back latitude and longitude as 0.0, because
        // getDouble returns 0 for NULL. The columns are added longitude first, which does not
        // matter because every query names its columns.
        if (oldVersion <= 76) {
            SLogger.w("SQLite", "Добавление столбца LONGITUDE в BRANCH");
            db.execSQL("ALTER TABLE BRANCH ADD COLUMN longitude REAL NULL; ");

            SLogger.w("SQLite", "Добавление столбца LATITUDE в BRANCH");
            db.execSQL("ALTER TABLE BRANCH ADD COLUMN latitude REAL NULL; ");
        }

        // Every statement in this block uses IF NOT EXISTS, so it can run on a file that already
        // has some of these tables. The definitions match onCreate, so upgraded and fresh installs
        // end with the same worker, service and doctor tables.
        if (oldVersion <= 77) {
            db.execSQL("CREATE TABLE IF NOT EXISTS WORKER ("
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +"clinic_id INTEGER NOT NULL, " //Код медицинской организации
                    +"worker_doctor_id INTEGER NULL, "
                    +"surname TEXT NOT NULL, " //Фамилия
                    +"name TEXT NOT NULL, " //Имя
                    +"patronimic TEXT NULL, " //Отчество
                    +"photo TEXT NULL, " //Фото
                    +"description TEXT NOT NULL, " //Описание
                    +"specialization TEXT NOT NULL, " //Специализация
                    +"qualification TEXT NOT NULL, " //Квалификация
                    +"services TEXT NOT NULL, " //Оказываемые услуги
                    +"work_with TEXT NULL, " //Работает с
                    +"work_with_pediatrician_from TEXT NULL, " //Работает с пациентами старше - ***
                    +"work_with_pediatrician_to TEXT NULL, " //Работает с пациентами младше - ***
                    +"is_work_with_adult INTEGER NOT NULL, " //Работать с взрослыми
                    +"is_work_with_pediatrician INTEGER NOT NULL, " //Работать с педиатрами
                    +"remote_id INTEGER NOT NULL, " //Идентификатор удаленной записи
                    +"record_prepaid_only INTEGER NOT NULL, " //запись на предоплаченные услуги
                    +"FOREIGN KEY (worker_doctor_id) REFERENCES WORKER_DOCTOR(_id) ON DELETE CASCADE, "
                    +"FOREIGN KEY (clinic_id) REFERENCES CLINIC(_id) ON DELETE CASCADE);"
            );

            db.execSQL("CREATE TABLE IF NOT EXISTS SERVICE ("
                            +"_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                            +"serv_type_id INTEGER NOT NULL, "
                            +"doct_id INTEGER NOT NULL, "
                            +"serv_grp_id INTEGER NOT NULL, "
                            +"name TEXT NOT NULL, " //Наименование
                            +"code TEXT NULL, " //Код услуги
                            +"description TEXT NULL, " //Описание
                            +"duration INTEGER NULL, " //длительность
                            +"deadline TEXT NULL, " //Сроки выполнения
                            +"NDS INTEGER NULL, " //Ставка НДС
                            +"PRICE REAL NULL, " //стоимость
                            +"FOREIGN KEY (doct_id) REFERENCES DOCTOR(_id) ON DELETE CASCADE"
                            +");"
            );

            db.execSQL("CREATE TABLE IF NOT EXISTS DOCTOR ("
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +"name TEXT NOT NULL, "
                    +"record_without_time INTEGER NOT NULL"
                    +");"
            );

            db.execSQL("CREATE TABLE IF NOT EXISTS WORKER_BRANCH ("
                            +"worker_id INTEGER NOT NULL, "
                            +"branch_id INTEGER NOT NULL, "
                            +"constraint _id primary key (worker_id, branch_id)"
                            +")"
            );

            db.execSQL("CREATE TABLE IF NOT EXISTS WORKER_DOCTOR ("
                            +"worker_id INTEGER NOT NULL, "
                            +"doctor_id INTEGER NOT NULL, "
                            +"constraint _id primary key (worker_id, doctor_id)"
                            +")"
            );

            db.execSQL("CREATE TABLE IF NOT EXISTS DOCTOR ("
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +"name TEXT NOT NULL, "
                    +"record_without_time INTEGER NOT NULL"
                    +");"
            );
        }
    }

    //region ------------------------------ Методы доступа к данным
    //Получить список созданных медицинских организаций
    public List<ClinicDataModel> ReadClinics() {
        // Builds one model per CLINIC row. A non-empty logo is decoded from Base64 into a bitmap
        // and its text kept in LogoString; an empty or NULL logo leaves Logo null and LogoString
        // untouched. The cursor is closed before the second pass, which calls
        // ReadPatientsAtClinicId for each clinic. Each of those calls rereads the whole PATIENT
        // table, so the cost grows with clinics times patients.
        List<ClinicDataModel> clinics = new ArrayList<>();
        String[] columns = {"_id","name", "description", "logo","is_internet_reception"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("CLINIC", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int clinic_id = cursor.getInt(0);
            String name = cursor.getString(1);
            String description = cursor.getString(2);
            String logoAsString = cursor.getString(3);
            // is_internet_reception is read as text and parsed. The column is NOT NULL with
            // default 0 and is written as 1 or 0, so parseInt sees "0" or "1".
            String IsAvailableInetReception = cursor.getString(4);

            ClinicDataModel clinic = new ClinicDataModel();
            clinic.ClinicId = clinic_id;
            clinic.Name = name;
            clinic.setClinicDescription(description);
            if (logoAsString == null || logoAsString.equals("")) {
                clinic.Logo = null;
            } else  {
                clinic.LogoString = logoAsString;
                clinic.Logo = ImageHelper.Base64ToBitmap(logoAsString);
            }
            clinic.setAvailableInetReception(Integer.parseInt(IsAvailableInetReception));
            clinics.add(clinic);
        }
        cursor.close();
        // A clinic counts as authorised when any patient linked to it through CLINIC_PATIENT has
        // last_selected set. For example, if patient 3 is selected and linked to clinics 1 and 2,
        // both clinics get IsAuthorized true and every other clinic gets false.
        for (ClinicDataModel clinic : clinics) {
            clinic.IsAuthorized = false;
            List<UserDataModel> patients = ReadPatientsAtClinicId(clinic.getClinicId());
            if (patients != null) {
                for (UserDataModel patient:patients){
                    if (patient.isLastSelected()){
                        clinic.IsAuthorized = true;
                        break;
                    }
                }
            }
        }
        return clinics;
    }
    //Получить список пользователей-пациентов
    public List<UserDataModel> ReadPatients() {
        // Reads every PATIENT row without ordering, so the list follows SQLite's row order. Flags
        // stored as 0 or 1 become booleans with the test > 0. role is read with getInt, so a NULL
        // role becomes 0.
        String[] columns = {"_id","name", "sName", "mName", "gender", "last_selected","phone","birthdate","phone_confirmed", "role"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("PATIENT", columns, null, null, null, null, null);
        List<UserDataModel> patients = new ArrayList<>();
        while (cursor.moveToNext()) {
            int patient_id = cursor.getInt(0);
            String patientName = cursor.getString(1);
            String patientSurname = cursor.getString(2);
            String patientMiddleName = cursor.getString(3);
            String patientGender = cursor.getString(4);
            Boolean IsLastSelected = (cursor.getInt(5)) > 0;
            String patientPhone = cursor.getString(6);
            String patientBirthdate = cursor.getString(7);
            Boolean IsPhoneConfirmed = (cursor.getInt(8)) > 0;
            Integer role = cursor.getInt(9);

            UserDataModel patient = new UserDataModel(patient_id, patientPhone, patientName, patientSurname, patientMiddleName, patientBirthdate, patientGender, IsPhoneConfirmed, IsLastSelected, role);
            patients.add(patient);
        }
        cursor.close();
        return patients;
    }
    //Получить пользователя-пациента
    public UserDataModel ReadPatient(int patient_id) {
        String[] columns = {"_id","name", "sName", "mName", "gender", "last_selected","phone","birthdate","phone_confirmed", "role"};
        SQLiteDatabase database = this.getReadableDatabase();
        // The id is bound as text, and SQLite still compares it with the integer _id through
        // column affinity. _id is the primary key, so at most one row matches; the method returns
        // null when none does.
        Cursor cursor = database.query("PATIENT", columns, "_id=?", new String[]{patient_id + ""}, null, null, null);
        UserDataModel patient = null;
        while (cursor.moveToNext()) {
            int ID = cursor.getInt(0);
            String patientName = cursor.getString(1);
            String patientSurname = cursor.getString(2);
            String patientMiddleName = cursor.getString(3);
            String patientGender = cursor.getString(4);
            Boolean IsLastSelected = (cursor.getInt(5)) > 0;
            String patientPhone = cursor.getString(6);
            String patientBirthdate = cursor.getString(7);
            Boolean IsPhoneConfirmed = (cursor.getInt(8)) > 0;
            Integer role = cursor.getInt(9);
            patient = new UserDataModel(ID, patientPhone, patientName, patientSurname, patientMiddleName, patientBirthdate, patientGender, IsPhoneConfirmed, IsLastSelected, role);
        }
        cursor.close();
        return patient;
    }
    //Получить медицимнскую организацию по идентификатору
    public ClinicDataModel ReadClinic(int clinic_id) {
        String[] columns = {"_id","name", "description", "logo","is_internet_reception"};
        SQLiteDatabase database = this.getReadableDatabase();
        // Applies the same mapping as ReadClinics to a single id, including the IsAuthorized pass.
        // EditClinic, ReadAllBranches and other callers therefore pay for a full patient scan too.
        // Returns null when no CLINIC row has this id.
        Cursor cursor = database.query("CLINIC", columns, "_id=?", new String[]{clinic_id + ""}, null, null, null);
        ClinicDataModel clinic = null;
        while (cursor.moveToNext()) {
            clinic = new ClinicDataModel();
            int clinicId = cursor.getInt(0);
            String name = cursor.getString(1);
            String description = cursor.getString(2);
            String logoAsString = cursor.getString(3);
            String IsAvailableInetReception = cursor.getString(4);

            clinic.ClinicId = clinicId;
            clinic.setAvailableInetReception(Integer.parseInt(IsAvailableInetReception));
            clinic.Name = name;
            clinic.setClinicDescription(description);
            if (logoAsString == null || logoAsString.equals("")) {
                clinic.Logo = null;
            } else  {
                clinic.LogoString = logoAsString;
                clinic.Logo = ImageHelper.Base64ToBitmap(logoAsString);
            }
        }
        cursor.close();
        if(clinic != null) {
            clinic.IsAuthorized = false;
            List<UserDataModel> patients = ReadPatientsAtClinicId(clinic.getClinicId());
            if (patients != null) {
                for (UserDataModel patient : patients) {
                    if (patient.isLastSelected()) {
                        clinic.IsAuthorized = true;
                        break;
                    }
                }
            }
        }
        return clinic;
    }
    //Получить список отделов медицинской организации по идентификатору медицинской организации
    public List<BranchDataModel> ReadClinicBranches(int clinic_id) {
        List<BranchDataModel> branches = new ArrayList<>();
        // medorgId is set from the argument instead of cursor column 1; the value is the same
        // because the query filters on it. Coordinates that were never stored come back as 0.0.
        String[] columns = {"_id","clinic_id", "address", "name", "phone", "town", "description", "email", "working_period", "latitude", "longitude"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("BRANCH", columns, "clinic_id=?", new String[]{clinic_id + ""}, null, null, null);
        while (cursor.moveToNext()) {
            BranchDataModel branch = new BranchDataModel();
            int branch_id = cursor.getInt(0);
            String address = cursor.getString(2);
            String name = cursor.getString(3);
            String phone = cursor.getString(4);
            String town = cursor.getString(5);
            String description = cursor.getString(6);
            String email = cursor.getString(7);
            String working_period = cursor.getString(8);
            double latitude = cursor.getDouble(9);
            double longitude = cursor.getDouble(10);

            branch.branchId = branch_id;
            branch.medorgId = clinic_id;
            branch.name = name;
            branch.address = address;
            branch.phone = phone;
            branch.town = town;
            branch.description = description;
            branch.email = email;
            branch.working_period = working_period;
            branch.latitude = latitude;
            branch.longitude = longitude;
            branches.add(branch);
        }
        cursor.close();
        return  branches;
    }

    //Получить отдел медицинской организации по идентификатооу медицинской организации
    public BranchDataModel ReadClinicBranch(int medorgId, int branchId) {
        // BRANCH is keyed by the pair (_id, clinic_id), so both values are needed to pick exactly
        // one row. When nothing matches, the freshly constructed model is returned unchanged
        // rather than null. Callers must tell an empty result apart by its field values.
        BranchDataModel branch = new BranchDataModel();
        String[] columns = {"_id","clinic_id", "address", "name", "phone", "town", "description", "email", "working_period", "latitude", "longitude"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("BRANCH", columns, "clinic_id=? AND _id=?", new String[]{medorgId + "", branchId + ""}, null, null, null);
        if (cursor.moveToNext()) {
            int branch_id = cursor.getInt(0);
            String address = cursor.getString(2);
            String name = cursor.getString(3);
            String phone = cursor.getString(4);
            String town = cursor.getString(5);
            String description = cursor.getString(6);
            String email = cursor.getString(7);
            String working_period = cursor.getString(8);
            double latitude = cursor.getDouble(9);
            double longitude = cursor.getDouble(10);

            branch.branchId = branch_id;
            branch.medorgId = medorgId;
            branch.name = name;
            branch.address = address;
            branch.phone = phone;
            branch.town = town;
            branch.description = description;
            branch.email = email;
            branch.working_period = working_period;
            branch.latitude = latitude;
            branch.longitude = longitude;
        }
        cursor.close();
        return  branch;
    }
   //Получить список связей клиник-пациенты по идентификатору клиники
    public List<Clinic_PatientDataModel>  ReadClinic_Patients(int clinic_id){
        List<Clinic_PatientDataModel> clinic_pateints = new ArrayList<>();
        // Lists every CLINIC_PATIENT link of one clinic in table order. The role column is not
        // read into the models.
        String[] columns = {"_id","clinic_id", "patient_id", "barcode"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("CLINIC_PATIENT", columns, "clinic_id=?",  new String[]{clinic_id + ""}, null, null, null);
        while (cursor.moveToNext()) {
            Clinic_PatientDataModel clinic_patient = new Clinic_PatientDataModel();
            int Id = cursor.getInt(0);
            int clinicId = cursor.getInt(1);
            int patientId = cursor.getInt(2);
            String barcode = cursor.getString(3);
            clinic_patient.Id = Id;
            clinic_patient.ClinicId = clinicId;
            clinic_patient.PatientId = patientId;
            clinic_patient.Barcode = barcode;
            clinic_pateints.add(clinic_patient);
        }
        cursor.close();
        return clinic_pateints;
    }
    //Получить связь клиник-пациенты по идентификатору клиники и штрихкоду пациента
    public Clinic_PatientDataModel  ReadClinic_Patient(int clinic_id,String patient_barcode){
        // Never returns null. With no match the model keeps its constructor defaults, and with
        // several rows for the same clinic and barcode the last row read wins. A null barcode
        // cannot be bound as a selection argument, and the Android query throws
        // IllegalArgumentException for it.
        Clinic_PatientDataModel clinic_pateint = new Clinic_PatientDataModel();
        String[] columns = {"_id","clinic_id", "patient_id", "barcode"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("CLINIC_PATIENT", columns, "clinic_id=? AND barcode=?",  new String[]{clinic_id + "", patient_barcode}, null, null, null);
        while (cursor.moveToNext()) {
            int Id = cursor.getInt(0);
            int  clinicId = cursor.getInt(1);
            int patientId = cursor.getInt(2);
            String barcode = cursor.getString(3);
            clinic_pateint.Id = Id;
            clinic_pateint.ClinicId = clinicId;
            clinic_pateint.PatientId = patientId;
            clinic_pateint.Barcode = barcode;
        }
        cursor.close();
        return clinic_pateint;
    }
    //Получить связь клиник-пациенты по её идентификатору
    public Clinic_PatientDataModel  ReadClinic_Patient(int clinic_patient_id){
        // Looks the link up by its own primary key, so at most one row fills the model. An unknown
        // id gives a model with constructor defaults instead of null.
        Clinic_PatientDataModel clinic_pateint = new Clinic_PatientDataModel();
        String[] columns = {"_id","clinic_id", "patient_id", "barcode"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("CLINIC_PATIENT", columns, "_id=?",  new String[]{clinic_patient_id + ""}, null, null, null);
        while (cursor.moveToNext()) {
            int Id = cursor.getInt(0);
            int  clinicId = cursor.getInt(1);
            int patientId = cursor.getInt(2);
            String barcode = cursor.getString(3);
            clinic_pateint.Id = Id;
            clinic_pateint.ClinicId = clinicId;
            clinic_pateint.PatientId = patientId;
            clinic_pateint.Barcode = barcode;
        }
        cursor.close();
        return clinic_pateint;
    }
    //Получить список пользователей-пациентов по идентификатору клиники
    public List<UserDataModel>  ReadPatientsAtClinicId(int clinic_id){
        // Joins in memory. For each link of the clinic it scans the full patient list and keeps
        // patients whose PatientId equals the link's PatientId. A patient linked twice to the same
        // clinic appears twice, and a link whose patient row is gone adds nothing. Each link and
        // each match is written to SLogger.
        List<UserDataModel>  listPatients = new ArrayList<>();
        List<Clinic_PatientDataModel> clinicMapping = ReadClinic_Patients( clinic_id);
        List<UserDataModel> patients = ReadPatients();
        for (Clinic_PatientDataModel mapp :clinicMapping) {
            SLogger.i(TAG,"=====================В клинике "+mapp.ClinicId);
            for (UserDataModel patient : patients){
                if (patient.PatientId == mapp.PatientId) {
                    SLogger.i(TAG, "---------------------" + patient.toString());
                    listPatients.add(patient);
                }
            }
         }
        return  listPatients;
    }
    //Пользователь выбран для использования системой
    public boolean SelectUser(int patient_id) {
        // First clears last_selected on every patient, then sets it on patient_id, so at most one
        // patient stays selected when all updates succeed. The updates are separate statements
        // without a transaction around them. Only the final setUserSelection result decides the
        // return value, and that call returns true even when no row has this id. A false result
        // therefore means an exception was caught.
        try {
            boolean result = false;
            List<UserDataModel> patients = ReadPatients();
            for (UserDataModel patient : patients) {
                result = setUserSelection(patient.PatientId, false);
            }
            result = setUserSelection(patient_id, true);

            if (result) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            Log.e(TAG,ex.toString());
            return false;
        }
    }
    //Установить значение признака о том, был ли пользователь использован при оследнем запуске системы
    public boolean setUserSelection(int patient_id, boolean is_selected){
        // The number of updated rows is not checked: an unknown patient_id still returns true.
        // False comes only from an exception thrown while opening the database or updating.
        try {
            ContentValues cv = new ContentValues();
            cv.put("last_selected", is_selected ? 1 : 0);
            SQLiteDatabase database = this.getWritableDatabase();
            database.update("PATIENT", cv, "_id= ?", new String[]{patient_id + ""});
            return  true;
        }catch (Exception ex){
            Log.e(TAG,ex.toString());
            return  false;
        }
    }
    //Редактировать медицинскую организацию
    public void EditClinic(ClinicDataModel clinic){
        // Does nothing when the clinic is not stored yet, so AddClinic must run first for a new
        // id. Name, description, internet-reception flag and logo text are all overwritten. A
        // model whose logo string is null therefore stores NULL and clears the stored logo.
        ClinicDataModel clinic_local = ReadClinic((clinic.getClinicId()));
        if(clinic_local == null)
            return;
        ContentValues cv = new ContentValues();
        cv.put("description", clinic.getClinicDescription());
        cv.put("is_internet_reception", clinic.IsAvailableInetReception ? 1 : 0);
        cv.put("logo", clinic.getLogoString());
        cv.put("name", clinic.Name);
        SQLiteDatabase database = this.getWritableDatabase();
        database.update("CLINIC", cv, "_id= ?", new String[]{clinic_local.getClinicId() + ""});

        //Редактируем филиалы медорганизации
        List<BranchDataModel> local_branches = ReadClinicBranches(clinic.getClinicId());
        // Branches are merged, not replaced. Each incoming branch is updated when a stored one has
        // the same branchId and medorgId, and inserted otherwise; stored branches missing from
        // clinic.Branches remain. Example: stored {1, 2} and incoming {2, 3} update 2, insert 3,
        // and leave 1 untouched. local_branches is read once before the loop, so branches inserted
        // here are not seen by later iterations.
        if(clinic.Branches != null) {
            for (BranchDataModel branch : clinic.Branches) {
                if (local_branches != null && local_branches.size() > 0) {
                    boolean IsExists = false;
                    for (BranchDataModel local_branch : local_branches) {
                        // Matching uses the incoming branch's medorgId. A branch whose medorgId
                        // differs from this clinic is never found among the stored branches, so it
                        // is inserted under its own medorgId.
                        if (local_branch.branchId == branch.branchId && local_branch.medorgId == branch.medorgId) {
                            IsExists = true;
                        }
                    }
                    if (!IsExists) {
                        AddBranchToClinic(branch, clinic_local.getClinicId());
                    } else {
                        EditBranch(branch);
                    }
                } else {
                    AddBranchToClinic(branch, clinic_local.getClinicId());
                }
            }
        }
    }

    //Редактировать пользователя в клинике
    public void EditPatient(UserDataModel patient){
        // Writes the name fields, birthdate, gender and the confirmation flag, but never phone or
        // role, so a changed number is not stored here. The flag survives only when the incoming
        // model is confirmed and its phone equals the stored one: stored phone A with incoming
        // confirmed phone B saves 0. Stored phones are NOT NULL, so equals always has a receiver.
        // A missing patient makes the method return without writing.
        UserDataModel patient_local = ReadPatient((patient.PatientId));
        if(patient_local == null)
            return;
        ContentValues cv = new ContentValues();
        cv.put("birthdate", patient.Birthdate);
        //нельзя поставить подтвержденность номера телефона если он не совпадает с сохраниенным при ранее подтвержденном
        cv.put("phone_confirmed", patient.isPhoneConfirmed() &&  patient_local.Phone.equals(patient.Phone) ? 1 : 0);
        cv.put("gender", patient.Gender);
        cv.put("name", patient.Name);
        cv.put("mName", patient.Patronymic);
        cv.put("sName",  patient.Surname);
        SQLiteDatabase database = this.getWritableDatabase();
        database.update("PATIENT", cv, "_id= ?", new String[]{patient_local.PatientId + ""});
    }

    //Редактировать пользователя в клинике
    public void updatePatient(int patientId, UserDataModel patient){
        // Unlike EditPatient, this overwrites phone_confirmed from the model without comparing
        // phones. ContentValues stores the boolean as 1 or 0. The update count is not checked, so
        // an unknown patientId changes nothing and reports nothing.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sName", patient.Surname);
        cv.put("name",patient.Name);
        cv.put("mName",patient.Patronymic);
        cv.put("birthdate",patient.Birthdate);
        cv.put("gender",patient.Gender);
        cv.put("phone_confirmed", patient.isPhoneConfirmed());
        database.update("PATIENT", cv, "_id = ?",new String[]{patientId+""});
    }
    //Добавить отделение к медицинской организации
    private void AddBranchToClinic(BranchDataModel branch, int clinic_id){
        // The row's clinic_id comes from branch.medorgId and its _id from branch.branchId;
        // together they form BRANCH's key. Inserting a pair that already exists fails, and insert
        // returns -1, which is not checked here.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name",branch.name);
        cv.put("address",branch.address);
        cv.put("clinic_id",  branch.medorgId);
        cv.put("_id", branch.branchId);
        cv.put("phone", branch.phone);
        cv.put("town", branch.town);
        cv.put("description", branch.description);
        cv.put("email", branch.email);
        cv.put("working_period", branch.working_period);
        cv.put("latitude", branch.latitude);
        cv.put("longitude", branch.longitude);
        database.insert("BRANCH", null, cv);
    }
    //Редактировать отделение
    private void EditBranch(BranchDataModel branch){
        // Selects the row by the (_id, clinic_id) pair and writes the same two values back, so the
        // key never changes. Every other column, coordinates included, is replaced from the model,
        // and null fields become NULL.
        ContentValues cv = new ContentValues();
        cv.put("town", branch.town);
        cv.put("address",branch.address);
        cv.put("phone", branch.phone);
        cv.put("_id", branch.branchId);
        cv.put("clinic_id",  branch.medorgId);
        cv.put("name",branch.name);
        cv.put("description", branch.description);
        cv.put("email", branch.email);
        cv.put("working_period", branch.working_period);
        cv.put("latitude", branch.latitude);
        cv.put("longitude", branch.longitude);
        SQLiteDatabase database = this.getWritableDatabase();
        database.update("BRANCH", cv, "_id = ? AND clinic_id = ?", new String[]{branch.branchId + "",branch.medorgId + ""});
    }
    //Добавить медицинскую организацию
    public void AddClinic(ClinicDataModel clinic){
        // CLINIC._id is declared INTEGER PRIMARY KEY, so the supplied ClinicId becomes the rowid.
        // On success insert returns that same number; it returns -1 when the id already exists.
        // The branch loop below runs in both cases, inserting each branch under its own medorgId.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("description",clinic.getClinicDescription());
        cv.put("is_internet_reception",clinic.IsAvailableInetReception ? 1 : 0);
        cv.put("logo", clinic.getLogoString());
        cv.put("name", clinic.Name);
        cv.put("_id", clinic.ClinicId);

        long clinic_id = database.insert("CLINIC", null, cv);

        //Добавляем филиалы медорганизации
        if(clinic.Branches != null && clinic.Branches.size() > 0) {
            for (BranchDataModel branch : clinic.Branches) {
                AddBranchToClinic(branch, (int)clinic_id);
            }
        }
    }
    //Получить архив записей на прием
    public List<ReceptionDataModel> ReadAllRecords(){
        // Reads the whole history table in table order into ReceptionDataModel. A NULL
        // rec_evaluation becomes 0.0, and is_sent stays the raw integer. originalId is the value
        // SaveRecordEvaluation later uses to find the rows.
        List<ReceptionDataModel> receptionDataModels = new ArrayList<>();
        String[] columns = {"_id", "rec_comment","rec_date", "rec_time", "rec_doctor","rec_duration", "rec_evaluation","rec_worker", "clinic_id","branch_id", "patient_id", "is_sent_evaluetion","original_id"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("RECEPTION_RECORD_HISTORY", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ReceptionDataModel receptionDataModel = new ReceptionDataModel();
            int _id = cursor.getInt(0);
            String comment = cursor.getString(1);
            String rec_date = cursor.getString(2);
            String rec_time = cursor.getString(3);
            String rec_doctor = cursor.getString(4);
            int rec_duration = (cursor.getInt(5));
            float rec_evaluation = cursor.getFloat(6);
            String rec_worker = cursor.getString(7);
            int clinic_id = cursor.getInt(8);
            int branch_id = cursor.getInt(9);
            int patient_id = cursor.getInt(10);
            int is_sent = cursor.getInt(11);
            int original_id = cursor.getInt(12);


            receptionDataModel.id = _id;
            receptionDataModel.duration = rec_duration;
            receptionDataModel.patient_id = patient_id;
            receptionDataModel.branch_id = branch_id;
            receptionDataModel.clinic_id = clinic_id;
            receptionDataModel.date = rec_date;
            receptionDataModel.time = rec_time;
            receptionDataModel.worker = rec_worker;
            receptionDataModel.doctor = rec_doctor;
            receptionDataModel.comment= comment;
            receptionDataModel.evaluation = rec_evaluation;
            receptionDataModel.is_sent = is_sent;
            receptionDataModel.originalId = original_id;
            receptionDataModels.add(receptionDataModel);
        }
        cursor.close();
        return  receptionDataModels;
    }
    //Получить все отделения медицинских организаций
    public List<BranchDataModel> ReadAllBranches(){
        // Fills the branch list first and closes the cursor before the enrichment loop. The loop
        // calls ReadClinic once per branch, not once per clinic, and each call reruns the patient
        // scan for IsAuthorized. Branches whose clinic row is missing get no clinic name, flag or
        // logo.
        List<BranchDataModel> branches = new ArrayList<>();
        String[] columns = {"_id","clinic_id", "address", "name", "phone", "town", "description", "email", "working_period", "latitude", "longitude"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("BRANCH", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            BranchDataModel branch = new BranchDataModel();
            int branch_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String address = cursor.getString(2);
            String name = cursor.getString(3);
            String phone = cursor.getString(4);
            String town = cursor.getString(5);
            String description = cursor.getString(6);
            String email = cursor.getString(7);
            String working_period = cursor.getString(8);
            double latitude = cursor.getDouble(9);
            double longitude = cursor.getDouble(10);

            branch.branchId = branch_id;
            branch.medorgId = clinic_id;
            branch.name = name;
            branch.address = address;
            branch.phone = phone;
            branch.town = town;
            branch.description = description;
            branch.email = email;
            branch.working_period = working_period;
            branch.latitude = latitude;
            branch.longitude = longitude;
            branches.add(branch);
        }
        cursor.close();

        for (BranchDataModel branch: branches){
            ClinicDataModel clinic = ReadClinic(branch.medorgId);
            if (clinic != null) {
                branch.clinicName = clinic.Name;
                branch.isAuthorized = clinic.IsAuthorized;
                // SetLogo receives the stored Base64 logo text, not the decoded bitmap, together
                // with the context kept by the constructor.
                branch.SetLogo(mContext, clinic.LogoString);
            }
        }
        return  branches;
    }

    //Получить отделение по ID
    public BranchDataModel ReadBranch(int branch_id_for_find){
        // Filters on _id alone, although BRANCH is keyed by (_id, clinic_id). When two clinics
        // share a branch id, the loop keeps the values of the last row read. The model is returned
        // even when no row matches.
        BranchDataModel branch = new BranchDataModel();
        String[] columns = {"_id","clinic_id", "address", "name", "phone", "town", "description", "email", "working_period", "latitude", "longitude"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("BRANCH", columns, "_id=?", new String[]{branch_id_for_find + ""}, null, null, null);
        while (cursor.moveToNext()) {
            int branch_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String address = cursor.getString(2);
            String name = cursor.getString(3);
            String phone = cursor.getString(4);
            String town = cursor.getString(5);
            String description = cursor.getString(6);
            String email = cursor.getString(7);
            String working_period = cursor.getString(8);
            double latitude = cursor.getDouble(9);
            double longitude = cursor.getDouble(10);

            branch.branchId = branch_id;
            branch.medorgId = clinic_id;
            branch.name = name;
            branch.address = address;
            branch.phone = phone;
            branch.town = town;
            branch.description = description;
            branch.email = email;
            branch.working_period = working_period;
            branch.latitude = latitude;
            branch.longitude = longitude;
        }
        cursor.close();
        return  branch;
    }
    //Получить медицинскую организацию для отделения
    public ClinicDataModel ReadClinicAtBranchId(int branch_id ){
        Log.e(TAG, "ReadClinicAtBranchId!!!!!!! branchId = " + branch_id);
        // Finds the branch by id only, then reads its clinic by the branch's medorgId with the
        // same logo handling as ReadClinic, but without computing IsAuthorized. When the clinic
        // row is missing, an empty ClinicDataModel is returned rather than null.
        BranchDataModel branch = ReadBranch(branch_id);
        if (branch == null)
            return new ClinicDataModel();
        else
        {
            ClinicDataModel clinic = new ClinicDataModel();
            String[] columns = {"_id","name", "description", "logo","is_internet_reception"};
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.query("CLINIC", columns, "_id=?", new String[]{branch.medorgId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                int clinic_id = cursor.getInt(0);
                String name = cursor.getString(1);
                String description = cursor.getString(2);
                String logoAsString = cursor.getString(3);
                String IsAvailableInetReception = cursor.getString(4);

                clinic.ClinicId = clinic_id;
                clinic.Name = name;
                clinic.setClinicDescription(description);
                if (logoAsString == null || logoAsString.equals(""))
                {
                    clinic.Logo = null;
                }
                else
                {
                    clinic.LogoString = logoAsString;
                    clinic.Logo = ImageHelper.Base64ToBitmap(logoAsString);
                }
                clinic.setAvailableInetReception(Integer.parseInt(IsAvailableInetReception));
            }
            cursor.close();
            return  clinic;
        }
    }
    //Добавить пользователя-пациента в системе
    public UserDataModel AddPatient(UserDataModel patient){
        // Inserts the patient. On success it writes the new rowid into patient.PatientId and sets
        // that patient's last_selected flag. Other patients keep their flags here, unlike
        // SelectUser, which clears them first. Returns null when insert reports -1, for example
        // when a NOT NULL field such as phone or name is null.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sName", patient.Surname);
        cv.put("name",patient.Name);
        cv.put("mName",patient.Patronymic);
        cv.put("birthdate",patient.Birthdate);
        cv.put("gender",patient.Gender);
        cv.put("phone_confirmed", patient.isPhoneConfirmed());
        cv.put("phone",patient.Phone);
        cv.put("role", patient.Role);
        long patient_id = database.insert("PATIENT", null, cv);
        if(patient_id == -1) {
            SLogger.i(TAG,"Не удалось добавить пользователя (пациента)");
            return null;
        }
        else {
            // The long rowid is narrowed to int through its string form, so an id beyond int range
            // would throw NumberFormatException.
            patient.PatientId = Integer.parseInt("" + patient_id);
            setUserSelection(patient.PatientId, true);
            SLogger.i(TAG, "Добавлен пользователь в систему. " + patient.toString());
            return patient;
        }
    }
    //Добавить запись о привязки пользователя к медицинской организации.
    public void AddPatientInClinic(int patient_id, int clinicId, String patient_barcode,boolean IsMain) {
        // On success the linked patient becomes the only selected one through SelectUser, when all
        // updates succeed. CLINIC_PATIENT has no unique key besides _id, so linking the same
        // patient, clinic and barcode again adds a second row, which ReadPatientsAtClinicId then
        // reports twice.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("clinic_id",clinicId);
        cv.put("patient_id", patient_id);
        cv.put("barcode", patient_barcode);

        long result = database.insert("CLINIC_PATIENT", null, cv);
        if (result == -1 || result == 0) {
            SLogger.i(TAG,"Не удалось добавить пользователя (пациента) к клинике");
        }
        else {
            SLogger.i(TAG,"Добавлена запись в БД о авторизации пользователя в клинике ("+result+")"+"Id пациента: "+patient_id+" Id клиники: "+clinicId);
            //Добавленный пользователь становится выбранным
            SelectUser(patient_id);
        }
    }

    //Поиск пациента в БД
    public boolean findPatient(UserDataModel patient) {
        // Loads every patient and compares each with UserDataModel.equals, so that class decides
        // what counts as the same patient.
        List<UserDataModel> allPatient = ReadPatients();
        for (UserDataModel currentPatient : allPatient) {
            if (currentPatient.equals(patient)) {
                return true;
            }
        }
        return false;
    }

    //Добавить пациента, если он не существует
    public  UserDataModel addPatientElseNotUser(UserDataModel patient){
          // Returns null when an equal patient is already stored. Otherwise it calls AddPatient
          // and returns the same object, which AddPatient has given a PatientId when the insert
          // worked.
          if (!findPatient(patient)){
           AddPatient(patient);
           return patient;
          }
          return null;
    }

    //Получить список историй записи на прием
    public List<MedorganizationRecordHistoryDataModel> ReadAllReceptionRecordHistory (){

        // Reads the same table as ReadAllRecords but maps into
        // MedorganizationRecordHistoryDataModel. Date and time are passed together to
        // setDateAndTime, and is_sent_evaluetion becomes a boolean with the test > 0.
        List<MedorganizationRecordHistoryDataModel> records = new ArrayList<>();

        String[] columns = {"_id", "clinic_id","branch_id", "patient_id", "rec_date","rec_time","rec_comment",
                "rec_evaluation","rec_doctor","rec_worker","rec_duration", "original_id", "is_sent_evaluetion"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("RECEPTION_RECORD_HISTORY", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            MedorganizationRecordHistoryDataModel record = new MedorganizationRecordHistoryDataModel();
            int id = cursor.getInt(0);
            int clinic_id = cursor.getInt(1);
            int branch_id = cursor.getInt(2);
            int patient_id = cursor.getInt(3);
            String rec_date = cursor.getString(4);
            String rec_time = cursor.getString(5);
            String comment = cursor.getString(6);
            float rec_evaluation = cursor.getFloat(7);
            String rec_doctor = cursor.getString(8);
            String rec_worker = cursor.getString(9);
            int rec_duration = cursor.getInt(10);
            int original_id = cursor.getInt(11);
            int is_sent = cursor.getInt(12);

            record._id = id;
            record.MedorgId = clinic_id;
            record.BranchId = branch_id;
            record.PatientId = patient_id;
            record.setDateAndTime(rec_date,rec_time);
            record.comment = comment;
            record.evaluation = rec_evaluation;
            record.IsSentEvaluation = is_sent > 0;
            record.Doctor = rec_doctor;
            record.Worker = rec_worker;
            record.Duration = rec_duration;
            record.OriginalRecordId = original_id;
            records.add(record);
        }
        cursor.close();
        return records;
    }

    //Записать историю о записи на прием
    public void AddReceptionRecordHistory (MedorganizationRecordHistoryDataModel record, int branch_id, int patient_id, int clinic_id) {
        // The clinic, branch and patient ids come from the arguments, not from the record model.
        // is_sent_evaluetion always starts at 0. Failures are only logged, because the insert
        // result is not returned.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("clinic_id",clinic_id);
        cv.put("branch_id",branch_id);
        cv.put("patient_id",patient_id);
        cv.put("rec_date",record.Date);
        cv.put("rec_time",record.Time);
        cv.put("rec_doctor",record.Doctor);
        cv.put("rec_worker",record.Worker);
        cv.put("original_id",record.OriginalRecordId);
        cv.put("rec_duration",record.Duration);
        cv.put("rec_evaluation",record.evaluation);
        cv.put("rec_comment", record.comment);
        cv.put("is_sent_evaluetion", 0);

        long result = database.insert("RECEPTION_RECORD_HISTORY", null, cv);
        if (result == -1 || result == 0) {
            SLogger.i(TAG,"Не удалось добавить информацию о записи на прием");
        }
        else {
            SLogger.i(TAG,"Добавлена запись в БД о записи на прием");
        }
    }

    //Найти пользователя по номеру телефона
    public UserDataModel FindPatient(UserDataModel otherUser) {
        // Matches on the exact phone text. If several patients share a number, the last row read
        // is returned; null is returned when none match. otherUser.Phone must not be null, since a
        // null selection argument cannot be bound.
        String[] columns = {"_id","name", "sName", "mName", "gender", "last_selected","phone","birthdate","phone_confirmed", "role"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("PATIENT", columns, "phone=? ", new String[]{otherUser.Phone}, null, null, null);
        UserDataModel patient = null;
        while (cursor.moveToNext()) {
            int patient_id = cursor.getInt(0);
            String patientName = cursor.getString(1);
            String patientSurname = cursor.getString(2);
            String patientMiddleName = cursor.getString(3);
            String patientGender = cursor.getString(4);
            Boolean IsLastSelected = (cursor.getInt(5)) > 0;
            String patientPhone = cursor.getString(6);
            String patientBirthdate = cursor.getString(7);
            Boolean IsPhoneConfirmed = (cursor.getInt(8)) > 0;
            Integer role = cursor.getInt(9);
            patient = new UserDataModel(patient_id, patientPhone, patientName, patientSurname, patientMiddleName, patientBirthdate, patientGender, IsPhoneConfirmed, IsLastSelected, role);
        }
        cursor.close();
        return patient;
    }
    //------------------------------- Уведомления

    //Добавить уведомление в БД
    public synchronized long AddNotification (NotificationApp notification) {

        // Returns the new row id, -1 when the insert fails, or 0 for a null notification. All
        // notification methods are synchronized on this helper, so adds and reads through one
        // instance run one at a time.
        long result = 0;
        if (notification == null)
            return  0;
        // A push is needed only while the notification has not been shown. isShown true with
        // isNeedPush true stores is_need_push 0; isShown false with isNeedPush true stores 1.
        int is_need_push = (!notification.isShown && notification.isNeedPush) ? 1 : 0;
        int is_shown = notification.isShown ? 1 : 0;
        int is_image_exists = notification.isImageExist ? 1 : 0;
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // clinic_id is omitted when clinicId is 0 or negative. The column is NOT NULL with no
        // default, so insert rejects such a notification and returns -1.
        if (notification.clinicId > 0)
            cv.put("clinic_id",notification.clinicId);
        cv.put("title",notification.title);
        cv.put("content",notification.content);
        cv.put("date_start",notification.dateStart);
        cv.put("date_end",notification.dateEnd);
        cv.put("is_need_push", is_need_push);
        cv.put("is_shown",is_shown);
        cv.put("image_exists",is_image_exists);
        // The type is stored as its toString text and read back with NotificationType.valueOf.
        // toString must therefore keep returning the constant's name for stored rows to load.
        cv.put("notification_type",notification.type.toString());
        cv.put("object_type",notification.objectType);
        cv.put("object_id",notification.objectId);
        cv.put("user_barcode",notification.userBarcode);
        cv.put("allowRecord", notification.allowRecord);
        cv.put("recordObjectType", notification.recordObjectType);
        cv.put("recordObjectID", notification.recordObjectID);
        if (notification.memorandumValue != null)
            cv.put("memorandum",notification.memorandumValue);
        // remote_id stays NULL unless the push message id is positive. NotAddedRemoteMessageIDs
        // and ReadNotificationsAtRemoteMessageId look rows up by this column.
        if (notification.remoteMessageId > 0)
            cv.put("remote_id",notification.remoteMessageId);

        result = database.insert("NOTIFICATION", null, cv);
        if (result == -1 || result == 0) {
            SLogger.i(TAG,"Не удалось добавить уведомление");
        }
        else {
            SLogger.i(TAG,"Добавлена запись в БД о новом уведомлении ("+result+")");
        }
        SLogger.i(TAG, "Добавлено новое уведомление в БД. ID: " + result + " | " + notification.toString());
        return result;
    }

    //Прочитать непрочитанные уведомления
    public synchronized List<NotificationApp> ReadUnreadNotifications() {
        // Selects rows with is_shown 0 and maps only the base columns. objectType, objectId,
        // userBarcode, the record fields and the image therefore keep their defaults in these
        // models.
        List<NotificationApp> notifications = new ArrayList<>();
        String[] columns = {"_id","clinic_id", "date_start", "date_end", "title","content", "notification_type", "is_need_push","is_shown", "memorandum","remote_id"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("NOTIFICATION", columns, "is_shown=?",  new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            NotificationApp notification = new NotificationApp();
            int notification_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String date_start = cursor.getString(2);
            String date_end = cursor.getString(3);
            String title = cursor.getString(4);
            String content = cursor.getString(5);
            String type = cursor.getString(6);
            int is_need_push = cursor.getInt(7);
            int is_shown = cursor.getInt(8);
            String memorandum_value = cursor.getString(9);
            int remote_id = cursor.getInt(10);

            notification.notificationId = notification_id;
            notification.clinicId = clinic_id;
            notification.dateStart = date_start;
            notification.dateEnd = date_end;
            notification.title = title;
            notification.content = content;
            // valueOf throws IllegalArgumentException for text that names no constant, which
            // aborts the whole read; every notification read below maps the type the same way.
            notification.type = NotificationType.valueOf(type);
            notification.isNeedPush = is_need_push > 0;
            notification.isShown = is_shown > 0;
            notification.memorandumValue = memorandum_value;
            notification.remoteMessageId = remote_id;
            notifications.add(notification);
        }
        cursor.close();
        return  notifications;
    }

    //Прочитать уведомления клиники
    public synchronized List<NotificationApp> ReadNotifications(int medorgId) {
        // Reads every notification of one clinic with all columns except image and image_exists. A
        // NULL remote_id or record column becomes 0, and a NULL allowRecord becomes false.
        List<NotificationApp> notifications = new ArrayList<>();
        String[] columns = {"_id","clinic_id", "date_start", "date_end", "title","content", "notification_type", "is_need_push","is_shown", "memorandum","remote_id","object_type", "object_id", "user_barcode", "allowRecord", "recordObjectType", "recordObjectID"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("NOTIFICATION", columns, "clinic_id=?",  new String[]{medorgId + ""}, null, null, null);
        while (cursor.moveToNext()) {
            NotificationApp notification = new NotificationApp();
            int notification_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String date_start = cursor.getString(2);
            String date_end = cursor.getString(3);
            String title = cursor.getString(4);
            String content = cursor.getString(5);
            String type = cursor.getString(6);
            int is_need_push = cursor.getInt(7);
            int is_shown = cursor.getInt(8);
            String memorandum_value = cursor.getString(9);
            int remote_id = cursor.getInt(10);
            int object_type = cursor.getInt(11);
            String object_id = cursor.getString(12);
            String user_barcode = cursor.getString(13);
            int allowRecord = cursor.getInt(14);
            int recordObjectType = cursor.getInt(15);
            int recordObjectID = cursor.getInt(16);


            notification.notificationId = notification_id;
            notification.clinicId = clinic_id;
            notification.dateStart = date_start;
            notification.dateEnd = date_end;
            notification.title = title;
            notification.content = content;
            notification.type = NotificationType.valueOf(type);
            notification.isNeedPush = is_need_push > 0;
            notification.isShown = is_shown > 0;
            notification.memorandumValue = memorandum_value;
            notification.remoteMessageId = remote_id;
            notification.objectType = object_type;
            notification.objectId = object_id;
            notification.userBarcode = user_barcode;
            notification.allowRecord = allowRecord > 0;
            notification.recordObjectType = recordObjectType;
            notification.recordObjectID = recordObjectID;
            notifications.add(notification);
        }
        cursor.close();
        return  notifications;
    }

    //Получить список идентификаторов push-сообщений (массив), которые еще не добавлены (не содержатся в полученном списке идентификаторов сообщений).
    public  synchronized List<Integer> NotAddedRemoteMessageIDs (List<Integer> messageIds){
        // Starts from a copy of the input and removes every id that already has a NOTIFICATION
        // row, running one query per input element. Example: input [5, 7, 9] with a stored
        // remote_id 7 gives [5, 9]. A null or empty input gives a new empty list.
        if (messageIds == null || messageIds.size() == 0)
            return new ArrayList<>();
        List<Integer> resultMessagesIDs = new ArrayList<>(messageIds);
        String[] columns = {"_id", "remote_id"};
        SQLiteDatabase database = this.getReadableDatabase();
        for (Integer messageId : messageIds) {
            Cursor cursor = database.query("NOTIFICATION", columns, "remote_id=?", new String[]{messageId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                int remote_id = cursor.getInt(1);
                if (resultMessagesIDs.contains(remote_id)) {
                    // The cast to Integer selects List.remove(Object), which removes the value
                    // itself; remove(int) would treat the id as an index. Each occurrence is
                    // queried separately, so a repeated id such as [7, 7] loses both copies.
                    resultMessagesIDs.remove((Integer)remote_id);
                }
            }
            cursor.close();
        }
        return resultMessagesIDs;
    }

    //Получить уведомления по идентификатору push-сообщения
    public synchronized List<NotificationApp> ReadNotificationsAtRemoteMessageId(int remoteMessageId){
        // Returns every row carrying this remote id, so duplicates from the same push message all
        // appear. The image columns are not read.
        List<NotificationApp> notifications = new ArrayList<>();
        String[] columns = {"_id","clinic_id", "date_start", "date_end", "title","content", "notification_type", "is_need_push","is_shown", "memorandum","remote_id", "object_type", "object_id","user_barcode", "allowRecord", "recordObjectType", "recordObjectID"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("NOTIFICATION", columns, "remote_id=?",  new String[]{remoteMessageId + ""}, null, null, null);
        while (cursor.moveToNext()) {
            NotificationApp notification = new NotificationApp();
            int notification_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String date_start = cursor.getString(2);
            String date_end = cursor.getString(3);
            String title = cursor.getString(4);
            String content = cursor.getString(5);
            String type = cursor.getString(6);
            int is_need_push = cursor.getInt(7);
            int is_shown = cursor.getInt(8);
            String memorandum_value = cursor.getString(9);
            int remote_id = cursor.getInt(10);
            int object_type = cursor.getInt(11);
            String object_id = cursor.getString(12);
            String user_barcode = cursor.getString(13);
            int allowRecord = cursor.getInt(14);
            int recordObjectType = cursor.getInt(15);
            int recordObjectID = cursor.getInt(16);

            notification.notificationId = notification_id;
            notification.clinicId = clinic_id;
            notification.dateStart = date_start;
            notification.dateEnd = date_end;
            notification.title = title;
            notification.content = content;
            notification.type = NotificationType.valueOf(type);
            notification.isNeedPush = is_need_push > 0;
            notification.isShown = is_shown > 0;
            notification.memorandumValue = memorandum_value;
            notification.remoteMessageId = remote_id;
            notification.objectType = object_type;
            notification.objectId = object_id;
            notification.userBarcode = user_barcode;
            notification.allowRecord = allowRecord > 0;
            notification.recordObjectType = recordObjectType;
            notification.recordObjectID = recordObjectID;
            notifications.add(notification);
        }
        cursor.close();
        return  notifications;
    }

    //Получить уведомление по ID
    public synchronized NotificationApp ReadNotification(int notificationId) {
        // The only read that loads image and image_exists. An unknown id returns a fresh
        // NotificationApp with default fields instead of null.
        String[] columns = {"_id","clinic_id", "date_start", "date_end", "title","content", "notification_type", "is_need_push","is_shown", "memorandum","remote_id","image_exists","image","object_type", "object_id","user_barcode", "allowRecord", "recordObjectType", "recordObjectID"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("NOTIFICATION", columns, "_id=?",  new String[]{notificationId + ""}, null, null, null);
        NotificationApp notification = new NotificationApp();
        while (cursor.moveToNext()) {
            int notification_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String date_start = cursor.getString(2);
            String date_end = cursor.getString(3);
            String title = cursor.getString(4);
            String content = cursor.getString(5);
            String type = cursor.getString(6);
            int is_need_push = cursor.getInt(7);
            int is_shown = cursor.getInt(8);
            String memorandum_value = cursor.getString(9);
            int remote_id = cursor.getInt(10);
            int image_exists = cursor.getInt(11);
            String image = cursor.getString(12);
            int object_type = cursor.getInt(13);
            String object_id = cursor.getString(14);
            String user_barcode = cursor.getString(15);
            int allowRecord = cursor.getInt(16);
            int recordObjectType = cursor.getInt(17);
            int recordObjectID = cursor.getInt(18);

            notification.notificationId = notification_id;
            notification.clinicId = clinic_id;
            notification.dateStart = date_start;
            notification.dateEnd = date_end;
            notification.title = title;
            notification.content = content;
            notification.type = NotificationType.valueOf(type);
            notification.isNeedPush = is_need_push > 0;
            notification.isShown = is_shown > 0;
            notification.memorandumValue = memorandum_value;
            notification.remoteMessageId = remote_id;
            notification.image = image;
            notification.isImageExist = image_exists != 0;
            notification.objectType = object_type;
            notification.objectId = object_id;
            notification.userBarcode = user_barcode;
            notification.allowRecord = allowRecord > 0;
            notification.recordObjectType = recordObjectType;
            notification.recordObjectID = recordObjectID;
        }
        cursor.close();
        return  notification;
    }

    //Удалить уведомление по ID
    public synchronized void DeleteNotification(int notificationId){
        // Deletes by the local _id, not by remote_id. A push id kept elsewhere is not accepted
        // here.
        SLogger.i(TAG, "DeleteNotification(notificationId = "+notificationId+"). ");
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("NOTIFICATION","_id = ?", new String[] {notificationId + ""});
    }

    //Прочитать все уведомления
    public synchronized List<NotificationApp> ReadAllNotifications(){
        // Unlike the other reads, a failure to open the database is caught, logged and answered
        // with an empty list. Failures during the query itself still propagate to the caller.
        List<NotificationApp> notifications = new ArrayList<>();
        String[] columns = {"_id","clinic_id", "date_start", "date_end", "title","content", "notification_type", "is_need_push","is_shown", "memorandum","remote_id", "object_type", "object_id","user_barcode","allowRecord", "recordObjectType", "recordObjectID"};
        SQLiteDatabase database;
        try {
            database = this.getReadableDatabase();
        }
        catch (Exception e){
            SLogger.e(TAG, e.getMessage());
            return new ArrayList<>();
        }
        Cursor cursor = database.query("NOTIFICATION", columns, null,  null, null, null, null);
        while (cursor.moveToNext()) {
            NotificationApp notification = new NotificationApp();
            int notification_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String date_start = cursor.getString(2);
            String date_end = cursor.getString(3);
            String title = cursor.getString(4);
            String content = cursor.getString(5);
            String type = cursor.getString(6);
            int is_need_push = cursor.getInt(7);
            int is_shown = cursor.getInt(8);
            String memorandum_value = cursor.getString(9);
            int remote_id = cursor.getInt(10);
            int object_type = cursor.getInt(11);
            String object_id = cursor.getString(12);
            String user_barcode = cursor.getString(13);
            int allowRecord = cursor.getInt(14);
            int recordObjectType = cursor.getInt(15);
            int recordObjectID = cursor.getInt(16);

            notification.notificationId = notification_id;
            notification.clinicId = clinic_id;
            notification.dateStart = date_start;
            notification.dateEnd = date_end;
            notification.title = title;
            notification.content = content;
            notification.type = NotificationType.valueOf(type);
            notification.isNeedPush = is_need_push > 0;
            notification.isShown = is_shown > 0;
            notification.memorandumValue = memorandum_value;
            notification.remoteMessageId = remote_id;
            notification.objectType = object_type;
            notification.objectId = object_id;
            notification.userBarcode = user_barcode;
            notification.allowRecord = allowRecord > 0;
            notification.recordObjectType = recordObjectType;
            notification.recordObjectID = recordObjectID;
            notifications.add(notification);
        }
        cursor.close();
        return  notifications;
    }

    //Прочитать уведомления, ожидающие push
    public synchronized List<NotificationApp> ReadAllNotPushedNotifications(){
        List<NotificationApp> notifications = new ArrayList<>();
        // Returns rows whose is_need_push is 1. AddNotification stores 1 only for unshown
        // notifications, and EditNotificationIsNeadPush changes the value later.
        String[] columns = {"_id","clinic_id", "date_start", "date_end", "title","content", "notification_type", "is_need_push","is_shown", "memorandum","remote_id"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("NOTIFICATION", columns, "is_need_push=?",  new String[]{"1"}, null, null, null);
        while (cursor.moveToNext()) {
            NotificationApp notification = new NotificationApp();
            int notification_id = cursor.getInt(0);
            int  clinic_id = cursor.getInt(1);
            String date_start = cursor.getString(2);
            String date_end = cursor.getString(3);
            String title = cursor.getString(4);
            String content = cursor.getString(5);
            String type = cursor.getString(6);
            int is_need_push = cursor.getInt(7);
            int is_shown = cursor.getInt(8);
            String memorandum_value = cursor.getString(9);
            int remote_id = cursor.getInt(10);

            notification.notificationId = notification_id;
            notification.clinicId = clinic_id;
            notification.dateStart = date_start;
            notification.dateEnd = date_end;
            notification.title = title;
            notification.content = content;
            notification.type = NotificationType.valueOf(type);
            notification.isNeedPush = is_need_push > 0;
            notification.isShown = is_shown > 0;
            notification.memorandumValue = memorandum_value;
            notification.remoteMessageId = remote_id;
            notifications.add(notification);
        }
        cursor.close();
        return  notifications;
    }

    //Отметить уведомление как просмотренное
    public synchronized void EditNotificationIsShown(int notificationId, boolean isShown) {
        ContentValues cv = new ContentValues();
        // ReadUnreadNotifications selects is_shown 0, so passing true removes the row from that
        // list.
        cv.put("is_shown", isShown ? 1 : 0);
        SQLiteDatabase database = this.getWritableDatabase();
        database.update("NOTIFICATION", cv, "_id= ?", new String[] {notificationId +""});
    }

    /**
     * Keeps image and image_exists consistent. A null or empty image stores an empty string with
     * flag 0; anything else stores the text with flag 1.
     */
    public synchronized void EditNotificationImage(int notificationId, String image) {
        ContentValues cv = new ContentValues();
        if (TextUtils.isEmpty(image)){
            cv.put("image_exists", 0);
            cv.put("image", "");
        }
        else
        {
            cv.put("image", image);
            cv.put("image_exists", 1);
        }
        SQLiteDatabase database = this.getWritableDatabase();
        database.update("NOTIFICATION", cv, "_id= ?", new String[] {notificationId + "" });
    }

    //Отметить нужно ли push уведомление
    public synchronized void EditNotificationIsNeadPush(int notificationId, boolean isPushed) {
        ContentValues cv = new ContentValues();
        // Writing 1 puts the row into ReadAllNotPushedNotifications whatever its is_shown value,
        // since this method does not apply the unshown rule of AddNotification.
        cv.put("is_need_push", isPushed ? 1 : 0);
        SQLiteDatabase database = this.getWritableDatabase();
        database.update("NOTIFICATION", cv, "_id= ?", new String[] {notificationId +""});
    }

    /**
     * Сохраняет оценку работы пациентом клиники
     */
    public synchronized boolean SaveRecordEvaluation(ReceptionDataModel record, String text, float evaluation) {
        // Rejects a rating of 0 or below, a blank comment and a null record, in that order, before
        // touching the database. The update matches original_id, so every history row with that
        // original id gets the rating. is_sent_evaluetion is not changed, and true is returned
        // even when no row matched.
        if (evaluation <= 0) {
            return false;
        }
        if (StringHelper.IsNullOrWhiteSpace(text)) {
            return false;
        }
        if (record == null) {
            return false;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("rec_evaluation", evaluation);
            cv.put("rec_comment", text);
            SQLiteDatabase database = this.getWritableDatabase();
            database.update("RECEPTION_RECORD_HISTORY", cv, "original_id= ?", new String[] {record.originalId + "" });
            return true;
        } catch (Exception ex) {
            Log.e(TAG + " SaveRecordEvaluation", ex.getMessage());
            return false;
        }
    }
    //------------------------------- Данные потока авторизации

    //Получить все данные аутентификации
    public synchronized List<AuthenticationDataModel> ReadAllAuthenticationData(){
        // Reads every authentication record. Only the exact value 1 counts as true for is_finished
        // and is_success, and action_guid or message may be null.
        List<AuthenticationDataModel> authenticationDatas = new ArrayList<>();
        String[] columns = {"_id", "clinic_id", "patient_id", "date_time", "is_finished", "is_success","source", "action_guid","patient_phone", "message"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("AUTHENTICATION_INFORMATION", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            AuthenticationDataModel authData = new AuthenticationDataModel();
            int id = cursor.getInt(0);
            int clinic_id = cursor.getInt(1);
            int patient_id = cursor.getInt(2);
            String date_time_value = cursor.getString(3);
            int is_finished_value = (cursor.getInt(4));
            int is_success_value = (cursor.getInt(5));
            String source = cursor.getString(6);
            String actionGuid = cursor.getString(7);
            String patient_phone = cursor.getString(8);
            String message = cursor.getString(9);

            authData.id = id;
            authData.clinicId = clinic_id;
            authData.patientId = patient_id;
            authData.datetime = date_time_value;
            authData.actionGUID = actionGuid;
            // Any stored value other than 1, including 0, gives false.
            authData.isFinished = (is_finished_value == 1) ? true : false;
            authData.isSuccess = (is_success_value == 1) ? true : false;
            authData.source = source;
            authData.phone = patient_phone;
            authData.message = message;
            authenticationDatas.add(authData);
        }
        cursor.close();
        return  authenticationDatas;
    }

    //Добавить данные аутентификации
    public synchronized void AddAuthenticationInformation (String source, int patientId, int clinicId,
                                                           String patientPhone, boolean isFinished, boolean isSuccess,
                                                           String actionGUID, String message){
        long result = 0;
        SQLiteDatabase database = null;
        // A successful attempt first deletes all earlier records of the same clinic and patient.
        // When the insert then works, the new row is the only one for that pair.
        if (isSuccess)
            DeleteAuthenticationInformation(clinicId, patientId);
        try {
            database = this.getWritableDatabase();
        }
        catch (Exception e){
            Log.e("DB", e.toString());
            return;
            }
        DateTimeHelper datatimeHelper = new DateTimeHelper();

        ContentValues cv = new ContentValues();
        // clinic_id and patient_id are written only when both are positive. Both columns are NOT
        // NULL without a default, so otherwise the insert fails and the failure is only logged.
        if (clinicId > 0 && patientId > 0) {
            cv.put("clinic_id", clinicId);
            cv.put("patient_id", patientId);
        }
        cv.put("source", source);
        cv.put("patient_phone", patientPhone);
        // date_time is whatever DateTimeHelper.toString produces for a freshly created helper.
        cv.put("date_time", datatimeHelper.toString());
        cv.put("is_finished", isFinished ? 1 : 0);
        cv.put("is_success", isSuccess ? 1 : 0);
        cv.put("action_guid", actionGUID);
        cv.put("message", message);
        result = database.insert("AUTHENTICATION_INFORMATION", null, cv);
        if (result == -1 || result == 0) {
            SLogger.i(TAG,"Не удалось добавить AUTHENTICATION_INFORMATION");
        }
        else {
            SLogger.i(TAG,"Добавлена запись в БД AUTHENTICATION_INFORMATION ("+result+") "+ actionGUID);
        }
    }

    //Редактировать данные аутентификации
    public synchronized void EditAuthenticationInformationAt(int clinicId, int patientId, boolean isFinished, boolean isSuccess, String message) {
        // Updates every record of this clinic and patient pair. The update call sits inside the
        // log expression and runs while the message is built, so the SLogger line cannot be
        // removed or reworded without keeping the call. An empty message is still stored, with an
        // error logged first.
        ContentValues cv = new ContentValues();
        cv.put("is_finished", isFinished ? 1 : 0);
        cv.put("is_success", isSuccess ? 1 : 0);
        cv.put("message", message);
        if (TextUtils.isEmpty(message))
        {
            Log.e(TAG, "Принудительное сохранение пустого сообщения при редактировании информации об авторизации");
        }
        SLogger.i(TAG,"EditAuthenticationInformationAt(clinicId = "+clinicId+", patientId = "+patientId+"). isFinished = " + isFinished + " Сообщение: " + message + "  Изменено строк:" + getWritableDatabase().update("AUTHENTICATION_INFORMATION", cv, "clinic_id= ? AND patient_id = ?", new String[] {clinicId + "",patientId + "" }));
    }

    //Обновить флаг завершения аутентификации
    public synchronized void EditAuthenticationInformationAt(int clinicId, int patientId, boolean isFinished, boolean isSuccess){
        // Updates the same pair without touching message, so text stored by earlier steps remains.
        // The write again happens inside the log call.
        ContentValues cv = new ContentValues();
        cv.put("is_finished", isFinished ? 1 : 0);
        cv.put("is_success", isSuccess ? 1 : 0);
        SLogger.i(TAG,"EditAuthenticationInformationAt(clinicId = "+clinicId+", patientId = "+patientId+"). isFinished = " + isFinished + "  Изменено строк:" + getWritableDatabase().update("AUTHENTICATION_INFORMATION", cv, "clinic_id= ? AND patient_id = ?", new String[] {clinicId + "",patientId + "" }));
    }

    //Обновить данные аутентификации по идентификатору действия
    public synchronized void EditAuthenticationInformationAt(String actionGUID, boolean isFinished, boolean isSuccess, String message) {
        // Selects by action_guid. The GUID is concatenated with an empty string, so a null GUID
        // becomes the text "null" and does not match rows whose action_guid is NULL. The update
        // runs inside the SLogger call.
        ContentValues cv = new ContentValues();
        cv.put("is_finished", isFinished ? 1 : 0);
        cv.put("is_success", isSuccess ? 1 : 0);
        cv.put("message", message);
        SLogger.i(TAG,"EditAuthenticationInformationAt(guid ="+actionGUID+"). isFinished = " + isFinished + " изменено строк: " + getWritableDatabase().update("AUTHENTICATION_INFORMATION", cv, "action_guid= ?", new String[]{ actionGUID + ""}));
    }

    //Обновить флаги аутентификации по идентификатору действия
    public synchronized void EditAuthenticationInformationAt(String actionGUID, boolean isFinished, boolean isSuccess) {
        // A flag-only variant of the GUID update; message keeps its stored value. The write
        // happens inside the log call here too.
        ContentValues cv = new ContentValues();
        cv.put("is_finished", isFinished ? 1 : 0);
        cv.put("is_success", isSuccess ? 1 : 0);
        SLogger.i(TAG,"EditAuthenticationInformationAt(guid ="+actionGUID+"). isFinished = " + isFinished + " изменено строк: " + getWritableDatabase().update("AUTHENTICATION_INFORMATION", cv, "action_guid= ?", new String[]{ actionGUID + ""}));
    }
    //Удалить данные аутентификации
    public synchronized void DeleteAuthenticationInformation(int clinicId, int patientId){
        // Removes every record for the clinic and patient pair. AddAuthenticationInformation calls
        // it before saving a successful attempt.
        SLogger.i(TAG, "DeleteAuthenticationInformation(clinicId = "+clinicId+", patientId = "+patientId+"). ");
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("AUTHENTICATION_INFORMATION","clinic_id= ? AND patient_id = ?", new String[] {clinicId +"", patientId +"" });
    }
    //Удалить пациента
    public synchronized void DeletePatientData(int patientId) {
        // Deletes only the PATIENT row. This method issues no deletes for the patient's links,
        // history or authentication records.
        SLogger.i(TAG, "DeletePatientData(patientId = " + patientId + "). ");
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("PATIENT", "_id = ?", new String[]{ patientId + ""});
    }
    //Получить информацию об аутентификации для конкретной клиники и конкретного пользователя
    public synchronized List<AuthenticationDataModel> ReadAuthenticationInformationAt(int clinicId, int patientId){
        // Uses the same mapping as ReadAllAuthenticationData, restricted to one clinic and
        // patient. The list size is logged on every call.
        List<AuthenticationDataModel>  authenticationDatas = new ArrayList<>();
        String[] columns = {"_id", "clinic_id", "patient_id", "date_time", "is_finished", "is_success","source", "action_guid","patient_phone", "message"};
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("AUTHENTICATION_INFORMATION", columns, "clinic_id=? AND patient_id =? ", new String[]{clinicId+"",patientId+""}, null, null, null);
        while (cursor.moveToNext()) {
            AuthenticationDataModel authData = new AuthenticationDataModel();
            int id = cursor.getInt(0);
            int clinic_id = cursor.getInt(1);
            int patient_id = cursor.getInt(2);
            String date_time_value = cursor.getString(3);
            int is_finished_value = (cursor.getInt(4));
            int is_success_value = (cursor.getInt(5));
            String source = cursor.getString(6);
            String actionGuid = cursor.getString(7);
            String patient_phone = cursor.getString(8);
            String message = cursor.getString(9);

            authData.id = id;
            authData.clinicId = clinic_id;
            authData.patientId = patient_id;
            authData.datetime = date_time_value;
            authData.actionGUID = actionGuid;
            authData.isFinished = (is_finished_value == 1) ? true : false;
            authData.isSuccess = (is_success_value == 1) ? true : false;
            authData.source = source;
            authData.phone = patient_phone;
            authData.message = message;
            authenticationDatas.add(authData);
        }
        cursor.close();
        SLogger.i(TAG, "ReadAuthenticationInformationAt(clinicId = "+clinicId+", patientId = "+patientId+"). Size = " + authenticationDatas.size());
        return authenticationDatas;
    }

    /**
     * Returns the first record, in cursor order, whose isFinished is false for the given pair. It
     * returns null when there are no records or all are finished. The first argument is used as
     * the clinic id. The method holds both the instance monitor and the static lock. The nested
     * ReadAuthenticationInformationAt is synchronized on the same instance, which Java allows
     * because monitors are reentrant.
     */
    public synchronized AuthenticationDataModel getStartedAuthenticationInformationAt(int clinicBarcode, int patientId){
        synchronized (lock) {
            //Получим данные авторизации пользователя пользователя-пациента для клиники
            List<AuthenticationDataModel> authenticationData = ReadAuthenticationInformationAt(clinicBarcode, patientId);
            //Получим только активную авторизацию
            if (authenticationData != null && authenticationData.size() > 0) {
                for (AuthenticationDataModel authData : authenticationData) {
                    //Авторизация ещё не завершена
                    if (!authData.isFinished) {
                        Log.v(TAG, "AuthenticationIsStarted - true");
                        return authData;
                    }
                }
                Log.v(TAG, "AuthenticationIsStarted - false");
                return null;
            } else {
                return null;
            }
        }
    }

    //------------------------------- Worker

    public synchronized List<WorkerDataModel> findWorker(int remoteId){
        synchronized (lock) {
            // Looks workers up by remote_id and returns all matches, since remote_id is not unique
            // in WORKER. Column 15 is selected but not mapped, so workerId, doctors and branchIDs
            // keep their defaults here, unlike in getWorker.
            String[] columns = {"_id", "clinic_id", "surname", "name", "patronimic", "photo", "description",
                    "specialization", "qualification", "services", "work_with", "work_with_pediatrician_from",
                    "work_with_pediatrician_to", "is_work_with_adult", "is_work_with_pediatrician", "remote_id", "record_prepaid_only"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("WORKER", columns, "remote_id=?", new String[]{remoteId + ""}, null, null, null);
            List<WorkerDataModel> arrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                WorkerDataModel workerDataModel = new WorkerDataModel();
                int id = cursor.getInt(0);
                int clinic_id = cursor.getInt(1);
                String surname = cursor.getString(2);
                String name = cursor.getString(3);
                String patrconimic = cursor.getString(4);
                String photo = cursor.getString(5);
                String description = cursor.getString(6);
                String specialization = cursor.getString(7);
                String qualification = cursor.getString(8);
                String services = cursor.getString(9);
                String work_with = cursor.getString(10);
                String work_with_pediatrician_from = cursor.getString(11);
                String work_with_pediatrician_to = cursor.getString(12);
                int is_work_with_adult = cursor.getInt(13);
                int is_work_with_pediatrician = cursor.getInt(14);
                int record_prepaid_only = cursor.getInt(16);

                workerDataModel.id = id;
                workerDataModel.medorgId = clinic_id;
                workerDataModel.surname = surname;
                workerDataModel.name = name;
                workerDataModel.patronimic = patrconimic;
                workerDataModel.photo = photo;
                workerDataModel.description = description;
                workerDataModel.specialization = specialization;
                workerDataModel.qualification = qualification;
                workerDataModel.services = services;
                workerDataModel.workWith = work_with;
                workerDataModel.workWithPediatricianFrom = work_with_pediatrician_from;
                workerDataModel.workWithPediatricianTo = work_with_pediatrician_to;
                workerDataModel.workWithAdult = is_work_with_adult > 0;
                workerDataModel.workWithPediatrician = is_work_with_pediatrician > 0;
                workerDataModel.recordPrepaidOnly = record_prepaid_only > 0;
                arrayList.add(workerDataModel);
            }
            cursor.close();
            return arrayList;
        }
    }

    //Добавить врача
    public synchronized long addWorker (WorkerDataModel workerModel){
        // Stores workerModel.workerId as remote_id and lets SQLite assign _id, returning that new
        // id or -1. No uniqueness check runs on remote_id, so adding the same worker twice gives
        // two rows, and findWorker returns both. Boolean fields are stored as 1 or 0 by
        // ContentValues.
        synchronized (lock){
            long result;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("clinic_id", workerModel.medorgId);
            cv.put("surname", workerModel.surname);
            cv.put("name", workerModel.name);
            cv.put("patronimic", workerModel.patronimic);
            // photo is set only when present, so a missing photo stays NULL in the new row.
            if (workerModel.photo != null){
                cv.put("photo", workerModel.photo);
            }
            cv.put("description", workerModel.description);
            cv.put("specialization", workerModel.specialization);
            cv.put("qualification", workerModel.qualification);
            cv.put("services", workerModel.services);
            cv.put("work_with", workerModel.workWith);
            cv.put("work_with_pediatrician_from", workerModel.workWithPediatricianFrom);
            cv.put("work_with_pediatrician_to", workerModel.workWithPediatricianTo);
            cv.put("is_work_with_adult", workerModel.workWithAdult);
            cv.put("is_work_with_pediatrician", workerModel.workWithPediatrician);
            cv.put("remote_id", workerModel.workerId);
            cv.put("record_prepaid_only", workerModel.recordPrepaidOnly);
            try {
                SLogger.i("DB", "DeleteDoctor_Worker(notificationId = " + workerModel.workerId + "). ");
            }
            catch (Exception e){
            }
            result = db.insert("WORKER", null, cv);
            if (result == -1 || result == 0) {
                SLogger.i(TAG,"Не удалось добавить врача");
            }
            else {
                SLogger.i(TAG,"Добавлена запись в БД о враче ("+result+")");
            }
            return result;
        }
    }

    /**
     * Updates every WORKER row whose remote_id equals the model's workerId. photo is written only
     * when non-null, so a null photo keeps the stored one. remote_id itself is not rewritten, and
     * this method takes only the instance monitor, not the static lock.
     */
    public synchronized void editWorker (WorkerDataModel workerModel){
        if (workerModel == null)
            return;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("clinic_id", workerModel.medorgId);
        cv.put("surname", workerModel.surname);
        cv.put("name", workerModel.name);
        cv.put("patronimic", workerModel.patronimic);
        if (workerModel.photo != null){
            cv.put("photo", workerModel.photo);
        }
        cv.put("description", workerModel.description);
        cv.put("specialization", workerModel.specialization);
        cv.put("qualification", workerModel.qualification);
        cv.put("services", workerModel.services);
        cv.put("work_with", workerModel.workWith);
        cv.put("work_with_pediatrician_from", workerModel.workWithPediatricianFrom);
        cv.put("work_with_pediatrician_to", workerModel.workWithPediatricianTo);
        cv.put("is_work_with_adult", workerModel.workWithAdult);
        cv.put("is_work_with_pediatrician", workerModel.workWithPediatrician);
        cv.put("record_prepaid_only", workerModel.recordPrepaidOnly);
        db.update("WORKER", cv, "remote_id= ?", new String[]{workerModel.workerId + ""});
    }

    public synchronized ArrayList<WorkerDataModel> getWorker(){
        // Reads all workers ordered by surname. For each one it queries the doctors and branch ids
        // while the worker cursor is still open. The nested calls re-enter the instance monitor
        // and the static lock, which Java allows. Link lookups match worker_id against the
        // worker's remote_id, read from column 15.
        synchronized (lock){
            ArrayList<WorkerDataModel> arrayList = new ArrayList<>();
            String[] coloumn = {"_id", "clinic_id", "surname", "name", "patronimic", "photo", "description", "specialization",  "qualification", "services",
                    "work_with", "work_with_pediatrician_from", "work_with_pediatrician_to", "is_work_with_adult", "is_work_with_pediatrician", "remote_id", "record_prepaid_only"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("WORKER", coloumn, null, null, null, null, "surname");
            while (cursor.moveToNext()){
                WorkerDataModel w = new WorkerDataModel();
                int _id =  cursor.getInt(0);
                int clinic_id = cursor.getInt(1);
                String surname = cursor.getString(2);
                String name = cursor.getString(3);
                String patronimic = cursor.getString(4);
                String photo = cursor.getString(5);
                String description = cursor.getString(6);
                String specialization = cursor.getString(7);
                String qualification = cursor.getString(8);
                String services = cursor.getString(9);
                String work_with = cursor.getString(10);
                String work_with_pediatrician_from = cursor.getString(11);
                String work_with_pediatrician_to = cursor.getString(12);
                int is_work_with_adult = cursor.getInt(13);
                int is_work_with_pediatrician = cursor.getInt(14);
                int worker_id = cursor.getInt(15);
                int record_prepaid_only = cursor.getInt(16);

                w.id = _id;
                w.medorgId = clinic_id;
                w.surname = surname;
                w.name = name;
                w.patronimic = patronimic;
                w.photo = photo;
                w.description = description;
                w.specialization = specialization;
                w.qualification = qualification;
                w.services = services;
                w.workWith = work_with;
                w.workWithPediatricianFrom = work_with_pediatrician_from;
                w.workWithPediatricianTo = work_with_pediatrician_to;
                w.workWithAdult = is_work_with_adult > 0;
                w.workWithPediatrician = is_work_with_pediatrician > 0;
                w.workerId = worker_id;
                // w.workerId must be set before these two calls, because both look links up by it.
                w.doctors = getWorkerDoctor(w.workerId);
                w.branchIDs = getWorkerBranch(w.workerId);
                w.recordPrepaidOnly = record_prepaid_only > 0;
                arrayList.add(w);
            }
            cursor.close();
            return arrayList;
        }
    }

    public synchronized HashSet<Integer> getWorkerHashSet(){
        // Collects the local WORKER._id values, not the remote ids. The surname order is lost,
        // since a HashSet keeps no order.
        HashSet<Integer> arrayList = new HashSet<>();
        String[] coloumn = {"_id"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("WORKER", coloumn, null, null, null, null, "surname");
        while (cursor.moveToNext()){
            int _id =  cursor.getInt(0);
            arrayList.add(_id);
        }
        cursor.close();
        return arrayList;
    }

    public synchronized void removeWorker(int workerId){
        // Deletes by remote_id, removing every WORKER row that carries it. Links in WORKER_BRANCH
        // and WORKER_DOCTOR are removed separately by removeWorkerBranch and removeWorkerDoctor.
        SLogger.i("DB", "DeleteNotification(notificationId = " + workerId + "). ");
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("WORKER","remote_id = ?", new String[] {workerId + ""});
        Log.d("DB", "remove worker " + workerId);
    }

    public synchronized void removeWorkerDoctor(int workerId){
        // Removes all doctor links of the worker whose remote id is given, because link rows store
        // remote ids in worker_id. The DOCTOR rows themselves stay.
        SLogger.i("DB", "DeleteNotification(notificationId = " + workerId + "). ");
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("WORKER_DOCTOR","worker_id = ?", new String[] {workerId + ""});
    }

    public synchronized long addWorkerBranch(int worker_ud, int branchId) {
        // Checks for an existing pair first and returns -1 when it finds one, the same value
        // insert gives on failure. A -1 therefore means either an existing pair or a failed
        // insert. The check and the insert both run under the instance monitor, and the insert
        // also holds the static lock.
        if (findWorkerBranch(worker_ud, branchId)){
            return -1;
        }
        synchronized (lock){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("worker_id", worker_ud);
            cv.put("branch_id", branchId);
            long result = db.insert("WORKER_BRANCH", null, cv);
            return result;
        }
    }

    /**
     * Removes every branch link of the worker remote id; WORKER rows are left alone.
     */
    public synchronized void removeWorkerBranch(int workerId){
        synchronized (lock){
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("WORKER_BRANCH", "worker_id = ?", new String[]{workerId + ""});
        }
    }

    /**
     * Removes one worker-branch pair. Deleting an absent pair changes nothing and raises no error.
     */
    public synchronized void removeWorkerBranch(int workerId, int branchId) {
        synchronized (lock){
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("WORKER_BRANCH", "worker_id = ? AND branch_id = ?",
                    new String[]{workerId + "", branchId + ""});
        }
    }

    /**
     * Passing null for the columns selects all of them. Only whether a first row exists matters,
     * and the cursor is closed on both return paths.
     */
    public synchronized boolean findWorkerBranch(int workerId, int branchId) {
        synchronized (lock) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("WORKER_BRANCH", null, "branch_id=? AND worker_id=?",
                    new String[]{branchId + "", workerId + ""}, null, null, null);
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }
    }

    /**
     * Joins WORKER to WORKER_BRANCH on remote_id = worker_id, keeps the rows for one branch id and
     * sorts them by surname. The branch id is not paired with a clinic id, so branches with the
     * same id in different clinics share their workers. Index 15 is remote_id and 18 is
     * record_prepaid_only. The joined ids at 16 and 17 are not mapped, because branchIDs is
     * reloaded for each worker.
     */
    public synchronized List<WorkerDataModel> getWorkerBranchForBranch(int branchId){
        synchronized (lock){
            ArrayList<WorkerDataModel> arrayList = new ArrayList<>();
            // The unqualified _id and remote_id are unambiguous because WORKER_BRANCH has only the
            // worker_id and branch_id columns.
            String tableName = "WORKER INNER JOIN WORKER_BRANCH ON remote_id = worker_id";

            String[] coloumn = {"_id", "clinic_id", "surname", "name", "patronimic", "photo", "description", "specialization",  "qualification", "services",
                    "work_with", "work_with_pediatrician_from", "work_with_pediatrician_to", "is_work_with_adult", "is_work_with_pediatrician", "remote_id", "worker_id", "branch_id", "record_prepaid_only"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(tableName, coloumn, "branch_id=? ",
                    new String[]{branchId + ""}, null, null, "surname");
            while (cursor.moveToNext()){
                WorkerDataModel w = new WorkerDataModel();
                int _id =  cursor.getInt(0);
                int clinic_id = cursor.getInt(1);
                String surname = cursor.getString(2);
                String name = cursor.getString(3);
                String patronimic = cursor.getString(4);
                String photo = cursor.getString(5);
                String description = cursor.getString(6);
                String specialization = cursor.getString(7);
                String qualification = cursor.getString(8);
                String services = cursor.getString(9);
                String work_with = cursor.getString(10);
                String work_with_pediatrician_from = cursor.getString(11);
                String work_with_pediatrician_to = cursor.getString(12);
                int is_work_with_adult = cursor.getInt(13);
                int is_work_with_pediatrician = cursor.getInt(14);
                int worker_id = cursor.getInt(15);
                int record_prepaid_only = cursor.getInt(18);

                w.id = _id;
                w.medorgId = clinic_id;
                w.surname = surname;
                w.name = name;
                w.patronimic = patronimic;
                w.photo = photo;
                w.description = description;
                w.specialization = specialization;
                w.qualification = qualification;
                w.services = services;
                w.workWith = work_with;
                w.workWithPediatricianFrom = work_with_pediatrician_from;
                w.workWithPediatricianTo = work_with_pediatrician_to;
                w.workWithAdult = is_work_with_adult > 0;
                w.workWithPediatrician = is_work_with_pediatrician > 0;
                w.workerId = worker_id;
                // branchIDs lists every branch the worker is linked to, not only the branch that
                // selected the worker.
                w.branchIDs = getWorkerBranch(w.workerId);
                w.doctors = getWorkerDoctor(w.workerId);
                w.recordPrepaidOnly = record_prepaid_only > 0;
                arrayList.add(w);
            }
            cursor.close();
            return arrayList;
        }
    }

    public synchronized List<Integer> getWorkerBranch(int workerId){
        // Returns the branch ids linked to one worker remote id, in table order, or an empty list
        // when there are none.
        ArrayList<Integer> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("WORKER_BRANCH", new String []{"worker_id", "branch_id"}, "worker_id=? ", new String[]{workerId + ""}, null, null, null);
        while (cursor.moveToNext()){
            int branchId = cursor.getInt(1);
            arrayList.add(branchId);
        }
        cursor.close();
        return arrayList;
    }

    public synchronized long addWorkerDoctor(int workerId, int doctorId) {
        // Inserts one worker-doctor pair. A pair already present breaks the composite key, so
        // insert returns -1, which is logged and returned.
        synchronized (lock) {
            long result;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("worker_id", workerId);
            cv.put("doctor_id", doctorId);
            result = db.insert("WORKER_DOCTOR", null, cv);
            if (result == -1 || result == 0) {
                Log.d("WorkerRepository", "Не удалось добавить врача");
            } else {
                Log.d("WorkerRepository", "Добавлена запись в БД о враче (" + result + ")");
            }
            return result;
        }
    }

    /**
     * Returns the link for one worker and doctor, joined with the doctor's name and flag. The pair
     * key keeps the list to at most one element. A link whose DOCTOR row is missing is dropped by
     * the inner join. The doctor id comes from the link column at index 1.
     */
    public synchronized List<DoctorModel> getWorkerDoctor(int workerId, int doctorId){
        synchronized (lock) {
            ArrayList<DoctorModel> arrayList = new ArrayList<>();
            String tableName = "WORKER_DOCTOR INNER JOIN DOCTOR ON doctor_id = DOCTOR._id";
            String[] coloumn = {"worker_id", "doctor_id", "_id", "name", "record_without_time"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(tableName, coloumn, "worker_id=? AND doctor_id=?",
                    new String[]{workerId + "", doctorId + ""}, null, null, null);
            while (cursor.moveToNext()) {
                int doctorID = cursor.getInt(1);
                String name = cursor.getString(3);
                boolean record_without_time = cursor.getInt(4) > 0;
                arrayList.add(new DoctorModel(doctorID, name, record_without_time));
            }
            cursor.close();
            return arrayList;
        }
    }

    /**
     * Lists every doctor linked to the worker remote id. Only links that have a DOCTOR row appear,
     * because the join is an inner join.
     */
    public synchronized List<DoctorModel> getWorkerDoctor(int workerId){
        synchronized (lock){
            ArrayList<DoctorModel> arrayList = new ArrayList<>();
            String tableName = "WORKER_DOCTOR INNER JOIN DOCTOR ON doctor_id = DOCTOR._id";
            String[] coloumn = {"worker_id", "doctor_id", "_id", "name", "record_without_time"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(tableName, coloumn, "worker_id=? ",
                    new String[]{workerId + ""}, null, null, null);
            while (cursor.moveToNext()){
                int doctorID = cursor.getInt(1);
                String name = cursor.getString(3);
                boolean record_without_time = cursor.getInt(4) > 0;
                arrayList.add(new DoctorModel(doctorID, name, record_without_time));
            }
            cursor.close();
            return arrayList;
        }
    }

    /**
     * Returns -1 without writing when a doctor with this id already exists. Otherwise it inserts
     * the doctor with the caller's id and returns the insert result. The existence check runs
     * under the instance monitor only; findDoctor takes the static lock itself.
     */
    public synchronized long addDoctor(DoctorModel doctor){
        if (findDoctor(doctor.id) != null){
            return -1;
        }
        synchronized (lock){
            long result;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("_id", doctor.id);
            cv.put("name", doctor.name);
            cv.put("record_without_time", doctor.recordWithoutTime);
            result = db.insert("DOCTOR", null, cv);
            if (result == -1 || result == 0) {
                SLogger.i(TAG,"Не удалось добавить doctor");
            }
            else {
                SLogger.i(TAG,"Добавлена запись в БД о doctor ("+result+")");
            }
            return result;
        }
    }

    /**
     * _id is the primary key, so at most one row matches and the ordering by name has no effect.
     * Returns null when the doctor is absent.
     */
    public synchronized DoctorModel findDoctor(int doctorId){
        synchronized (lock){
            ArrayList<DoctorModel> arrayList = new ArrayList<>();
            String[] coloumn = {"_id", "name", "record_without_time"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("DOCTOR", coloumn, "_id=? ",
                    new String[]{doctorId + ""}, null, null, "name");
            while (cursor.moveToNext()){
                int _id =  cursor.getInt(0);
                String name = cursor.getString(1);
                boolean record_without_time = cursor.getInt(2) > 0;
                arrayList.add(new DoctorModel(_id, name, record_without_time));
            }
            cursor.close();
            if (arrayList.size() > 0){
                return arrayList.get(0);
            }
            else{
                return null;
            }
        }
    }

    /**
     * Returns all doctors sorted by name. record_without_time becomes a boolean with the test > 0.
     */
    public synchronized List<DoctorModel> getDoctors(){
        synchronized (lock){
            ArrayList<DoctorModel> arrayList = new ArrayList<>();
            String[] coloumn = {"_id", "name", "record_without_time"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("DOCTOR", coloumn, null, null, null, null, "name");
            while (cursor.moveToNext()){
                int _id =  cursor.getInt(0);
                String name = cursor.getString(1);
                boolean record_without_time = cursor.getInt(2) > 0;
                arrayList.add(new DoctorModel(_id, name, record_without_time));
            }
            cursor.close();
            return arrayList;
        }
    }

    /**
     * Runs the same unfiltered query as getDoctors and returns every doctor sorted by name.
     */
    public synchronized List<DoctorModel> getDoctorsForDoctor(int doctorId){
        synchronized (lock){
            ArrayList<DoctorModel> arrayList = new ArrayList<>();
            String[] coloumn = {"_id", "name", "record_without_time"};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("DOCTOR", coloumn, null, null, null, null, "name");
            while (cursor.moveToNext()){
                int _id =  cursor.getInt(0);
                String name = cursor.getString(1);
                boolean record_without_time = cursor.getInt(2) > 0;
                arrayList.add(new DoctorModel(_id, name, record_without_time));
            }
            cursor.close();
            return arrayList;
        }
    }

    /**
     * Removes one worker-doctor link and leaves the DOCTOR row; removeDoctor deletes that row
     * separately.
     */
    public synchronized void removeWorkerDoctor(int workerId, int doctorId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("WORKER_DOCTOR", "worker_id = ? AND doctor_id =? ", new String[]{workerId + "", doctorId + ""});
    }

    /**
     * Deletes the DOCTOR row only. Links in WORKER_DOCTOR that name it stay, and the inner joins
     * in getWorkerDoctor then skip them.
     */
    public synchronized void removeDoctor(int doctorId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("DOCTOR", "_id = ? ", new String[]{doctorId + ""});
    }

    /**
     * Deletes by _ID and logs the id even when no row matched.
     */
    public synchronized void removeService(int serviceID){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SERVICE", "_ID = ? ", new String[]{serviceID + ""});
        SLogger.i(TAG,"Удалена запись в БД о сервисе ("+serviceID+")");
    }

    /**
     * Inserts with the caller's id as _ID, so a second add of the same id fails and returns -1.
     * updateService is the path for ids that are already stored.
     */
    public synchronized long addService(ServiceModel service){
        synchronized (lock) {
            long result = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("_ID", service.id);
            cv.put("serv_type_id", service.serv_type_id);
            cv.put("doct_id", service.doct_id);
            cv.put("serv_grp_id", service.serv_grp_id);
            cv.put("name", service.name);
            cv.put("code", service.code);
            cv.put("description", service.description);
            cv.put("duration", service.duration);
            cv.put("deadline", service.deadline);
            cv.put("NDS", service.nds);
            cv.put("PRICE", service.price);

            result = db.insert("SERVICE", null, cv);
            if (result == -1 || result == 0) {
                SLogger.i(TAG, "Не удалось добавить о сервисе");
            } else {
                SLogger.i(TAG, "Добавлена запись в БД о сервисе (" + result + ")");
            }
            return result;
        }
    }

    public synchronized void updateService(ServiceModel service){
        // Matches on _ID and writes the same value back. The other columns are replaced from the
        // model, and an unknown id updates nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_ID", service.id);
        cv.put("serv_type_id", service.serv_type_id);
        cv.put("doct_id", service.doct_id);
        cv.put("serv_grp_id", service.serv_grp_id);
        cv.put("name", service.name);
        cv.put("code", service.code);
        cv.put("description", service.description);
        cv.put("duration", service.duration);
        cv.put("deadline", service.deadline);
        cv.put("NDS", service.nds);
        cv.put("PRICE", service.price);

        db.update("SERVICE", cv, "_ID= ?", new String[] {service.id + ""});
    }

    public synchronized ServiceModel getService(int serviceID){
        // Returns the service with this id, or null when there is none. Only the first cursor row
        // is read, which is enough because _ID is the key.
        synchronized (lock) {
            ArrayList<ServiceModel> arrayList = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("SERVICE", new String[]{"_ID", "serv_type_id", "doct_id", "serv_grp_id",
                    "name", "code", "description", "duration", "deadline", "NDS", "PRICE"}, "_ID=? ",
                    new String[]{serviceID + ""}, null, null, "name");
            if (cursor.moveToNext()) {
                ServiceModel service = new ServiceModel();
                int _id = cursor.getInt(0);
                int serv_type_id = cursor.getInt(1);
                int doct_id = cursor.getInt(2);
                int serv_grp_id = cursor.getInt(3);
                String name = cursor.getString(4);
                String code = cursor.getString(5);
                String description = cursor.getString(6);
                int duration = cursor.getInt(7);
                String deadline = cursor.getString(8);
                int NDS = cursor.getInt(9);
                double PRICE = cursor.getDouble(10);

                service.id = _id;
                service.serv_type_id = serv_type_id;
                service.doct_id = doct_id;
                service.serv_grp_id = serv_grp_id;
                service.name = name;
                service.code = code;
                service.description = description;
                service.duration = duration;
                service.deadline = deadline;
                service.nds = NDS;
                service.price = PRICE;

                arrayList.add(service);
            }

            if (serviceID == 96369) {
                System.out.println();
            }

            cursor.close();
            if (arrayList.size() > 0) {
                return arrayList.get(0);
            }
        }
        return null;
    }

    public synchronized ArrayList<ServiceModel> getServiceDoctor(int doctorId){
        // Returns all services whose doct_id equals doctorId, sorted by name, or an empty list
        // when there are none.
        ArrayList<ServiceModel> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("SERVICE", new String[]{"_ID", "serv_type_id", "doct_id", "serv_grp_id",
                "name", "code", "description", "duration", "deadline", "NDS", "PRICE"}, "doct_id=? ",
                new String[]{doctorId + ""}, null, null, "name");
        while (cursor.moveToNext()){
            ServiceModel service = new ServiceModel();
            int _id =  cursor.getInt(0);
            int serv_type_id = cursor.getInt(1);
            int doct_id = cursor.getInt(2);
            int serv_grp_id = cursor.getInt(3);
            String name = cursor.getString(4);
            String code = cursor.getString(5);
            String description = cursor.getString(6);
            int duration = cursor.getInt(7);
            String deadline = cursor.getString(8);
            int NDS = cursor.getInt(9);
            double PRICE = cursor.getDouble(10);

            service.id = _id;
            service.serv_type_id = serv_type_id;
            service.doct_id = doct_id;
            service.serv_grp_id = serv_grp_id;
            service.name = name;
            service.code = code;
            service.description = description;
            service.duration = duration;
            service.deadline = deadline;
            service.nds = NDS;
            service.price = PRICE;

            arrayList.add(service);
        }
        cursor.close();
        return arrayList;
    }

    public synchronized ArrayList<ServiceModel> getServices() {
        // Reads the whole SERVICE table sorted by name. A NULL duration, NDS or PRICE becomes 0
        // through the cursor getters.
        ArrayList<ServiceModel> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("SERVICE", new String[]{"_ID", "serv_type_id", "doct_id", "serv_grp_id",
                "name", "code", "description", "duration", "deadline", "NDS", "PRICE"}, null,
                null, null, null, "name");
        while (cursor.moveToNext()) {
            ServiceModel service = new ServiceModel();
            int _id = cursor.getInt(0);
            int serv_type_id = cursor.getInt(1);
            int doct_id = cursor.getInt(2);
            int serv_grp_id = cursor.getInt(3);
            String name = cursor.getString(4);
            String code = cursor.getString(5);
            String description = cursor.getString(6);
            int duration = cursor.getInt(7);
            String deadline = cursor.getString(8);
            int NDS = cursor.getInt(9);
            double PRICE = cursor.getDouble(10);

            service.id = _id;
            service.serv_type_id = serv_type_id;
            service.doct_id = doct_id;
            service.serv_grp_id = serv_grp_id;
            service.name = name;
            service.code = code;
            service.description = description;
            service.duration = duration;
            service.deadline = deadline;
            service.nds = NDS;
            service.price = PRICE;

            arrayList.add(service);
        }

        cursor.close();
        return arrayList;
    }

    public synchronized HashSet<Integer> getHashSetServices() {
        // Keeps only _ID from each row. The other selected columns and the name order do not
        // affect the resulting set.
        HashSet<Integer> arrayList = new HashSet<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("SERVICE", new String[]{"_ID", "serv_type_id", "doct_id", "serv_grp_id",
                        "name", "code", "description", "duration", "deadline", "NDS", "PRICE"}, null,
                null, null, null, "name");
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);
            arrayList.add(_id);
        }

        cursor.close();
        return arrayList;
    }
    //endregion
}
