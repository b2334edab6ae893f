package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Answer to an authorization request: the GUID of the started server action.
 */
public class AuthorizationResponseModel {
    public int ClinicId;
    public String ActionGUID;
    public PatientIdentificationModel PatientIdentification;
}
