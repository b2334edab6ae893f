/*
 * Fills a barcode screen for the current user. updateView loads users from the database, shows the
 * user's name and the barcode for the clinic id stored in XML settings, then requests
 * discount-card information from the server. The request is posted asynchronously through
 * HttpAsyncHelper, and its listener passes the parsed response or the error to the view. Nothing
 * happens when there is no current user.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode;

import android.content.Context;
import android.util.Log;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationManager;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequest;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequestResponse;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

public class AndromedaBarcodePresenter
{

    IAndromedaBarcodeView mView;

    public static final String TAG = "AndromedaBarcodePresent";

    public AndromedaBarcodePresenter(IAndromedaBarcodeView view)
    {
        mView = view;
    }

    /**
     * Callbacks for the card-information request; only success and error reach the view, so no
     * loading state is shown from here.
     */
    OnAsynchronousProcessingChangesListener<ClientCardInfoRequestResponse> onCardInformationRequestStateChangedListener =
            new OnAsynchronousProcessingChangesListener<ClientCardInfoRequestResponse>()
    {
        @Override
        public void onPreExecute() {
            // Запуск загрузки информации по дисконтной карте пользователя.
        }
        @Override
        public void doInBackground() {
        }
        @Override
        public void onPostExecute(ClientCardInfoRequestResponse result) {
            mView.setCardInformation(result);
        }
        @Override
        public void onCancelled() {
        }
        @Override
        public void onError(Exception er) {
            mView.exception(er);
        }
    };

    public void startCardInformationLoading(Context context, ClientCardInfoRequest clientCardInfoRequest)
    {
        // Адрес сервера.
        String serverUrl = DataPathDefault.getServerUrl(context);
        // Путь к информации по карте клиента.
        String clientCardInfo = context.getResources().getString(R.string.client_card_info);
        // The endpoint is the server address with the card-information path from string resources
        // appended; the response is parsed into ClientCardInfoRequestResponse and delivered to the
        // listener above.
        new HttpAsyncHelper<>(serverUrl + clientCardInfo, onCardInformationRequestStateChangedListener)
                .post(clientCardInfoRequest, ClientCardInfoRequestResponse.class);
    }

    public void updateView(Context context)
    {
        // Users are loaded from the database before the current user is taken; a null user leaves
        // the view untouched.
        UserDataModel user = ApplicationDataManager.getInstance(context).getUserManager().LoadFromDB().getCurrentUser();
        if(user != null)
        {
            String userName = user.FIO();
            mView.setUserData(userName);

            int clinicId = DataPathDefault.clinicIdLoadFromXml(context);

            String barcode = AuthorizationManager.getUserBarcode(context, clinicId, user.PatientId);
            updateBarcode(context, barcode);

            ClientCardInfoRequest clientCardInfoRequest = new ClientCardInfoRequest();
            clientCardInfoRequest.medorgId = clinicId;
            clientCardInfoRequest.phone = user.Phone;
            clientCardInfoRequest.barcode = barcode;
            // The barcode is shown only when present, and without it no card request is sent,
            // because the request is keyed by clinic, phone and barcode.
            if(barcode != null) {
                startCardInformationLoading(context, clientCardInfoRequest);
            } else {
                Log.e(TAG, "updateView barcode == null");
            }
        }

    }

    public void updateBarcode(Context context, String barcode)
    {
        if(barcode != null)
            mView.setBarcode(context, barcode);
    }

    public void setCardInformation(ClientCardInfoRequestResponse response)
    {
        mView.setCardInformation(response);
    }
}
