/*
 * Sends the registration request to the server on an AsyncTask and reports progress to a listener.
 * StartRegistration builds the endpoint URL, opens the database helper and starts
 * SendRegistrationData. The task first looks in the database for an unfinished authentication for
 * the same clinic and patient, and posts the request only when none exists. The listener gets
 * onRegistrationStart before the work and onRegistrationError from the background thread if the
 * request fails. It then gets onRegistrationExecute with the response data, or with null when the
 * send was skipped.
 */
package ru.jalnezo.simedpatientcommon.registration;

import android.content.Context;
import android.os.AsyncTask;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class RegistrationPatientRepository {
    /**
     * StartRegistration sets this and the inner task's doInBackground reads it, so it must be
     * assigned before execute is called.
     */
    private DBHelper db;

    //region interface
    public interface OnRegistrationStateChangedListener {
        void onRegistrationStart();
        void onRegistrationExecute(RegistrationResponseModel result);
        void onDestroy();
        void onRegistrationError(String error);
        void onRegistrationCheckerServiceStart(String actionGuid, int clinicId, int patientId, String phone);
    }
    //endregion

    //region Constructors
    public RegistrationPatientRepository ()
    {

    }
    //endregion

    //region Login to Authorization
    /**
     * Запуск отправки данных регистрации
     * @param context Контекст запуска
     * @param stateListener Интерфейс обработки результатов
     * @param registrationRequestModel Данные регистрации
     * @return Результат запуска процесса отправки
     */
    public boolean StartRegistration(Context context, OnRegistrationStateChangedListener stateListener, RegistrationRequestModel registrationRequestModel) {
        // Any exception while building the URL or opening the database becomes a false return
        // instead of propagating to the presenter.
        try {
            String authorizationUrl = DataPathDefault.getServerAuthorizationUrl(context);
            String url = authorizationUrl + context.getString(R.string.registration_api);

            if (StringHelper.IsNullOrWhiteSpace(url)) {
                return false;
            }

            db = new DBHelper(context);

            // A new task is created for each call because an AsyncTask instance can be executed
            // only once.
            SendRegistrationData sendOrders = new SendRegistrationData(stateListener);
            sendOrders.setRegistrationRequestModel(registrationRequestModel);
            sendOrders.setURL(url);
            sendOrders.execute();
            return true;
        }
        catch (Exception e) {
            return  false;
        }
    }
    //endregion

    //region AsyncTasks
    public class SendRegistrationData extends AsyncTask<Void, Void, RegistrationResponseModel> {
        private RegistrationRequestModel rModel;

        private final OnRegistrationStateChangedListener mRegistrationStateChangedListener;

        public void setRegistrationRequestModel(RegistrationRequestModel registrationRequestModel) {
            rModel = registrationRequestModel;
        }

        public SendRegistrationData(OnRegistrationStateChangedListener listener) {
            mRegistrationStateChangedListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRegistrationStateChangedListener.onRegistrationStart();
        }

        @Override
        protected RegistrationResponseModel doInBackground(Void... params) {
            // An authentication that was started but not finished for this clinic and patient
            // blocks a new send. The null returned here still reaches onRegistrationExecute.
            AuthenticationDataModel aItem = db.getStartedAuthenticationInformationAt(rModel.ClinicId, rModel.Patient.PatientId);
            if (aItem != null && !aItem.isFinished) {
                return null;
            }

            HttpHelper<RegistrationResponseModel> httpHelper = new HttpHelper<>();
            ResponseModel<RegistrationResponseModel> resModel = httpHelper.SendPost(url, rModel, RegistrationResponseModel.class);

            // This callback runs on the background thread, which is why the view posts its update
            // to the main looper.
            if (httpHelper.LastException != null) {
                mRegistrationStateChangedListener.onRegistrationError(httpHelper.ExceptionTypeString + ": " + httpHelper.LastException.toString());
            }
            else {
                // Copies the request's clinic id, patient id and phone into the response, so that
                // the presenter can pass them to the checker service.
                resModel.data.clinicId = rModel.ClinicId;
                resModel.data.patientId = rModel.Patient.PatientId;
                resModel.data.phone = rModel.Patient.Phone;
            }
            return resModel.data;
        }

        @Override
        protected void onPostExecute(RegistrationResponseModel result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so listeners may touch views directly here.
            mRegistrationStateChangedListener.onRegistrationExecute(result);
        }

        private  String url;
        public void setURL(String url) {
            this.url = url;
        }
    }
    //endregion
}
