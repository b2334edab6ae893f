package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Address of a clinic branch's web page.
 */
public class ClinicWEBInformationModel {
    public int clinic_id;
    public int branch_id;
    public String url;
}
