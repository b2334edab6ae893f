package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Phone confirmation request: the phone, the clinic and the request's GUID (MD5 of the phone and
 * the app's key).
 */
public class PatientIdentificationModel {
    public String Phone;
    public int medorgId;
    public String guid;

    /**
     * Answer to the code request; httpCode is the HTTP status, set by the app, not sent.
     */
    public static class ConfirmationCode {
        public String code;
        public transient int httpCode;
    }

    /**
     * Answer to the code check.
     */
    public static class ConfirmationCodeResult {
        public boolean result;
        public boolean accountExist;
        public String password_test;
    }
}
