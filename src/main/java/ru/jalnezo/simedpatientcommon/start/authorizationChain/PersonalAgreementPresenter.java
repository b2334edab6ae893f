/*
 * startPersonalAgreement posts the clinic id and patient through HttpAsyncHelper to the server URL
 * plus the personal_agreement path, and the listener field receives the outcome. On success, the
 * document content is written to a fixed file and the whole response goes to the view. A missing
 * document, a failed write or an error gives the view null instead. showLoading runs in
 * onPreExecute, and hideLoading runs on every outcome, cancellation included.
 */
package ru.jalnezo.simedpatientcommon.start.authorizationChain;

import android.content.Context;

import java.io.IOException;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.CreateOrderRequestResponse;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.FileHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Загружает с сервера текст согласия на обработку персональных данных для пациента,
 * сохраняет его в filesDir/doc.html и передаёт экрану.
 */
public class PersonalAgreementPresenter {

    /**
     * This is public so code that opens the saved document can use the same file name.
     */
    public static final String DOCUMENT_FILE_NAME = "doc.html";

    private final Context context;
    private final IPersonalAgreementLoadingView view;

    /** Запрос согласия (personal_agreement): клиника и анкета пациента. */
    public static class PersonalAgreementRequest {
        public int clinicId;
        public UserDataModel patient;
    }

    public PersonalAgreementPresenter(Context context, IPersonalAgreementLoadingView view) {
        // The listener writes the file whenever the response arrives, so the presenter keeps the
        // application context rather than the caller's.
        this.context = context.getApplicationContext();
        this.view = view;
    }

    /**
     * The context argument is used only to build the URL: the server address from DataPathDefault
     * plus the string resource.
     */
    public void startPersonalAgreement(Context context, int clinicId, UserDataModel patient) {
        PersonalAgreementRequest request = new PersonalAgreementRequest();
        request.clinicId = clinicId;
        request.patient = patient;
        String url = DataPathDefault.getServerUrl(context) + context.getString(R.string.personal_agreement);
        // Each call creates its own HttpAsyncHelper, but all of them report to the one listener
        // and so to the same view.
        new HttpAsyncHelper<CreateOrderRequestResponse>(url, listener).post(request, CreateOrderRequestResponse.class);
    }

    /**
     * This field is initialised before the constructor body assigns view and context. That is fine
     * because the callbacks read those fields only when they run, by which time both are set.
     */
    private final OnAsynchronousProcessingChangesListener<CreateOrderRequestResponse> listener =
            new OnAsynchronousProcessingChangesListener<CreateOrderRequestResponse>() {
                @Override
                public void onPreExecute() {
                    view.showLoading();
                }

                @Override
                public void doInBackground() {
                }

                @Override
                public void onPostExecute(CreateOrderRequestResponse response) {
                    view.hideLoading();
                    // A null response, a response without a document, or a document without
                    // content each give loadedDocument(null), and no file is written.
                    if (response == null || response.document == null || response.document.content == null) {
                        view.loadedDocument(null);
                        return;
                    }
                    // If the write fails, the view gets onError and then null, so it is never told
                    // that a document is ready when its file was not saved.
                    try {
                        FileHelper.writeFile(context, DOCUMENT_FILE_NAME, response.document.content);
                    } catch (IOException e) {
                        view.onError(e);
                        view.loadedDocument(null);
                        return;
                    }
                    // The response reaches the view only after its content is saved, so the view
                    // can read the file at once.
                    view.loadedDocument(response);
                }

                @Override
                public void onCancelled() {
                    view.hideLoading();
                }

                // On error the view gets both the exception and the same null document that the
                // other failure paths give.
                @Override
                public void onError(Exception exception) {
                    view.hideLoading();
                    view.onError(exception);
                    view.loadedDocument(null);
                }
            };
}
