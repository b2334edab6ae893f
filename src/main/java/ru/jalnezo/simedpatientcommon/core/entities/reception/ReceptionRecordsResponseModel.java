package ru.jalnezo.simedpatientcommon.core.entities.reception;

/**
 * Request of a patient's visit history at a clinic (by card).
 */
public class ReceptionRecordsResponseModel {
    public String barcode;
    public int medorg_id;
}
