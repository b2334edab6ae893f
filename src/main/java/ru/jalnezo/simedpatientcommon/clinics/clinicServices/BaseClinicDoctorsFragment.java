/*
 * Base for the clinic specialty screens. It reads the clinic and branch ids from the arguments in
 * onCreate and keeps the hosting activity as an IFragmentChangingObserver between onAttach and
 * onDetach.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.content.Context;
import android.os.Bundle;

import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;

/**
 * База экранов списка специальностей клиники. Аргументы "arg_clinicId" и "arg_branchId" (без них
 * наследник берёт значения из настроек). Активность должна реализовать IFragmentChangingObserver.
 */
public abstract class BaseClinicDoctorsFragment extends BaseFragment {
    protected int mClinicId;
    protected int mBranchId;
    protected IFragmentChangingObserver mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, so absent arguments leave both ids at 0.
            mClinicId = getArguments().getInt("arg_clinicId");
            mBranchId = getArguments().getInt("arg_branchId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing on attach exposes a host of the wrong type at once, instead of at the first
        // navigation.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context + " must implement IFragmentChangingObserver");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not hold the old activity after detaching; subclasses have
        // to expect null here.
        mListener = null;
    }
}
