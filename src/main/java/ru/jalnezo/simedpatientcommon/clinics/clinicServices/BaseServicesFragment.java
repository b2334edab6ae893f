/*
 * Adds the specialty id, read from "arg_doctorId" after the parent has read the clinic and branch.
 * It also declares a view model field that nothing here assigns.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.os.Bundle;

/**
 * База экранов услуг одной специальности: аргументы специальностей и "arg_doctorId".
 */
public abstract class BaseServicesFragment extends BaseClinicDoctorsFragment {
    protected int mDoctorId;
    protected ClinicServicesViewModel vm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDoctorId = getArguments().getInt("arg_doctorId");
        }
    }
}
