package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.content.Context;
import android.os.Bundle;

import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;

/**
 * База экранов услуг одной специальности. Аргументы "arg_clinicId", "arg_doctorId",
 * "arg_branchId". Активность должна реализовать IFragmentChangingObserver.
 */
public abstract class BaseServicesFragment extends BaseFragment {
    protected int mClinicId;
    protected int mDoctorId;
    protected int mBranchId;
    protected ClinicServicesViewModel vm;
    protected IFragmentChangingObserver mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mClinicId = getArguments().getInt("arg_clinicId");
            mDoctorId = getArguments().getInt("arg_doctorId");
            mBranchId = getArguments().getInt("arg_branchId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context + " must implement IFragmentChangingObserver");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
