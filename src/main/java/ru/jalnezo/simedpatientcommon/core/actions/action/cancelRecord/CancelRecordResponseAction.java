/*
 * Applies the server's answer to a cancel-record request. Construction takes or parses a
 * CancelRecordResponseData, then finds the locally stored action under actionGUID and loads its
 * clinic patient. run() does nothing if that patient was not found. On failure it deletes the
 * stored actions under the GUID, saves a notification and shows it as a push. On success it
 * replaces those rows with one incoming action that holds the response JSON. Whenever the patient
 * exists, the "ru.jalnezo.reception_record" broadcast is sent after either branch.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.cancelRecord;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.actions.ActionsConverter;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.CancelRecordResponseData;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;

public class CancelRecordResponseAction implements Runnable {

    private final Context context;
    private final String actionGUID;
    /**
     * Stays null when no action row exists under actionGUID; run returns early in that case.
     */
    private Clinic_PatientDataModel clinic_patientDataModel;
    private CancelRecordResponseData model;
    private final BaseActionRequestModel baseRequestModel;
    private PatientActionType actionType;
    private PatientSimpleActionType simpleActionType;


    //region setModel - установка модели для отмены записи на прием
    public void setModel(CancelRecordResponseData model){
        this.model = model;

        ActionEntity entity = getActionAtGUID(actionGUID);
        if (entity != null)
            this.clinic_patientDataModel = getClinicPatient(entity.clinicPatientId);
    }
    //endregion

    //region конструкторы
    private CancelRecordResponseAction(Context context, String actionGUID, BaseActionRequestModel baseRequestModel) {
        this.context = context;
        actionType = PatientActionType.cancel_record_response;
        simpleActionType = PatientSimpleActionType.cancel_record;
        this.actionGUID = actionGUID;
        this.baseRequestModel = baseRequestModel;
    }

    public CancelRecordResponseAction(Context context, String params, String actionGUID, BaseActionRequestModel baseRequestModel) {
        this(context, actionGUID, baseRequestModel);
        // params is parsed as JSON into CancelRecordResponseData before the lookup in setModel.
        setModel(new JsonHelper<CancelRecordResponseData>().ImportFromJSON(params, CancelRecordResponseData.class));
    }

    public CancelRecordResponseAction(Context context, CancelRecordResponseData model, String actionGUID, BaseActionRequestModel baseRequestModel) {
        this(context, actionGUID, baseRequestModel);
        setModel(model);
    }
    //endregion

    @Override
    public void run() {
        // This early return also skips the broadcast, so no listener is told about responses for
        // unknown actions.
        if (clinic_patientDataModel == null)
            return;
        DBHelper dbHelper = new DBHelper(context);
        // Both helpers share one DBHelper, so the notification insert and the action changes go
        // through the same database helper.
        ActionsDBHelper actionsDBHelper = new ActionsDBHelper(dbHelper);

        if (!model.success)
        {
            actionsDBHelper.deleteActionsAtGUID(actionGUID);
            // The server's error text is appended only when it is non-empty; otherwise the message
            // ends after the fixed sentence.
            NotificationApp notificationModel = addNotificationToDatabase(dbHelper, "Не удалось удалить запись на приём. " + (TextUtils.isEmpty(model.error) ? "" : model.error), "Отмена записи на приём", "CancelRecordResponseAction", NotificationType.Notification);
            PushNotificationHelper helper = PushNotificationHelper.newInstance(context, notificationModel);
            helper.build();
        }
        else if (model.success)
        {
            String params = new JsonHelper<CancelRecordResponseData>().ExportToJSON(model);
            String inData =  new DateTimeHelper().getFullDateForSending();

            // The row gets id 0, the patient id, the fixed types, the same GUID, the response
            // JSON, the current timestamp, source In, a true flag and the guid from the response.
            ActionEntity actionEntity = new ActionEntity(0, clinic_patientDataModel.Id, actionType, simpleActionType, actionGUID, params, inData, ActionsConverter.SourceType.In.name(), true, model.guid);
            // Rows under the GUID are deleted before the new row is written, so the response row
            // takes the request's place instead of sitting beside it.
            actionsDBHelper.deleteActionsAtGUID(actionGUID);
            actionsDBHelper.writeAction(actionEntity);
        }


        // Reached on both the failure and the success path.
        Intent intent = new Intent("ru.jalnezo.reception_record");
        context.sendBroadcast(intent);
    }

    /**
     * Builds a notification for the patient's clinic with the current time and action id 0. The
     * long returned by AddNotification is cast to int and stored as notificationId, so the push
     * helper gets the saved id.
     */
    private NotificationApp addNotificationToDatabase(DBHelper helper, String message, String title, String sourceName, NotificationType type) {
        String date = new DateTimeHelper().setDateTimeNow().toString();
        NotificationApp notificationModel = new NotificationApp(clinic_patientDataModel.ClinicId, /*actionDataModelId*/0,
                title, message, date, null, false, false, type, sourceName,
                0, 0, "", false, 0,0);
        notificationModel.notificationId = (int) helper.AddNotification(notificationModel);
        return notificationModel;
    }

    /**
     * Throws when no model is set; otherwise it returns the first stored action under the GUID, or
     * null when there are none.
     */
    ActionEntity getActionAtGUID(String actionGUID){
        if (model == null)
            throw new NullPointerException("Отсутствует модель CancelRecordResponseData");
        ActionsDBHelper actionsDBHelper = new ActionsDBHelper(context);
        List<ActionEntity> entities = actionsDBHelper.readActionsAt(actionGUID);
        if (entities != null && entities.size() > 0)
            return entities.get(0);
        return null;
    }

    /**
     * Reads the clinic-patient row by its id, which setModel takes from the stored action's
     * clinicPatientId.
     */
    Clinic_PatientDataModel getClinicPatient(int clinic_patientId)
    {
        DBHelper dbHelper = new DBHelper(context);
        Clinic_PatientDataModel clinic_patientDataModel = dbHelper.ReadClinic_Patient(clinic_patientId);
        return clinic_patientDataModel;
    }

}
