/*
 * Reads and writes clinic settings in the CLINIC_SETTINGS table, one row per clinic id, name,
 * value and system flag. Query methods open a handle from the shared DBHelper, pass the cursor to
 * the private readAllSettings(Cursor) mapper and close the database afterwards. Lookups by name go
 * through readClinicSettings, and updateSetting re-reads the stored row after a successful update
 * to fill in its id. The MobileSetting overloads only convert to MobileSettingsEntity and
 * delegate.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.entities.MobileSetting;
import ru.jalnezo.simedpatientcommon.core.entities.MobileSettingsEntity;

//Класс-помощник для взаимодействия с таблицей настроек клиники.
//
public class SettingsDBHelper {

    /**
     * Shared database opener; methods that touch the database open a handle from it and close that
     * handle before returning.
     */
    private volatile DBHelper _db;

    public SettingsDBHelper(DBHelper dbHelper){
        _db = dbHelper;
    }

    public SettingsDBHelper(Context context)
    {
        _db = new DBHelper(context);
    }

    public List<MobileSettingsEntity> readAllSettings(){

        String[] allColumns = DBContract.CLINIC_SETTINGS.allColumns;

        SQLiteDatabase database = _db.getReadableDatabase();
        List<MobileSettingsEntity> result = readAllSettings(database.query("CLINIC_SETTINGS", allColumns,
                null,// The columns for the WHERE clause
                null,// The values for the WHERE clause
                null,// don't group the rows
                null,// don't filter by row groups
                null));
        database.close();
        return result;
    }

    /**
     * Builds one text line per setting of the clinic, read by column position, e.g. "id=3, clId=1,
     * name=theme, value=dark, system=1" followed by a newline; an unknown clinic gives an empty
     * string.
     */
    public String readClinicSettingsToString(int clinic_id){
        String result = "";
        String[] allColumns = DBContract.CLINIC_SETTINGS.allColumns;

        SQLiteDatabase database = _db.getReadableDatabase();
        Cursor cursor = database.query("CLINIC_SETTINGS", allColumns,
                "setting_clinic_id=?",// The columns for the WHERE clause
                new String[]{""+clinic_id},// The values for the WHERE clause
                null,// don't group the rows
                null,// don't filter by row groups
                null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int cid = cursor.getInt(1);
            String name = cursor.getString(2);
            String value = cursor.getString(3);
            Integer system = cursor.getInt(4);

            result += "id="+String.valueOf(id)+", clId="+String.valueOf(cid)+", name="+name+", value="+value+", system="+system + "\n";
        }

        cursor.close();
        database.close();
        return result;
    }
    public List<MobileSettingsEntity> readClinicSettings(int clinic_id){

        String[] allColumns = DBContract.CLINIC_SETTINGS.allColumns;

        SQLiteDatabase database = _db.getReadableDatabase();
        List<MobileSettingsEntity> result = readAllSettings(database.query("CLINIC_SETTINGS", allColumns,
                "setting_clinic_id=?",// The columns for the WHERE clause
                new String[]{""+clinic_id},// The values for the WHERE clause
                null,// don't group the rows
                null,// don't filter by row groups
                null));
        database.close();
        return result;
    }

    //Чтение настройки по клинике и имени
    //
    public MobileSettingsEntity readClinicSettingsAtName(int clinic_id, String name){

        // Loads all settings of the clinic and returns the first whose name equals name exactly,
        // case-sensitive; null if none match.
        List<MobileSettingsEntity> settings = readClinicSettings(clinic_id);
        for (MobileSettingsEntity ms : settings){
            if (ms.name.equals(name)) {
                return ms;
            }
        }
        return null;
    }

    //Сохранение настройки в БД
    //
    public MobileSettingsEntity writeSetting(MobileSettingsEntity mobileSettingsEntity){

        SLogger.i(this.getClass().getSimpleName(), "Сохранение настройки для клиники " + mobileSettingsEntity.clinicId + ": " + mobileSettingsEntity.name + "=" + mobileSettingsEntity.value);
        // Each call attempts a new row; changing an existing setting's value goes through
        // updateSetting.
        SQLiteDatabase db = _db.getWritableDatabase();

        // Создаем объект, представляющий одну настройку
        ContentValues values = new ContentValues();
        values.put("setting_clinic_id", Integer.valueOf(mobileSettingsEntity.clinicId));
        values.put("setting_name", mobileSettingsEntity.name);
        values.put("setting_value", mobileSettingsEntity.value);
        // The boolean is stored as 1 or 0; readAllSettings maps any value above 0 back to true.
        int flag = mobileSettingsEntity.system ? 1 : 0;
        values.put("setting__system", Integer.valueOf(flag));

        long id = db.insert("CLINIC_SETTINGS",
                null,
                values);
        // insert returns -1 on failure, leaving the entity's id unchanged.
        if (id != -1)
            mobileSettingsEntity.id = (int) id;

        db.close();
        return mobileSettingsEntity;
    }

    /**
     * Changes only setting_value of rows matching clinic id and name; a setting that does not
     * exist yet is not created. synchronized locks this helper instance, so concurrent calls
     * through the same instance run one at a time.
     */
    public synchronized MobileSettingsEntity updateSetting(MobileSettingsEntity mobileSettingsEntity){
        SLogger.i(this.getClass().getSimpleName(), "Изменение настройки для клиники " + mobileSettingsEntity.clinicId + ": " + mobileSettingsEntity.name + "=" + mobileSettingsEntity.value);
        SQLiteDatabase db = _db.getWritableDatabase();

        // Новое значение настройки
        ContentValues values = new ContentValues();
        values.put("setting_value", mobileSettingsEntity.value);

        long id = db.update(
            "CLINIC_SETTINGS", // таблица
            values, // новые значения для подставляемой записи
            "setting_clinic_id= ? and setting_name= ?",  // условие обновления
            new String[] {String.valueOf(mobileSettingsEntity.clinicId), mobileSettingsEntity.name});

        db.close();
        // update returns the number of rows changed; only when at least one matched is the row
        // re-read, through a second database open, to copy its id into the entity.
        if (id > 0) {
            MobileSettingsEntity stored = readClinicSettingsAtName(mobileSettingsEntity.clinicId, mobileSettingsEntity.name);
            if (stored != null)
                mobileSettingsEntity.id = stored.id;
        }
        return mobileSettingsEntity;
    }

    /**
     * Converts to an entity and inserts it, holding the same instance lock as updateSetting.
     */
    public synchronized MobileSettingsEntity writeSetting(MobileSetting mobileSetting, int clinicId, boolean system){

        MobileSettingsEntity entity = new MobileSettingsEntity();
        entity.name = mobileSetting.name;
        entity.clinicId = clinicId;
        entity.value = mobileSetting.value;
        entity.system = system;

        return writeSetting(entity);
    }

    /**
     * Not synchronized itself, but the updateSetting it calls is.
     */
    public MobileSettingsEntity updateSetting(MobileSetting mobileSetting, int clinicId, boolean system){

        MobileSettingsEntity entity = new MobileSettingsEntity();
        entity.name = mobileSetting.name;
        entity.clinicId = clinicId;
        entity.value = mobileSetting.value;
        entity.system = system;

        return updateSetting(entity);
    }

    //Утилитный метод. Преобразует результат запроса к БД в список объектов.
    private List<MobileSettingsEntity> readAllSettings(Cursor cursor){
        List<MobileSettingsEntity> result = new ArrayList<MobileSettingsEntity>();

        // Reads by column position, so it relies on DBContract.CLINIC_SETTINGS.allColumns listing
        // id, clinic id, name, value and system in that order; the cursor is closed here, the
        // database is not.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int cid = cursor.getInt(1);
            String name = cursor.getString(2);
            String value = cursor.getString(3);
            Integer system = cursor.getInt(4);
            Boolean boolValue = system > 0;
            result.add(new MobileSettingsEntity(id, cid, name, value, boolValue));
        }

        cursor.close();
        return result;
    }
}
