/*
 * Stores document bytes in the local database. save puts the bytes into the entity given at
 * construction and then updates the stored document matching that entity's documentGUID. It logs
 * before and after the update.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.database.ReceptionRecordDocumentsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;

public class ReceptionDocumentDBSaver implements IFileSaver
{
    private final ReceptionDocumentEntity entity;

    public ReceptionDocumentDBSaver(ReceptionDocumentEntity entity)
    {
        this.entity = entity;
    }

    @Override
    public void save(Context context, byte[] data)
    {
        String className = "DocumentDBSaver";
        String message = "Начато сохранение документа в БД";
        SLogger.i(className, message);

        // The constructor's entity is changed in place, so the caller's object also holds the
        // bytes afterwards.
        entity.data = data;
        ReceptionRecordDocumentsDBHelper dbHelper = new ReceptionRecordDocumentsDBHelper(context);
        String guid = entity.documentGUID;
        dbHelper.updateDocument(this.entity, guid);

        message = "Сохранение документа в БД завершено";
        SLogger.i(className, message);
    }
}
