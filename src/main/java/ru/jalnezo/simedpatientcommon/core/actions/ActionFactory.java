/*
 * Builds the Runnable that handles one incoming patient action. It picks the action class by
 * PatientActionType and hands it either a model that is already typed (the generic instance
 * method) or a raw params string (the static method).
 */
package ru.jalnezo.simedpatientcommon.core.actions;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.actions.action.cancelRecord.CancelRecordResponseAction;
import ru.jalnezo.simedpatientcommon.core.actions.action.medicalData.GetMedicalDataResponseAction;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.CancelRecordResponseData;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;

public class ActionFactory<T> {

    /**
     * For cancel_record_response the model is cast to CancelRecordResponseData, so T must be that
     * type there or a ClassCastException is thrown. Types not handled in the switch return null.
     */
    public Runnable createRunnableActionByType(Context context, PatientActionType patientActionType, T model, String actionGUID, BaseActionRequestModel baseRequestModel) {
        Runnable res = null;
        switch (patientActionType) {
            //Отмена записи на прием
            case cancel_record_response:
                res = new CancelRecordResponseAction(context, (CancelRecordResponseData) model, actionGUID, baseRequestModel);
                break;
            case get_medical_data_response:
                throw new IllegalStateException("get_medical_data_response не реализовано");
        }
        return res;
    }

    /**
     * The params string goes unparsed into the action constructor, which reads it as JSON. Any
     * type other than the two cases returns null, so callers must check the result before running
     * it.
     */
    public static Runnable createRunnableActionByType(Context context, PatientActionType patientActionType, String params, String actionGUID, BaseActionRequestModel baseRequestModel) {
        Runnable res = null;
        switch (patientActionType) {

            //Отмена записи на прием
            case cancel_record_response:
                res = new CancelRecordResponseAction(context, params, actionGUID, baseRequestModel);
                break;

            case get_medical_data_response:
                res =  new GetMedicalDataResponseAction(context, params, actionGUID, baseRequestModel);
                break;
        }
        return res;
    }
}
