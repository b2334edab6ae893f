package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models;

import java.util.List;

/**
 * Цены корзины от сервера: сумма без скидки, сумма со скидкой и цены услуг.
 */
public class PrepareInternetEntryBasketRequestResponse {
    public double sum;
    public double sumDiscount;
    public List<InternetEntryBasketService> services;
}
