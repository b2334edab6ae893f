package ru.jalnezo.simedpatientcommon.clinics.barcode.model;

/**
 * Ответ о дисконтной карте: размер скидки в процентах (0 — скидки нет), признак бонусной
 * программы и остаток бонусных баллов.
 */
public class ClientCardInfoRequestResponse {
    public int discount;
    public boolean useBonusPoints;
    public int bonusPoints;
}
