package ru.jalnezo.simedpatientcommon.clinics.promotion.model;

/**
 * Запрос акций клиники для пациента (штрих-код и телефон текущего пользователя).
 * promotionType и location — фильтры вида и места показа, 0 — все.
 */
public class GetPromotionsRequest {
    public String barcode;
    public int medorgId;
    public String phone;
    public int promotionType;
    public int location;
}
