package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Link of a patient to a clinic with the patient's card (CLINIC_PATIENT table).
 */
public class Clinic_PatientDataModel {
    public int Id;
    public int ClinicId;
    public int PatientId;
    public String Barcode;
}
