package ru.jalnezo.simedpatientcommon.clinics.promotion.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Акция клиники.
 * contentType: 1 — внешняя ссылка link, 2 — одна страница, 3 — история из нескольких страниц (Items).
 * Если allowRecord, из акции можно записаться: recordObjectType 1 — сотрудник, 2 — специальность,
 * 3 — услуга; recordObjectId — id этого объекта строкой.
 */
public class Promotion {
    public int id;
    public String bannerText;
    /** Картинка баннера (base64); в списке акций не приходит, загружается отдельно по id. */
    public String bannerImage;
    public int contentType;
    public String link;
    public boolean allowRecord;
    public String recordObjectId;
    public int recordObjectType;
    public List<PromotionContentItem> Items = new ArrayList<>();
}
