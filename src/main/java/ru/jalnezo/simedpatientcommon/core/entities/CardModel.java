package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Picture of the patient's card at a clinic (base64).
 */
public class CardModel {
    public String base64_card;
    public int medorg_id;
}
