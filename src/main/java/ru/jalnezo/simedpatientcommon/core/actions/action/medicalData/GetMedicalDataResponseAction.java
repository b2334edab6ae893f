/*
 * Handles the server's answer to a medical documents request, parsed from the answer's JSON
 * params. run reads the stored outgoing action under the same GUID. On failure it deletes that
 * action and posts a notification. On success it writes each document to a file and to
 * RECEPTION_DOCUMENT, then replaces the outgoing row with an incoming one. saveDocument records
 * any failure in saveFailed, and run checks that flag before touching ACTION, so a partly saved
 * reply leaves the stored outgoing row in place. The closing broadcast tells listeners to reload
 * documents whatever the outcome.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.medicalData;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsConverter;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataResponseData;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.database.ReceptionRecordDocumentsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;

/**
 * Применяет ответ на запрос медицинских документов: при успехе сохраняет файлы и строки
 * RECEPTION_DOCUMENT и отмечает действие завершённым, при отказе удаляет действие и сообщает
 * пользователю. В обоих случаях рассылает RECEPTION_DOCUMENTS_BROADCAST.
 */
public class GetMedicalDataResponseAction implements Runnable {

    private final Context context;
    private final String actionGUID;
    private final String params;
    private final MedicalDataResponseData model;
    private final BaseActionRequestModel baseRequestModel;
    /**
     * Set by saveDocument on any exception and never cleared, so one failed document blocks the
     * action update for the whole run.
     */
    private boolean saveFailed;

    public GetMedicalDataResponseAction(Context context, String params, String actionGUID, BaseActionRequestModel baseRequestModel) {
        this.context = context;
        this.actionGUID = actionGUID;
        this.params = params;
        this.baseRequestModel = baseRequestModel;
        // Parsed once here. run throws NullPointerException when this is null.
        this.model = new JsonHelper<MedicalDataResponseData>().ImportFromJSON(params, MedicalDataResponseData.class);
    }

    @Override
    public void run() {
        if (model == null)
            throw new NullPointerException("Отсутствует модель MedicalDataResponseData");
        DBHelper dbHelper = new DBHelper(context);
        ActionsDBHelper actionsDBHelper = new ActionsDBHelper(dbHelper);
        List<ActionEntity> requests = actionsDBHelper.readActionsAt(actionGUID);
        // The first stored row for this GUID, if any, supplies clinicPatientId. Without one, the
        // id is looked up by clinic and barcode.
        ActionEntity request = requests.isEmpty() ? null : requests.get(0);

        if (!model.success) {
            actionsDBHelper.deleteActionsAtGUID(actionGUID);
            notifyFailure(dbHelper);
        } else {
            if (model.documents != null) {
                for (MedicalDataResponseData.Document document : model.documents)
                    saveDocument(document);
            }
            if (!saveFailed) {
                int clinicPatientId = request != null ? request.clinicPatientId : clinicPatientId(dbHelper);
                PatientActionType type = PatientActionType.get_medical_data_response;
                // The new row keeps the raw params of the answer, is marked SourceType.In and uses
                // the record GUID from the reply as objectID.
                ActionEntity entity = new ActionEntity(0, clinicPatientId, type, type.getSimpleActionType(), actionGUID, params,
                        new DateTimeHelper().getFullDateForSending(), ActionsConverter.SourceType.In.name(), true, model.guid);
                // The outgoing request row is deleted before the answer is written under the same
                // GUID, so the answer takes its place.
                actionsDBHelper.deleteActionsAtGUID(actionGUID);
                actionsDBHelper.writeAction(entity);
            }
        }
        context.sendBroadcast(new Intent(NecessityUpdateReceptionDocuments.RECEPTION_DOCUMENTS_BROADCAST));
    }

    //Файл кладётся в папку приложения, строка документа добавляется или обновляется по его GUID
    private void saveDocument(MedicalDataResponseData.Document document) {
        try {
            byte[] bytes = Base64.decode(document.data == null ? "" : document.data, Base64.DEFAULT);
            File folder = new File(context.getFilesDir(), "documents");
            if (!folder.exists() && !folder.mkdirs())
                throw new IllegalStateException("Не удалось создать папку " + folder);
            // Keeps only the last path segment of fileName, and "" + turns a null name into the
            // text null. For GUID d1 and fileName a/b.pdf the file is d1_b.pdf.
            File file = new File(folder, document.documentGUID + "_" + new File("" + document.fileName).getName());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            // A document without its own record GUID is attached to the record named in the reply.
            ReceptionDocumentEntity entity = new ReceptionDocumentEntity(0, document.receptionRecordGUID != null ? document.receptionRecordGUID : model.guid, document.documentGUID, document.title,
                    document.fileName, document.hash, file.getAbsolutePath());
            entity.data = bytes;
            ReceptionRecordDocumentsDBHelper documentsDBHelper = new ReceptionRecordDocumentsDBHelper(context);
            // The lookup by document GUID makes a repeated reply update the existing row instead
            // of adding a second one.
            List<ReceptionDocumentEntity> stored = documentsDBHelper.readDocumentsAtDocumentGUID(document.documentGUID);
            if (stored == null || stored.isEmpty())
                documentsDBHelper.writeDocument(entity);
            else
                documentsDBHelper.updateDocument(entity, document.documentGUID);
        } catch (Exception ex) {
            saveFailed = true;
            SLogger.e("GetMedicalDataResponseAction", "Не удалось сохранить документ " + document.documentGUID + ": " + ex);
        }
    }

    private int clinicPatientId(DBHelper dbHelper) {
        // Reads Id from the clinic link found by the clinic id and barcode of the request context.
        return dbHelper.ReadClinic_Patient(baseRequestModel.medorgId, baseRequestModel.barcode).Id;
    }

    private void notifyFailure(DBHelper dbHelper) {
        // The server's error text is appended only when it is not empty.
        String message = "Не удалось получить медицинские документы. " + (TextUtils.isEmpty(model.error) ? "" : model.error);
        NotificationApp notification = new NotificationApp(baseRequestModel.medorgId, 0, "Медицинские документы", message,
                new DateTimeHelper().setDateTimeNow().toString(), null, false, false, NotificationType.Notification,
                "GetMedicalDataResponseAction", 0, 0, "", false, 0, 0);
        // The id returned by AddNotification is stored on the object before the push notification
        // is built from it.
        notification.notificationId = (int) dbHelper.AddNotification(notification);
        PushNotificationHelper.newInstance(context, notification).build();
    }
}
