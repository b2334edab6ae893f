/*
 * Sends a request to cancel an appointment record. Construction pairs the given guid with the base
 * model's barcode and resolves the clinic-patient row from medorgId and barcode. run() serializes
 * only guid and barcode to JSON and wraps them in a CreateActionRequest tagged with the
 * cancel_record_request code (5). It then passes the request to
 * ActionsRepositoryManager.createAction with the patient Id, the guid and the listener.
 * setlistener returns this, so the listener can be attached in a chain before run, e.g. new
 * CancelRecordRequestAction(ctx, base, guid).setlistener(l).
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.cancelRecord;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsRepositoryManager;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.GuidBarcodeActionRequestData;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;

public class CancelRecordRequestAction implements Runnable {

    private final Context context;
    /**
     * Resolved in setModel; run reads its Id when creating the action.
     */
    private Clinic_PatientDataModel clinic_patient;
    private BaseActionRequestModel baseModel;
    private OnAsynchronousProcessingChangesListener listener;

    //region setModel - установка модели для отмены записи (cancel_record_request) на прием
    private GuidBarcodeActionRequestData model;
    /**
     * Replaces the payload and base model together and re-reads the clinic patient, so a later run
     * targets the patient that matches the new base model's medorgId and barcode.
     */
    public void setModel(GuidBarcodeActionRequestData model, BaseActionRequestModel baseModel){
        this.model = model;
        this.baseModel = baseModel;
        this.clinic_patient = getClinicPatient(baseModel);
    }
    //endregion

    //region конструкторы

    private CancelRecordRequestAction(Context context) {
        this.context = context;
    }

    public CancelRecordRequestAction(Context context, BaseActionRequestModel baseModel, String guid) {
        this(context);
        setModel(new GuidBarcodeActionRequestData(guid, baseModel.barcode), baseModel);
    }
    //endregion

    public CancelRecordRequestAction setlistener(OnAsynchronousProcessingChangesListener<ActionEntity> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        JsonHelper<GuidBarcodeActionRequestData> jsonHelper = new JsonHelper<>();
        // A fresh object is filled instead of reusing model, so the JSON holds exactly the guid
        // and barcode.
        GuidBarcodeActionRequestData data = new GuidBarcodeActionRequestData();
        data.guid = model.guid;
        data.barcode = model.barcode;
        String params = jsonHelper.ExportToJSON(data);
        CreateActionRequest request = new CreateActionRequest(baseModel, PatientActionType.cancel_record_request.getPatientActionTypeCode(), params);
        // The guid is passed both inside params and as its own argument.
        ActionsRepositoryManager.createAction(context, clinic_patient.Id, model.guid, request, listener);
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


    private Clinic_PatientDataModel getClinicPatient(int clinic_patientId) {
        DBHelper dbHelper = new DBHelper(context);
        return dbHelper.ReadClinic_Patient(clinic_patientId);
    }

    /**
     * Looks the patient up by organisation id and barcode rather than by row id.
     */
    private Clinic_PatientDataModel getClinicPatient(BaseActionRequestModel base) {
        DBHelper dbHelper = new DBHelper(context);
        return dbHelper.ReadClinic_Patient(base.medorgId, base.barcode);
    }

}
