package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection;

import androidx.annotation.NonNull;

/**
 * Филиал, в котором принимает выбранный врач; main — основной филиал.
 */
public class BranchReceptionRecordModel {
    public int id;
    public String name;
    public boolean main;

    public BranchReceptionRecordModel() {
    }

    @NonNull
    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
