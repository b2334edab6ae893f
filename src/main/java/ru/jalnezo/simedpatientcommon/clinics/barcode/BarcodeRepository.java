/*
 * Looks up a patient's barcode, the last selected user and a clinic from local storage, and starts
 * two kinds of server requests for card data. getBarcode and getCurrentUserId each open a fresh
 * DBHelper and take the first row that matches, with an empty string or null when nothing matches.
 * startCardLoader runs an HttpCardLoader AsyncTask that posts the clinic id to the given URL on a
 * background thread. It reports back to an OnCardResponseStateChangedListener on the UI thread.
 * startCardInformationLoader instead hands a ClientCardInfoRequest to HttpAsyncHelper, which
 * delivers the parsed ClientCardInfoRequestResponse to the given listener.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode;

import android.content.Context;
import android.os.AsyncTask;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequest;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequestResponse;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.CardModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicIdentificationModel;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class BarcodeRepository {

    /**
     * Scans the patient rows stored for medorgid and returns the Barcode of the first one whose
     * PatientId equals personId; with no match the empty initial value is returned.
     */
    public String getBarcode(Context context, int medorgid, int personId){
        DBHelper dbHelper = new DBHelper(context);

        String barcode = "";
        for(Clinic_PatientDataModel patient : dbHelper.ReadClinic_Patients(medorgid)){
            if (patient.PatientId == personId) {
                barcode = patient.Barcode;
                break;
            }
        }
        return barcode;
    }

    /**
     * Returns the whole UserDataModel rather than an id: the first stored patient whose
     * isLastSelected is true, or null if none is flagged.
     */
    public UserDataModel getCurrentUserId(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        UserDataModel userData = null;
        for (UserDataModel userDataModel : dbHelper.ReadPatients()) {
            if (userDataModel.isLastSelected()) {
                userData = userDataModel;
                break;
            }
        }
        return userData;
    }

    /**
     * Delegates to the clinic manager's local lookup, so no network request is made here.
     */
    public ClinicDataModel getClinicAtId(Context context, int medorgId) {
        return ApplicationDataManager.getInstance(context).getClinicManager().getLocalClinic(medorgId);
    }

    /**
     * The loader runs on an AsyncTask. The listener first gets onResponseStart, then either
     * onResponseError or onResponseExecute.
     */
    public void startCardLoader(OnCardResponseStateChangedListener listener, String url,
            int medorgId, String barcode) {
        new HttpCardLoader(listener, url, medorgId, barcode).execute();
    }

    // инициировать загрузку информации о карте клиента
    public void startCardInformationLoader(Context context,
            OnAsynchronousProcessingChangesListener<ClientCardInfoRequestResponse> result,
            ClientCardInfoRequest request) {

        // The endpoint is the server base URL with the client_card_info string resource appended
        // directly, so any path separator must come from one of those two parts.
        String mainUrl = DataPathDefault.getServerUrl(context);
        String developedUrl = context.getResources().getString(R.string.client_card_info);

        // Posting the request together with the response class lets the helper build a
        // ClientCardInfoRequestResponse for the result listener.
        HttpAsyncHelper listHelper = new HttpAsyncHelper<ClientCardInfoRequestResponse>(mainUrl + developedUrl, result);
        listHelper.post(request, ClientCardInfoRequestResponse.class);
    }

    // загрузчик карты клиента
    // в doInBackground - основная работа
    private class HttpCardLoader extends AsyncTask<Void, Void, CardModel> {
        private final OnCardResponseStateChangedListener onCardResponseStateChangedListener;
        private final String url;
        private final String barcode;
        private final int medorgId;
        private AuthorizationResponseModel authorizationResult;
        /**
         * Written in doInBackground only when the helper recorded an exception; a non-null value
         * makes onPostExecute report an error and drop any card data.
         */
        private String errorMessage;

        public HttpCardLoader(OnCardResponseStateChangedListener onCardResponseStateChangedListener, String url, int medorgId, String barcode) {
            this.onCardResponseStateChangedListener = onCardResponseStateChangedListener;
            this.url = url;
            this.barcode = barcode;
            this.medorgId = medorgId;
        }

        // Выполняется в UI потоке до начала загрузки
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onCardResponseStateChangedListener.onResponseStart();
        }

        // Фоновая задача (в другом потоке)- получаем ответ от сервера
        @Override
        protected CardModel doInBackground(Void... params) {

            // The request body carries only the clinic id; the stored barcode field is not added
            // to it.
            ClinicIdentificationModel identificationModel = new ClinicIdentificationModel();
            identificationModel.medorg_id = medorgId;

            HttpHelper adressHelper = new HttpHelper<CardModel>();
            // A failed request still returns r.data; onPostExecute then reports only the error.
            ResponseModel r = adressHelper.SendPost(url, identificationModel, CardModel.class);
            // после окончания загрузки
            if (adressHelper.LastException != null)
                errorMessage =
                        adressHelper.ExceptionTypeString + ": " +
                                adressHelper.LastException.toString();
            // The cast requires SendPost to put either a CardModel or null in data.
            return (CardModel) r.data;
        }

        // выполняется в UI потоке после загрузки
        @Override
        protected void onPostExecute(CardModel cardModel) {
            // Exactly one of the two result callbacks fires, chosen only by whether doInBackground
            // set errorMessage, not by whether cardModel is null.
            if (errorMessage != null)
                onCardResponseStateChangedListener.onResponseError(errorMessage);
            else
                onCardResponseStateChangedListener.onResponseExecute(cardModel);
            super.onPostExecute(cardModel);
        }
    }

    /**
     * For one load, the loader calls onResponseStart, then either onResponseError or
     * onResponseExecute. It never calls onDestroy.
     */
    public interface OnCardResponseStateChangedListener {
        void onResponseStart();
        void onResponseError(String error);
        void onResponseExecute(CardModel cardModel);
        void onDestroy();
    }
}
