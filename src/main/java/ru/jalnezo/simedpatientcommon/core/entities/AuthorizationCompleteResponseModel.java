package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Result of an authorization or registration at a clinic: the patient as the clinic knows them
 * and their card at the clinic.
 */
public class AuthorizationCompleteResponseModel {
    public boolean Processed;
    public boolean Success;
    public String Message;
    public UserDataModel Patient;
    public ClinicCard Clinic;

    public static class ClinicCard {
        public int ClinicId;
        public String Barcode;
        public boolean IsInetReception;
    }
}
