/*
 * Reads and writes rows of the RECEPTION_DOCUMENT table of documents tied to a patient reception
 * record. Every query passes its cursor to readAllDocuments(Cursor), which maps rows to
 * ReceptionDocumentEntity and closes the cursor. Methods without a database parameter open a
 * handle from the shared DBHelper and close it themselves, while overloads taking an
 * SQLiteDatabase leave it open for the caller. readAllDocuments(SQLiteDatabase) reads the listed
 * columns first, then loads each row's document_data through safeReadingDocumentDataAtTableId.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;

//Класс- для взаимодействия с таблицей отчетов по приему пациента
//
public class ReceptionRecordDocumentsDBHelper {
    /**
     * Source of database handles; methods without a database parameter open one from it per call.
     */
    private final DBHelper _db;

    public ReceptionRecordDocumentsDBHelper(DBHelper dbHelper){
        _db = dbHelper;
    }

    public ReceptionRecordDocumentsDBHelper(Context context)
    {
        _db = new DBHelper(context);
    }

    //Чтение всех отчетов
    //
    public List<ReceptionDocumentEntity> readAllDocuments(SQLiteDatabase database){
        List<ReceptionDocumentEntity> result = new ArrayList<ReceptionDocumentEntity>();
        // Rows are read with the columns_without_documents set, and document_data is filled
        // afterwards per row, so a failed data read leaves that document with null data instead of
        // losing the list.
        String[] allColumns = DBContract.RECEPTION_DOCUMENT.columns_without_documents;
        try {
            List<ReceptionDocumentEntity> docs = readAllDocuments(database.query("RECEPTION_DOCUMENT",
                allColumns,
                null,// The columns for the WHERE clause
                null,// The values for the WHERE clause
                null,// don't group the rows
                null,// don't filter by row groups
                null));
            if (docs == null) return new ArrayList<>();
            for (ReceptionDocumentEntity doc : docs) {
                // A second query per row, keyed by _id, on the same open database, which this
                // method never closes.
                doc.data = safeReadingDocumentDataAtTableId(database, doc.id);
                // A zero-length blob is turned into null, so null is the single "no data" value
                // callers get here.
                if (doc.data != null && doc.data.length == 0){
                    doc.data = null;
                }
                result.add(doc);
            }
        } catch (Exception e){
            // The exception does not reach the caller; the documents gathered before the failure
            // are returned.
            SLogger.e("DB", "Ошибка во время чтения сохраненных документов. " + e.getLocalizedMessage());
        }

        return result;
    }

    public List<ReceptionDocumentEntity> readAllDocuments(){
        List<ReceptionDocumentEntity> result = new ArrayList<ReceptionDocumentEntity>();

        // Opens its own handle and closes it in finally, ignoring a failing close so the read
        // result is still returned.
        SQLiteDatabase database = _db.getReadableDatabase();
        try {
            result = readAllDocuments(database);
        } catch (Exception e){
            SLogger.e("DB", "Ошибка во время чтения сохраненных документов. " + e.getLocalizedMessage());
        } finally {
            try {
                database.close();
            } catch (Exception e) {}
        }
        return result;
    }
    public List<ReceptionDocumentEntity> readAllDocumentsAtReceptionRecordGUID(String guid){
        // Whatever columns allColumns lists are read in this one pass. Exceptions are not caught
        // here and propagate after the finally closes the database.
        String[] allColumns = DBContract.RECEPTION_DOCUMENT.allColumns;

        SQLiteDatabase database = _db.getReadableDatabase();
        List<ReceptionDocumentEntity> result;
        try {
            result = readAllDocuments(database.query("RECEPTION_DOCUMENT",
                allColumns,
                "reception_guid=?",// The columns for the WHERE clause
                new String[]{""+guid},// The values for the WHERE clause
                null,// don't group the rows
                null,// don't filter by row groups
                null));
        } finally {
            database.close();
        }
        return result;
    }
    /**
     * Returns the document_data of the row whose _id equals id, e.g. id 7 is queried with argument
     * "7". Only that column is requested, so the mapped entity carries just the blob. Returns null
     * when no row matches or the query fails; db is left open.
     */
    public byte[] safeReadingDocumentDataAtTableId(SQLiteDatabase db, int id) {
        try {
            List<ReceptionDocumentEntity> docs = readAllDocuments(db.query("RECEPTION_DOCUMENT",
                    new String[]{"document_data"},// The columns to return
                    "_id=?",// The columns for the WHERE clause
                    new String[]{""+id},// The values for the WHERE clause
                    null,// don't group the rows
                    null,// don't filter by row groups
                    null));
            if (docs.size() > 0){
                return docs.get(0).data;
            }
            return null;
        } catch (Exception e) {
            SLogger.i("db", "Не удалось прочитать документ из БД. ID документа в БД: " + id);
        }
        return null;
    }
    public List<ReceptionDocumentEntity> readSavedDocumentsAtReceptionRecordGUID(String guid){
        List<ReceptionDocumentEntity> result = new ArrayList<ReceptionDocumentEntity>();
        // No per-row data lookup happens here, unlike readAllDocuments(SQLiteDatabase).
        String[] allColumns = DBContract.RECEPTION_DOCUMENT.columns_without_documents;

        SQLiteDatabase database = _db.getReadableDatabase();
        try {
            List<ReceptionDocumentEntity> docs = readAllDocuments(database.query("RECEPTION_DOCUMENT",
                    allColumns,
                    "reception_guid=?",// The columns for the WHERE clause
                    new String[]{""+guid},// The values for the WHERE clause
                    null,// don't group the rows
                    null,// don't filter by row groups
                    null));
            if (docs == null) return new ArrayList<>();
            for (ReceptionDocumentEntity doc : docs) {
                // TextUtils.isEmpty is true for both null and "", so only documents with a stored
                // file path are kept.
                if (!TextUtils.isEmpty(doc.documentPath)){
                    result.add(doc);
                }
            }
        } catch (Exception e){
            SLogger.e("DB", "Ошибка во время чтения сохраненных документов. " + e.getLocalizedMessage());
        } finally {
            try {
                database.close();
            } catch (Exception e) {}
        }
        return result;
    }
    /**
     * Filters on document_guid instead of reception_guid; the query does not limit matches, so a
     * list is returned.
     */
    public List<ReceptionDocumentEntity> readDocumentsAtDocumentGUID(String guid){
        String[] allColumns = DBContract.RECEPTION_DOCUMENT.allColumns;

        SQLiteDatabase database = _db.getReadableDatabase();
        List<ReceptionDocumentEntity> result;
        try {
            result = readAllDocuments(database.query("RECEPTION_DOCUMENT",
                allColumns,
                "document_guid=?",// The columns for the WHERE clause
                new String[]{""+guid},// The values for the WHERE clause
                null,// don't group the rows
                null,// don't filter by row groups
                null));
        } finally {
            database.close();
        }
        return result;
    }

    //Сохранение документа в БД
    //
    public ReceptionDocumentEntity writeDocument(ReceptionDocumentEntity receptionDocument){

        SLogger.i(this.getClass().getSimpleName(), "Сохранение документа: " + receptionDocument.title);
        // Each call inserts a new row; changing a stored document goes through updateDocument.
        SQLiteDatabase db = _db.getWritableDatabase();

        // Создаем объект, представляющий одну запись
        ContentValues values = new ContentValues();
        values.put("document_guid", receptionDocument.documentGUID);
        values.put("reception_guid", receptionDocument.receptionRecordGUID);
        values.put("document_title", receptionDocument.title);
        values.put("document_file_name", receptionDocument.fileName);
        values.put("document_hash", receptionDocument.hash);
        values.put("document_data", receptionDocument.data);
        values.put("document_path", receptionDocument.documentPath);

        long id = db.insert("RECEPTION_DOCUMENT",
                null,
                values);
        // insert returns -1 on failure, leaving the entity's previous id; otherwise the new row id
        // is narrowed to int.
        if (id != -1)
            receptionDocument.id = (int) id;

        db.close();
        return receptionDocument;
    }
    /**
     * Wraps the database-taking overload with its own writable handle; any exception is logged and
     * swallowed, and the entity is returned in that case too.
     */
    public ReceptionDocumentEntity updateDocument(ReceptionDocumentEntity receptionDocument, String guid){

        try{
            SQLiteDatabase db = _db.getWritableDatabase();
            receptionDocument = updateDocument(db, receptionDocument, guid);
            db.close();

        }
        catch (Exception e) {
            SLogger.e("DB",  "Ошибка при обновлении документа" + e.getMessage());
            e.printStackTrace();
        }
        return receptionDocument;
    }
    /**
     * Finds the row by the given guid plus the entity's receptionRecordGUID and overwrites data,
     * path, document_guid and hash; title and file name keep their stored values. Passing the old
     * guid with a new entity.documentGUID re-keys the row. db stays open; errors are logged and
     * rethrown.
     */
    public ReceptionDocumentEntity updateDocument(SQLiteDatabase db, ReceptionDocumentEntity receptionDocument, String guid) throws Exception {

        try{
            SLogger.i(this.getClass().getSimpleName(), "Изменение  документа: " + receptionDocument.title + " | " + receptionDocument.fileName + " | " + receptionDocument.documentPath);
            ContentValues values = new ContentValues();
            values.put("document_data", receptionDocument.data);
            values.put("document_path", receptionDocument.documentPath);
            values.put("document_guid", receptionDocument.documentGUID);
            values.put("document_hash", receptionDocument.hash);

            long id = db.update(
                    "RECEPTION_DOCUMENT", // таблица
                    values, // новые значения для подставляемой записи
                    "document_guid= ? and reception_guid= ?",  // условие обновления
                    new String[] {String.valueOf(guid), receptionDocument.receptionRecordGUID});
        }
        catch (Exception e) {
            SLogger.e("DB",  "Ошибка при обновлении документа" + e.getMessage());
            throw e;
        }
        return receptionDocument;
    }
    /**
     * Maps every remaining row to an entity and closes the cursor in finally, even when mapping
     * throws, so callers cannot reuse the cursor.
     */
    public List<ReceptionDocumentEntity> readAllDocuments(Cursor cursor){
        List<ReceptionDocumentEntity> result = new ArrayList<ReceptionDocumentEntity>();
        int id, col_id, col_file_name, col_data, col_hash, col_document_guid, col_reception_record_id, col_document_title, col_document_path;

        try {
        // Indices are looked up by name for each row, so any projection works: a column absent
        // from the query gives -1 and its field keeps the default below.
        while (cursor.moveToNext()) {
            // Id
            col_id = cursor.getColumnIndex("_id");
            // название документа
            col_file_name = cursor.getColumnIndex("document_file_name");
            // данные
            col_data = cursor.getColumnIndex("document_data");
            //хеш данных
            col_hash = cursor.getColumnIndex("document_hash");
            // гуид документа
            col_document_guid = cursor.getColumnIndex("document_guid");
            // гуид записи отчета по приему пациента
            col_reception_record_id = cursor.getColumnIndex("reception_guid");
            // заголовок документа
            col_document_title = cursor.getColumnIndex("document_title");

            col_document_path = cursor.getColumnIndex("document_path");

            //заполняем поля сущности
            id = 0;
            // Defaults for absent columns: id 0, empty strings for guids, title, file name and
            // hash, null for data and path. The single-column query of
            // safeReadingDocumentDataAtTableId thus yields id 0, empty strings and only the blob
            // set.
            String guid_document = "";
            String reception_guid = "";
            String title = "";
            String file_name = "";
            byte[] data = null;
            String hash = "";
            String path = null;

            if (col_id >= 0) id = cursor.getInt(col_id);
            if (col_document_guid >= 0) guid_document = cursor.getString(col_document_guid);
            if (col_reception_record_id >= 0) reception_guid = cursor.getString(col_reception_record_id);
            if (col_document_title >= 0) title = cursor.getString(col_document_title);
            if (col_file_name >= 0) file_name = cursor.getString(col_file_name);
            if (col_data >= 0) data = cursor.getBlob(col_data);
            if (col_hash >= 0) hash = cursor.getString(col_hash);
            if (col_document_path >= 0) path = cursor.getString(col_document_path);

            ReceptionDocumentEntity entity = new ReceptionDocumentEntity(id, reception_guid, guid_document, title, file_name, hash, path);
            entity.data = data;
            result.add(entity);
        }

        } finally {
            cursor.close();
        }
        return result;
    }
}
