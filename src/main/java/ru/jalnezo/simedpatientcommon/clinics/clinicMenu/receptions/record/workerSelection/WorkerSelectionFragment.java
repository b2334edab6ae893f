/*
 * Runs the worker-selection step of a reception record chain. initData reads the clinic, branch,
 * doctor and reception-kind ids from the activity-scoped ReceptionRecordViewModel and starts
 * WorkersHTTPLoader. The loader reports back through onWorkersLoadingListener, and setRVData puts
 * the workers into the RecyclerView. A worker can be chosen by a row click (clickRecord) or by the
 * Next button, which asks the adapter for its current choice. Either way the worker is stored in
 * the view model and success is passed to the host activity, which onAttach requires to implement
 * IRecordChainListener.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.WorkerReceptionSpinnerAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.BaseRecordFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.IRecordChainListener;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader.WORKER;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;

public class WorkerSelectionFragment extends BaseRecordFragment implements ItemClickWorker {
    public WorkerSelectionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_worker_selection;
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreState();
    }

    /**
     * The null checks cover a view model not yet fetched by initData and a LiveData with no
     * selected worker; -1 is the local value for "no worker selected".
     */
    private void restoreState(){
        if(mReceptionRecordVM != null)
        {

            if(mReceptionRecordVM.getPredefinedValues() != null){
                int doctorId = mReceptionRecordVM.getPredefinedValues().workerId;
            }

            int workerId=-1;
            if(mReceptionRecordVM.getSelectedWorker() != null && mReceptionRecordVM.getSelectedWorker().getValue() != null )
            {
                workerId = mReceptionRecordVM.getSelectedWorker().getValue().id;
            }
        }

    }

    private TextView mTvBack;
    private RecyclerView mRvWorkers;
    private ProgressBar pgRvBar;
    private Button nextBtn;
    @Override
    protected void initUI(View v ) {
        mTvBack = v.findViewById(R.id.tv_back);
        mRvWorkers = v.findViewById(R.id.rs_workers_selection);
        pgRvBar = v.findViewById(R.id.pg_rs_doctors);
        nextBtn = v.findViewById(R.id.btn_next);



        mTvBack.setOnClickListener(onBackClickListener);
        LinearLayoutManager llm = new LinearLayoutManager(v.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRvWorkers.setLayoutManager(llm);
        // Scoped to the activity, so predefinedDoctorId, which getAdapter hands to the adapter, is
        // shared with other screens that use WorkersViewModel.
        vm = new ViewModelProvider(getActivity()).get(WorkersViewModel.class);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextClickSelectionFragment is assigned only in setRVData, so before the worker
                // list arrives a Next click does nothing.
                if(nextClickSelectionFragment == null) return;
                WORKER item = nextClickSelectionFragment. nextWorkerReceptionRecord();
                // A null from the adapter means no worker is chosen, so the chain does not
                // advance.
                if(item != null){
                    mReceptionRecordVM.setSelectedWorker(item);
                    onRecordChainSuccess(getTag());
                }

            }
        });


    }



View.OnClickListener onBackClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        onBackPressed();
    }
};




/**
 * Decodes a Base64 image. Null, empty or "-1" fall back to the bundled profile drawable. For input
 * shaped like "prefix,payload", only the text after the first comma is decoded, and any further
 * comma-separated parts are dropped.
 */
public Bitmap getLogo(Context context, String logo){

    Bitmap logoBMP = null;
    if(logo == null || logo.isEmpty() || logo.equals("-1")) {
        logoBMP = BitmapFactory.decodeResource(context.getResources(),
        R.drawable.profile);

    }
    else {
        String im = logo;
        if (im.contains(",")) {
            im = im.split(",")[1];
        }
        byte[] decodedString = Base64.decode(im, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, so callers can
        // receive null.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        logoBMP = decodedByte;
    }

    return logoBMP;
}


    private ReceptionRecordViewModel mReceptionRecordVM;


    /**
     * Only onPostExecute, onCancelled and onError act. The pre-execute and background hooks are
     * left empty.
     */
    OnAsynchronousProcessingChangesListener<WORKER[]> onWorkersLoadingListener = new OnAsynchronousProcessingChangesListener<WORKER[]>() {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(WORKER[] input) {
            if (getContext() == null) return; // экран уже закрыт (Назад во время загрузки)
            // On a null result the toast is shown but the progress bar stays visible, unlike the
            // cancel and error paths.
            if(input == null){
                ToastMaster.Message(getContext(),"Не загружен список врачей. Проверьте подключение к интернету");

            }
            else{

                setRVData(input);
                pgRvBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancelled() {
            // Cancellation and errors both show an empty list through fillWorkerSpinner, which
            // also hides the progress bar.
            fillWorkerSpinner(new WORKER[]{});
        }

        @Override
        public void onError(Exception err) {
            fillWorkerSpinner(new WORKER[]{});
        }
    };



    @Override
    protected void initData(View v) {
        // The activity scope lets this step read what the earlier steps of the chain stored, and
        // lets later steps see the worker set here.
        this.mReceptionRecordVM = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);

        int branchId = mReceptionRecordVM.getBranchId().getValue();
        int medorgId = mReceptionRecordVM.getMedorganizationId().getValue();
        int doctorId = mReceptionRecordVM.getDoctorId().getValue();
        int reception_kind_id = mReceptionRecordVM.getReceptionKind();

        // The ids are passed to the loader unchanged. The result arrives later on
        // onWorkersLoadingListener, which checks getContext() because the fragment may have left
        // the screen by then.
        WorkersHTTPLoader wrokerLoader = new WorkersHTTPLoader(v.getContext(),onWorkersLoadingListener,
                medorgId, branchId,doctorId,reception_kind_id);
        wrokerLoader.execute();
    }

    private WorkersViewModel vm;
    private NextClickSelectionFragment nextClickSelectionFragment;
    private IRecordChainListener mRecordChainListener;

    /**
     * The host is held as the target for onRecordChainSuccess. Attaching to a context that does
     * not implement IRecordChainListener throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IRecordChainListener) {
            mRecordChainListener = (IRecordChainListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IRecordChainListener");
        }
    }

    /**
     * Null input becomes an empty array, so the list still gets an adapter and the progress bar is
     * hidden. Nothing happens once the fragment has no context.
     */
    private void fillWorkerSpinner(WORKER[] input){
        if(input == null){
            input = new WORKER[]{};
        }

            if(getContext() != null && input != null)
            {

                WorkerReceptionSpinnerAdapter mspWorkerReceptionSpinnerAdapter =
                        new WorkerReceptionSpinnerAdapter(this, getContext(), R.layout.simple_custom_spinner_item, input);
                mspWorkerReceptionSpinnerAdapter.setDropDownViewResource(R.layout.simple_custom_spinner_item);
                setRVData(input);
                pgRvBar.setVisibility(View.GONE);
            }

    }

    /**
     * Passes the tag of this fragment, so the host can tell which step of the chain finished.
     */
    @Override
    public void onRecordChainSuccess(String TAG) {
        if(mRecordChainListener != null){
            mRecordChainListener.onRecordChainSuccess(TAG);
        }
    }

    /**
     * Takes the first free day of the first worker in the response. Any exception, such as empty
     * lists or a null response, is caught and dropped.
     */
    OnAsynchronousProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse> onWorkerFreeDay =
            new OnSimpleProcessingChangesListener<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse>() {

        @Override
        public void onPostExecute(WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse input) {
            super.onPostExecute(input);

            try {
                Date dateSelectedDate = input.WorkerWorkingDaysList.get(0).WorkingDayList.get(0).FreeDay;
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            } catch (Exception ex) {

            }

        }


        @Override
        public void onError(Exception err) {
            super.onError(err);

        }
    };


    /**
     * Passes the preselected doctor id from WorkersViewModel to the adapter, or 0 when that view
     * model is absent. This fragment is also passed as the ItemClickWorker for row clicks.
     */
    protected RecyclerView.Adapter getAdapter(WORKER[] workers) {
        WorkerSelectRVAdapter workerSelectRVAdapter = null;
        if(vm != null){
            workerSelectRVAdapter = new WorkerSelectRVAdapter(getContext(),workers,
                    vm.predefinedDoctorId, this,mReceptionRecordVM);
        }
        else{
            workerSelectRVAdapter = new WorkerSelectRVAdapter(getContext(),workers,
                    0, this,mReceptionRecordVM);
        }
        return workerSelectRVAdapter;
    }


    /**
     * The cast requires whatever getAdapter returns to implement NextClickSelectionFragment. An
     * override of getAdapter returning another adapter would throw ClassCastException here.
     */
    public void setRVData(WORKER[] input) {
        RecyclerView.Adapter
                workerSelectRVAdapter = (RecyclerView.Adapter) getAdapter(input);

        nextClickSelectionFragment = (NextClickSelectionFragment) workerSelectRVAdapter;
        mRvWorkers.setAdapter(workerSelectRVAdapter);
    }

    /**
     * Follows the same path as the Next button: store the worker, then report success to the host.
     */
    @Override
    public void clickRecord(WORKER worker) {
        mReceptionRecordVM.setSelectedWorker(worker);
        onRecordChainSuccess(getTag());
    }

    @Override
    public void clickInfo(WORKER worker) {
        // The worker reaches the dialog through a static field, so it must be set before the
        // dialog is created and shown.
        WorkerInfoFragment.worker = worker;
        WorkerInfoFragment workerInfoFragment = WorkerInfoFragment.newInstance();
        workerInfoFragment.show(getActivity().getSupportFragmentManager(), workerInfoFragment.getTag());

    }
}
