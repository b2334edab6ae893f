/*
 * Reply holding the clinic's promotions list.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion.model;

import java.util.ArrayList;

/**
 * Список акций клиники.
 */
public class GetPromotionsRequestResponse {
    /**
     * Initialised empty, so a newly built instance has an empty list rather than null.
     */
    public ArrayList<Promotion> promotions = new ArrayList<>();
}
