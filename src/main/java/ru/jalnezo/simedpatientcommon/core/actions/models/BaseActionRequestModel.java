package ru.jalnezo.simedpatientcommon.core.actions.models;

/**
 * Кто обращается к серверу: клиника, штрихкод пациента в ней и телефон.
 */
public class BaseActionRequestModel {
    public int medorgId;
    public String barcode;
    public String phone;

    public BaseActionRequestModel(int medorgId, String barcode, String phone) {
        this.medorgId = medorgId;
        this.barcode = barcode;
        this.phone = phone;
    }
}
