/*
 * Patient identity sent with problem requests: barcode, clinic id and phone.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

/**
 * Пациент клиники, от имени которого идут запросы по обращениям.
 */
public class UserInformationRequestModel {
    public String barcode;
    public int medorgId;
    public String phone;

    public UserInformationRequestModel() {
    }

    /**
     * Copy constructor used by the request subclasses; it reads user's fields directly, so a null
     * user throws.
     */
    public UserInformationRequestModel(UserInformationRequestModel user) {
        this.barcode = user.barcode;
        this.medorgId = user.medorgId;
        this.phone = user.phone;
    }
}
