package ru.jalnezo.simedpatientcommon.clinics.promotion.model;

/**
 * Страница акции: заголовок, текст и картинка (base64, если hazImage).
 */
public class PromotionContentItem {
    public int itemId;
    public String header;
    public String text;
    public String image;
    public boolean hazImage;
}
