package ru.jalnezo.simedpatientcommon.core.database;

import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ReceptionDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Контракт базы данных
 */

@SuppressWarnings("WeakerAccess")
public final class DBContract {

    //Экранирование одинарных кавычек для подстановки значения в строковый литерал SQL
    private static String escape(Object value) {
        // Doubles every single quote so the value can sit inside a '...' SQL literal; for example
        // it's becomes it''s, which SQLite reads back as it's. The value goes through
        // String.valueOf first, so a number 5 gives the text 5 and a null field gives the
        // four-letter text null, not SQL NULL. Callers always put the surrounding single quotes in
        // themselves.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Names and SQL for the CLINIC table. _id is INTEGER PRIMARY KEY without AUTOINCREMENT, and
     * SQL_ADD always supplies it from ClinicId, so a second insert with the same id fails on the
     * primary key. Like every DROP_BD in this file, the drop has no IF EXISTS and fails when the
     * table is absent.
     */
    public static final class CLINIC {

        //название таблицы
        public static final String TABLE_NAME = "CLINIC";

        /**
         * Builds the INSERT as plain text. Values pair with the column list by position, so a
         * column added to one list must go into the other at the same place. Every value, numbers
         * included, is sent as a quoted literal. In an INTEGER column SQLite stores a literal such
         * as '1' as the integer 1 through column affinity.
         */
        public static String SQL_ADD (ClinicDataModel clinic) {
            return "INSERT INTO CLINIC (" +
                    COLUMN_NAME +  ", " +
                    COLUMN_ID + ", " +
                    COLUMN_LOGO + ", " +
                    COLUMN_DESCRIPTION + ", " +
                    COLUMN_INTERNET_RECEPTION  + ") " +
                    "VALUES ('" + escape(clinic.Name) + "'," +
                    "'" + escape(clinic.ClinicId) + "'," +
                    "'" + escape(clinic.Logo) + "'," +
                    "'" + escape(clinic.ClinicDescription) + "'," +
                    "'" + escape(clinic.IsAvailableInetReception)  + "'" +
                    ")";
        }

        //алиас для поля "_ID" таблицы "CLINIC"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "NAME" таблицы "CLINIC"
        public static final String COLUMN_NAME = "name";
        //алиас для поля "LOGO" таблицы "CLINIC"
        public static final String COLUMN_LOGO = "logo";
        //алиас для поля "IS_INTERNET_RECEPTION" таблицы "CLINIC"
        public static final String COLUMN_INTERNET_RECEPTION = "is_internet_reception";
        //алиас для поля "Description" таблицы "CLINIC"
        public static final String COLUMN_DESCRIPTION = "description";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + CLINIC.TABLE_NAME;

        //Sql-выражение для создания таблицы "CLINIC"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE CLINIC ("
                + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_LOGO + " TEXT NULL, "
                + COLUMN_INTERNET_RECEPTION + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_DESCRIPTION + " TEXT NULL "
                + ");";

        /**
         * An instance prints as its table name; the other toString overrides in this file do the
         * same.
         */
        @Override
        public String toString() { return CLINIC.TABLE_NAME; }
    }

    public static final class PATIENT {

        //название таблицы
        public static final String TABLE_NAME = "PATIENT";

        /**
         * Same pattern as CLINIC.SQL_ADD. _id is left to AUTOINCREMENT, and last_selected and
         * phone_confirmed are not listed, so a new patient starts with 0 in both. The NOT NULL
         * columns do not reject a null model field, because escape turns it into the text null.
         */
        public static String SQL_ADD(UserDataModel currentUser) {
            return "INSERT INTO PATIENT (" +
                    COLUMN_S_NAME + ", " +
                    COLUMN_NAME + ", " +
                    COLUMN_M_NAME + ", " +
                    COLUMN_BIRTHDATE + ", " +
                    COLUMN_GENDER + ", " +
                    COLUMN_PHONE + ", " +
                    COLUMN_ROLE + ") " +
                    "VALUES ('" + escape(currentUser.Surname) + "'," +
                    "'" + escape(currentUser.Name) + "'," +
                    "'" + escape(currentUser.Patronymic) + "'," +
                    "'" + escape(currentUser.Birthdate) + "'," +
                    "'" + escape(currentUser.Gender) + "'," +
                    "'" + escape(currentUser.Phone) + "'," +
                    "'" + escape(currentUser.Role) + "')";
        }

        //алиас для поля "_ID" таблицы "PATIENT"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "NAME" таблицы "PATIENT"
        public static final String COLUMN_NAME = "name";
        //алиас для поля "SNAME" таблицы "PATIENT"
        public static final String COLUMN_S_NAME = "sName";
        //алиас для поля "GENDER" таблицы "PATIENT"
        public static final String COLUMN_GENDER = "gender";
        //алиас для поля "MNAME" таблицы "PATIENT"
        public static final String COLUMN_M_NAME = "mName";
        //алиас для поля "BIRTHDATE" таблицы "PATIENT"
        public static final String COLUMN_BIRTHDATE = "birthdate";
        //алиас для поля "PHONE" таблицы "PATIENT"
        public static final String COLUMN_PHONE = "phone";
        //алиас для поля "ROLE" таблицы "PATIENT"
        public static final String COLUMN_ROLE = "role";
        //Подтвержден ли телефон пациента
        public static final String COLUMN_IS_PHONE_CONFIRMED = "phone_confirmed";
        //алиас для поля "LAST_SELECTED" таблицы "PATIENT"
        public static final String COLUMN_LAST_SELECTED = "last_selected";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + PATIENT.TABLE_NAME;

        //Sql-выражение для создания таблицы "Patient"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE PATIENT ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_S_NAME + " TEXT NOT NULL, "
                + COLUMN_M_NAME + " TEXT NOT NULL, "
                + COLUMN_BIRTHDATE + " TEXT NOT NULL, "
                + COLUMN_GENDER + " TEXT NOT NULL, "
                + COLUMN_LAST_SELECTED + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IS_PHONE_CONFIRMED + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_PHONE + " TEXT NOT NULL, "
                + COLUMN_ROLE + " INTEGER NULL "
                + ");";

        /**
         * Adds the role column to a PATIENT table that lacks it. SQL_CREATE_TABLE already declares
         * role, so on a table built by it SQLite rejects this with a duplicate column error. Run
         * it only where role is missing; the same holds for every ALTER TABLE string in this file.
         */
        public static final String SQL_ADD_INTEGER_ROLE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ROLE + " INTEGER NULL; ";

        @Override
        public String toString() { return PATIENT.TABLE_NAME; }
    }

    public static final class CLINIC_PATIENT {

        //название таблицы
        public static final String TABLE_NAME = "CLINIC_PATIENT";


        //алиас для поля "_ID" таблицы "CLINET_PATIENT"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "PATIENT_ID" таблицы "CLINET_PATIENT"
        public static final String COLUMN_PATIENT_ID = "patient_id";
        //алиас для поля "CLINIC_ID" таблицы "CLINET_PATIENT"
        public static final String COLUMN_CLINIC_ID = "clinic_id";
        //алиас для поля "BARCODE" таблицы "CLINET_PATIENT"
        public static final String COLUMN_BARCODE = "barcode";
        //алиас для поля "ROLE" таблицы "CLINET_PATIENT"
        public static final String COLUMN_ROLE = "role";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + CLINIC_PATIENT.TABLE_NAME;

        //Sql-выражение для создания таблицы "CLINIC_PATIENT"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE CLINIC_PATIENT ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_BARCODE + " TEXT NULL, "
                + COLUMN_PATIENT_ID + " INTEGER NOT NULL, "
                + COLUMN_CLINIC_ID + " INTEGER NOT NULL, "
                + COLUMN_ROLE + " TEXT NULL, "
                + "FOREIGN KEY (" + COLUMN_PATIENT_ID + ") REFERENCES " + PATIENT.TABLE_NAME + "(" + PATIENT.COLUMN_ID + ") ON DELETE CASCADE, "
                + "FOREIGN KEY (" + COLUMN_CLINIC_ID + ") REFERENCES " + CLINIC.TABLE_NAME + "(" + CLINIC.COLUMN_ID + ") ON DELETE CASCADE"
                + ");";

        @Override
        public String toString() { return CLINIC_PATIENT.TABLE_NAME; }
    }

    /**
     * All rows of one action share action_guid: a start row and a later finish row carry the same
     * guid and differ in action_type. The two SELECT templates below contain the placeholders
     * {CLINIC_PATIENT_ID}, {FINISH_TYPE_LIST}, {START_TYPE} and {FINISH_TYPE}, which must be
     * replaced with literal values before the text is run. {FINISH_TYPE_LIST} sits inside IN
     * (...), so it takes a comma separated list such as 3,4. Because the filter is NOT IN, a row
     * whose action_guid is NULL never qualifies, and a NULL action_guid among the finish rows
     * makes the whole result empty. The template by action type is not limited to one clinic
     * patient.
     */
    public static final class ACTION {

        //название таблицы
        public static final String TABLE_NAME = "ACTION";

        //алиас для поля "_ID" таблицы "ACTION"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "CLINIC_PATIENT_ID" таблицы "ACTION"
        public static final String COLUMN_CLINIC_PATIENT_ID = "clinic_patient_id";
        //алиас для поля "ACTION_TYPE" таблицы "ACTION"
        public static final String COLUMN_ACTION_TYPE = "action_type";
        //алиас для поля "SIMPLE_ACTION_TYPE" таблицы "ACTION"
        public static final String COLUMN_ACTION_SIMPLE_ACTION_TYPE = "simple_action_type";
        //алиас для поля "ACTION_GUID" таблицы "ACTION"
        public static final String COLUMN_ACTION_GUID = "action_guid";
        //алиас для поля "ACTION_DATA" таблицы "ACTION"
        public static final String COLUMN_ACTION_DATA = "action_data";
        //алиас для поля "ACTION_DATE" таблицы "ACTION"
        public static final String COLUMN_ACTION_DATE = "action_date";
        //алиас для поля "ACTION_SOURCE_TYPE" таблицы "ACTION"
        public static final String COLUMN_ACTION_SOURCE_TYPE = "action_source_type";
        //алиас для поля "ACTION_PUSHED" таблицы "ACTION"
        public static final String COLUMN_ACTION_PUSHED = "action_pushed";
        //алиас для поля "Object Id" таблицы "ACTION"
        public static final String COLUMN_ACTION_OBJECT_ID = "action_object_id";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + ACTION.TABLE_NAME;

        //Sql-выражение для создания таблицы "ACTION"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CLINIC_PATIENT_ID + " INTEGER NOT NULL, "
                + COLUMN_ACTION_TYPE + " INTEGER NOT NULL, "
                + COLUMN_ACTION_SIMPLE_ACTION_TYPE + " INTEGER NOT NULL, "
                + COLUMN_ACTION_GUID + " TEXT NULL, "
                + COLUMN_ACTION_DATA + " TEXT NOT NULL, "
                + COLUMN_ACTION_DATE + " TEXT NOT NULL, "
                + COLUMN_ACTION_SOURCE_TYPE + " TEXT NOT NULL, "
                + COLUMN_ACTION_PUSHED + " INTEGER NOT NULL, "
                + COLUMN_ACTION_OBJECT_ID + " TEXT NULL, "
                + "FOREIGN KEY (" + COLUMN_CLINIC_PATIENT_ID + ") REFERENCES " + CLINIC_PATIENT.TABLE_NAME + "(" + CLINIC_PATIENT.COLUMN_ID + ") ON DELETE CASCADE"
                + ");";

        /**
         * Adds action_object_id to an ACTION table that lacks it; rows already present read NULL
         * in the new column.
         */
        public static final String SQL_ADD_OBJECT_ID_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ACTION_OBJECT_ID + " TEXT NULL; ";

        //Получение всех не завершенных действий
        public static final String SQL_SELECT_ALL_UNFINISHED_ACTIONS =
                "SELECT \"_id\", clinic_patient_id, action_type, simple_action_type, action_guid, action_data, action_date, action_source_type, action_pushed, action_object_id FROM \"ACTION\" a " +
                        "WHERE  a."+ COLUMN_CLINIC_PATIENT_ID + " = {CLINIC_PATIENT_ID} AND " +
                        "a."+ COLUMN_ACTION_GUID + " NOT IN (" +
                        "SELECT act."+ COLUMN_ACTION_GUID + " FROM \"ACTION\" act WHERE act."+COLUMN_CLINIC_PATIENT_ID + " = {CLINIC_PATIENT_ID} AND act."+ COLUMN_ACTION_TYPE +" IN ({FINISH_TYPE_LIST}));";

        //Получение всех не завершенных действий заданного типа
        public static final String SQL_SELECT_UNFINISHED_ACTIONS_At_ACTION_TYPE =
                "SELECT \"_id\", clinic_patient_id, action_type, simple_action_type, action_guid, action_data, action_date, action_source_type, action_pushed, action_object_id FROM \"ACTION\" a " +
                        "WHERE  a."+ COLUMN_ACTION_TYPE + " = {START_TYPE} AND " +
                        " a."+ COLUMN_ACTION_GUID + " NOT IN (" +
                        "SELECT act."+ COLUMN_ACTION_GUID + " FROM \"ACTION\" act WHERE act."+ COLUMN_ACTION_TYPE +" = {FINISH_TYPE});";

        /**
         * Projection in the same order as SQL_CREATE_TABLE and as the explicit column list of both
         * SELECT templates, so a column index taken for one holds for the others.
         */
        public static String[] allColumns = { COLUMN_ID, COLUMN_CLINIC_PATIENT_ID, COLUMN_ACTION_TYPE, COLUMN_ACTION_SIMPLE_ACTION_TYPE, COLUMN_ACTION_GUID, COLUMN_ACTION_DATA, COLUMN_ACTION_DATE, COLUMN_ACTION_SOURCE_TYPE, COLUMN_ACTION_PUSHED, COLUMN_ACTION_OBJECT_ID };

        @Override
        public String toString() { return ACTION.TABLE_NAME; }
    }

    /**
     * CREATE TABLE IF NOT EXISTS, so running it on a database that already has the table does
     * nothing.
     */
    public static final class CLIENT_INFORMATION {

        //название таблицы
        public static final String TABLE_NAME = "CLIENT_INFORMATION";


        //алиас для поля "_ID" таблицы "CLIENT_INFORMATION"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "CLIENT_GUID" таблицы "CLIENT_INFORMATION"
        public static final String COLUMN_CLIENT_GUID = "client_guid";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + CLIENT_INFORMATION.TABLE_NAME;

        //Sql-выражение для создания таблицы "Client_information"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS CLIENT_INFORMATION ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CLIENT_GUID + " TEXT NOT NULL "
                + "); ";

        /**
         * Each call inserts a new row. client_guid has no unique constraint, so calling twice with
         * the same guid stores two rows.
         */
        public static String SQL_ADD(String guid) {
            return "INSERT INTO CLIENT_INFORMATION (" +
                    COLUMN_CLIENT_GUID +  ") " +
                    "VALUES ('" + escape(guid) + "')";
        }

        @Override
        public String toString() { return CLIENT_INFORMATION.TABLE_NAME; }
    }

    /**
     * rec_duration and is_sent_evaluetion fall back to 0 when an insert omits them. The patient
     * foreign key cascades, so deleting a patient removes its history while foreign keys are
     * enforced.
     */
    public static final class RECEPTION_RECORD_HISTORY {

        //название таблицы
        public static final String TABLE_NAME = "RECEPTION_RECORD_HISTORY";


        //алиас для поля "_ID" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "COLUMN_DATE" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_DATE = "rec_date";
        //алиас для поля "COLUMN_TIME" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_TIME = "rec_time";
        //алиас для поля "COLUMN_WORKER" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_WORKER = "rec_worker";
        //алиас для поля "COLUMN_DOCTOR" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_DOCTOR = "rec_doctor";
        //алиас для поля "COLUMN_DURATION" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_DURATION = "rec_duration";
        //алиас для поля "COLUMN_EVALUATIONs" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_EVALUATION = "rec_evaluation";
        //алиас для поля "COLUMN_COMMENT" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_COMMENT = "rec_comment";
        //алиас для поля "COLUMN_CLINIC_ID" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_CLINIC_ID = "clinic_id";
        //алиас для поля "COLUMN_BRANCH_ID" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_BRANCH_ID = "branch_id";
        //алиас для поля "COLUMN_PATIENT_ID" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_PATIENT_ID = "patient_id";
        //алиас для поля "COLUMN_ORIGINAL_ID" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_ORIGINAL_ID = "original_id";
        //алиас для поля "COLUMN_IS_SENT_EVALUATION" таблицы "RECEPTION_RECORD_HISTORY"
        public static final String COLUMN_IS_SENT_EVALUATION = "is_sent_evaluetion";

        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + RECEPTION_RECORD_HISTORY.TABLE_NAME;

        //Sql-выражение для создания таблицы "Reception_record_history"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + RECEPTION_RECORD_HISTORY.TABLE_NAME +  " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATE + " TEXT NOT NULL, "
                + COLUMN_TIME + " TEXT NOT NULL, "
                + COLUMN_WORKER + " TEXT NOT NULL, "
                + COLUMN_DOCTOR + " TEXT NOT NULL, "
                + COLUMN_DURATION + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_EVALUATION + " REAL NULL, "
                + COLUMN_COMMENT + " TEXT NULL, "
                + COLUMN_CLINIC_ID + " INTEGER NOT NULL, "
                + COLUMN_BRANCH_ID + " INTEGER NOT NULL, "
                + COLUMN_PATIENT_ID + " INTEGER NOT NULL, "
                + COLUMN_ORIGINAL_ID + " INTEGER NOT NULL, "
                + COLUMN_IS_SENT_EVALUATION + " INTEGER NOT NULL DEFAULT 0, "
                + "FOREIGN KEY (" + COLUMN_BRANCH_ID + ") REFERENCES " + BRANCH.TABLE_NAME + "(" + BRANCH.COLUMN_ID + ") ON DELETE CASCADE, "
                + "FOREIGN KEY (" + COLUMN_CLINIC_ID + ") REFERENCES " + BRANCH.TABLE_NAME + "(" + COLUMN_CLINIC_ID + ") ON DELETE CASCADE, "
                + "FOREIGN KEY (" + COLUMN_PATIENT_ID + ") REFERENCES " + PATIENT.TABLE_NAME + "(" + PATIENT.COLUMN_ID + ") ON DELETE CASCADE "
                + ");";

        /**
         * Values pair with the column list by position, so keep both lists in step. _id comes from
         * AUTOINCREMENT. Every value is quoted; rec_evaluation is a REAL column, so a literal like
         * '4.5' is stored as the number 4.5 through affinity.
         */
        public static String SQL_ADD(ReceptionDataModel reception) {
            return "INSERT INTO RECEPTION_RECORD_HISTORY (" +
                    COLUMN_DATE +  ", " +
                    COLUMN_TIME + ", " +
                    COLUMN_WORKER + ", " +
                    COLUMN_DOCTOR + ", " +
                    COLUMN_EVALUATION + ", " +
                    COLUMN_COMMENT + ", " +
                    COLUMN_CLINIC_ID + ", " +
                    COLUMN_BRANCH_ID + ", " +
                    COLUMN_PATIENT_ID + ", " +
                    COLUMN_ORIGINAL_ID + ", " +
                    COLUMN_DURATION + ", " +
                    COLUMN_IS_SENT_EVALUATION  + ") " +
                    "VALUES ('" + escape(reception.date) + "'," +
                    "'" + escape(reception.time) + "'," +
                    "'" + escape(reception.worker) + "'," +
                    "'" + escape(reception.doctor) + "'," +
                    "'" + escape(reception.evaluation) + "'," +
                    "'" + escape(reception.comment) + "'," +
                    "'" + escape(reception.clinic_id)  + "'," +
                    "'" + escape(reception.branch_id)  + "'," +
                    "'" + escape(reception.patient_id)  + "'," +
                    "'" + escape(reception.originalId)  + "'," +
                    "'" + escape(reception.duration)  + "'," +
                    "'" + escape(reception.is_sent) + "'" +
                    ")";
        }
    }

    /**
     * Documents are tied to a reception only by the reception_guid text, with no foreign key, so
     * no delete elsewhere removes them. document_data is a BLOB that may be NULL.
     */
    public static final class RECEPTION_DOCUMENT {

        //название таблицы
        public static final String TABLE_NAME = "RECEPTION_DOCUMENT";


        //алиас для поля "_ID" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "COLUMN_RECEPTION_DOCUMENT_GUID" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_RECEPTION_DOCUMENT_GUID = "document_guid";
        //алиас для поля "COLUMN_RECEPTION_RECORD_GUID" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_RECEPTION_RECORD_GUID = "reception_guid";
        //алиас для поля "COLUMN_TITLE" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_TITLE = "document_title";
        //алиас для поля "COLUMN_FILE_NAME" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_FILE_NAME = "document_file_name";
        //алиас для поля "COLUMN_DATA" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_DATA = "document_data";
        //алиас для поля "COLUMN_HASH" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_HASH = "document_hash";
        //алиас для поля "COLUMN_DOCUMENT_PATH" таблицы "RECEPTION_DOCUMENT"
        public static final String COLUMN_DOCUMENT_PATH = "document_path";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + RECEPTION_DOCUMENT.TABLE_NAME;

        //Sql-выражение для создания таблицы "RECEPTION_DOCUMENT"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS RECEPTION_DOCUMENT ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_RECEPTION_DOCUMENT_GUID + " TEXT NOT NULL,"
                + COLUMN_RECEPTION_RECORD_GUID + " TEXT NOT NULL,"
                + COLUMN_TITLE + " TEXT NOT NULL,"
                + COLUMN_FILE_NAME + " TEXT NOT NULL,"
                + COLUMN_DATA + " BLOB NULL,"
                + COLUMN_HASH + " TEXT NOT NULL,"
                + COLUMN_DOCUMENT_PATH + " TEXT NULL" + "); ";

        /**
         * Adds document_path to a table that lacks it; rows already present read NULL.
         */
        public static final String SQL_ADD_DOCUMENT_PATH_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + RECEPTION_DOCUMENT.COLUMN_DOCUMENT_PATH + " TEXT NULL; ";

        /**
         * Includes document_data, so a query with this projection reads the full BLOB of every
         * row.
         */
        public static String[] allColumns = { COLUMN_ID, COLUMN_RECEPTION_DOCUMENT_GUID, COLUMN_RECEPTION_RECORD_GUID, COLUMN_TITLE, COLUMN_FILE_NAME ,COLUMN_DATA, COLUMN_HASH, COLUMN_DOCUMENT_PATH };
        /**
         * Same as allColumns without COLUMN_DATA, so a query using this projection lists documents
         * without reading the BLOB contents. Indexes after COLUMN_FILE_NAME shift down by one:
         * COLUMN_HASH is index 6 in allColumns and 5 here.
         */
        public static String[] columns_without_documents = { COLUMN_ID, COLUMN_RECEPTION_DOCUMENT_GUID, COLUMN_RECEPTION_RECORD_GUID, COLUMN_TITLE, COLUMN_FILE_NAME, COLUMN_HASH, COLUMN_DOCUMENT_PATH };

        @Override
        public String toString() { return RECEPTION_DOCUMENT.TABLE_NAME; }
    }

    /**
     * Per-clinic settings as text name/value pairs, deleted with their clinic through the cascade.
     * Nothing makes setting_name unique per clinic, so the same name can be stored twice. The
     * column name setting__system has two underscores, so refer to it through the constant.
     */
    public static final class CLINIC_SETTINGS {

        //название таблицы
        public static final String TABLE_NAME = "CLINIC_SETTINGS";


        //алиас для поля "_ID" таблицы "CLINIC_SETTINGS"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "COLUMN_CLINIC_SETTING_CLINIC_ID" таблицы "CLINIC_SETTINGS"
        public static final String COLUMN_CLINIC_SETTING_CLINIC_ID = "setting_clinic_id";
        //алиас для поля "COLUMN_CLINIC_SETTING_NAME" таблицы "CLINIC_SETTINGS"
        public static final String COLUMN_CLINIC_SETTING_NAME = "setting_name";
        //алиас для поля "COLUMN_CLINIC_SETTING_VALUE" таблицы "CLINIC_SETTINGS"
        public static final String COLUMN_CLINIC_SETTING_VALUE = "setting_value";
        //алиас для поля "COLUMN_CLINIC_SETTING_SYSTEM" таблицы "CLINIC_SETTINGS"
        public static final String COLUMN_CLINIC_SETTING_SYSTEM = "setting__system";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + CLINIC_SETTINGS.TABLE_NAME;

        //Sql-выражение для создания таблицы "CLINIC_SETTINGS"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE CLINIC_SETTINGS ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CLINIC_SETTING_CLINIC_ID + " INTEGER NOT NULL, "
                + COLUMN_CLINIC_SETTING_NAME + " TEXT NOT NULL, "
                + COLUMN_CLINIC_SETTING_VALUE + " TEXT NOT NULL, "
                + COLUMN_CLINIC_SETTING_SYSTEM + " INTEGER NOT NULL, "
                + "FOREIGN KEY (" + COLUMN_CLINIC_SETTING_CLINIC_ID + ") REFERENCES " + CLINIC.TABLE_NAME + "(" + CLINIC.COLUMN_ID + ") ON DELETE CASCADE"
                + ");";

        /**
         * Same order as SQL_CREATE_TABLE, so an index into this array matches the column position
         * in the table.
         */
        public static String[] allColumns = { COLUMN_ID, COLUMN_CLINIC_SETTING_CLINIC_ID, COLUMN_CLINIC_SETTING_NAME, COLUMN_CLINIC_SETTING_VALUE, COLUMN_CLINIC_SETTING_SYSTEM };

        @Override
        public String toString() { return CLINIC_SETTINGS.TABLE_NAME; }
    }

    /**
     * Each row references a patient and a clinic, and both keys cascade on delete while foreign
     * keys are on. is_success and is_finished start at 0 when not supplied. date_time,
     * patient_phone and source have no default, so every insert must give them.
     */
    public static final class AUTHENTICATION_INFORMATION {

        //название таблицы
        public static final String TABLE_NAME = "AUTHENTICATION_INFORMATION";


        //алиас для поля "_ID" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "ACTION_DATETIME" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_DATETIME = "date_time";
        //алиас для поля "CLINIC_ID" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_CLINIC_ID = "clinic_id";
        //алиас для поля "ISSUCCESS" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_IS_SUCCESS = "is_success";
        //алиас для поля "IS_FINISHED" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_IS_FINISHED = "is_finished";
        //алиас для поля "PATIENT_ID" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_PATIENT_ID = "patient_id";
        //алиас для поля "PHONE" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_PHONE = "patient_phone";
        //алиас для поля "ACTION_GUID" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_ACTION_GUID = "action_guid";
        //алиас для поля "SOURCE" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_SOURCE = "source";
        //алиас для поля "MESSAGE" таблицы "AUTHENTIFICATION_INFORMATION"
        public static final String COLUMN_MESSAGE = "message";
        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + AUTHENTICATION_INFORMATION.TABLE_NAME;

        //Sql-выражение для создания таблицы "AUTHENTICATION_INFORMATION"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS AUTHENTICATION_INFORMATION ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATETIME + " TEXT NOT NULL, "
                + COLUMN_CLINIC_ID + " INTEGER NOT NULL, "
                + COLUMN_IS_SUCCESS + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IS_FINISHED + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_PATIENT_ID + " INTEGER NOT NULL, "
                + COLUMN_PHONE + " TEXT  NOT NULL, "
                + COLUMN_ACTION_GUID + " TEXT NULL, "
                + COLUMN_SOURCE + " TEXT NOT NULL, "
                + COLUMN_MESSAGE + " TEXT NULL, "
                + "FOREIGN KEY (" + COLUMN_PATIENT_ID + ") REFERENCES " + PATIENT.TABLE_NAME + "(" + PATIENT.COLUMN_ID + ") ON DELETE CASCADE, "
                + "FOREIGN KEY (" + COLUMN_CLINIC_ID + ") REFERENCES " + CLINIC.TABLE_NAME + "(" + CLINIC.COLUMN_ID + ") ON DELETE CASCADE"
                + ");";

        @Override
        public String toString() { return AUTHENTICATION_INFORMATION.TABLE_NAME; }
    }

    /**
     * clinic_id references CLINIC with no ON DELETE action. While foreign keys are enforced, a
     * clinic that still has notifications cannot be deleted, so its notifications must go first.
     * is_shown, is_need_push, image_exists and allowRecord default to 0.
     */
    public static final class NOTIFICATION {

        //название таблицы
        public static final String TABLE_NAME = "NOTIFICATION";


        //алиас для поля "_ID" таблицы "NOTIFICATION"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "TITLE" таблицы "NOTIFICATION"
        public static final String COLUMN_TITLE = "title";
        //алиас для поля "CONTENT" таблицы "NOTIFICATION"
        public static final String COLUMN_CONTENT = "content";
        //алиас для поля "DATE_START" таблицы "NOTIFICATION"
        public static final String COLUMN_DATE_START = "date_start";
        //алиас для поля "DATE_END" таблицы "NOTIFICATION"
        public static final String COLUMN_DATE_END = "date_end";
        //алиас для поля "IS_SHOWN" таблицы "NOTIFICATION"
        public static final String COLUMN_IS_SHOWN = "is_shown";
        //алиас для поля "IS_NEED_PUSH" таблицы "NOTIFICATION"
        public static final String COLUMN_IS_NEED_PUSH = "is_need_push";
        //алиас для поля "CLINIC_ID" таблицы "NOTIFICATION"
        public static final String COLUMN_CLINIC_ID = "clinic_id";
        //алиас для поля "NOTIFICATION_TYPE" таблицы "NOTIFICATION"
        public static final String COLUMN_TYPE = "notification_type";
        //алиас для поля "MEMORANDUM_VALUE" таблицы "NOTIFICATION"
        public static final String COLUMN_MEMORANDUM_VALUE = "memorandum";
        //алиас для поля "REMOTE_ID" таблицы "NOTIFICATION"
        public static final String COLUMN_REMOTE_ID = "remote_id";
        //алиас для поля "IS_IMAGE_EXISTS" таблицы "NOTIFICATION"
        public static final String COLUMN_IS_IMAGE_EXIST = "image_exists";
        //алиас для поля "IMAGE_BASE64" таблицы "NOTIFICATION"
        public static final String COLUMN_IMAGE_BASE64 = "image";
        //алиас для поля "OBJECT_ID" таблицы "NOTIFICATION"
        public static final String COLUMN_OBJECT_ID = "object_id";
        //алиас для поля "OBJECT_TYPE" таблицы "NOTIFICATION"
        public static final String COLUMN_OBJECT_TYPE = "object_type";
        //алиас для поля "USER_BARCODE" таблицы "NOTIFICATION"
        public static final String COLUMN_USER_BARCODE = "user_barcode";
        //алиас для поля "ALLOW_RECORD" таблицы "NOTIFICATION"
        public static final String COLUMN_ALLOW_RECORD = "allowRecord";
        //алиас для поля "SERVICE_OBJECT_TYPE" таблицы "NOTIFICATION"
        public static final String COLUMN_RECORD_OBJECT_TYPE = "recordObjectType";
        //алиас для поля "SERVICE_OBJECT_ID" таблицы "NOTIFICATION"
        public static final String COLUMN_RECORD_OBJECT_ID = "recordObjectID";

        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + NOTIFICATION.TABLE_NAME;

        //Sql-выражение для создания таблицы "NOTIFICATION"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + NOTIFICATION.TABLE_NAME +  " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_TITLE + " TEXT NOT NULL, "
                + COLUMN_CONTENT + " TEXT NOT NULL, "
                + COLUMN_DATE_START + " TEXT NOT NULL, "
                + COLUMN_DATE_END + " TEXT NULL, "
                + COLUMN_IS_SHOWN + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IS_NEED_PUSH + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_CLINIC_ID + " INTEGER NOT NULL, "
                + COLUMN_TYPE + " TEXT NOT NULL, "
                + COLUMN_MEMORANDUM_VALUE + " TEXT NULL, "
                + COLUMN_REMOTE_ID + " INTEGER NULL, "
                + COLUMN_IS_IMAGE_EXIST + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_IMAGE_BASE64 + " TEXT NULL, "
                + COLUMN_OBJECT_TYPE + " INTEGER NULL, "
                + COLUMN_OBJECT_ID + " TEXT NULL, "
                + COLUMN_USER_BARCODE + " TEXT NULL, "
                + COLUMN_ALLOW_RECORD + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_RECORD_OBJECT_TYPE + " INTEGER NULL, "
                + COLUMN_RECORD_OBJECT_ID + " INTEGER NULL, "
                + "FOREIGN KEY (" + COLUMN_CLINIC_ID + ") REFERENCES " + CLINIC.TABLE_NAME + "(" + CLINIC.COLUMN_ID + ")"
                + ");";


        /**
         * Adds object_type to a table that lacks it. With DEFAULT 0, rows already present read 0.
         * A table made by SQL_CREATE_TABLE declares this column without a default, so there an
         * omitted value is NULL.
         */
        public static final String SQL_ADD_OBJECT_TYPE_COLLUMN = "ALTER TABLE " + NOTIFICATION.TABLE_NAME + " ADD COLUMN " + NOTIFICATION.COLUMN_OBJECT_TYPE + " INTEGER DEFAULT 0 NULL; ";
        /**
         * Adds object_id; rows already present read NULL.
         */
        public static final String SQL_ADD_OBJECT_ID_COLLUMN = "ALTER TABLE " + NOTIFICATION.TABLE_NAME + " ADD COLUMN " + NOTIFICATION.COLUMN_OBJECT_ID + " TEXT NULL; ";
        /**
         * Adds user_barcode; rows already present read NULL.
         */
        public static final String SQL_ADD_USER_BARCODE = "ALTER TABLE " + NOTIFICATION.TABLE_NAME + " ADD COLUMN " + NOTIFICATION.COLUMN_USER_BARCODE + " TEXT NULL; ";
        /**
         * Adds allowRecord; rows already present read 0, the same default SQL_CREATE_TABLE gives.
         */
        public static final String SQL_ADD_ALLOW_RECORD = "ALTER TABLE " + NOTIFICATION.TABLE_NAME + " ADD COLUMN " + NOTIFICATION.COLUMN_ALLOW_RECORD + " INTEGER DEFAULT 0 NULL; ";
        /**
         * Adds recordObjectType; rows already present read NULL.
         */
        public static final String SQL_ADD_RECORD_OBJECT_TYPE = "ALTER TABLE " + NOTIFICATION.TABLE_NAME + " ADD COLUMN " + NOTIFICATION.COLUMN_RECORD_OBJECT_TYPE + " INTEGER NULL; ";
        /**
         * Adds recordObjectID; rows already present read NULL.
         */
        public static final String SQL_ADD_RECORD_OBJECT_ID = "ALTER TABLE " + NOTIFICATION.TABLE_NAME + " ADD COLUMN " + NOTIFICATION.COLUMN_RECORD_OBJECT_ID + " INTEGER NULL; ";

        @Override
        public String toString() { return NOTIFICATION.TABLE_NAME; }
    }

    /**
     * The primary key is the (_id, clinic_id) pair, so the same branch _id may appear under
     * different clinics, and a lookup by _id alone can match several rows. clinic_id has no ON
     * DELETE action, so a clinic with branches cannot be deleted while foreign keys are enforced.
     */
    public static final class BRANCH {

        //название таблицы
        public static final String TABLE_NAME = "BRANCH";


        //алиас для поля "_ID" таблицы "BRANCH"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "NAME" таблицы "BRANCH"
        public static final String COLUMN_NAME = "name";
        //алиас для поля "TOWN" таблицы "BRANCH"
        public static final String COLUMN_TOWN = "town";
        //алиас для поля "ADDRESS" таблицы "BRANCH"
        public static final String COLUMN_ADDRESS = "address";
        //алиас для поля "PHONE" таблицы "BRANCH"
        public static final String COLUMN_PHONE = "phone";
        //алиас для поля "DESCRIPTION" таблицы "BRANCH"
        public static final String COLUMN_DESCRIPTION = "description";
        //алиас для поля "EMAIL" таблицы "BRANCH"
        public static final String COLUMN_EMAIL = "email";
        //алиас для поля "WORKING_PERIOD" таблицы "BRANCH"
        public static final String COLUMN_WORKING_PERIOD = "working_period";
        //алиас для поля "LATITUDE" таблицы "BRANCH"
        public static final String COLUMN_LATITUDE = "latitude";
        //алиас для поля "LONGITUDE" таблицы "BRANCH"
        public static final String COLUMN_LONGITUDE = "longitude";
        //алиас для поля "CLINIC_ID" таблицы "BRANCH"
        public static final String COLUMN_CLINIC_ID = "clinic_id";

        //Sql-выражение команды удаления таблицы
        public static final String DROP_BD = "DROP TABLE " + BRANCH.TABLE_NAME;

        //Sql-выражение для создания таблицы "BRANCH"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE BRANCH ("
                + COLUMN_ID + " INTEGER NOT NULL, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_TOWN + " TEXT  NULL, "
                + COLUMN_ADDRESS + " TEXT  NULL, "
                + COLUMN_PHONE + " TEXT NULL, "
                + COLUMN_DESCRIPTION + " TEXT NULL, "
                + COLUMN_EMAIL + " TEXT NULL, "
                + COLUMN_WORKING_PERIOD + " TEXT NULL, "
                + COLUMN_LATITUDE + " REAL NULL, "
                + COLUMN_LONGITUDE + " REAL NULL, "
                + COLUMN_CLINIC_ID + " INTEGER NOT NULL, "
                + "CONSTRAINT BRANCH_pk PRIMARY KEY (" + COLUMN_ID + "," + COLUMN_CLINIC_ID + "), "
                + "FOREIGN KEY (" + COLUMN_CLINIC_ID + ") REFERENCES " + CLINIC.TABLE_NAME + "(" + CLINIC.COLUMN_ID + ")"
                + ");";


        /**
         * Adds latitude to a table that lacks it; rows already present read NULL.
         */
        public static final String SQL_ADD_BRANCH_LATITUDE = "ALTER TABLE " + BRANCH.TABLE_NAME + " ADD COLUMN " + BRANCH.COLUMN_LATITUDE + " REAL NULL; ";
        /**
         * Adds longitude to a table that lacks it; rows already present read NULL.
         */
        public static final String SQL_ADD_BRANCH_LONGITUDE = "ALTER TABLE " + BRANCH.TABLE_NAME + " ADD COLUMN " + BRANCH.COLUMN_LONGITUDE + " REAL NULL; ";

        @Override
        public String toString() { return BRANCH.TABLE_NAME; }
    }

    /**
     * COLUMN_ID is _ID in upper case. SQLite column names are case-insensitive, so it names the
     * same column as _id would. doct_id must point at an existing DOCTOR row while foreign keys
     * are on, and deleting that doctor removes its services.
     */
    public static final class SERVICE {

        //название таблицы
        public static final String TABLE_NAME = "SERVICE";

        //алиас для поля "ID" таблицы "SERVICE"
        public static final String COLUMN_ID = "_ID";
        //алиас для поля "SERV_TYPE_ID" таблицы "SERVICE"
        public static final String COLUMN_SERV_TYPE_ID = "serv_type_id";
        //алиас для поля "DOCTOR_ID" таблицы "SERVICE"
        public static final String COLUMN_DOCTOR_ID = "doct_id";
        //алиас для поля "SERV_GRP_ID" таблицы "SERVICE"
        public static final String COLUMN_SERV_GRP_ID = "serv_grp_id";
        //алиас для поля "NAME" таблицы "SERVICE"
        public static final String COLUMN_NAME = "name";
        //алиас для поля "CODE" таблицы "SERVICE"
        public static final String COLUMN_CODE = "code";
        //алиас для поля "DESCRIPTION" таблицы "SERVICE"
        public static final String COLUMN_DESCRIPTION = "description";
        //алиас для поля "DURATION" таблицы "SERVICE"
        public static final String COLUMN_DURATION = "duration";
        //алиас для поля "DEADLINE" таблицы "SERVICE"
        public static final String COLUMN_DEADLINE = "deadline";
        //алиас для поля "NDS" таблицы "SERVICE"
        public static final String COLUMN_NDS = "NDS";
        //алиас для поля "PRICE" таблицы "SERVICE"
        public static final String COLUMN_PRICE = "PRICE";

        //Sql-выражение для создания таблицы "SERVICE"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS SERVICE ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SERV_TYPE_ID + " INTEGER NOT NULL, "
                + COLUMN_DOCTOR_ID + " INTEGER NOT NULL, "
                + COLUMN_SERV_GRP_ID + " INTEGER NOT NULL, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_CODE + " TEXT NULL, "
                + COLUMN_DESCRIPTION + " TEXT NULL, "
                + COLUMN_DURATION + " INTEGER NULL, "
                + COLUMN_DEADLINE + " TEXT NULL, "
                + COLUMN_NDS + " INTEGER NULL, "
                + COLUMN_PRICE + " REAL NULL, "
                + "FOREIGN KEY (" + COLUMN_DOCTOR_ID + ") REFERENCES " + DOCTOR.TABLE_NAME + "(" + DOCTOR.COLUMN_ID + ") ON DELETE CASCADE"
                + ");";
    }

    /**
     * No primary key is declared, so duplicate _id values are accepted.
     */
    public static final class SERVICE_GROUP {

        //название таблицы
        public static final String TABLE_NAME = "WORKER_DOCTOR";

        //алиас для поля "ID" таблицы "SERVICE_GROUP"
        public static String COLUMN_ID = "_id";
        //алиас для поля "NAME" таблицы "SERVICE_GROUP"
        public static String COLUMN_NAME = "name";

        //Sql-выражение для создания таблицы "SERVICE_GROUP"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER NOT NULL, "
                + COLUMN_NAME + " TEXT NOT NULL); ";
    }

    /**
     * record_without_time is NOT NULL with no default, so every insert must supply it.
     */
    public static final class DOCTOR {

        //название таблицы
        public static final String TABLE_NAME = "DOCTOR";

        //алиас для поля "ID" таблицы "DOCTOR"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "NAME" таблицы "DOCTOR"
        public static final String COLUMN_NAME = "name";
        //алиас для поля "RECORD_WITHOUT_TIME" таблицы "DOCTOR"
        public static final String COLUMN_IS_RECORD_WITHOUT_TIME = "record_without_time";

        //Sql-выражение для создания таблицы "DOCTOR"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_IS_RECORD_WITHOUT_TIME + " INTEGER NOT NULL);";
    }

    /**
     * remote_id, record_prepaid_only, is_work_with_adult and is_work_with_pediatrician are NOT
     * NULL with no default, so every insert must supply them. worker_doctor_id may be NULL, and
     * SQLite skips the foreign key check for a NULL child key. Deleting a clinic removes its
     * workers through the cascade.
     */
    public static final class WORKER {

        //название таблицы
        public static final String TABLE_NAME = "WORKER";

        //алиас для поля "ID" таблицы "WORKER"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "WORKER_DOCTOR_ID" таблицы "WORKER"
        public static final String COLUMN_WORKER_DOCTORS_ID = "worker_doctor_id";
        //алиас для поля "COLUMN_CLINIC_ID" таблицы "WORKER"
        public static final String COLUMN_CLINIC_ID = "clinic_id";
        //алиас для поля "Surname" таблицы "WORKER"
        public static final String COLUMN_SURNAME = "surname";
        //алиас для поля "NAME" таблицы "WORKER"
        public static final String COLUMN_NAME = "name";
        //алиас для поля "PATRONIMIC" таблицы "WORKER"
        public static final String COLUMN_PATRONIMIC = "patronimic";
        //алиас для поля "PHOTO" таблицы "WORKER"
        public static final String COLUMN_PHOTO = "photo";
        //алиас для поля "DESCRIPTION" таблицы "WORKER"
        public static final String COLUMN_DESCRIPTION = "description";
        //алиас для поля "SPECIALIZATION" таблицы "WORKER"
        public static final String COLUMN_SPECIALIZATION = "specialization";
        //алиас для поля "QUALIFICATION" таблицы "WORKER"
        public static final String COLUMN_QUALIFICATION = "qualification";
        //алиас для поля "SERVICES" таблицы "WORKER"
        public static final String COLUMN_SERVICES = "services";
        //алиас для поля "WORK_WITH" таблицы "WORKER"
        public static final String COLUMN_WORK_WITH = "work_with";
        //алиас для поля "WORK_WITH_PEDIATRICIAN_FROM" таблицы "WORKER"
        public static final String COLUMN_WORK_WITH_PEDIATRICIAN_FROM = "work_with_pediatrician_from";
        //алиас для поля "WORK_WITH_PEDIATRICIAN_TO" таблицы "WORKER"
        public static final String COLUMN_WORK_WITH_PEDIATRICIAN_TO = "work_with_pediatrician_to";
        //алиас для поля "IS_WORK_WITH_ADULT" таблицы "WORKER"
        public static final String COLUMN_IS_WORK_WITH_ADULT = "is_work_with_adult";
        //алиас для поля "IS_WORK_WITH_PEDIATRICIAN" таблицы "WORKER"
        public static final String COLUMN_IS_WORK_WITH_PEDIATRICIAN = "is_work_with_pediatrician";
        //алиас для поля "REMOTE_ID" таблицы "WORKER"
        public static final String COLUMN_REMOTE_ID = "remote_id";
        //алиас для поля "RECORD_PREPAID_ONLY" таблицы "WORKER"
        public static final String COLUMN_RECORD_PREPAID_ONLY = "record_prepaid_only";

        //Sql-выражение для создания таблицы "WORKER"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + WORKER.TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CLINIC_ID + " INTEGER NOT NULL, "
                + COLUMN_WORKER_DOCTORS_ID + " INTEGER NULL, "
                + COLUMN_SURNAME + " TEXT NOT NULL, "
                + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_PATRONIMIC + " TEXT NULL, "
                + COLUMN_PHOTO + " TEXT NULL, "
                + COLUMN_DESCRIPTION + " TEXT NOT NULL, "
                + COLUMN_SPECIALIZATION + " TEXT NOT NULL, "
                + COLUMN_QUALIFICATION + " TEXT NOT NULL, "
                + COLUMN_SERVICES + " TEXT NOT NULL, "
                + COLUMN_WORK_WITH + " TEXT NULL, "
                + COLUMN_WORK_WITH_PEDIATRICIAN_FROM + " TEXT NULL, "
                + COLUMN_WORK_WITH_PEDIATRICIAN_TO + " TEXT NULL, "
                + COLUMN_IS_WORK_WITH_ADULT + " INTEGER NOT NULL, "
                + COLUMN_IS_WORK_WITH_PEDIATRICIAN + " INTEGER NOT NULL, "
                + COLUMN_REMOTE_ID + " INTEGER NOT NULL, "
                + COLUMN_RECORD_PREPAID_ONLY + " INTEGER NOT NULL, "
                + "FOREIGN KEY (" + COLUMN_WORKER_DOCTORS_ID + ") REFERENCES " + WORKER_DOCTOR.TABLE_NAME + "(" + WORKER_DOCTOR.COLUMN_ID + ") ON DELETE CASCADE, "
                + "FOREIGN KEY (" + COLUMN_CLINIC_ID + ") REFERENCES " + CLINIC.TABLE_NAME + "(" + CLINIC.COLUMN_ID + ") ON DELETE CASCADE"
                + ");";
    }

    /**
     * Here _id is the name of the primary key constraint, not a column: the table holds only
     * worker_id and branch_id, so selecting COLUMN_ID from it fails. The (worker_id, branch_id)
     * pair is the key, so adding the same worker to the same branch twice is rejected.
     */
    public static final class WORKER_BRANCH {

        //название таблицы
        public static final String TABLE_NAME = "WORKER_BRANCH";

        //алиас для поля "ID" таблицы "WORKER_BRANCH"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "WORKER_ID" таблицы "WORKER_BRANCH"
        public static final String COLUMN_WORKER_ID = "worker_id";
        //алиас для поля "BRANCH_ID" таблицы "WORKER_BRANCH"
        public static final String COLUMN_BRANCH_ID = "branch_id";

        //Sql-выражение для создания таблицы "WORKER_BRANCH"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_WORKER_ID + " INTEGER NOT NULL, "
                + COLUMN_BRANCH_ID + " INTEGER NOT NULL, "
                + "constraint " + COLUMN_ID + " primary key (" + COLUMN_WORKER_ID + ", " + COLUMN_BRANCH_ID + ")"
                + ")";
    }

    /**
     * Same layout as WORKER_BRANCH: _id names the constraint, the key is the (worker_id,
     * doctor_id) pair, and a repeated pair is rejected.
     */
    public static final class WORKER_DOCTOR {

        //название таблицы
        public static final String TABLE_NAME = "WORKER_DOCTOR";

        //алиас для поля "ID" таблицы "WORKER_DOCTOR"
        public static final String COLUMN_ID = "_id";
        //алиас для поля "COLUMN_DOCTOR_ID" таблицы "WORKER_DOCTOR"
        public static final String COLUMN_DOCTOR_ID = "doctor_id";
        //алиас для поля "COLUMN_WORKER_ID" таблицы "WORKER_DOCTOR"
        public static final String COLUMN_WORKER_ID = "worker_id";

        //Sql-выражение для создания таблицы "WORKER_DOCTOR"
        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_WORKER_ID + " INTEGER NOT NULL, "
                + COLUMN_DOCTOR_ID + " INTEGER NOT NULL, "
                + "constraint " + COLUMN_ID + " primary key (" + COLUMN_WORKER_ID + ", " + COLUMN_DOCTOR_ID + ")"
                + ")";
    }

}
