/*
 * Review body for one reception record, which is found by recordGUID in clinic medorgId and comes
 * with the patient's barcode and phone.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

/**
 * Отзыв о приёме (set_reception_record_review), rating 1..5.
 */
public class SetReviewRequest {
    public String barcode;
    public String phone;
    public String review;
    public String recordGUID;
    public int medorgId;
    public int rating;
}
