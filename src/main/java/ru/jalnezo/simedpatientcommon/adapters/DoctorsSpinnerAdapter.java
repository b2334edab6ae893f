/*
 * Spinner adapter over a DoctorModel array; each row shows the model's name field through
 * NamedItemSpinnerAdapter.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;

/**
 * Выпадающий список специальностей (врачей): показывает название.
 */
public class DoctorsSpinnerAdapter extends NamedItemSpinnerAdapter<DoctorModel> {

    public DoctorsSpinnerAdapter(Fragment fragment, int resource, DoctorModel[] doctors) {
        // Throws if the fragment is not attached, because requireContext does.
        super(fragment.requireContext(), resource, doctors);
    }

    @Override
    protected String nameOf(DoctorModel doctor) {
        return doctor.name;
    }
}
