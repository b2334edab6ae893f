package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Check of the code the patient received for the phone.
 */
public class CodeConfirmationModel {
    public String phone;
    public String code;
    public String medorgDomain;
    public int medorgId;
}
