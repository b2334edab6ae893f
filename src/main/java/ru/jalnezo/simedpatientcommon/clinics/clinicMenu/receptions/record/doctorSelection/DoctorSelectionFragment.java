/*
 * Lets the user pick a doctor and a branch for a reception record, and passes both choices to the
 * activity-scoped ReceptionRecordViewModel. Doctors come from ClinicDoctorsViewModel into the
 * doctor spinner and may be narrowed by the predefined worker's doctors. Each selection posts the
 * doctor, and a doctor id change starts DoctorBranchesHTTPLoader, whose result fills the branch
 * spinner, with an "Любая" entry added first when allowed. The worker list is loaded with this
 * fragment as listener and is kept in WorkersViewModel. The Next button forwards to the host
 * activity, which onAttach requires to implement IRecordChainListener.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.BranchesSpinnerAdapter;
import ru.jalnezo.simedpatientcommon.adapters.DoctorsSpinnerAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.BaseRecordFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.IRecordChainListener;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicDoctorsViewModel;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

/**
 * Выбор врача для записи к врачу
 */
public class DoctorSelectionFragment extends BaseRecordFragment implements OnAsynchronousProcessingChangesListener<WorkerDataModel.WorkerListModel> {

    private static final String TAG = "DoctorSelectionF";
    private Button mBtnNext;
    private ProgressBar mPbDoctors;
    private TextView mTvNoDoctors;
    private Spinner mSpDoctors;
    private ProgressBar mPbBranches;
    private Spinner mSpBranches;

    /**
     * Backing array for the doctor spinner; spinner positions index straight into it, so it is
     * replaced together with the adapter in fillDoctorsSpinner.
     */
    private DoctorModel[] mDoctorsArray;
    /**
     * Backing array for the branch spinner; when fillBranchesSpinner adds the "Любая" entry it
     * sits at index 0 with id 0, shifting the real branches by one.
     */
    private BranchReceptionRecordModel[] mBranches;

    /**
     * Set in onAttach from the host context and used only to forward onRecordChainSuccess.
     */
    private IRecordChainListener mRecordChainListener;
    private int mSelectedBranchId;

    private TextView mTvBack;
    private GroupButtonView mGbRemote;

    // region Parameters

    private static final String ARG_CLINIC_ID = "medorganization_id";
    private static final String ARG_BRANCH_ID = "branch_id";
    private static final String ARG_WORKER_ID = "worker_id";

    /**
     * Clinic id from the arguments, or from DataPathDefault when the argument is zero or negative.
     */
    private int mMedorgId;
    /**
     * Zero means no branch was given, which makes startDoctorsHttpLoading request doctors of every
     * branch.
     */
    private int mBranchId;
    /**
     * Neither factory stores ARG_WORKER_ID, so with their arguments this reads Bundle's default of
     * 0.
     */
    private int mWorkerId;
    private ReceptionRecordViewModel mReceptionViewModel;
    private ClinicDoctorsViewModel mDoctorsViewModel;

    /**
     * onCreate replaces a medorgId of zero or less with the clinic id loaded from DataPathDefault.
     */
    public static DoctorSelectionFragment newInstance(int medorgId) {
        DoctorSelectionFragment fragment = new DoctorSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, medorgId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing branchId 0 has the same effect as the one-argument factory, because 0 selects the
     * all-branches request.
     */
    public static DoctorSelectionFragment newInstance(int medorgId, int branchId) {
        DoctorSelectionFragment fragment = new DoctorSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, medorgId);
        args.putInt(ARG_BRANCH_ID, branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the doctor choice from the shared view model every time the fragment resumes.
        restoreDoctorSelection();
    }

    /**
     * Picks the spinner row for the wanted doctor and toggles the "no doctors" text and Next
     * button to match the spinner contents.
     */
    public void restoreDoctorSelection() {
        // Both default to 0, so when no id matches, the first doctor in the spinner is selected.
        int needDoctorId = 0;
        int selectionIndex = 0;
        if (mReceptionViewModel != null) {
            // Нужно восстановить выбранного врача, поэтому надо найти выбранного врача в массиве врачей
            // и установить его в выпадающий список
            if (mReceptionViewModel.getPredefinedValues() != null) {
                needDoctorId = mReceptionViewModel.getPredefinedValues().doctorId;
            }

            // A doctor already chosen in the view model (id zero or more) takes priority over the
            // predefined doctorId.
            if (mReceptionViewModel.getSelectedDoctor() != null) {
                if (mReceptionViewModel.getSelectedDoctor().getValue() != null) {
                    if (mReceptionViewModel.getSelectedDoctor().getValue().id >= 0) {
                        needDoctorId = mReceptionViewModel.getSelectedDoctor().getValue().id;
                    }
                }
            }

            if (mSpDoctors.getCount() > 0) {
                if (mDoctorsViewModel.doctors.getValue() != null) {
                    // Example: with doctor ids [5, 8, 12] and needDoctorId 8, selectionIndex
                    // becomes 1; with needDoctorId 3, it stays 0.
                    for (int i = 0; i < mDoctorsArray.length; i++) {
                        if (mDoctorsArray[i].id == needDoctorId) {
                            selectionIndex = i;
                            break;
                        }
                    }
                }
            }
        }

        // An empty spinner has count 0, which is not greater than index 0, so the "no doctors"
        // text is shown and Next is disabled.
        if (mSpDoctors.getCount() > selectionIndex) {
            mSpDoctors.setSelection(selectionIndex, true);
            mTvNoDoctors.setVisibility(View.INVISIBLE);
            mSpDoctors.setVisibility(View.VISIBLE);
            mBtnNext.setEnabled(true);
        } else {
            mTvNoDoctors.setVisibility(View.VISIBLE);
            mSpDoctors.setVisibility(View.INVISIBLE);
            mBtnNext.setEnabled(false);
        }
    }

    /**
     * Works like restoreDoctorSelection, but for branches; needDoctorId here carries a branch id.
     */
    public void restoreBranchSelection() {
        // Нужно восстановить выбранный филиал, поэтому надо найти выбранный филиал в массиве филиалов
        // и установить его в выпадающий список
        // (нужно учитывать и выбор "Любой")
        if (mReceptionViewModel != null) {
            int needDoctorId = 0;
            int selectionIndex = 0;
            if (mReceptionViewModel.getPredefinedValues() != null) {
                needDoctorId = mReceptionViewModel.getPredefinedValues().branchId;
            }

            if (mReceptionViewModel.getPredefinedValues() != null) {
                if (mReceptionViewModel.getPredefinedValues().branchId > 0) {
                    needDoctorId = mReceptionViewModel.getPredefinedValues().branchId;
                }
            }

            // A branch id of zero or more from the view model wins over the predefined one; the -1
            // set by onNothingSelected is ignored.
            if (mReceptionViewModel.getBranchId() != null) {
                if (mReceptionViewModel.getBranchId().getValue() != null) {
                    if (mReceptionViewModel.getBranchId().getValue() >= 0) {
                        needDoctorId = mReceptionViewModel.getBranchId().getValue();
                    }
                }
            }

            // A wanted id of 0 is replaced by the branch flagged main, so the "Любая" row is
            // chosen only when no branch has main set.
            if (needDoctorId == 0) {
                // Если выбранный филиал 0 (Любой), то устанавливаем текущим филиал, который считается
                // основным
                for (BranchReceptionRecordModel branch : mBranches) {
                    if (branch.main) {
                        needDoctorId = branch.id;
                        break;
                    }
                }
            }

            // Example: for [Любая(0), A(4), B(6)] with wanted id 6, selectionIndex is 2; an
            // unknown id leaves index 0.
            for (int i = 0; i < mBranches.length; i++) {
                if (mBranches[i].id == needDoctorId) {
                    selectionIndex = i;
                    break;
                }
            }

            // With an empty mBranches the count is 0, so the spinner is hidden instead of
            // selected.
            if (mSpBranches.getCount() > selectionIndex) {
                mSpBranches.setSelection(selectionIndex, true);
                mSpBranches.setVisibility(View.VISIBLE);
            } else {
                mSpBranches.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view models and the medorganization id are set up only inside this check, so they
        // stay null when the fragment has no arguments.
        if (getArguments() != null) {
            mMedorgId = getArguments().getInt(ARG_CLINIC_ID);
            if (mMedorgId <= 0) {
                mMedorgId = DataPathDefault.clinicIdLoadFromXml(requireContext());
            }

            mBranchId = getArguments().getInt(ARG_BRANCH_ID);
            mWorkerId = getArguments().getInt(ARG_WORKER_ID);
            // Both view models are scoped to the activity, so the record steps in the same
            // activity share the selected doctor, branch and flags.
            mReceptionViewModel = new ViewModelProvider(requireActivity()).get(ReceptionRecordViewModel.class);
            mDoctorsViewModel = new ViewModelProvider(requireActivity()).get(ClinicDoctorsViewModel.class);
            mReceptionViewModel.setMedorganizationId(mMedorgId);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel in the Bundle instead.
     */
    public DoctorSelectionFragment() {
    }
    //endregion

    private WorkersViewModel vm;
    private WorkerDataModel worker;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_doctor_selection;
    }

    private TextView tvSelectWorker;

    @Override
    protected void initUI(View rootView) {
        tvSelectWorker = rootView.findViewById(R.id.tv_worker);
        mTvNoDoctors = rootView.findViewById(R.id.tv_no_doctors);
        mSpDoctors = rootView.findViewById(R.id.sp_doctors);
        mSpBranches = rootView.findViewById(R.id.sp_branches);
        mBtnNext = rootView.findViewById(R.id.btn_next);
        mPbBranches = rootView.findViewById(R.id.pb_branches);
        // Next stays hidden and disabled until the doctor spinner reports a selection.
        mBtnNext.setVisibility(View.INVISIBLE);
        mBtnNext.setOnClickListener(onNextBtnClick);
        mPbDoctors = rootView.findViewById(R.id.pb_doctors);

        mGbRemote = rootView.findViewById(R.id.gb_remote);
        mGbRemote.setOnGroupBtnClickListener(new GroupButtonView.OnGroupBtnClickListener() {
            @Override
            public void groupBtnClick(String clickBtnName) {
                // Only the button named "remote" turns the remote flag on; any other button name
                // turns it off.
                mReceptionViewModel.setRemoteFlag(clickBtnName.equals("remote"));
            }
        });

        mTvNoDoctors.setVisibility(View.VISIBLE);
        mPbDoctors.setVisibility(View.INVISIBLE);
        mPbBranches.setVisibility(View.INVISIBLE);
        mSpBranches.setVisibility(View.INVISIBLE);
        mBtnNext.setEnabled(false);

        mSpDoctors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The length check guards against a selection event for a position outside the
                // current mDoctorsArray.
                if (mDoctorsArray != null && mDoctorsArray.length > position) {
                    DoctorModel doctor = mDoctorsArray[position];
                    // Posting the doctor updates the view model's doctor id, whose observer in
                    // initData then starts loading that doctor's branches.
                    mReceptionViewModel.postDoctor(doctor);
                    mBtnNext.setVisibility(View.VISIBLE);
                    mBtnNext.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mBtnNext.setVisibility(View.INVISIBLE);
                mReceptionViewModel.postDoctor(null);
            }
        });

        mSpBranches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mReceptionViewModel != null) {
                    // Position indexes mBranches directly, so choosing "Любая" stores branch id 0
                    // and its synthetic model.
                    BranchReceptionRecordModel branch = mBranches[position];
                    mReceptionViewModel.setBranchId(branch.id);
                    mReceptionViewModel.setSelectedBranch(branch);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (mReceptionViewModel != null) {
                    // -1 marks "no branch"; restoreBranchSelection accepts only ids of zero or
                    // more, so this value is never restored.
                    mReceptionViewModel.setBranchId(-1);
                    mReceptionViewModel.setSelectedBranch(null);
                }
            }
        });

    }

    @Override
    protected void initData(View rootView) {
        if (getActivity() == null) {
            return;
        }

        // Covers the case where onCreate skipped view-model setup because there were no arguments.
        if (mReceptionViewModel == null) {
            mReceptionViewModel = new ViewModelProvider(getActivity()).get((ReceptionRecordViewModel.class));
        }

        vm = new ViewModelProvider(getActivity()).get(WorkersViewModel.class);
        // The worker list is requested only while WorkersViewModel has none; the result arrives in
        // this fragment's onPostExecute.
        if (vm.getWorkers().getValue() == null)
            ApplicationDataManager.getInstance(getContext()).getWorkerManager().StartHttpLoading(this, mMedorgId, mBranchId);

        // An already loaded worker list is copied into the field when a worker is selected, so
        // branchInWorker can use it without a new request.
        if (vm.getSelectedWorker() != null) {
            if (vm.getWorkers().getValue() != null) {
                workers = vm.getWorkers().getValue();
            }
        }
        startDoctorsHttpLoading();

        setDoctorsViewModelBindings();

        // Changing the remote flag calls startDoctorsHttpLoading again with the current reception
        // kind.
        mReceptionViewModel.getRemoteFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean remote) {
                startDoctorsHttpLoading();
            }
        });

        mReceptionViewModel.getBranchId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer branchId) {
                branchId.intValue();
            }
        });

        // Each doctor id change asks for that doctor's branches; startDoctorBranchesLoader ignores
        // ids of zero or less.
        mReceptionViewModel.getDoctorId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer doctorId) {
                startDoctorBranchesLoader(getContext(), mMedorgId, doctorId);
            }
        });

        // The worker caption stays hidden until a non-null selected worker arrives, and a later
        // null leaves the last name shown.
        tvSelectWorker.setVisibility(View.GONE);
        mReceptionViewModel.getSelectedWorker().observe(this, new Observer<WorkersHTTPLoader.WORKER>() {
            @Override
            public void onChanged(WorkersHTTPLoader.WORKER sw) {
                if (sw != null) {
                    tvSelectWorker.setVisibility(View.VISIBLE);
                    tvSelectWorker.setText(sw.name);
                }
            }
        });

        // Refills the branch spinner from the static AllBranches cache that the branch loader last
        // wrote; fillBranchesSpinner returns early while that cache is null.
        vm.getDoctors().observe(this, new Observer<List<DoctorModel>>() {
            @Override
            public void onChanged(List<DoctorModel> doctorModels) {
                mSpBranches.setVisibility(View.VISIBLE);
                fillBranchesSpinner(AllBranches.branches);
            }
        });
    }

    /**
     * Получение типа приёма, выбранного пользователем
     */
    int getReceptionKind() {

        // 0 also makes startDoctorBranchesLoader skip loading, as it needs a positive reception
        // kind.
        if (mReceptionViewModel == null) {
            return 0;
        } else {
            return mReceptionViewModel.getReceptionKind();
        }
    }

    /**
     * Начать/перезапустить загрузку данных о докторах
     */
    void startDoctorsHttpLoading() {
        int kind = getReceptionKind();

        // mBranchId comes from the arguments only; selecting a branch in the spinner does not
        // change which doctor request is made here.
        if (mBranchId == 0) {
            // Не выбран филиал, поэтому выполним запрос на получение всех врачей со всех филиалов
            mDoctorsViewModel.StartHttpLoadingIfNotLoaded(getContext(), mMedorgId, kind);
        } else {
            // Уже выбран филиал
            mDoctorsViewModel.StartHttpLoadingIfNotLoaded(getContext(), mMedorgId, mBranchId, kind);
        }
    }

    /**
     * Задание связей с viewmodel врачей
     */
    private void setDoctorsViewModelBindings() {
        // Every new doctors list rebuilds the spinner; a null list becomes an empty array and so
        // shows the "no doctors" state.
        mDoctorsViewModel.doctors.observe(this, new Observer<List<DoctorModel>>() {
            @Override
            public void onChanged(List<DoctorModel> doctorModels) {
                if (doctorModels != null) {
                    DoctorModel[] arr = doctorModels.toArray(new DoctorModel[0]);

                    fillDoctorsSpinner(arr);
                } else {
                    fillDoctorsSpinner(null);
                }
            }
        });

        // Fills the spinner at once from a list that is already loaded.
        if (mDoctorsViewModel.doctors.getValue() != null) {
            fillDoctorsSpinner(mDoctorsViewModel.doctors.getValue().toArray(new DoctorModel[0]));
        }
    }

    //region onAttach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IRecordChainListener; any other host fails at attach time with a
        // RuntimeException.
        if (context instanceof IRecordChainListener) {
            mRecordChainListener = (IRecordChainListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IRecordChainListener");
        }
    }

    //endregion


    /**
     * Получение информации о филиалах доктора
     */
    private void startDoctorBranchesLoader(Context context, int medorgId, int doctorId) {
        int receptionType = getReceptionKind();
        // All three values must be positive; otherwise no request is made and the branch spinner
        // keeps its current contents.
        if (medorgId > 0 && doctorId > 0 && receptionType > 0) {
            new DoctorBranchesHTTPLoader(context, onBranchesLoadingListener, medorgId, doctorId, receptionType).execute();
        }
    }

    /**
     * Rebuilds the doctor spinner, narrowing the list to the predefined worker's doctors when that
     * leaves at least one doctor.
     */
    private void fillDoctorsSpinner(DoctorModel[] arr) {
        if (arr == null)
            arr = new DoctorModel[0];
        mDoctorsArray = null;
        List<DoctorModel> selectedDoctors = new ArrayList<DoctorModel>();

        if (mReceptionViewModel.getPredefinedValues() != null) {
            // Нужно посмотреть, есть ли какие-то врачи
            if (mReceptionViewModel.getPredefinedValues().workerId > 0) {
                // Filtering applies only when a positive workerId is predefined and its
                // workerDoctors list is non-empty.
                if (mReceptionViewModel.getPredefinedValues().workerDoctors.size() > 0) {
                    // Выбран сотрудник и у этого сотрудника есть ограничения по врачам.
                    for (DoctorModel doctor : arr) {
                        if (mReceptionViewModel.getPredefinedValues().workerDoctors.contains(doctor.id)) {
                            selectedDoctors.add(doctor);
                        }
                    }
                }
            }
        }

        // Example: with doctor ids [3, 7, 9] and workerDoctors holding 7 and 11, only doctor 7 is
        // shown; if it held only 11, no doctor matches and all three are shown.
        if (selectedDoctors.size() > 0) {
            mDoctorsArray = new DoctorModel[selectedDoctors.size()];
            for (int i = 0; i < mDoctorsArray.length; i++) {
                mDoctorsArray[i] = selectedDoctors.get(i);
            }
        } else {
            mDoctorsArray = (DoctorModel[]) arr;
        }

        DoctorsSpinnerAdapter adapter = new DoctorsSpinnerAdapter(this, R.layout.simple_custom_spinner_item, mDoctorsArray);
        adapter.setDropDownViewResource(R.layout.simple_custom_spinner_item);
        mSpDoctors.setAdapter(adapter);

        // Restoring after setting the adapter keeps the earlier choice across list reloads instead
        // of leaving the adapter's default row.
        restoreDoctorSelection();
    }

    // region Работа с работниками

    private List<WorkerDataModel> workers;
    private WorkerDataModel workerDataModel;

    /**
     * Returns the given branches that belong to the worker whose workerId equals mWorkerId,
     * ordered as in that worker's branchIDs.
     */
    private BranchReceptionRecordModel[] branchInWorker(BranchReceptionRecordModel[] branches) {
        // Null, not an empty array, signals that the worker list has not been loaded.
        if (workers == null) return null;

        List<BranchReceptionRecordModel> ps = new ArrayList<BranchReceptionRecordModel>();

        // Index stays 0 when no worker matches, so the first worker's branches are used; with
        // several matches the last one wins.
        int index = 0;
        for (int i = 0; i < workers.size(); i++) {
            if (workers.get(i).workerId == mWorkerId) {
                index = i;
            }
        }

        // Each branchIDs entry is compared with every branch, so a branch is added once for each
        // time its id appears in branchIDs.
        for (int i = 0; i < workers.get(index).branchIDs.size(); i++) {
            for (BranchReceptionRecordModel branch : branches) {
                if (workers.get(index).branchIDs.get(i) == branch.id) {
                    ps.add(branch);
                }
            }
        }

        BranchReceptionRecordModel[] arr = new BranchReceptionRecordModel[ps.size()];
        for (int i = 0; i < ps.size(); i++) {
            arr[i] = ps.get(i);
        }
        return arr;
    }

    // endregion


    /**
     * Заполнение выпадающего списка с филиалами
     */
    private void fillBranchesSpinner(BranchReceptionRecordModel[] branches) {
        // The setting is read with true as default, so the "Любая" row is added unless the clinic
        // turns it off.
        boolean allowRecordForAllClinic = SettingsManager.getBooleanOption(
                getContext(),
                mMedorgId,
                SettingsManager.SettingType.AllowRecordForAllClinic.toString(),
                true);
        // A null array leaves mBranches and the spinner unchanged.
        if (branches == null) {
            return;
        }

        // Example: branches [A(4), B(6)] become [Любая(0), A(4), B(6)]; a single branch gets no
        // "Любая" row.
        if (branches.length > 1 && allowRecordForAllClinic) {
            BranchReceptionRecordModel[] newBranches = new BranchReceptionRecordModel[branches.length + 1];
            for (int i = 1; i <= branches.length; i++) {
                newBranches[i] = branches[i - 1];
            }

            BranchReceptionRecordModel branch = new BranchReceptionRecordModel();
            branch.id = 0;
            branch.name = "Любая";
            newBranches[0] = branch;
            mBranches = newBranches;
        } else {
            mBranches = branches;
        }


        try {
            BranchesSpinnerAdapter adapter = new BranchesSpinnerAdapter(this, R.layout.simple_custom_spinner_item, mBranches);
            adapter.setDropDownViewResource(R.layout.simple_custom_spinner_item);
            mSpBranches.setAdapter(adapter);

            // Any exception while building the adapter or restoring the selection is swallowed,
            // leaving the branch spinner as it was.
            restoreBranchSelection();

        } catch (Exception ignore) {}
    }

    //region listeners

    View.OnClickListener onNextBtnClick = new View.OnClickListener() {
        // Reports this step as done, using the fragment tag as caller tag.
        @Override
        public void onClick(View v) {
            // Переходим к следующему элементу
            onRecordChainSuccess(getTag());
        }
    };

    /**
     * Receives DoctorBranchesHTTPLoader results; the branch progress bar is visible only between
     * onPreExecute and a final callback.
     */
    OnAsynchronousProcessingChangesListener<BranchReceptionRecordModel[]> onBranchesLoadingListener = new OnAsynchronousProcessingChangesListener<BranchReceptionRecordModel[]>() {
        @Override
        public void onPreExecute() {
            mPbBranches.setVisibility(View.VISIBLE);
            mSpBranches.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPostExecute(BranchReceptionRecordModel[] branches) {
            // An empty result still goes through fillBranchesSpinner, so the spinner ends up
            // hidden by restoreBranchSelection.
            if (branches.length == 0) {
                ToastMaster.Message(getContext(), "Не получен список филиалов. Проверьте подключение к интернету");
            }
            fillBranchesSpinner(branches);
            // The cache is written after filling, so the doctors observer in initData can later
            // rebuild the spinner from the same branches.
            AllBranches.branches = branches;
            mPbBranches.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onCancelled() {
            // Cancellation and errors both leave an empty branch list, which hides the branch
            // spinner; only onError shows a toast.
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
     * Only onPostExecute acts: it stores the selected worker in the reception view model, whose
     * observer in initData then shows the worker's name.
     */
    OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER> workersHTTPLoaderOnAsynchronousProcessingChangesListener = new OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER>() {
        @Override
        public void onPostExecute(WorkersHTTPLoader.WORKER selectedWorker) {
            mReceptionViewModel.setSelectedWorker(selectedWorker);
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPreExecute() {

        }
    };

    //endregion

    //region implements IRecordChainListener

    @Override
    public void onRecordChainSuccess(String callerTag) {
        // The null check covers calls made before onAttach has set the listener.
        if (mRecordChainListener != null) {
            mRecordChainListener.onRecordChainSuccess(callerTag);
        }
    }

    /**
     * This callback and doInBackground, onCancelled and onError of the worker-list listener only
     * print an empty line to standard output.
     */
    @Override
    public void onPreExecute() {
        System.out.println();
    }

    @Override
    public void doInBackground() {
        System.out.println();
    }

    /**
     * Receives the worker list requested in initData, sorts it and publishes it.
     */
    @Override
    public void onPostExecute(WorkerDataModel.WorkerListModel workerListModel) {
        List<WorkerDataModel> workersList;
        if (workerListModel != null && workerListModel.workers != null) {
            workersList = workerListModel.workers;

            // Sorts the received list in place by surname with String.compareTo, which orders
            // case-sensitively by character code.
            Collections.sort(workersList, (o1, o2) -> {
                return o1.surname.compareTo(o2.surname);
            });
        } else {
            // A null model or null worker list becomes an empty list, so observers of the workers
            // value receive a list rather than null.
            workersList = new ArrayList<>();
            new ArrayList<>();
        }

        // postValue delivers to observers later on the main thread, so the field is also set
        // directly for immediate use by branchInWorker.
        vm.getWorkers().postValue(workersList);
        workers = workersList;
    }

    @Override
    public void onCancelled() {
        System.out.println();
    }

    @Override
    public void onError(Exception e) {
        System.out.println();
    }

    //endregion

}
