/*
 * Drives a clinic card screen for one patient: it shows the patient's barcode, the clinic name and
 * the patient's name, plus either a card image or the clinic logo. Data comes from
 * BarcodeRepository, and the card image is cached on the clinic model, so only the first
 * successful setBarcodeView for a clinic needs the network. Two loads can run at once, the card
 * image and the discount-card information. Each has its own flag, so the progress bar stays up
 * until both are done. Callers create the presenter, then call setBarcodeView, and call
 * setCardInformation when card details are wanted.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode;

import android.content.Context;
import android.graphics.Bitmap;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequest;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.ClientCardInfoRequestResponse;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.CardModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

public class BarcodePresenter
{
    private final BarcodeRepository repository;
    private final int clinicId;
    private final IBarcodeView view;
    /**
     * Filled from the repository's current user; it stays 0 when none is found, which makes
     * setBarcodeView show an error.
     */
    private int patientId;
    private UserDataModel patient;
    private ClinicDataModel clinic;

    /**
     * Busy flags for the two independent loads; hideProgressBar checks both.
     */
    private boolean cardLoading = false;
    private boolean cardInformationLoading = false;

    public BarcodePresenter(IBarcodeView view, int clinicId)
    {
        this.view = view;
        this.repository = new BarcodeRepository();
        this.clinicId = clinicId;
        if(this.patient == null) {
            this.patient = repository.getCurrentUserId(view.getContext());
        }
        if(this.patient != null) {
            patientId = this.patient.PatientId;
        }
    }

    BarcodeRepository.OnCardResponseStateChangedListener onCardResponseStateChangedListener = new BarcodeRepository.OnCardResponseStateChangedListener() {
        @Override
        public void onResponseStart() {
            cardLoading = true;
            showProgressBar();
        }
        @Override
        public void onResponseExecute(CardModel response) {

            // Логотип и карта загружены.
            clinic.CardIsLoaded = true;
            cardLoading = false;
            // Объект визуального представления отсутствует.
            if (view == null) {
                return;
            }
            hideProgressBar();
            // A missing response, or one for a different clinic, is ignored and the logo is shown
            // instead.
            if (response == null || response.medorg_id != clinicId) {
                if (clinic != null) {
                    view.setLogo(clinic.Logo);
                }
                return;
            }
            // A non-blank base64 card is decoded and stored on the clinic model, so later
            // setBarcodeView calls show it from memory without a request.
            if (!StringHelper.IsNullOrWhiteSpace(response.base64_card)) {
                // Преобразование карты в картинку.
                Bitmap bitmapCRD = ImageHelper.Base64ToBitmap(response.base64_card);
                // Перезапись изображения.
                clinic.Card = bitmapCRD;
                // Логотип и карта загружены.
                clinic.CardIsLoaded = true;
                // Установка изображения карты.
                view.setCard(bitmapCRD);
            } else {
                if (clinic != null) {
                    view.setLogo(clinic.Logo);
                }
            }
        }
        @Override
        public void onResponseError(String errorMessage) {
            // CardIsLoaded is not set on error, so the next setBarcodeView for this clinic starts
            // the card load again.
            cardLoading = false;
            hideProgressBar();
            if(clinic != null) {
                if(clinic.Logo != null) {
                    view.setLogo(clinic.Logo);
                }
            }
        }
        @Override
        public void onDestroy() {
        }
    };

    public void setBarcodeView(Context context)
    {
        // Only the patient can be looked up again here, since clinicId is fixed in the
        // constructor.
        if  ( this.clinicId <= 0 | this.patientId <= 0 ){
            if(this.patient == null) {
                this.patient = repository.getCurrentUserId(view.getContext());
            }
            if(this.patient != null){
                this.patientId = this.patient.PatientId;
            }
        }
        if(this.clinicId > 0 && this.patientId > 0) {

            String barcode = repository.getBarcode(view.getContext(), clinicId, patientId);

            view.setBarcode(barcode);
            this.clinic = repository.getClinicAtId(view.getContext(), clinicId);
            // Without a clinic record the method stops before the title, card and patient name are
            // set, though the barcode has already been shown.
            if (clinic == null)
                return;
            view.setTitleText(clinic.Name);

            // Three cases: a cached card is shown directly; a card never loaded is requested from
            // the server url plus the clinic_card_api path; a card already loaded but without an
            // image falls back to the logo.
            if(this.clinic.Card != null) {
                view.setCard(this.clinic.Card);
            } else {
                if(!this.clinic.CardIsLoaded) {
                    String serverUrl = DataPathDefault.getServerUrl(context);
                    String clientCardInfo = context.getResources().getString(R.string.clinic_card_api);
                    String uri = serverUrl + clientCardInfo;

                    repository.startCardLoader(onCardResponseStateChangedListener, uri, clinicId, barcode);
                } else {
                    if(this.clinic.Logo != null) {
                        view.setLogo(this.clinic.Logo);
                    }
                }
            }

            if(this.patient != null) {
                view.setFIO(this.patient.FIO());
            }
        } else {
            view.setError("Невозможно связать пользователя с выбранной клиникой. " +
                    "Возможно отсутствует необходимая информация.");
        }
    }

    /**
     * Callbacks for the setCardInformation request; they only track the information flag and hide
     * the progress bar, and the result is not passed to the view.
     */
    OnAsynchronousProcessingChangesListener<ClientCardInfoRequestResponse> onCardInformationRequestStateChangingListener =
            new OnAsynchronousProcessingChangesListener<ClientCardInfoRequestResponse>()
            {
                @Override
                public void onPreExecute() {
                    // Запуск загрузки информации по дисконтной карте пользователя.
                    cardInformationLoading = true;
                }
                @Override
                public void doInBackground() {
                }
                @Override
                public void onPostExecute(ClientCardInfoRequestResponse result) {
                    // Завершение загрузки информации по дисконтной карте пользователя.
                    cardInformationLoading = false;
                    hideProgressBar();
                }
                @Override
                public void onCancelled() {
                    // Завершение загрузки информации по дисконтной карте пользователя.
                    cardInformationLoading = false;
                    hideProgressBar();
                }
                @Override
                public void onError(Exception er) {
                    // Завершение загрузки информации по дисконтной карте пользователя.
                    cardInformationLoading = false;
                    hideProgressBar();
                }
            };

    public void setCardInformation()
    {
        if(this.patient == null) {
            this.patient = repository.getCurrentUserId(view.getContext());
        }
        if(this.patient == null) {
            return;
        }
        ClientCardInfoRequest clientCardInfoRequest = new ClientCardInfoRequest();
        clientCardInfoRequest.medorgId = clinicId;
        clientCardInfoRequest.phone = this.patient.Phone;
        // The barcode here comes from UserDataManager, whereas setBarcodeView takes it from the
        // repository.
        String barcode = UserDataManager.getInstance(view.getContext()).getBarcodeObserver(clinicId, patient.PatientId);
        clientCardInfoRequest.barcode = barcode;
        repository.startCardInformationLoader(view.getContext(), onCardInformationRequestStateChangingListener, clientCardInfoRequest);
    }


    /**
     * Only the card load calls this; starting the information request sets its flag without
     * showing the bar.
     */
    private void showProgressBar()
    {
        view.cardLoading(true);
    }

    private void hideProgressBar()
    {
        // Hides the bar only when neither load is running: if the card image finishes while the
        // information request is still out, the bar stays until that request ends too.
        if (!cardLoading && !cardInformationLoading)
            view.cardLoading(false);
    }
}
