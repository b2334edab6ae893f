/*
 * Holds a patient's reception records in three lists. Each list starts empty, so a new instance
 * can be filled or read without null checks.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Записи пациента по разделам: ожидают подтверждения, предстоящие, история.
 */
public class UserRecords {
    public List<ReceptionRecord> waiting = new ArrayList<>();
    public List<ReceptionRecord> approved = new ArrayList<>();
    public List<ReceptionRecord> history = new ArrayList<>();

    public UserRecords() {
    }
}
