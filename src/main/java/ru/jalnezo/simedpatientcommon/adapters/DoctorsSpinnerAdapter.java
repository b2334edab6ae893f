package ru.jalnezo.simedpatientcommon.adapters;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;

/**
 * Выпадающий список врачей (специальностей) для записи.
 */
public class DoctorsSpinnerAdapter extends NamedSpinnerAdapter<DoctorModel> {

    public DoctorsSpinnerAdapter(Fragment fragment, int layout, DoctorModel[] doctors) {
        super(fragment.requireContext(), layout, doctors);
    }

    @Override
    protected String getName(DoctorModel item) {
        return item.name;
    }
}
