/*
 * Shows one worker's profile in the clinic reception-record flow and starts booking from it.
 * newInstance packs the worker, clinic, branch and doctor ids into the arguments bundle, and
 * onCreate reads them back. initUI binds the views and wires the buttons, and initData fills those
 * views from the worker held in the activity-scoped WorkersViewModel, hiding sections that have no
 * data. The record button fills the activity-scoped ReceptionRecordViewModel, starts a loader
 * whose result the listener field stores in that same view model, and opens a user-selection
 * dialog that leads on to doctor selection. onAttach throws if the host context does not implement
 * IFragmentChangingObserver.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.MarkedListRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.profile.newProfile.NextFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public class WorkerFragment extends BaseFragment {

    // параметр
    private static String ARG_WORKER_ID = "worker_id";
    private static String ARG_BRANCH_ID = "branch_id";
    private static String ARG_CLINIC_ID = "clinic_id";
    private static String ARG_DOCTOR_ID = "doctor_id";
    /**
     * These ids come only from the arguments. They stay 0 when the fragment was created without
     * arguments, because onCreate then skips reading them.
     */
    private int workerId;
    private int doctorId;
    private int branchId;
    private int clinicId;
    /**
     * Serves as the fragment tag for both ChangeFragment and the user-selection dialog.
     */
    private String TAG = "DoctorFragment";

    private TextView mTvFio;
    private TextView mTvQualification;
    private TextView mTvDescription;
    private TextView mTitleWorkerDescription;
    private TextView mTitleWorkerRvService;
    private Button mBtnHome;
    private Button mBtnReceptionRecord;
    private TextView mTvSpecialization;
    private TextView mTvWithAdult;
    private TextView mTvServices;
    private TextView mTvFreeDay;
    private ImageView mImage;
    private RecyclerView mRvServices;

    private WorkersViewModel vm;
    private WorkerDataModel worker;
    private IFragmentChangingObserver mListener;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a bundle without one of these ids also
        // yields 0.
        if (getArguments() != null) {
            workerId = getArguments().getInt(ARG_WORKER_ID);
            branchId = getArguments().getInt(ARG_BRANCH_ID);
            clinicId = getArguments().getInt(ARG_CLINIC_ID);
            doctorId = getArguments().getInt(ARG_DOCTOR_ID);
        }
    }

    /**
     * Constructor.
     */
    public WorkerFragment() {
    }

    /**
     * Экземпляр класса.
     *
     * @return Класс.
     */
    public static WorkerFragment newInstance(int workerId,int clinicId,int branchId, int doctorId) {
        // Parameters are taken as (workerId, clinicId, branchId, doctorId). Each value is stored
        // under its own key, so the order of the put calls does not affect what onCreate reads.
        WorkerFragment fragment = new WorkerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WORKER_ID, workerId);
        args.putInt(ARG_BRANCH_ID,branchId);
        args.putInt(ARG_CLINIC_ID,clinicId);
        args.putInt(ARG_DOCTOR_ID, doctorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_worker;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is stored here because the dialog callback later calls ChangeFragment on it. A
        // host that does not implement the interface fails immediately with a RuntimeException.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IFragmentChangingObserver");
        }
    }

    @Override
    protected void initUI(View v) {
        mImage = (ImageView) v.findViewById(R.id.andromeda_worker_image);
        mTvFio = (TextView) v.findViewById(R.id.andromeda_worker_fio);
        mTvQualification = (TextView) v.findViewById(R.id.andromeda_worker_qualification);
        mTvSpecialization = (TextView) v.findViewById(R.id.andromeda_worker_specialization);
        mTvDescription = (TextView) v.findViewById(R.id.andromeda_worker_description);
        mTvServices = (TextView) v.findViewById(R.id.andromeda_worker_services);
        mTvFreeDay = (TextView) v.findViewById(R.id.tv_free_day_worker);
        mBtnHome = (Button) v.findViewById(R.id.andromeda_btn_home);
        mBtnReceptionRecord= (Button) v.findViewById(R.id.btn_reception_record);
        mTvWithAdult = (TextView) v.findViewById(R.id.andromeda_worker_with_adult);
        mTitleWorkerDescription = (TextView) v.findViewById(R.id.title_worker_description);
        mTitleWorkerRvService = (TextView) v.findViewById(R.id.title_worker_rv_services);
        mBtnReceptionRecord.setOnClickListener((View v1) -> {
            WorkerReceptionRecordBtnClick();
        });

        mBtnHome.setOnClickListener((View v1) -> {
            if (getActivity() != null) {
                if (getActivity() instanceof IMainActivity)
                    ((IMainActivity) getActivity()).goToMainFragment();
            }
        });
        // An adapter over an empty list is attached first, so the RecyclerView already has one
        // before initData runs. initData replaces it only when the worker has services.
        mRvServices = (RecyclerView) v.findViewById(R.id.andromeda_worker_rv_services);
        ArrayList<String> mWorkerService = new ArrayList<>();
        MarkedListRVAdapter mRvAdapter = new MarkedListRVAdapter(getContext(), mWorkerService);
        mRvServices.setAdapter(mRvAdapter);
    }

    private void WorkerReceptionRecordBtnClick() {
        // Until initData or the observer has set worker, a click does nothing.
        if (worker == null) return;
        ReceptionRecordViewModel.PredefinedValues predefinedValues = new ReceptionRecordViewModel.PredefinedValues();
        predefinedValues.medorgId = worker.medorgId;
        predefinedValues.workerId = worker.workerId;
        predefinedValues.branchId=branchId;
        predefinedValues.doctorId=doctorId;
        // workerDoctors receives the id of each entry in worker.doctors. When doctors is null, the
        // list is left empty.
        predefinedValues.workerDoctors.clear();
        if (worker.doctors != null) {
            for (DoctorModel doctorModel : worker.doctors) {
                predefinedValues.workerDoctors.add(doctorModel.id);
            }
        }
        // Because the instance comes from the activity's ViewModelProvider, other fragments of the
        // same activity get the values set here. init runs before the predefined values and
        // doctorId are applied.
        ReceptionRecordViewModel FreeDayViewModel = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);
        FreeDayViewModel.init();
        FreeDayViewModel.setPredefinedValues(predefinedValues);
        FreeDayViewModel.setDoctorId(doctorId);
        // The loader fetches this worker by medorg id and worker id. Its result goes to
        // onAsynchronousProcessingChangesListener while the dialog below is already showing.
        new OneWorkerHTTPLoader(getContext(), onAsynchronousProcessingChangesListener, predefinedValues.medorgId,worker.workerId).execute();

        SelectUserFragment selectUserFragment = new SelectUserFragment();
        // When SelectUserFragment invokes startNextFragment, the current screen is replaced by
        // DoctorSelectionFragment for clinicId, with TAG and the flag true passed to
        // ChangeFragment.
        selectUserFragment.setNextFragment(new NextFragment() {
            @Override
            public void startNextFragment() {
                mListener.ChangeFragment(DoctorSelectionFragment.newInstance(clinicId), TAG, true);
            }
        });
        selectUserFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }
    @Override
    protected void initData(View v) {
        vm = new ViewModelProvider(getActivity()).get(WorkersViewModel.class);

        // Null values are ignored. A later value only replaces the worker field that the record
        // button uses; the views below are filled once per initData call.
        vm.getSelectedWorker().observe(getViewLifecycleOwner(), WorkerDataModel -> {
            if (WorkerDataModel != null)
                this.worker = WorkerDataModel;
        });

        // The current value is read straight away so the views can be filled in this same call
        // instead of waiting for the observer.
        if (vm.getSelectedWorker() != null && vm.getSelectedWorker().getValue() != null)
            this.worker = vm.getSelectedWorker().getValue();
        if (this.worker != null) {
            // When no bitmap is returned, the ImageView keeps whatever image the layout gives it.
            Bitmap image = worker.GetLogoNotDefault(v.getContext() , true);
            if (image != null) mImage.setImageBitmap(image);
            mTvFio.setText(this.worker.GetFIO());
            if (!StringHelper.IsNullOrWhiteSpace(this.worker.specialization)) {
                // The text carries the two characters backslash and n. replace turns each pair
                // into a real line break, so "A\\nB" is shown on two lines.
                mTvSpecialization.setText(this.worker.specialization.replace("\\n", "\n"));
            } else {
                mTvSpecialization.setVisibility(View.GONE);
                mTvSpecialization.setText("");
            }
            if (!StringHelper.IsNullOrWhiteSpace(this.worker.qualification)) {
                mTvQualification.setText(this.worker.qualification.replace("\\n", "\n"));
            } else {
                mTvQualification.setVisibility(View.GONE);
                mTvQualification.setText("");
            }
            // A description of "-1" is treated like a blank one: the text is cleared and its title
            // is hidden.
            if (!StringHelper.IsNullOrWhiteSpace(this.worker.description) && !this.worker.description.equals("-1")) {
                mTvDescription.setText(this.worker.description.replace("\\n", "\n"));
                mTitleWorkerDescription.setVisibility(View.VISIBLE);
            } else {
                mTvDescription.setText("");
                mTitleWorkerDescription.setVisibility(View.GONE);
            }
            // The free day controls booking. When it is blank or "-1", a no-appointments message
            // is shown and the record button is disabled; otherwise the date is shown and the
            // button is enabled.
            if (!StringHelper.IsNullOrWhiteSpace(this.worker.getFreeDay()) && !this.worker.getFreeDay().equals("-1")) {
                mTvFreeDay.setText("Ближайшая запись на " + this.worker.getFreeDay());
                mBtnReceptionRecord.setEnabled(true);   ;
            } else {
                mTvFreeDay.setText("Записи на ближайшее время нет");
                mBtnReceptionRecord.setEnabled(false);;
            }
            if (!StringHelper.IsNullOrWhiteSpace(this.worker.services)) {
                // Escaped line breaks are turned into real ones and the text is split on them, so
                // "A\\nB" becomes the items ["A", "B"]. Arrays.asList returns a fixed-size list.
                List<String> servicesList = Arrays.asList(this.worker.services.replace("\\n", "\n").split("\n"));
                MarkedListRVAdapter mRvAdapter = new MarkedListRVAdapter(getContext(), servicesList);
                mRvServices.setAdapter(mRvAdapter);
                mTvServices.setText("");
                mTitleWorkerRvService.setVisibility(View.VISIBLE);
            } else {
                mTvServices.setText("");
                mTitleWorkerRvService.setVisibility(View.GONE);
            }
            // When workWith is null, the view keeps its layout text.
            if (this.worker.workWith != null) {
                mTvWithAdult.setText(this.worker.workWith);
            }
        }
    }

    /**
     * Only onPostExecute does any work. A null result shows a toast about the doctor list failing
     * to load. Otherwise the loaded worker is stored as the selected worker in the activity-scoped
     * ReceptionRecordViewModel. requireActivity throws if the fragment is no longer attached when
     * the result arrives.
     */
    OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER> onAsynchronousProcessingChangesListener = new OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER>() {
        @Override
        public void onPostExecute(WorkersHTTPLoader.WORKER workerDataModel) {
            if (workerDataModel == null) {
                ToastMaster.Message(getContext(), "Не загружен список врачей. Проверьте подключение к интернету");
            } else {
                ReceptionRecordViewModel mOneWorkerViewModel = new ViewModelProvider(requireActivity()).get(ReceptionRecordViewModel.class);
                mOneWorkerViewModel.setSelectedWorker(workerDataModel);
            }
        }

        // The background, start, cancel and error callbacks are empty, so a loader error produces
        // no message here.
        @Override
        public void doInBackground() {
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(Exception exception) {
        }
    };

}
