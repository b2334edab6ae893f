package ru.jalnezo.simedpatientcommon.start.authorizationChain;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.CreateOrderRequestResponse;

/**
 * Экран, показывающий согласие на обработку персональных данных.
 */
public interface IPersonalAgreementLoadingView {
    void showLoading();

    void hideLoading();

    /**
     * Документ загружен и сохранён в filesDir/doc.html; null — документ не получен.
     */
    void loadedDocument(CreateOrderRequestResponse document);

    void onError(Exception exception);

    void onAgreeClick();

    void onDisagreeClick();
}
