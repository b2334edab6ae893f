/*
 * Shows the workers of one clinic branch in a list that a spinner of doctor specialities can
 * filter. Loading, errors, the full worker list, the doctor list and the selected doctor id all
 * come from a WorkersViewModel scoped to the activity, so they outlive this fragment; the spinner
 * and that shared doctor id are kept in step in both directions. The spinner is matched to doctors
 * by name, and workers are matched to a doctor by id. Tapping a worker's info opens a detail
 * fragment, while tapping record fills the shared ReceptionRecordViewModel and shows a user picker
 * that then moves on to doctor selection.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.WorkerRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.baseFragments.BaseWorkersFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerMapper;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;
import ru.jalnezo.simedpatientcommon.quicklyIntent.PhoneCallArgument;

public class WorkersFragment extends BaseWorkersFragment implements PhoneCallArgument, WorkerRVAdapter.OnWorkerReceptionRecordClickListener, WorkerRVAdapter.OnWorkerInfoClickListener {

    public final static String TAG = "WorkersFragment";

    //region UI components

    private ProgressBar mPb;
    private RecyclerView mRvWorkers;
    private TextView mTvBranchName;
    private Spinner mSpinner;
    private ImageView iconClinicName;
    /**
     * Label of the first spinner entry; the selection listener also uses it to recognise the
     * unfiltered choice at position 0.
     */
    private final String All_DOCTORS = "Все специальности";
    /**
     * The list currently shown: either the view model's full worker list or a list filtered for
     * one doctor.
     */
    private List<WorkerDataModel> mWorkers;
    private NestedScrollView mNestedSV;
    /**
     * True until the first all-specialities selection is handled; that first event comes from
     * installing the adapter, not from the user, so it must not reset the chosen doctor.
     */
    private boolean inStart = true;
    //endregion

    //region Constructors and Fragment methods
    public WorkersFragment() {
        // Required empty public constructor
    }

    /**
     * Stores -1 as the doctor id, which initUI treats as having no preselected doctor.
     */
    public static WorkersFragment newInstance(int clinic, int branch) {
        WorkersFragment fragment = new WorkersFragment();
        Bundle args = new Bundle();
        args.putInt("mClinicId", clinic);
        args.putInt("mBranchId", branch);
        args.putInt("mDoctorId", -1);
        fragment.setArguments(args);
        return fragment;
    }

    public static WorkersFragment newInstance(int clinic, int branch, int doctor) {
        WorkersFragment fragment = new WorkersFragment();
        Bundle args = new Bundle();
        args.putInt("mClinicId", clinic);
        args.putInt("mBranchId", branch);
        args.putInt("mDoctorId", doctor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            // On a fresh start the clinic id is replaced by the one DataPathDefault loads,
            // whatever value the arguments held.
            mClinicId = DataPathDefault.clinicIdLoadFromXml(requireContext());
        }
    }
    //endregion

    //region Implementation of base Fragment methods

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workers;
    }

    @Override
    protected void initUI(@NonNull View view) {
        mPb = view.findViewById(R.id.andromeda_workers_pb);
        mRvWorkers = view.findViewById(R.id.andromeda_workers_rv_workers);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRvWorkers.getContext(), mLayoutManager.getOrientation());
        mRvWorkers.addItemDecoration(dividerItemDecoration);


        LinearLayoutManager l = new LinearLayoutManager(view.getContext());
        l.setOrientation(LinearLayoutManager.VERTICAL);
        mRvWorkers.setLayoutManager(l);
        mRvWorkers.setNestedScrollingEnabled(false);

        mTvBranchName = view.findViewById(R.id.andromeda_workers_tv_branch_name);
        mSpinner = view.findViewById(R.id.andromeda_workers_sp_doctors);
        iconClinicName = view.findViewById(R.id.andromeda_workers_tv_branch_icon);
        vm = new ViewModelProvider(requireActivity()).get(WorkersViewModel.class);
        // With no preselected doctor the shared selection goes back to 0, so a choice left in the
        // activity-scoped view model is dropped; with a doctor given, the earlier value is kept.
        if(mDoctorId == -1){
            vm.selectedDoctorIndex.setValue(0);
        }

        // Branch id 0 hides the branch icon and name; any other id shows them.
        if (mBranchId == 0){
            iconClinicName.setVisibility(View.GONE);
            mTvBranchName.setVisibility(View.GONE);
        }
        else {
            iconClinicName.setVisibility(View.VISIBLE);
            mTvBranchName.setVisibility(View.VISIBLE);
        }

        mNestedSV = view.findViewById(R.id.nestedscrollview);


    }

    @Override
    protected void initData(@NonNull View view) {

        // Takes the local clinic at position 0, then the branch at mBranchId inside it; the branch
        // name is filled in only when both lookups return non-null.
        ClinicDataModel clinicModel = ApplicationDataManager.getInstance(view.getContext()).getClinicManager().getLocalClinicNum(0);
        Log.d(TAG, "StartHttp");
        // Asks the view model to start the HTTP load for this branch; the observers below are what
        // react to its results.
        vm.startHTTPLoadingIfNotExist(mBranchId);
        if(clinicModel != null){
            BranchDataModel branchModel = clinicModel.getLocalBranchAt(mBranchId);
            if (branchModel != null){
                mTvBranchName.setText(branchModel.name);
            }
        }


        vm.setClinicId(mClinicId);
        // Until the doctors arrive the spinner holds only the all-specialities entry.
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(All_DOCTORS);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        initRVAdapter();

        vm.getException().observe(getViewLifecycleOwner(), exception -> {
            if (exception != null) {
                // Any non-null exception shows the network error toast and brings the list back in
                // place of the progress bar.
                onStopLoading("Ошибка загрузки списка врачей. Проверьте подключение к интернету");
            }
        });

        vm.isLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (isLoading) {
                onStartLoading();
            } else {
                // An empty message makes onStopLoading toggle views without showing a toast.
                onStopLoading("");
            }
        });
        vm.getWorkers().observe(getViewLifecycleOwner(), workerDataModels ->
        {
            this.mWorkers = workerDataModels;
        });

        vm.getDoctors().observe(getViewLifecycleOwner(), doctorsHttp -> {
            // Each new doctor list replaces the whole spinner adapter with the all entry followed
            // by sorted names.
            List<String> listSpinner = doctorFilter(doctorsHttp);

            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listSpinner);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter1);
            // Setting the same value again makes its observer run setSpinner, so the selected
            // doctor is found again in the newly built adapter.
            vm.selectedDoctorIndex.setValue(vm.selectedDoctorIndex.getValue());
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // First item "all specialities" shows every worker
                if(i == 0 && ((String) adapterView.getItemAtPosition(i)).equals(All_DOCTORS)){
                    mWorkers = vm.getWorkers().getValue();
                    if (!inStart) {
                        vm.selectedDoctorIndex.setValue(0);
                        mDoctorId = 0;
                    }
                    inStart = false;

                    workerRVAdapter.submitList(mWorkers);
                    return;
                }

                // Finds the first doctor whose name equals the chosen text; with duplicate names
                // the earlier doctor in the list wins.
                String selectText = (String) (adapterView.getItemAtPosition(i));
                DoctorModel doctorModel = null;
                for (DoctorModel model:vm.getDoctors().getValue()) {
                    if (Objects.equals(model.name, selectText)) {
                        doctorModel = model;
                        // The shared id is written only when it changes, so picking the doctor
                        // that is already selected does not fire the selectedDoctorIndex observer
                        // again.
                        if (model.id != mDoctorId) {
                            mDoctorId = doctorModel.id;
                            vm.selectedDoctorIndex.setValue(mDoctorId);
                        }

                        break;
                    }
                }

                if(doctorModel != null && doctorModel.name.equals(selectText)) {
                    // Builds a new list of the workers whose doctors include the chosen id;
                    // workers with a null doctor list are skipped. For example, choosing doctor id
                    // 7 keeps a worker whose doctors are ids 3 and 7 and drops one with only id 3.
                    mWorkers = new ArrayList<>();
                    List<WorkerDataModel> list = vm.getWorkers().getValue();
                    if(list != null) {
                        for (WorkerDataModel worker : list) {
                            if (worker.doctors == null) continue;
                            for (DoctorModel model : worker.doctors) {
                                if (model.id == doctorModel.id)
                                    mWorkers.add(worker);
                            }
                        }
                    }

                    workerRVAdapter.submitList(mWorkers);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Observed last, after the adapter and listener are in place, so the initial value can
        // already move the spinner.
        vm.selectedDoctorIndex.observe(getViewLifecycleOwner(), index -> {setSpinner(index); Log.d(TAG, "selectDoctorIndex = " + index + " ");});
    }

    /**
     * Despite the parameter type, receives a doctor id: it finds the doctor with that id, then the
     * spinner row with the same name, and selects the first such row. Id 0, or an id not in the
     * list, leaves the selection unchanged, as does an empty or not yet loaded doctor list.
     */
    private void setSpinner(int doctorId){
        List<DoctorModel> listDoctor = vm.getDoctors().getValue();

        if(listDoctor != null && listDoctor.size() > 0) {
            for (int j = 0; j < listDoctor.size(); j++) {
                if (listDoctor.get(j).id == doctorId) {
                    for (int i = 0; i < mSpinner.getAdapter().getCount(); i++) {
                        if (listDoctor.get(j).name.equals(mSpinner.getItemAtPosition(i))) {
                            mSpinner.setSelection(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the spinner entries: the all-specialities label first, then every doctor name sorted
     * case-insensitively. For names "b", "A", "c" the result is the label, "A", "b", "c".
     */
    private List<String> doctorFilter(List<DoctorModel> doctors) {
        Log.i(TAG, "getDoctors size = " + doctors.size());
        List<String> doctorNamesSpinner = new ArrayList<>();
        doctorNamesSpinner.add(All_DOCTORS);

        List<String> doctorNames = new ArrayList<>();
        for (DoctorModel doctor:doctors) {
            doctorNames.add(doctor.name);
        }
        Collections.sort(doctorNames, String.CASE_INSENSITIVE_ORDER);
        doctorNamesSpinner.addAll(doctorNames);
        return doctorNamesSpinner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(mWorkers != null){
            mWorkers.size();
        }

    }

    //endregion

    //region RecyclerView adapter and ViewHolder

    public void initRVAdapter() {
        // Registers this fragment as the item, record and info click listener; initData calls this
        // before any observer can submit a list.
        workerRVAdapter = new WorkerRVAdapter(requireContext(), 0, mBranchId);
        mRvWorkers.setAdapter(workerRVAdapter);
        // Lets the recycled pool keep up to 20 views of view type 0.
        mRvWorkers.getRecycledViewPool().setMaxRecycledViews(0, 20);
        workerRVAdapter.setOnItemClickListener(this);
        workerRVAdapter.setOnWorkerReceptionRecordClickListener(this);
        workerRVAdapter.setOnWorkerInfoClickListener(this);
    }

    private WorkerRVAdapter workerRVAdapter;

    @Override
    public void onStartLoading() {
        // While loading, the list is hidden and only the progress bar shows.
        mRvWorkers.setVisibility(View.GONE);
        mPb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopLoading(String messageToUser) {
        mRvWorkers.setVisibility(View.VISIBLE);
        mPb.setVisibility(View.GONE);

        // A toast is shown only for a non-empty message, which here means only the exception path.
        if(!TextUtils.isEmpty(messageToUser)) {
            ToastMaster.Message(getContext(), messageToUser);
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter(List<WorkerDataModel> workers) {
        WorkerRVAdapter adapter;
        if(vm != null)
            adapter = new WorkerRVAdapter(getContext(), 0, mBranchId);
        else adapter = new WorkerRVAdapter(getContext(), 0, mBranchId);
        adapter.setOnItemClickListener(this);
        adapter.setOnWorkerReceptionRecordClickListener(this);

        return adapter;
    }

    @Override
    public void onInfoCLick(WorkerDataModel workerModelHttp) {
        // postValue delivers the worker to observers later on the main thread, not before this
        // method returns.
        vm.getSelectedWorker().postValue(workerModelHttp);
        // The detail fragment gets the worker, clinic, branch and currently chosen doctor ids.
        WorkerFragment fragment = WorkerFragment.newInstance(workerModelHttp.workerId,mClinicId, mBranchId, mDoctorId);
        mListener.ChangeFragment(fragment, WorkersFragment.TAG, true);
    }

    @Override
    public void onRecordCLick(WorkerDataModel worker) {
        ReceptionRecordViewModel.PredefinedValues p = new ReceptionRecordViewModel.PredefinedValues();
        // Cleared before filling, so workerDoctors ends up holding the doctor ids of this worker.
        p.workerDoctors.clear();
        p.medorgId = mClinicId;
        p.workerId = worker.workerId;
        p.branchId = mBranchId;
        // mDoctorId is the current spinner filter, 0 after choosing all specialities, or -1 when
        // none has been chosen.
        p.doctorId = mDoctorId;

        if(worker.doctors != null)
        for (DoctorModel d: worker.doctors
            ) {
            p.workerDoctors.add(d.id);
        }

        vm.getSelectedWorker().postValue(worker);
        // The reception view model is scoped to the activity, so the fragments opened after the
        // user picker can read the values set here.
        ReceptionRecordViewModel model = new ViewModelProvider(requireActivity()).get(ReceptionRecordViewModel.class);
        // init is called first, then the branch id, the predefined values and the mapped worker
        // are set on it.
        model.init();
        model.setBranchId(mBranchId);
        model.setPredefinedValues(p);
        model.setSelectedWorker(WorkerMapper.INSTANCE.modelToHtpp(worker));

        SelectUserFragment selectUserFragment = new SelectUserFragment();
        // The user picker runs this callback to open doctor selection for the clinic; the picker
        // itself is shown as a dialog on the activity's fragment manager.
        selectUserFragment.setNextFragment(
                () -> mListener.ChangeFragment(DoctorSelectionFragment.newInstance(mClinicId), WorkersFragment.TAG, true));
        selectUserFragment.show(requireActivity().getSupportFragmentManager(), WorkersFragment.TAG);

    }

    //endregion

    //region Workers HTTP loading methods
    /**
     * Слушатель успешного/неуспешного вызова HTTP метода загрузки сотрудников
     */
    OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER> onAsynchronousProcessingChangesListener = new OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER>() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(WorkersHTTPLoader.WORKER workers) {
            if (workers == null) {
                ToastMaster.Message(getContext(),
                        "Не загружен список врачей. Проверьте подключение к интернету");
            } else {
                ReceptionRecordViewModel vm = new ViewModelProvider(requireActivity()).get(ReceptionRecordViewModel.class);
                vm.setSelectedWorker(workers);
            }
        }


        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(Exception e) {
            // Errors take the same path as a null result, so both show the same toast.
            onPostExecute(null);
        }
    };

    //endregion

    @Override
    public int getBranch() {
        return mBranchId;
    }

    @Override
    public int getClinic() {
        return mClinicId;
    }

}
