package ru.jalnezo.simedpatientcommon.clinics.promotion.model;

/**
 * Запрос одной акции (с картинкой баннера) или одной её страницы: itemId = 0 для акции.
 */
public class GetPromotionRequest {
    public int medorgId;
    public int promotionId;
    public int itemId;

    public GetPromotionRequest(int medorgId, int promotionId, int itemId) {
        this.medorgId = medorgId;
        this.promotionId = promotionId;
        this.itemId = itemId;
    }
}
