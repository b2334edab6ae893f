/*
 * Request body that opens a problem: patient barcode, clinic id and phone, category id and first
 * message text.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

/**
 * Новое обращение.
 */
public class CreateProblemRequestModel {
    public String barcode;
    public int categoryId;
    public int medorgId;
    public String message;
    public String phone;
}
