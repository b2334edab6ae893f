/*
 * Lists the doctors (workers) of one clinic branch in a RecyclerView and opens a doctor's detail
 * fragment when a row is tapped. The fragment acts as the view for a DoctorsModel. On each resume
 * it asks the model to load workers over HTTP, and the model calls back onStartLoading, setRVData
 * and onStopLoading to switch between the progress bar and the list. Taps are resolved against the
 * model's worker list and passed to the host activity's IFragmentChangingObserver, which shows the
 * detail fragment.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.WorkerDataRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.doctor.DoctorFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

public class DoctorsFragment extends Fragment implements DoctorsModel.IDoctorsView
        , AdapterView.OnItemClickListener {
    /**
     * Argument keys; they only need to match between newInstance and onCreate.
     */
    private static final String ARG_CLINIC_ID = "mClinicId";
    private static final String ARG_BRANCH_ID = "mBranchId";
    /**
     * Passed as the tag of the fragment change in onItemClick.
     */
    private String TAG = "DoctorsFragment";

    private View view;
    private RecyclerView mRvWorkers;
    private ProgressBar mPbLoading;

    private DoctorsModel vm;
    private int mClinicId;
    private int mBranchId;

    private IFragmentChangingObserver mListener;

    public DoctorsFragment() {
        // Required empty public constructor
    }

    public static DoctorsFragment newInstance(int clinicId, int branchId) {
        DoctorsFragment fragment = new DoctorsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_BRANCH_ID, branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both ids stay 0 and the model is built with those values.
        if (getArguments() != null) {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            mBranchId = getArguments().getInt(ARG_BRANCH_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_doctors, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            this.mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initUI(View view) {
        mRvWorkers = view.findViewById(R.id.comm_workers_rv);
        // In this method the layout manager only supplies the divider's orientation; it is not
        // attached to the list here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(mRvWorkers.getContext(), layoutManager.getOrientation());
        mRvWorkers.addItemDecoration(dividerItemDecoration);
        mPbLoading = view.findViewById(R.id.comm_workers_pb);

        // The model copies mClinicId and mBranchId once, so they must already be set by onCreate.
        vm = new DoctorsModel(this, mClinicId, mBranchId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a doctor's detail reloads the list. vm must
        // already exist, which onCreateView ensures.
        vm.StartHTTPLoading(view.getContext());
    }

    @Override
    public void setRVData(List<WorkerDataModel> workers) {
        // A null list is shown as an empty one, and each call replaces the adapter with a new one.
        List<WorkerDataModel> rvData = workers;
        if (rvData == null) {
            rvData = new ArrayList<>();
        }
        WorkerDataRVAdapter adapter = new WorkerDataRVAdapter(view.getContext(), rvData);
        adapter.setOnItemClickListener(this);
        mRvWorkers.setAdapter(adapter);
    }

    @Override
    public void onStartLoading() {
        mRvWorkers.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopLoading(String error) {
        mRvWorkers.setVisibility(View.VISIBLE);
        mPbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the model's list, which is the same list handed to the adapter, so row
        // n maps to worker n. When the model received null, the adapter holds an empty list and no
        // row can be tapped.
        if(vm != null && vm.getWorkers() != null){
            WorkerDataModel workerDataModel = vm.getWorkers().get(position);
            DoctorFragment fragment = ApplicationDataManager.CommonApplicationFragments.GetDoctorInformationFragment(workerDataModel);
            // mListener is cleared in onDetach, so this needs the fragment to be attached when a
            // row is tapped.
            mListener.ChangeFragment(fragment, TAG, true);
        }
    }
}
