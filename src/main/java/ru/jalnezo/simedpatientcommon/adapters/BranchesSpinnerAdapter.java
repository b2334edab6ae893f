package ru.jalnezo.simedpatientcommon.adapters;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel;

/**
 * Выпадающий список филиалов для записи.
 */
public class BranchesSpinnerAdapter extends NamedSpinnerAdapter<BranchReceptionRecordModel> {

    public BranchesSpinnerAdapter(Fragment fragment, int layout, BranchReceptionRecordModel[] branches) {
        super(fragment.requireContext(), layout, branches);
    }

    @Override
    protected String getName(BranchReceptionRecordModel item) {
        return item.name;
    }
}
