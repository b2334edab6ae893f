/*
 * Shows one clinic's menu screen: the clinic name, a back link, an about-clinic link and a
 * three-tab pager for messages, the patient's card and doctors. newInstance stores the clinic and
 * branch ids as arguments, and onCreate reads them into mClinicId and mBranchId for the other
 * methods. initData fills the pager. The card tab is a PrivateFragment that receives the clinic's
 * barcode fragment through CommonPrivateAccessFragmentManager. Its onResume is called again each
 * time that tab is selected. The about link navigates through the IFragmentChangingObserver host
 * taken in onAttach.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.ClinicMenuViewPagerAdapter;
import ru.jalnezo.simedpatientcommon.clinics.authentication.CommonPrivateAccessFragmentManager;
import ru.jalnezo.simedpatientcommon.clinics.authentication.PrivateFragment;
import ru.jalnezo.simedpatientcommon.clinics.baseFragments.BaseClinicFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class ClinicMenuFragment extends BaseClinicFragment {
    private TextView mTvClinicName;
    private TextView mTvBack;
    private TextView mTvAboutClinic;
    private ViewPager mViewPager;
    private TabLayout mTabs;
    private ApplicationDataManager manager;
    private ClinicMenuViewPagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_clinic_menu;
    }

    @Override
    protected void initUI(View view) {
        mTvClinicName = view.findViewById(R.id.comm_clinicmenu__textViewClinicName);
        mTvBack = view.findViewById(R.id.comm_clinicmenu_link_back_to_clinic_list);
        mTvAboutClinic = view.findViewById(R.id.comm_clinicmenu_link_about_clinic);
        mViewPager = view.findViewById(R.id.comm_clinicmenu_pager);
        mTabs = view.findViewById(R.id.comm_clinicmenu_tabs);
        // Fixed mode shares the width among the three tabs instead of letting the strip scroll.
        mTabs.setTabMode(TabLayout.MODE_FIXED);

        mTvBack.setOnClickListener(onBackToClinicListClickListener);
        mTvAboutClinic.setOnClickListener(onAboutClinicClickListener);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the adapter field at selection time, so it uses the adapter that initData
                // builds after this listener is registered.
                Fragment fr = adapter.getItem(position);

                // Calling onResume directly makes the card tab rerun its resume logic every time
                // its page is selected, not only when the fragment itself resumes.
                if (fr instanceof PrivateFragment) {
                    ((PrivateFragment)fr).onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData(View view) {
        UserDataModel userData = ApplicationDataManager.getInstance(getContext())
                .getUserManager().getCurrentUser();
        ClinicDataModel clinicDataModel = ApplicationDataManager.getInstance(getContext())
                .getClinicManager().getLocalClinic(mClinicId);

        // With no current user the card fragment receives patient id 0.
        int userId = 0;
        if (userData != null){
            userId = userData.PatientId;
        }

        // The barcode fragment for this clinic is not a tab of its own; it is handed to
        // PrivateFragment through this access manager.
        CommonPrivateAccessFragmentManager mngr = new CommonPrivateAccessFragmentManager(getContext(), ApplicationDataManager.CommonApplicationFragments.GetBarcodeFragment(mClinicId));

        // Requires the clinic to exist locally: a null clinicDataModel would throw here.
        PrivateFragment privateFragment = PrivateFragment.newInstance(clinicDataModel.ClinicId, userId);
        privateFragment.setPrivateFragmentManager(mngr);

        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new ClinicMenuViewPagerAdapter(getChildFragmentManager());
        // Insertion order fixes the page positions: 0 messages, 1 card, 2 doctors, with the tab
        // titles taken from these fixed strings.
        adapter.addFragment(ApplicationDataManager.CommonApplicationFragments.GetClinicMessagesFragment(mClinicId), "Сообщения");
        adapter.addFragment(privateFragment, "Моя карта");
        adapter.addFragment(ApplicationDataManager.CommonApplicationFragments.GetWorkerFragment(mClinicId, mBranchId), "Врачи");
        mViewPager.setAdapter(adapter);
        mTabs.setupWithViewPager(mViewPager);

        manager = ApplicationDataManager.getInstance(getContext());
        // The title comes from ReadClinic, a separate lookup from the getLocalClinic call above,
        // and it must also return a non-null clinic.
        ClinicDataModel clinic = manager.getClinicManager().ReadClinic(mClinicId);
        mTvClinicName.setText(clinic.Name);
    }

    private View.OnClickListener onAboutClinicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.ChangeFragment(ApplicationDataManager.CommonApplicationFragments

                    .GetAboutClinicFragment(mClinicId, mBranchId), TAG, true);
        }
    };
    private View.OnClickListener onBackToClinicListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            int fragmentsCount = fragmentManager.getBackStackEntryCount();
            // One back-stack entry is popped; with an empty back stack nothing happens.
            if (fragmentsCount > 0)
                fragmentManager.popBackStack();
        }
    };

    /**
     * The argument keys must match the ones read in onCreate.
     */
    public static ClinicMenuFragment newInstance(int clinicId, int branch) {
        ClinicMenuFragment fragment = new ClinicMenuFragment();
        Bundle args = new Bundle();
        args.putInt("arg_clinicId", clinicId);
        args.putInt("arg_branchId", branch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through newInstance, so direct
        // construction would fail here.
        mClinicId = getArguments().getInt("arg_clinicId");
        mBranchId = getArguments().getInt("arg_branchId");
    }

    private boolean isRegistered(UserDataModel userData, ClinicDataModel clinicDataModel) {
        for (Clinic_PatientDataModel clinic_patientDataModel: userData.Clinics) {
            if (clinic_patientDataModel.ClinicId == clinicDataModel.getClinicId()) {
                if (clinic_patientDataModel.Barcode != null && !clinic_patientDataModel.Barcode.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same host check as in the base fragments: navigation from the about link needs
        // mListener to be set.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }
}
