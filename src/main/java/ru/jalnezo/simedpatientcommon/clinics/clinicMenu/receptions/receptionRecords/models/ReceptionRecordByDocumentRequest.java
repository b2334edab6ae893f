/*
 * Request for a single reception record, made of the patient and clinic fields of
 * ReceptionRecordRequestModel plus the docId of the reception document.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

/**
 * Запрос одной записи по документу приёма (one_reception_record_history).
 */
public class ReceptionRecordByDocumentRequest extends ReceptionRecordRequestModel {
    public int docId;

    public ReceptionRecordByDocumentRequest(int medorgId, int branchId, String barcode, String phone, int docId) {
        super(medorgId, branchId, barcode, phone);
        this.docId = docId;
    }
}
