/*
 * Hosts the private-information area: a container layout that holds the child fragment chosen by a
 * BasePrivateAccessFragmentManager. The owner creates this fragment, calls
 * setPrivateFragmentManager, which also registers this fragment as the manager's change listener,
 * and passes clinic and patient ids through arguments or setters. On each onResume, and whenever a
 * child calls onFragmentChangingTask(), the current ids are pushed into the manager and
 * GetNecessaryFragment picks the screen. The chosen screen is then swapped into the container. The
 * remaining listener methods forward authentication requests to the manager.
 */
package ru.jalnezo.simedpatientcommon.clinics.authentication;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Map;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BasePrivateAccessFragmentManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;

/**
 * Базовый родительский фрагмент для фрагментов приватной информации.
 */
public class PrivateFragment extends Fragment implements ApplicationDataManager.PrivateFragmentChangeListener, IFragmentChangingObserver
{
    /**
     * Keys written by newInstance(int, int) and read back in onCreate.
     */
    private static final String ARG_CLINIC_ID = "arg_clinicId";
    private static final String ARG_PATIENT_ID = "arg_patientId";

    private static final String TAG = "PrivateFragment";

    private int mClinicId;
    private int mPatientId;

    private BasePrivateAccessFragmentManager fragmentManager;

    private FrameLayout mContainer;

    /**
     * Root view kept from onCreateView; updateNecessaryFragment treats null here as the view not
     * yet created.
     */
    private View view;

    public PrivateFragment()
    {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clinicId Parameter 1.
     * @param patientId Parameter 2.
     * @return A new instance of fragment PrivateFragment.
     */
    public static PrivateFragment newInstance(int clinicId, int patientId)
    {
        PrivateFragment fragment = new PrivateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_PATIENT_ID, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments, so both ids stay 0 until setClinicId and
     * setPatientId are called; those calls must happen before onResume for the manager to get real
     * ids.
     */
    public static PrivateFragment newInstance()
    {
        return new PrivateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // The containsKey guards let a bundle carry only one of the two ids without
            // overwriting the other with 0, which getInt would return for a missing key.
            if(getArguments().containsKey(ARG_CLINIC_ID))
                mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            if(getArguments().containsKey(ARG_PATIENT_ID))
                mPatientId = getArguments().getInt(ARG_PATIENT_ID);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reselects the child on every resume, so returning to this screen reflects any change in
        // the manager's state since it was last shown.
        updateNecessaryFragment();
    }

    public void setClinicId(int clinicId)
    {
        this.mClinicId = clinicId;
    }
    public void setPatientId(int patientId)
    {
        this.mPatientId = patientId;
    }

    public void updateNecessaryFragment()
    {
        // Does nothing before onCreateView has stored the view. setPrivateFragmentManager must
        // have been called before this point.
        // После пересоздания фрагмента менеджера ещё нет: хозяин задаст его заново.
        if(view != null && view.getContext() != null && fragmentManager != null) {
            fragmentManager.setPatientId(mPatientId);
            fragmentManager.setClinicId(mClinicId);
            onFragmentChangingTask(fragmentManager.GetNecessaryFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_private, container, false);

        mContainer = view.findViewById(R.id.comm_privateFragment_container);

        return view;
    }

    public void setPrivateFragmentManager(BasePrivateAccessFragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
        // Registers this fragment as the manager's change listener, so the manager's listener
        // calls arrive at this fragment's overrides.
        fragmentManager.SetAuthenticationFragmentChangeListener(this);
    }

    @Override
    public void onFragmentChangingTask(Fragment fragment)
    {
        // Children picked by the manager replace the current child without a back-stack entry.
        ChangeFragment(fragment, TAG, false);
    }

    @Override
    public void onFragmentChangingTask() {

        // Unlike updateNecessaryFragment, this path has no null checks, so
        // setPrivateFragmentManager must have been called first.
        fragmentManager.setClinicId(mClinicId);
        fragmentManager.setPatientId(mPatientId);

        Fragment fragment = fragmentManager.GetNecessaryFragment();

        // The chosen fragment goes to the manager instead of straight to ChangeFragment, which
        // leaves the manager to decide how it is shown.
        fragmentManager.onFragmentChangingTask(fragment);
    }

    @Override
    public void ResetPatientId()
    {
        fragmentManager.ResetPatientId();
    }

    @Override
    public void StartAuthentication()
    {
        fragmentManager.StartAuthentication();
    }

    @Override
    public void CancelAuthentication()
    {
        fragmentManager.CancelAuthentication();
    }

    @Override
    public void ShowDialog(DialogFragment fragment, String tag)
    {
        // Uses the fragment manager this fragment is attached to, not the child manager, so the
        // dialog is shown at the parent level and not inside the container.
        fragment.show(getFragmentManager(), tag);
    }

    @Override
    public void StartActivity(Class activityClass, Map<String, String> extras)
    {

    }

    @Override
    public void ChangeFragment(Fragment target, String tag, boolean isInner)
    {
        replaceMainFragment(target, tag, isInner);
    }

    /**
     * isInner true adds the change to the back stack under tag, so Back returns to the previous
     * child. False replaces it with no history. Any exception from the transaction is logged, and
     * the current child stays.
     */
    protected void replaceMainFragment(final Fragment target, final String tag, final boolean isInner)
    {
        try
        {
            if (!isInner) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.comm_privateFragment_container, target)
                        .commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.comm_privateFragment_container, target)
                        .addToBackStack(tag)
                        .commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "Fragment transaction failed", e);
        }
    }
}
