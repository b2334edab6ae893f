/*
 * Spinner adapter over branches; each row shows the branch's name field through
 * NamedItemSpinnerAdapter.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel;

/**
 * Выпадающий список филиалов для записи: показывает название филиала.
 */
public class BranchesSpinnerAdapter extends NamedItemSpinnerAdapter<BranchReceptionRecordModel> {

    public BranchesSpinnerAdapter(Fragment fragment, int resource, BranchReceptionRecordModel[] branches) {
        // requireContext throws when the fragment is not attached, so build this adapter only
        // while it is.
        super(fragment.requireContext(), resource, branches);
    }

    @Override
    protected String nameOf(BranchReceptionRecordModel branch) {
        return branch.name;
    }
}
