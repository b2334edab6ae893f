package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Request of a patient's registration (authorization) at a clinic's branch.
 */
public class RegistrationRequestModel {
    public int ClinicId;
    public int BranchId;
    public UserDataModel Patient;
}
