package ru.jalnezo.gorizont.ui.barcode;

import android.content.Context;

import ru.jalnezo.gorizont.R;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationManager;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequest;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequestResponse;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Loads the current user's name, barcode and card details and pushes them into the view it was
 * created with.
 */
public class AndromedaBarcodePresenter {

    IAndromedaBarcodeView mView;

    /**
     * Only a result reaches the view. Errors and cancellation leave the card panel as it was, and
     * a null result hides it in BarcodeFragment.
     */
    OnAsynchronousProcessingChangesListener<ClientCardInfoRequestResponse> onCardInformationRequestStateChangedListener = new OnAsynchronousProcessingChangesListener<ClientCardInfoRequestResponse>() {
        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(ClientCardInfoRequestResponse result) {
            mView.setCardInformation(result);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception ex) {

        }
    };

    public AndromedaBarcodePresenter(IAndromedaBarcodeView iAndromedaBarcodeView){
        mView = iAndromedaBarcodeView;
    }

    public void startCardInformationLoading(Context context, ClientCardInfoRequest request){
        String host = DataPathDefault.getServerUrl(context);
        String contextPath = context.getResources().getString(R.string.client_card_info);
        // The URL is the server address joined directly to the resource path with no separator, so
        // one of them must supply the slash.
        HttpAsyncHelper<ClientCardInfoRequestResponse> helper = new HttpAsyncHelper<>(host + contextPath,onCardInformationRequestStateChangedListener);
        helper.post(request,ClientCardInfoRequestResponse.class);
    }

    public void updateView(Context context){
        //Загрузить данные пользователя
        ApplicationDataManager manager = ApplicationDataManager.getInstance(context);
        UserDataModel user = manager.getUserManager().LoadFromDB().getCurrentUser();
        // With no current user nothing is shown or requested, and the view keeps whatever it drew
        // before.
        if(user!=null){
            //Вывести имя пользователя на пользовательском интерфейсе
            mView.setUserData(user.FIO());
            //Получить id клиники
            int clinicId = DataPathDefault.clinicIdLoadFromXml(context);
            //Получить штрих-код пользователя
            String barcode = AuthorizationManager.getUserBarcode(context,clinicId,user.PatientId);
            //Вывести штрих-код в пользовательском интерфейсе
            updateBarcode(context,barcode);
            //Сформировать запрос.
            ClientCardInfoRequest request = new ClientCardInfoRequest();
            // The card request is keyed by clinic id, the user's phone and the same barcode that
            // was just drawn.
            request.medorgId = clinicId;
            request.phone = user.Phone;
            request.barcode = barcode;
            startCardInformationLoading(context,request);
        }
    }

    public void updateBarcode(Context context, String barcode){
        mView.setBarcode(context,barcode);
    }

    public void setCardInformation(ClientCardInfoRequestResponse response){
        mView.setCardInformation(response);
    }
}
