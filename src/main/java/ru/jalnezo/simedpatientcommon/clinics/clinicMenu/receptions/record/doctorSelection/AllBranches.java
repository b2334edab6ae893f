package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection;

/**
 * Последний загруженный список филиалов врача (по нему ячейка времени находит свой филиал).
 */
public class AllBranches {
    public static BranchReceptionRecordModel[] branches = new BranchReceptionRecordModel[0];

    /**
     * Филиал с данным id или null, если его нет в списке.
     */
    public static BranchReceptionRecordModel getModelOnId(int id) {
        if (branches == null)
            return null;
        for (BranchReceptionRecordModel branch : branches) {
            if (branch != null && branch.id == id)
                return branch;
        }
        return null;
    }
}
