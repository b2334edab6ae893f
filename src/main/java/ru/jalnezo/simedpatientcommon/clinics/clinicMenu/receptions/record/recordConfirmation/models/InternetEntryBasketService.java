package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models;

/**
 * Услуга в корзине записи: идентификатор, количество, цена за единицу.
 */
public class InternetEntryBasketService {
    public int servId;
    public int count;
    public double price;
}
