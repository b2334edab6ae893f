/*
 * Runs one step of the reception-record chain, where the patient picks a clinic branch and then a
 * worker to book with. initData reads the predefined values from the activity-scoped
 * ReceptionRecordViewModel and starts an asynchronous branch load; its result fills the branch
 * spinner through fillBranchesSpinner. Picking a spinner item writes the branch id into the view
 * model, and the observer on that id starts a worker load whose result becomes a RecyclerView
 * adapter. Booking a worker, by row click or the next button, stores it in the view model and
 * reports success to the host activity taken in onAttach. initData relies on vm, which initUI
 * sets.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.BranchesSpinnerAdapter;
import ru.jalnezo.simedpatientcommon.adapters.WorkerReceptionSpinnerAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.BaseRecordFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.IRecordChainListener;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.AllBranches;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorBranchesHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.AsyncDoctorForServicesHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicDoctorsViewModel;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

public class WorkerSelectionBranchFragment extends BaseRecordFragment implements ItemClickWorker {

    private static final String TAG = "DoctorSelectionBranchF";

    private TextView mTvBack;
    private ReceptionRecordViewModel mReceptionRecordVM;

    /**
     * Holds the current RecyclerView adapter, cast in setRVData. It stays null until the first
     * worker list is shown, so the next button does nothing before then.
     */
    private NextClickSelectionFragment nextClickSelectionFragment;

    private RecyclerView mRvWorkers;
    private Spinner mSpBranches;
    private ProgressBar pgRvBar;
    private ProgressBar mPbBranches;
    private Button nextBtn;

    /**
     * Backs the branch spinner, so spinner position i is always mBranches[i]. When
     * fillBranchesSpinner adds the synthetic entry, it sits at index 0.
     */
    private BranchReceptionRecordModel[] mBranches;

    private static final String ARG_BRANCH_ID = "branch_id";
    /**
     * Set from the fragment argument in onCreate, then replaced by the predefined branch id in
     * initData; restoreBranch treats 0 as nothing to restore.
     */
    private int mBranchId;
    private IRecordChainListener mRecordChainListener;
    private WorkersViewModel vm;

    private int doctorId;
    private int medorgId;

    /**
     * Filled in initData only when WorkersViewModel already has a selected worker and a list;
     * otherwise it stays null and fillBranchesSpinner skips branch filtering.
     */
    private List<WorkerDataModel> workers;

    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Receives results from both worker loaders started in loadWorker, whichever one was chosen
     * for the current branch.
     */
    OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER[]> onWorkersLoadingListener = new OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER[]>() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(WorkersHTTPLoader.WORKER[] workers) {
            // A null result leaves the list as it was and keeps the progress bar visible; only a
            // toast is shown.
            if (workers == null){
                ToastMaster.Message(getContext(), "Не загружен список врачей. Проверьте подключение к интернету");
            } else {
                setRVData(workers);
                pgRvBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancelled() {
            // Cancellation and errors show an empty worker list by passing a zero-length array,
            // which also hides the progress bar.
            fillWorkerSpinner(new WorkersHTTPLoader.WORKER[0]);
        }

        @Override
        public void onError(Exception e) {
            fillWorkerSpinner(new WorkersHTTPLoader.WORKER[0]);
        }
    };

    OnAsynchronousProcessingChangesListener<BranchReceptionRecordModel[]> onBranchesLoadingListener = new OnAsynchronousProcessingChangesListener<BranchReceptionRecordModel[]>() {
        @Override
        public void onPreExecute() {
            mPbBranches.setVisibility(View.VISIBLE);
            mSpBranches.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPostExecute(BranchReceptionRecordModel[] branches) {
            // An empty array still goes through fillBranchesSpinner so the spinner is reset; the
            // toast only warns the user.
            if (branches.length == 0){
                ToastMaster.Message(getContext(), "Не получен список филиалов. Проверьте подключение к интернету");
            }
            fillBranchesSpinner(branches);
            // Stores the array as received from the loader, without the worker filter or the
            // synthetic entry, because fillBranchesSpinner only reassigns its own parameter.
            AllBranches.branches = branches;
            mPbBranches.setVisibility(View.INVISIBLE);
            mSpBranches.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancelled() {
            // Cancellation and errors set the spinner to an empty list and hide the loading bar.
            mBranches = new BranchReceptionRecordModel[0];
            fillBranchesSpinner(mBranches);
            mPbBranches.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError(Exception e) {
            mBranches = new BranchReceptionRecordModel[0];
            fillBranchesSpinner(mBranches);
            mPbBranches.setVisibility(View.INVISIBLE);
            ToastMaster.Message(getContext(), "Не получен список филиалов. Проверьте подключение к интернету");
        }

        @Override
        public void doInBackground() {

        }
    };

    /**
     * Keeps the branch id in the arguments Bundle so it is restored with the fragment when it is
     * recreated.
     */
    public static WorkerSelectionBranchFragment newInstance(int branchId) {
        Bundle args = new Bundle();
        args.putInt(ARG_BRANCH_ID, branchId);
        WorkerSelectionBranchFragment fragment = new WorkerSelectionBranchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mBranchId keeps its default of 0.
        if (getArguments() != null) {
            mBranchId = getArguments().getInt(ARG_BRANCH_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_worker_selection_branch;
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreState();
    }

    private void restoreState(){
        if (mReceptionRecordVM != null){
            if (mReceptionRecordVM.getPredefinedValues()!=null) {
                int workerId = mReceptionRecordVM.getPredefinedValues().workerId;
            }
            if (mReceptionRecordVM.getSelectedWorker()!=null && mReceptionRecordVM.getSelectedWorker().getValue()!=null) {
                int selectedWorkerId = mReceptionRecordVM.getSelectedWorker().getValue().id;
            }
        }
    }

    /**
     * Selects the spinner position whose branch id matches. For example, with mBranches = [any(0),
     * A(5), B(7)] and id 7, it selects position 2. It does nothing for id 0 or before the list has
     * arrived, and with duplicate ids the last match wins.
     */
    private void restoreBranch(int branchIdToRestore){
        if (branchIdToRestore==0) return;
        if (mBranches==null) return;

        for (int i=0;i<mBranches.length;i++){
            if (mBranches[i].id==branchIdToRestore){
                mSpBranches.setSelection(i);
            }
        }
    }

    @Override
    protected void initUI(View view) {
        mTvBack = view.findViewById(R.id.tv_back);
        mRvWorkers = view.findViewById(R.id.rs_workers_selection);
        mSpBranches =  view.findViewById(R.id.sp_branches);
        pgRvBar = view.findViewById(R.id.pg_rs_doctors);
        mPbBranches = view.findViewById(R.id.pb_branches);

        nextBtn = view.findViewById(R.id.btn_next);

        mTvBack.setOnClickListener(onBackClickListener);

        // Scoped to the activity, so this instance is shared with other fragments of the same
        // activity; initData and getAdapter read it.
        vm =  new ViewModelProvider(getActivity()).get(WorkersViewModel.class);

        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        mRvWorkers.setLayoutManager(llm);



        // go to record for doctors without services
        nextBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // nextWorkerReceptionRecord may return null when no worker is chosen, and then the
                // click is ignored.
                if (nextClickSelectionFragment == null) return;
                WorkersHTTPLoader.WORKER worker = nextClickSelectionFragment.nextWorkerReceptionRecord();
            if (worker!=null){
                mReceptionRecordVM.setSelectedWorker(worker);
                // Passes this fragment's tag so the host can tell which chain step finished.
                onRecordChainSuccess(getTag());
            }
        }
    });

        // reception branch selection
        mSpBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mReceptionRecordVM!=null){
                    // The position indexes mBranches directly, which holds because the adapter was
                    // built from that same array. Choosing the synthetic entry sets branch id 0.
                    // Setting the id fires the observer registered in initData, which starts a
                    // worker load.
                    BranchReceptionRecordModel selectedBranch = mBranches[position];
                    mReceptionRecordVM.setBranchId(selectedBranch.id);
                    mReceptionRecordVM.setSelectedBranch(selectedBranch);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (mReceptionRecordVM!=null){
                    // The value -1 marks that no branch is selected, as opposed to 0 for the
                    // synthetic entry.
                    mReceptionRecordVM.setBranchId(-1);
                    mReceptionRecordVM.setSelectedBranch(null);
                }
            }
        });
    }

    /**
     * Falls back to the bundled profile drawable for null, empty or "-1". If the text contains a
     * comma, only the part between the first and second comma is decoded as Base64. BitmapFactory
     * returns null when the bytes are not an image.
     */
    public Bitmap getLogo(Context context, String logo) {
        if (logo == null || logo.isEmpty() || logo.equals("-1"))
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.profile);

        if (logo.contains(","))
            logo = logo.split(",")[1];

        byte[] decode = Base64.decode(logo, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    private void startDoctorBranchesLoader(Context context, int medorgId, int doctorId) {
        // Requires a positive medorgId and a non-negative doctorId, so 0 is allowed for the
        // doctor. Otherwise no load starts and the spinner stays empty.
        if (medorgId <= 0 || doctorId < 0)
            return;

        int registredatGet=1;

        // Runs asynchronously; results and failures come back through onBranchesLoadingListener.
        new DoctorBranchesHTTPLoader(context, onBranchesLoadingListener, medorgId,  doctorId, registredatGet).execute(new Void[0]);

    }

    @Override
    protected void initData(View view) {

        // Both view models are activity-scoped, so the selected doctor is carried over from
        // ClinicDoctorsViewModel into the record view model.
        mReceptionRecordVM = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);
        ClinicDoctorsViewModel dvm = new ViewModelProvider(getActivity()).get(ClinicDoctorsViewModel.class);
        mReceptionRecordVM.setSelectedDoctor(dvm.SelectedDoctor);

        if (vm.getSelectedWorker() != null && vm.getWorkers().getValue()!=null){
            workers = vm.getWorkers().getValue();
        }

        // Requires predefined values to be set; this line reads them without the null check that
        // restoreState makes.
        mBranchId = mReceptionRecordVM.getPredefinedValues().branchId;
        medorgId = mReceptionRecordVM.getPredefinedValues().medorgId;
        doctorId = mReceptionRecordVM.getPredefinedValues().doctorId;
        // On first creation mBranches is still null, so this returns at once. fillBranchesSpinner
        // repeats the call once the branch list arrives.
        restoreBranch(mBranchId);
        mReceptionRecordVM.setMedorganizationId(medorgId);
        mReceptionRecordVM.setDoctorId(doctorId);

        final int receptionKind = mReceptionRecordVM.getPredefinedValues().reception_kind;
        setReceptionKind(receptionKind);

        startDoctorBranchesLoader(getContext(), medorgId, doctorId);

        // Tied to this fragment's lifecycle. Every branch id change, including each spinner
        // selection, starts a new worker load for that branch.
        mReceptionRecordVM.getBranchId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                loadWorker(view, integer, receptionKind);
            }
        });
    }

    // reception kind 2 - remote reception
    private void setReceptionKind(int receptionKind) {
        if (receptionKind == 2) {
            mReceptionRecordVM.setRemoteFlag(true);
        } else {
            mReceptionRecordVM.setRemoteFlag(false);
        }
    }

    /**
     * Uses the service-based loader when predefined services are present, sending only the first
     * service id; for services [12, 30] it sends [12]. Otherwise it loads all workers of the
     * branch.
     */
    private void loadWorker(View view, int branchId, int receptionKind) {
        if (mReceptionRecordVM.getPredefinedValues().services!=null && mReceptionRecordVM.getPredefinedValues().services.size()!=0){
            int idservice = mReceptionRecordVM.getPredefinedValues().services.get(0);

            ArrayList<Integer> servicesList = new ArrayList<Integer>();
            servicesList.add(idservice);

            new AsyncDoctorForServicesHTTPLoader(view.getContext(), onWorkersLoadingListener, medorgId, branchId, doctorId, receptionKind, servicesList).execute(new Void[0]);
        } else{
            new WorkersHTTPLoader(view.getContext(), onWorkersLoadingListener, medorgId, branchId, doctorId, receptionKind).execute(new Void[0]); // DOCTORS for selected branch
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IRecordChainListener; if it does not, attaching fails
        // with a RuntimeException.
        if (context instanceof IRecordChainListener)
            mRecordChainListener = (IRecordChainListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement IRecordChainListener");
    }

    private void fillWorkerSpinner(WorkersHTTPLoader.WORKER[] workers){
        if(workers == null)
            workers = new WorkersHTTPLoader.WORKER[0];

        // Returns when the fragment is detached (no context). Otherwise it shows the workers in
        // the RecyclerView and hides its progress bar.
        if(getContext() == null || workers == null) return;

        WorkerReceptionSpinnerAdapter adapter = new WorkerReceptionSpinnerAdapter(this, getContext(), R.layout.simple_custom_spinner_item , workers);
        adapter.setDropDownViewResource(R.layout.simple_custom_spinner_item);
        setRVData(workers);
        pgRvBar.setVisibility(View.GONE);
    }

    @Override
    public void onRecordChainSuccess(String tag) {
        // Forwards to the host activity; the listener is set in onAttach.
        if (mRecordChainListener != null)
            mRecordChainListener.onRecordChainSuccess(tag);
    }

    // keeps only the branches of the worker selected in the view model
    private BranchReceptionRecordModel[] branchInWorker(BranchReceptionRecordModel[] branches){
        // First finds the index of the worker whose workerId equals the view model's worker id,
        // the last match winning. It then keeps the branches that appear in that worker's
        // branchIDs, in branchIDs order. For example, branchIDs [7, 5] with branches [A5, B7, C9]
        // gives [B7, A5]. The workers list must not be empty.
        List<BranchReceptionRecordModel> b = new ArrayList<BranchReceptionRecordModel>();
        // Stays 0 when no worker matches, so the first worker's branches are used.
        int indexForLoop =0;
        for (int q=0;q<workers.size();q++){
            if (workers.get(q).workerId==mReceptionRecordVM.getWorkerId().getValue()){
                indexForLoop = q;
            }
        }

        for (int i=0;i<workers.get(indexForLoop).branchIDs.size();i++){
             for (int j=0;j<branches.length;j++){
             if (workers.get(indexForLoop).branchIDs.get(i) == branches[j].id){
                b.add(branches[j]);
                 }
            }
        }
        BranchReceptionRecordModel[] todo = new BranchReceptionRecordModel[b.size()];

        for (int z=0;z<b.size();z++){
            todo[z] = b.get(z);
        }
        return todo;
    }

    private void fillBranchesSpinner(BranchReceptionRecordModel[] branches){
        Context context = getContext();

        // This per-organisation setting defaults to true when it is not stored, which allows the
        // synthetic entry.
        boolean allowAllBranches = SettingsManager.getBooleanOption(context, mReceptionRecordVM.getMedorganizationId().getValue(), SettingsManager.SettingType.AllowRecordForAllClinic.toString(), true);
        // Filters by worker only when a positive worker id is set and a worker list is known.
        if (mReceptionRecordVM.getWorkerId().getValue()>0 && branches != null && workers != null){
           branches = branchInWorker(branches);
        }
        // Adds the synthetic entry only for two or more branches when allowed. With 3 branches the
        // array gets 4 slots: id 0 at index 0 and the real branches shifted up by one.
        if (branches.length > 1 && allowAllBranches) {
            BranchReceptionRecordModel[] branchesArr = new BranchReceptionRecordModel[branches.length + 1];
            for (int i=1; i<=branches.length; i++)
                branchesArr[i] = branches[i-1];

            BranchReceptionRecordModel all = new BranchReceptionRecordModel();
            all.id = 0;
            all.name = "Любая";
            branchesArr[0] = all;
            mBranches = branchesArr;
        } else {
            // With zero or one branch, or when the setting forbids it, the list is used as is,
            // without an entry at index 0.
            mBranches = branches;
        }

        // Any exception while building or attaching the adapter is caught and ignored.
        try{
            BranchesSpinnerAdapter adapter = new BranchesSpinnerAdapter(this, R.layout.simple_custom_spinner_item, mBranches);
            adapter.setDropDownViewResource(R.layout.simple_custom_spinner_item);
            mSpBranches.setAdapter(adapter);
            // Re-applies the predefined branch now that positions match mBranches.
            restoreBranch(mBranchId);
        }catch (Exception e){
        }
    }

    /**
     * Passes vm.predefinedDoctorId when vm is set, else 0.
     */
    protected RecyclerView.Adapter getAdapter(WorkersHTTPLoader.WORKER[] workers ) {
        WorkerSelectRVAdapter adapter = null;

        if (vm !=null){
            adapter = new WorkerSelectRVAdapter(getContext(), workers, vm.predefinedDoctorId, this, mReceptionRecordVM);
        } else{
                 adapter = new WorkerSelectRVAdapter(getContext(), workers, 0, this, mReceptionRecordVM);
        }
        return adapter;
    }

    public void setRVData(WorkersHTTPLoader.WORKER[] workers) {

        RecyclerView.Adapter adapter = getAdapter(workers);
        // The cast requires the adapter from getAdapter to implement NextClickSelectionFragment;
        // otherwise it throws ClassCastException.
        this.nextClickSelectionFragment = (NextClickSelectionFragment)adapter;
        mRvWorkers.setAdapter(adapter);
    }

    @Override
    public void clickRecord(WorkersHTTPLoader.WORKER worker) {
        // Takes the same path as the next button: it stores the worker and then reports this step
        // as done.
        mReceptionRecordVM.setSelectedWorker(worker);
        onRecordChainSuccess(getTag());
    }

    @Override
    public void clickInfo(WorkersHTTPLoader.WORKER worker) {
        // The worker is handed over through a static field on WorkerInfoFragment, set before the
        // dialog is created and shown.
        WorkerInfoFragment.worker = worker;
        WorkerInfoFragment f = WorkerInfoFragment.newInstance();
        f.show( getActivity().getSupportFragmentManager(), f.getTag() );
    }
}
