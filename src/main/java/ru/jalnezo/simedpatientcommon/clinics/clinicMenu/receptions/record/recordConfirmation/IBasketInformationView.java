/*
 * Contract for a screen that receives the server's priced basket for a reception booking, in
 * addition to the loading states of ILoadingView.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.PrepareInternetEntryBasketRequestResponse;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;

/**
 * Экран, показывающий цены корзины записи.
 */
public interface IBasketInformationView extends ILoadingView {
    void updateBasketinformation(PrepareInternetEntryBasketRequestResponse data);
}
