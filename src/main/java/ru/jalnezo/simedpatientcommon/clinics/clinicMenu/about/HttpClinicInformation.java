/*
 * Posts a clinic id and a branch id to the server's clinic web information endpoint on a
 * background thread and hands the decoded ClinicWEBInformationModel to a listener. Each AsyncTask
 * lifecycle step is forwarded to the matching listener callback, so the listener sees
 * onPreExecute, doInBackground, onError, onPostExecute or onCancelled in the order AsyncTask runs
 * them.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.about;

import android.content.Context;
import android.os.AsyncTask;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicWEBInformationModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class HttpClinicInformation extends AsyncTask<Void, Void, ClinicWEBInformationModel> {

    private String url = "";
    private OnAsynchronousProcessingChangesListener listener;
    private final int clinicId;
    private final int branchId;

    public HttpClinicInformation(Context context, OnAsynchronousProcessingChangesListener listener, int clinicId, int branchId) {
        super();
        // The endpoint is resolved once, at construction, from the server URL plus the
        // clinic_web_information string resource.
        url = DataPathDefault.getServerUrl(context)
                + context.getResources().getString(R.string.clinic_web_information);
        this.listener = listener;
        this.clinicId = clinicId;
        this.branchId = branchId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected ClinicWEBInformationModel doInBackground(Void... params) {
        if (listener != null) {
            // listener.doInBackground and onError are called on the worker thread, not the UI
            // thread.
            listener.doInBackground();
        }
        ClinicWEBInformationModel requestModel = new ClinicWEBInformationModel();
        requestModel.branch_id = this.branchId;
        requestModel.clinic_id = this.clinicId;
        HttpHelper<ClinicWEBInformationModel> sender = new HttpHelper<>();
        // The same model type serves as the request body, with only the two ids set, and as the
        // expected response type.
        ResponseModel<ClinicWEBInformationModel> responseData = sender.SendPost(url, requestModel, ClinicWEBInformationModel.class);
        if(sender.LastException != null){
            listener.onError(sender.LastException);
        }
        // The response's data field is returned even after an error was reported; onPostExecute
        // then passes it along as it is.
        return responseData.data;
    }

    @Override
    protected void onPostExecute(ClinicWEBInformationModel response){
        super.onPostExecute(response);
        if (listener != null) {
            listener.onPostExecute(response);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    protected void onCancelled(ClinicWEBInformationModel data) {
        super.onCancelled(data);
    }
}
