package ru.jalnezo.simedpatientcommon.clinics.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;

/**
 * Screen for confirming the patient's phone. The clinic and patient IDs come only from the
 * arguments bundle.
 */
public class PhoneConfirmationFragment extends Fragment
{
    private static final String ARG_CLINIC_ID = "arg_clinic_id";
    private static final String ARG_PATIENT_ID = "arg_patient_id";

    private int mClinicId;
    private int mPatientId;

    private ApplicationDataManager.PrivateFragmentChangeListener mListener;

    /**
     * The framework recreates fragments through this constructor, so all state must travel in the
     * arguments.
     */
    public PhoneConfirmationFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clinicId Parameter 1.
     * @param patientId Parameter 2.
     * @return A new instance of fragment PhoneConfirmationFragment.
     */
    public static PhoneConfirmationFragment newInstance(int clinicId, int patientId)
    {
        PhoneConfirmationFragment fragment = new PhoneConfirmationFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_PATIENT_ID, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, both IDs keep their default of 0.
        if (getArguments() != null)
        {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            mPatientId = getArguments().getInt(ARG_PATIENT_ID);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_phone_confirmation, container, false);
    }

    /**
     * Установка обработчика изменения фрагмента.
     *
     * @param listener Объект вызова обработчика.
     */
    public void setAuthenticationFragmentChangeListener(ApplicationDataManager.PrivateFragmentChangeListener listener)
    {
        // The listener is a plain field, not an argument, so a recreated instance has none until
        // this is called again.
        this.mListener = listener;
    }
}
