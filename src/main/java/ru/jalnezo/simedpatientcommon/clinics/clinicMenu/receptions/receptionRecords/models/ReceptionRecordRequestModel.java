/*
 * Request body that identifies the patient by barcode and phone within a clinic (medorgId) and a
 * branch; ReceptionRecordByDocumentRequest extends it with a document id.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

/**
 * Запрос записей пациента (reception_records_history_api).
 */
public class ReceptionRecordRequestModel {
    public int medorgId;
    public int branchId;
    public String barcode;
    public String phone;

    public ReceptionRecordRequestModel(int medorgId, int branchId, String barcode, String phone) {
        this.medorgId = medorgId;
        this.branchId = branchId;
        this.barcode = barcode;
        this.phone = phone;
    }
}
