/*
 * Reads, writes and deletes rows of the ACTION table and turns them into ActionEntity objects.
 * Every query result passes through readActions, which maps columns by position, then closes the
 * cursor and calls release(). The delete and the insert call release() themselves. A helper passed
 * in is left open for its owner, while a helper built from a Context is closed after each
 * operation and asked again for its database on the next call. The two unfinished-action queries
 * fill SQL templates from DBContract with bind marks rather than inlined values.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;

//Класс-помощник для взаимодействия с таблицей действий (ACTION).
//
public class ActionsDBHelper {

    /**
     * Типы, которыми действие завершается: пока под GUID нет строки одного из этих типов,
     * действие считается незавершённым.
     */
    private static final PatientActionType[] FINISH_TYPES = {
            PatientActionType.authorization_response,
            PatientActionType.cancel_record_response,
            PatientActionType.get_medical_data_response,
            PatientActionType.custom_action_response};

    /**
     * Every operation gets its database from this helper. When ownDb is set, release() closes it
     * at the end of that operation.
     */
    private volatile DBHelper _db;
    //Свой помощник БД (создан из контекста) закрывается после каждой операции
    private final boolean ownDb;

    /**
     * ownDb is false for good here, so release() never closes dbHelper and the caller keeps
     * ownership of it.
     */
    public ActionsDBHelper(DBHelper dbHelper) {
        _db = dbHelper;
        ownDb = false;
    }

    public ActionsDBHelper(Context context) {
        _db = new DBHelper(context);
        ownDb = true;
    }

    private void release() {
        if (ownDb)
            _db.close();
    }

    /**
     * The guid is bound as text through concatenation, so a null guid becomes the string "null".
     * No ORDER BY is passed, so row order is left to SQLite.
     */
    public List<ActionEntity> readActionsAt(String guid) {
        SQLiteDatabase database = _db.getReadableDatabase();
        return readActions(database.query(DBContract.ACTION.TABLE_NAME, DBContract.ACTION.allColumns,
                DBContract.ACTION.COLUMN_ACTION_GUID + "=?", new String[]{"" + guid},
                null, null, null));
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has this GUID. An owned helper is
     * closed only after the delete has run.
     */
    public int deleteActionsAtGUID(String guid) {
        SQLiteDatabase database = _db.getWritableDatabase();
        int count = database.delete(DBContract.ACTION.TABLE_NAME, DBContract.ACTION.COLUMN_ACTION_GUID + "=?", new String[]{"" + guid});
        release();
        return count;
    }

    /**
     * Сохраняет действие и записывает в entity.id номер новой строки (-1 при ошибке вставки).
     */
    public long writeAction(ActionEntity entity) {
        ContentValues values = new ContentValues();
        values.put(DBContract.ACTION.COLUMN_CLINIC_PATIENT_ID, entity.clinicPatientId);
        // Null fields are replaced before the insert. A missing actionType or simpleActionType is
        // stored as the code of its unknown constant, and missing params, date and sourceType are
        // stored as empty strings. guid and objectID are put as they are.
        values.put(DBContract.ACTION.COLUMN_ACTION_TYPE, entity.actionType == null ? PatientActionType.unknown.getPatientActionTypeCode() : entity.actionType.getPatientActionTypeCode());
        values.put(DBContract.ACTION.COLUMN_ACTION_SIMPLE_ACTION_TYPE, entity.simpleActionType == null ? PatientSimpleActionType.unknown.getSimpleActionTypeCode() : entity.simpleActionType.getSimpleActionTypeCode());
        values.put(DBContract.ACTION.COLUMN_ACTION_GUID, entity.guid);
        values.put(DBContract.ACTION.COLUMN_ACTION_DATA, entity.params == null ? "" : entity.params);
        values.put(DBContract.ACTION.COLUMN_ACTION_DATE, entity.date == null ? "" : entity.date);
        values.put(DBContract.ACTION.COLUMN_ACTION_SOURCE_TYPE, entity.sourceType == null ? "" : entity.sourceType);
        // Stored as 1 or 0. readActions turns any positive value back into true.
        values.put(DBContract.ACTION.COLUMN_ACTION_PUSHED, entity.pushed ? 1 : 0);
        values.put(DBContract.ACTION.COLUMN_ACTION_OBJECT_ID, entity.objectID);
        long id = _db.getWritableDatabase().insert(DBContract.ACTION.TABLE_NAME, null, values);
        if (id == -1)
            SLogger.e("ActionsDBHelper", "Не удалось сохранить действие " + entity.guid);
        entity.id = (int) id;
        release();
        return id;
    }

    /**
     * Действия типа start, для GUID которых ещё нет действия типа finish (у всех пациентов).
     */
    public List<ActionEntity> readUnfinishedActions(PatientActionType start, PatientActionType finish) {
        // Both placeholders become bind marks, and the values are bound by position: the start
        // code first, then the finish code. The template's marks must appear in that order.
        String sql = DBContract.ACTION.SQL_SELECT_UNFINISHED_ACTIONS_At_ACTION_TYPE
                .replace("{START_TYPE}", "?")
                .replace("{FINISH_TYPE}", "?");
        SQLiteDatabase database = _db.getReadableDatabase();
        return readActions(database.rawQuery(sql, new String[]{
                "" + start.getPatientActionTypeCode(), "" + finish.getPatientActionTypeCode()}));
    }

    /**
     * Все действия пациента клиники, которые ещё не получили завершающего ответа.
     */
    public List<ActionEntity> readAllUnfinishedActions(int clinicPatientId) {
        // Adds one mark per finish type. With the four FINISH_TYPES, marks becomes "?,?,?,?" and
        // args holds the patient id twice followed by the four codes, six values in all. Because
        // binding is positional, both patient ids come first; replace() turns every occurrence of
        // {CLINIC_PATIENT_ID} into a mark.
        StringBuilder marks = new StringBuilder();
        List<String> args = new ArrayList<>();
        args.add("" + clinicPatientId);
        args.add("" + clinicPatientId);
        for (PatientActionType type : FINISH_TYPES) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            args.add("" + type.getPatientActionTypeCode());
        }
        String sql = DBContract.ACTION.SQL_SELECT_ALL_UNFINISHED_ACTIONS
                .replace("{CLINIC_PATIENT_ID}", "?")
                .replace("{FINISH_TYPE_LIST}", marks.toString());
        SQLiteDatabase database = _db.getReadableDatabase();
        return readActions(database.rawQuery(sql, args.toArray(new String[0])));
    }

    //Столбцы курсора идут в порядке DBContract.ACTION.allColumns
    private List<ActionEntity> readActions(Cursor cursor) {
        List<ActionEntity> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Indices 2 and 3 go through valueOf to turn stored codes back into enum
                // constants. Index 8 becomes true for any positive value.
                result.add(new ActionEntity(cursor.getInt(0),
                        cursor.getInt(1),
                        PatientActionType.valueOf(cursor.getInt(2)),
                        PatientSimpleActionType.valueOf(cursor.getInt(3)),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getInt(8) > 0,
                        cursor.getString(9)));
            }
        } finally {
            // Runs even when mapping a row throws, so the cursor is closed and an owned helper is
            // released on every path. In that case the exception propagates and the rows gathered
            // so far are dropped.
            cursor.close();
            release();
        }
        return result;
    }
}
