/*
 * Sends a phone number and the code the user typed to the server's code-check endpoint on a
 * background thread, and reports the outcome through an optional listener. The target URL is fixed
 * at construction from the server base address plus a string resource. setListener must be called
 * before execute for any callback to arrive. Callbacks come in this order: onPreExecute, then
 * doInBackground, then onError if the request threw, and finally onPostExecute with either the
 * server result or null.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.CodeConfirmationModel;
import ru.jalnezo.simedpatientcommon.core.entities.PatientIdentificationModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class AsyncCodeSender extends AsyncTask<Void, Void, PatientIdentificationModel.ConfirmationCodeResult> {
    private final Context mContext;
    private OnAsynchronousProcessingChangesListener mListener;
    private PatientIdentificationModel.ConfirmationCodeResult confirmationCodeResult;
    private String url;
    private final String phone;
    private final String code;
    private final int medorgId;
    private String guid;

    public AsyncCodeSender(Context context, String phone, String code, int medorgId) {
        this.url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.send_code_to_confirmation);
        this.phone = phone;
        this.code = code;
        this.medorgId = medorgId;
        mContext = context;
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
    protected PatientIdentificationModel.ConfirmationCodeResult doInBackground(Void... voids) {
        if (mListener != null)
            mListener.doInBackground();
        CodeConfirmationModel codeConfirmationModel = new CodeConfirmationModel();
        codeConfirmationModel.phone = phone;
        codeConfirmationModel.code = code;
        codeConfirmationModel.medorgId = medorgId;
        // medorgDomain is taken from the phone_prefix_for_token resource, not from a constructor
        // argument.
        codeConfirmationModel.medorgDomain = mContext.getString(R.string.phone_prefix_for_token);
        HttpHelper<PatientIdentificationModel.ConfirmationCodeResult> httpHelper = new HttpHelper<>();

        ResponseModel<PatientIdentificationModel.ConfirmationCodeResult> result = httpHelper.SendPost(url, codeConfirmationModel, PatientIdentificationModel.ConfirmationCodeResult.class);
        // When the request threw, the exception goes to onError, but the method still falls
        // through to return null, so onPostExecute also fires with null.
        if(result.exception!= null){
            if(mListener!= null)mListener.onError(result.exception);
        } else {
            // Only HTTP 200 yields a result, and it is stamped with result = true; any other
            // status, such as 400, returns null without an onError call.
            if(result.statusCode==HttpURLConnection.HTTP_OK){
                result.data.result = true;
                return result.data;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(PatientIdentificationModel.ConfirmationCodeResult aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null)
            mListener.onPostExecute(aVoid);
    }
}
