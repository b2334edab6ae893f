/*
 * Sends a request for the medical documents of one reception record. It finds the patient's clinic
 * link by clinic id and barcode, packs the record GUID and barcode as JSON params, and passes them
 * to ActionsRepositoryManager.createAction, which posts the request and stores the outgoing
 * action. Everything happens synchronously inside run, so it belongs on a worker thread.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.medicalData;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsRepositoryManager;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.GuidBarcodeActionRequestData;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;

/**
 * Runnable: запрос медицинских документов записи на приём (get_medical_data_request).
 */
public class GetMedicalDataRequestAction implements Runnable {

    private final Context context;
    private final BaseActionRequestModel baseModel;
    /**
     * GUID of the reception record. It goes into the params and also becomes the stored action's
     * objectID.
     */
    private final String guid;
    private OnAsynchronousProcessingChangesListener<ActionEntity> listener;

    public GetMedicalDataRequestAction(Context context, BaseActionRequestModel baseModel, String guid) {
        this.context = context;
        this.baseModel = baseModel;
        this.guid = guid;
    }

    /**
     * Optional and chainable. Set it before run; when it is null, no callbacks are made.
     */
    public GetMedicalDataRequestAction setlistener(OnAsynchronousProcessingChangesListener<ActionEntity> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        Clinic_PatientDataModel clinicPatient = new DBHelper(context).ReadClinic_Patient(baseModel.medorgId, baseModel.barcode);
        // Без привязки пациента к клинике действие некому сохранить.
        if (clinicPatient == null) {
            if (listener != null)
                listener.onCancelled();
            return;
        }
        String params = new JsonHelper<GuidBarcodeActionRequestData>().ExportToJSON(new GuidBarcodeActionRequestData(guid, baseModel.barcode));
        // actionType carries the numeric code of get_medical_data_request, not the enum name.
        CreateActionRequest request = new CreateActionRequest(baseModel, PatientActionType.get_medical_data_request.getPatientActionTypeCode(), params);
        ActionsRepositoryManager.createAction(context, clinicPatient.Id, guid, request, listener);
    }
}
