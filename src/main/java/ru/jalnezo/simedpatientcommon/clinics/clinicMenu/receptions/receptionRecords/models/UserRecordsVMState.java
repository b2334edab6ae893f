package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models;

/**
 * Для кого и где загружаются записи; doctorId — документ приёма для режима одной записи.
 */
public class UserRecordsVMState {
    public int medorgId;
    public int branchId;
    public int userId;
    public int doctorId;
    public String phone;
    public String barcode;

    public UserRecordsVMState() {
    }
}
