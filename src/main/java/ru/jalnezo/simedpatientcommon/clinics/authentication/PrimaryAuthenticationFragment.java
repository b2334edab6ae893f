/*
 * Shows the first screen of the authentication flow: a layout with a start button whose click
 * hands control to a change listener supplied from outside. newInstance packs the clinic and
 * patient ids into arguments, onCreate reads them back, and onCreateView inflates the layout and
 * wires the button through initUI. setAuthenticationFragmentChangeListener must be called before
 * the user taps start; otherwise the click only shows a debug toast.
 */
package ru.jalnezo.simedpatientcommon.clinics.authentication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;

public class PrimaryAuthenticationFragment extends Fragment
{
    /**
     * Argument keys shared by newInstance and onCreate; both must use the same strings, or the ids
     * read back as 0.
     */
    private static final String ARG_CLINIC_ID = "arg_clinic_id";
    private static final String ARG_PATIENT_ID = "arg_patient_id";

    private String TAG = "PrimaryAuthenticationFragment";

    private int mClinicId;
    private int mPatientId;

    private Button mBtnStart;

    private ApplicationDataManager.PrivateFragmentChangeListener mListener;

    public PrimaryAuthenticationFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param clinicId Parameter 1.
     * @param patientId Parameter 2.
     * @return A new instance of fragment PrimaryAuthenticationFragment.
     */
    public static PrimaryAuthenticationFragment newInstance(int clinicId, int patientId)
    {
        PrimaryAuthenticationFragment fragment = new PrimaryAuthenticationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_PATIENT_ID, patientId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment built with the no-argument constructor instead of newInstance has no
        // arguments, so both ids keep their default of 0.
        if (getArguments() != null)
        {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            mPatientId = getArguments().getInt(ARG_PATIENT_ID);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_primari_authentication, container, false);

        initUI(rootView);
        initData();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Инициализация пользовательских элементов.
     *
     * @param rootView Корневой элемент фрагмента.
     */
    private void initUI(View rootView)
    {
        mBtnStart = (Button)rootView.findViewById(R.id.comm_primaryAuthentication_btnStart);
        mBtnStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // StartAuthentication runs before onFragmentChangingTask, so the listener picks
                // the next fragment only after the start request has been made.
                if(mListener != null) {
                    mListener.StartAuthentication();
                    mListener.onFragmentChangingTask();
                } else {
                    ToastMaster.Debug(getContext(), "PrivateFragmentChangeListener == null");
                }
            }
        });
    }

    /**
     * Дополнительные действия при создании фрагмента.
     */
    private void initData()
    {

    }

    /**
     * Установка обработчика изменения фрагмента.
     *
     * @param listener Объект вызова обработчика.
     */
    public void setAuthenticationFragmentChangeListener(ApplicationDataManager.PrivateFragmentChangeListener listener)
    {
        // The listener is only stored here and is read at click time, so it may be set at any
        // point before the button is pressed, even after the view exists.
        this.mListener = listener;
    }
}
