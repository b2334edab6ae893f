package ru.jalnezo.simedpatientcommon.core.actions.models;

/**
 * Параметры действия над объектом (записью на приём): его GUID и штрихкод пациента.
 */
public class GuidBarcodeActionRequestData {
    public String guid;
    public String barcode;

    public GuidBarcodeActionRequestData() {
    }

    public GuidBarcodeActionRequestData(String guid, String barcode) {
        this.guid = guid;
        this.barcode = barcode;
    }
}
