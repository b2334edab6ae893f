package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * One authorization of a patient at a clinic (AUTHENTICATION_INFORMATION table).
 */
public class AuthenticationDataModel {
    public int id;
    public int clinicId;
    public int patientId;
    public String datetime;
    public String actionGUID;
    public String source;
    public String phone;
    public String message;
    public boolean isFinished;
    public boolean isSuccess;
}
