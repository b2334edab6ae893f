package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

/**
 * Строка услуги в записи на приём.
 */
public class ServiceContextRow {
    public String servName;
    public double cost;
    public double count;
}
