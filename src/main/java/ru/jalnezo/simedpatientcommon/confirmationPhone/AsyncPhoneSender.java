/*
 * Asks the server to send a confirmation code by posting the phone, organisation id and a derived
 * guid on a background thread. The parsed reply is kept in confirmationCode during doInBackground
 * and handed to the listener only in onPostExecute. The listener therefore receives an Object that
 * is either a ConfirmationCode carrying the HTTP status or null.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone;

import android.content.Context;
import android.os.AsyncTask;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.Decode;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.PatientIdentificationModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class AsyncPhoneSender extends AsyncTask<Void, Void, Void> {
    private OnAsynchronousProcessingChangesListener mListener;
    private PatientIdentificationModel.ConfirmationCode confirmationCode;

    private String url="";
    private final String phone;
    private final int medorgId;
    private final String guid;

    public AsyncPhoneSender(Context context, String patientPhone, int medorgId) {
        this.url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.send_phone_to_confirmation);
        this.phone = patientPhone;
        this.medorgId = medorgId;
        // guid is Decode.MD5 applied to the phone joined with the keyForPhoneConfirmation
        // resource, computed once here.
        guid = Decode.MD5(patientPhone + context.getString(R.string.keyForPhoneConfirmation));
    }

    public void setListener(OnAsynchronousProcessingChangesListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null)
            mListener.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (mListener != null)
            mListener.doInBackground();

        PatientIdentificationModel patientIdentificationModel = new PatientIdentificationModel();
        patientIdentificationModel.Phone = phone;
        patientIdentificationModel.medorgId = medorgId;
        patientIdentificationModel.guid = guid;
        HttpHelper<PatientIdentificationModel.ConfirmationCode> httpHelper = new HttpHelper<>();
        // The reply is parsed as ConfirmationCode, whose code field the presenter later places in
        // the code input.
        ResponseModel<PatientIdentificationModel.ConfirmationCode> responseModel = httpHelper.SendPost(url, patientIdentificationModel, PatientIdentificationModel.ConfirmationCode.class);
        // With a listener set, an exception ends the task right after onError, leaving
        // confirmationCode null.
        if(responseModel.exception!= null){
            if(mListener!=null){
                mListener.onError(responseModel.exception);
                return null;
            }
        }
        // The HTTP status is copied onto the parsed body so the UI thread can tell a zero status
        // from a real reply; with no body, confirmationCode stays null.
        if(responseModel.data!= null){
            confirmationCode = responseModel.data;
            confirmationCode.httpCode = responseModel.statusCode;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null)
            mListener.onPostExecute(confirmationCode);
    }
}
