package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Request of a patient's authorization at a clinic by phone.
 */
public class AuthorizationRequestModel {
    public int clinicId;
    public PatientIdentificationModel patient;
}
