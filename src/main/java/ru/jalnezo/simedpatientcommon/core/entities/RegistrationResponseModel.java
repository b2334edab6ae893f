package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Answer to a registration request: the GUID of the started server action; the clinic, patient
 * and phone are filled by the app.
 */
public class RegistrationResponseModel {
    public String ActionGUID;
    public int clinicId;
    public int patientId;
    public String phone;
}
