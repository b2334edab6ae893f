/*
 * Shows one clinic service's name, code, description and price, plus the currently selected
 * doctor's name, and starts booking a reception for that service. newInstance packs the ids and
 * the ServiceModel into the arguments, and onCreate copies them into fields that initUI and the
 * record button read. The record button writes PredefinedValues into the activity-scoped
 * ReceptionRecordViewModel and opens SelectUserFragment. After the user is chosen, it asks the
 * host to switch to the first reception fragment. The host must implement
 * IFragmentChangingObserver, which onAttach enforces.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionFragments;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public class ClinicServiceFragment extends BaseFragment {
    /**
     * Argument keys used by newInstance and onCreate. The service travels as a Parcelable under
     * ARG_SERVICE_ID, the rest as ints.
     */
    protected static final String ARG_CLINIC_ID = "arg_clinicId";
    protected static final String ARG_DOCTOR_ID = "arg_doctorId";
    protected static final String ARG_SERVICE_ID = "arg_serviceId";
    protected static final String ARG_BRANCH_ID = "arg_branchId";
    protected static final String ARG_RECEPTION_KIND = "arg_reception_kind";


    private int mClinicId;
    private int mDoctorId;
    private ServiceModel mService;
    private int mBranchId;
    private int mReceptionKind;
String TAG = "ClinicServiceF";
    public ClinicServiceFragment() {
        // Required empty public constructor
    }
    /**
     * Host callback used by the record flow to swap fragments. It is set in onAttach, which throws
     * if the host does not implement the interface.
     */
    private IFragmentChangingObserver mListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ClinicServiceFragment.
     */
    public static ClinicServiceFragment newInstance(int clinicId,
                                                    int doctorId, ServiceModel serviceId,
                                                    int branchId, int receptionKindID) {
        ClinicServiceFragment fragment = new ClinicServiceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_DOCTOR_ID, doctorId);
        args.putInt(ARG_BRANCH_ID, branchId);
        args.putParcelable(ARG_SERVICE_ID, serviceId);
        args.putInt(ARG_RECEPTION_KIND, receptionKindID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is read only when its key is present, so a missing int leaves 0 and a missing
        // service leaves null. initUI dereferences mService, so the service argument must be
        // supplied.
        if (getArguments() != null) {
            if(getArguments().containsKey(ARG_CLINIC_ID)){
                mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            }
            if(getArguments().containsKey(ARG_DOCTOR_ID)){
                mDoctorId = getArguments().getInt(ARG_DOCTOR_ID);
            }
            if(getArguments().containsKey(ARG_SERVICE_ID)){
                mService = getArguments().getParcelable(ARG_SERVICE_ID);
            }
            if(getArguments().containsKey(ARG_BRANCH_ID)){
                mBranchId = getArguments().getInt(ARG_BRANCH_ID);
            }
            if(getArguments().containsKey(ARG_RECEPTION_KIND)){
                mReceptionKind = getArguments().getInt(ARG_RECEPTION_KIND);
            }

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clinic_service;
    }

    private Button mBtnRecord;
    private TextView mTvServiceName, mTvDoctorName,mTvServiceDescription,mTvServicePrice;
    private TextView mTvCode;
    private Button mBtnHome;
    @Override
    protected void initUI(View v) {
        mTvDoctorName = v.findViewById(R.id.comm_service_tv_doctor_name);
        mTvServiceName = v.findViewById(R.id.comm_service_tv_service_name);
        mBtnRecord = v.findViewById(R.id.comm_service_btn_record);
        mTvServicePrice = v.findViewById(R.id.comm_service_tv_service_price);
        mTvServiceDescription = v.findViewById(R.id.comm_service_tv_service_description);
        mTvCode = v.findViewById(R.id.comm_service_tv_service_code);
        mBtnHome = v.findViewById(R.id.comm_btn_home);
        mBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null && getActivity() instanceof IMainActivity){
                    ((IMainActivity)getActivity()).goToMainFragment();
                }
            }
        });
        mBtnRecord.setOnClickListener(btnClick);

        mTvServiceName.setText("");
        mTvServiceDescription.setText("");
        mTvServicePrice.setText("");
        mTvCode.setText("");
        mTvServiceName.setText(mService.name);
        if(mService.description != null){
            // Turns the two-character sequence backslash-n into a real line break, so a stored
            // "a\nb" written with a literal backslash shows on two lines. A null description shows
            // as empty.
            mTvServiceDescription.setText(mService.description.replace("\\n","\n"));
        }
        else{
            mTvServiceDescription.setText("");
        }

        if(mService.code != null){
            mTvCode.setText(mService.code.replace("\\n","\n"));
        }
        else{
            mTvCode.setText("");
        }

        // The price is joined by string concatenation, so its text follows the default string form
        // of the price field's type.
        mTvServicePrice.setText("Стоимость "+mService.price+" ₽");



    }

    /**
     * Builds the starting values for the record chain: clinic, branch, doctor and reception kind
     * from the arguments. Predefined worker doctors are cleared, and this service's id is appended
     * to the service list.
     */
    View.OnClickListener btnClick = view -> {
        ReceptionRecordViewModel.PredefinedValues pd = new ReceptionRecordViewModel.PredefinedValues();
        pd.medorgId = mClinicId;
        pd.branchId = mBranchId;
        pd.doctorId = mDoctorId;
        pd.workerDoctors.clear();
        pd.services.add(mService.id);
        pd.reception_kind = mReceptionKind;


        // Activity scope lets the reception fragments created later read the same
        // PredefinedValues. The branch id is also set on the model directly.
        final ReceptionRecordViewModel model = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);
        model.setPredefinedValues(pd);
        model.setBranchId(mBranchId);

        SelectUserFragment profileFragment = new SelectUserFragment();
        // Runs only after the user is picked in SelectUserFragment. ReceptionFragments chooses the
        // first step from the model, and the host swaps it in under this fragment's TAG.
        profileFragment.setNextFragment(()-> {
            Fragment fr = ReceptionFragments.getReceptionFragment(model);
            mListener.ChangeFragment(fr,TAG,true);
        });
        profileFragment.show(getActivity().getSupportFragmentManager(), TAG);
    };
    @Override
    protected void initData(View v) {
        // The doctor name comes from the activity-shared ClinicDoctorsViewModel. When no doctor is
        // selected, the text view keeps its layout value.
        ClinicDoctorsViewModel vm = new ViewModelProvider(getActivity()).get(ClinicDoctorsViewModel.class);
        if(vm.SelectedDoctor != null){
            mTvDoctorName.setText(vm.SelectedDoctor.name);
        }
    }
}
