/*
 * Shows a clinic branch's doctors in a RecyclerView and filters them by search text matched
 * against doctor names and service names. Doctors come from an activity-scoped
 * ClinicDoctorsViewModel, and each time its list changes, one ReceptionServicesHTTPLoader per
 * doctor is started; each loader's result attaches services to the matching doctor in that list.
 * The search text lives in the view model: typing pushes it there, and its observer copies it back
 * into the field, updates filter and rebuilds the displayed list. Every rebuild installs a new
 * adapter and scrolls to the doctor last chosen, and choosing a row stores that doctor and opens a
 * services fragment.
 */
package ru.jalnezo.simedpatientcommon.clinics;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.DoctorsRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ReceptionServicesHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.BaseClinicDoctorsFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicDoctorsViewModel;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;
import ru.jalnezo.simedpatientcommon.quicklyIntent.PhoneCallArgument;

public class ClinicDoctorsFragment
        extends BaseClinicDoctorsFragment
        implements AdapterView.OnItemClickListener, PhoneCallArgument {
    private static final String TAG = "ClinicDoctorsFragment";

    /**
     * Empty means show every doctor without services; once searchProcessing runs with a non-empty
     * value, it holds the lower-cased text.
     */
    private String filter = "";

    private RecyclerView rv;
    private DoctorsRVAdapter adapter;
    private EditText mEtSearch;
    private ImageView mIvSearch;
    private NestedScrollView mNestedSV;

    private ClinicDoctorsViewModel vm;

    /**
     * The list currently on screen, usually clones built from the view model's list rather than
     * the view model's own objects.
     */
    private List<DoctorModel> mDoctors;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ids are read from stored defaults only on a fresh creation, not when savedInstanceState
        // is non-null.
        if (savedInstanceState == null) {
            mClinicId = DataPathDefault.clinicIdLoadFromXml(getContext());
            mBranchId = DataPathDefault.branchIdLoadFromXml(getContext());
        }
    }

    /**
     * Puts the clinic and branch ids into the arguments bundle under the keys "arg_clinicId" and
     * "arg_branchId".
     */
    public static ClinicDoctorsFragment newInstance(final int clinicId, final int branchId) {
        ClinicDoctorsFragment fragment = new ClinicDoctorsFragment();
        Bundle args = new Bundle();
        args.putInt("arg_clinicId", clinicId);
        args.putInt("arg_branchId", branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rv is null until initUI has run, so the filter is reapplied only once the view exists.
        if (rv != null) {
            searchProcessing();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clinic_doctors;
    }

    @Override
    protected void initUI(final View view) {
        rv = view.findViewById(R.id.andromeda_doctors_rv);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        // Disabled so the list scrolls together with the enclosing NestedScrollView instead of on
        // its own.
        rv.setNestedScrollingEnabled(false);

        mNestedSV = view.findViewById(R.id.nestedscrollview);

        // This second layout manager only supplies the vertical orientation for the divider.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv.getContext(),
                linearLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);

        // Shows whatever mDoctors already holds, possibly null, before the view model's observer
        // delivers a list.
        updateRVData(mDoctors);

        mEtSearch = view.findViewById(R.id.andromeda_doctors_et_search);
        mIvSearch = view.findViewById(R.id.andromeda_doctors_iv_search);

        filter = mEtSearch.getText().toString();

        // Scoped to the activity, so the doctor list, filter text and selected doctor outlive this
        // fragment being replaced and shown again.
        vm = new ViewModelProvider(getActivity()).get(ClinicDoctorsViewModel.class);
        // Services load asynchronously: the list is shown at once, and onServicesLoadingListener
        // later fills each doctor's service field in place.
        vm.doctors.observe(getViewLifecycleOwner(), new Observer<List<DoctorModel>>() {
            @Override
            public void onChanged(List<DoctorModel> doctorModels) {
                mDoctors = doctorModels;
                for (DoctorModel doctorModel : mDoctors) {
                    ReceptionServicesHTTPLoader receptionServicesHTTPLoader = new ReceptionServicesHTTPLoader(
                            getContext(), onServicesLoadingListener, mClinicId, doctorModel.id, 0, 0,
                            mBranchId);
                    receptionServicesHTTPLoader.execute();
                }
                updateRVData(mDoctors);
            }
        });

        // With no list yet, an empty one is used until the view model delivers doctors.
        if (mDoctors == null) {
            mDoctors = new ArrayList<>();
            vm.StartHttpLoadingIfNotLoaded(view.getContext(), mClinicId, mBranchId, 0);

        }
        // Applies text already present in the search field straight away instead of waiting for an
        // edit.
        if (!this.filter.equals("")) {
            searchProcessing();
        }
        vm.getException().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!TextUtils.isEmpty(s)) {
                    ToastMaster.Message(view.getContext(), "Ошибка загрузки данных");
                }
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only updates the view model; filtering happens in the getFilterText
                // observer below.
                vm.setFilterText(mEtSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchProcessing();
            }
        });
        vm.getFilterText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Without this check, setText would fire onTextChanged, push the same value to the
                // view model and bring this observer back again.
                if (!mEtSearch.getText().toString().equals(s))
                    mEtSearch.setText(s);
                filter = s;
                searchProcessing();
            }
        });
    }

    /**
     * Finds the selected doctor by id in the displayed list, so a clone still matches, and scrolls
     * to its position; nothing happens when no doctor is selected or the filter has removed it.
     */
    private void scrollToSelectedDoctor() {
        if (vm == null || vm.SelectedDoctor == null || mDoctors == null) {
            return;
        }
        DoctorModel selectedService = vm.SelectedDoctor;
        for (int i = 0; i < mDoctors.size(); i++) {
            if (mDoctors.get(i).id == selectedService.id) {
                if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > i) {
                    rv.getLayoutManager().scrollToPosition(i);
                }
                break;
            }
        }
    }

    /**
     * With an empty filter, keeps service-less clones; otherwise, keeps the given list as is.
     */
    void setDoctorsModel(List<DoctorModel> doctorsModel) {
        if (filter.equals(""))
            mDoctors = clone_doctors_no_service(doctorsModel);
        else mDoctors = doctorsModel;
    }

    /**
     * Rebuilds mDoctors from the view model's list. For example, with filter "ult", a doctor with
     * services "Ultrasound" and "X-ray" is kept with only "Ultrasound", and a doctor with no match
     * in name or services is dropped.
     */
    private void searchProcessing() {
        mDoctors = new ArrayList<>();
        List<DoctorModel> vmDoctors = vm.doctors.getValue();
        if (filter.equals("")) {
            mDoctors = clone_doctors_no_service(vmDoctors);
            updateRVData(mDoctors);
            return;
        }

        filter = filter.toLowerCase();
        final ArrayList<DoctorModel> ne = new ArrayList<>();
        // With no list in the view model yet, mDoctors stays the empty list from above, and the
        // adapter on screen is left unchanged.
        if (vmDoctors == null)
            return;
        for (DoctorModel doctor : vmDoctors) {
            ArrayList<ServiceModel> serviceModels = new ArrayList<>();
            if (doctor.service != null) {
                for (ServiceModel service : doctor.service) {
                    if (service.name.toLowerCase().contains(filter)) {
                        serviceModels.add(service.clone());
                    }
                }
            }
            // A doctor matched only by name is shown with an empty service list; cloning keeps
            // this narrowing off the view model's objects.
            if (serviceModels.size() > 0 || doctor.name.toLowerCase().contains(filter)) {
                DoctorModel time = doctor.clone();
                time.service = serviceModels;
                ne.add(time);
            }
        }
        mDoctors = ne;
        updateRVData(mDoctors);
    }

    /**
     * Returns null for null input, otherwise copies each doctor without its services.
     */
    private List<DoctorModel> clone_doctors_no_service(List<DoctorModel> realDoctor) {
        if (realDoctor == null) return null;
        List<DoctorModel> cloneDoctor = new ArrayList<>();
        for (DoctorModel doctorModel : realDoctor) {
            cloneDoctor.add(doctorModel.cloneNoService());
        }
        return cloneDoctor;
    }

    /**
     * Same as clone_doctors_no_service but keeps services, via clone.
     */
    private List<DoctorModel> clone_doctors(List<DoctorModel> realDoctor) {
        if (realDoctor == null) return null;
        List<DoctorModel> cloneDoctor = new ArrayList<>();
        for (DoctorModel doctorModel : realDoctor) {
            cloneDoctor.add(doctorModel.clone());
        }
        return cloneDoctor;
    }

    @Override
    protected void initData(View view) {

    }

    /**
     * A new adapter is created on every call rather than the existing one being updated, and the
     * scroll runs after it is attached.
     */
    private void updateRVData(List<DoctorModel> doctors) {
        RecyclerView.Adapter adapter = getRVAdapter(doctors);
        rv.setAdapter(adapter);
        scrollToSelectedDoctor();
    }

    public RecyclerView.Adapter getRVAdapter(List<DoctorModel> doctors) {
        // The adapter receives the current filter string together with the list.
        adapter = new DoctorsRVAdapter(getContext(), filter, doctors);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    OnAsynchronousProcessingChangesListener onServicesLoadingListener = new OnAsynchronousProcessingChangesListener() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(Object o) {
            // Results of other types are ignored, and an empty array returns early because the
            // doctor is identified from its first element.
            if (o instanceof ServiceModel[]) {
                ServiceModel[] mServices = (ServiceModel[]) o;
                if (mServices.length == 0) {
                    return;
                }

                // Every service in one result is assigned to the doctor whose id equals the first
                // service's doct_id, as a fixed-size list backed by the array; nothing is redrawn
                // here, so the services appear after the next searchProcessing.
                for (DoctorModel doctorModel : vm.doctors.getValue()) {
                    if (doctorModel.id == mServices[0].doct_id) {
                        doctorModel.service = Arrays.asList(mServices);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception ex) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter's current, possibly filtered, list, so the stored doctor
        // may be a clone.
        DoctorModel doctor = (DoctorModel) adapter.getDoctors().get(i);
        if (doctor != null) {
            ToastMaster.Debug(getContext(), "Выбрана специальность " + doctor.name);
            vm.SelectedDoctor = doctor;

            // The services screen is opened for this clinic, doctor and branch through the
            // listener held by the base class.
            mListener.ChangeFragment(AndromedaServicesFragment.newInstance(mClinicId, doctor.id, mBranchId),
                    TAG, true);
        }
    }

    /**
     * getBranch and getClinic give PhoneCallArgument the ids this fragment holds.
     */
    @Override
    public int getBranch() {
        return mBranchId;
    }

    @Override
    public int getClinic() {
        return mClinicId;
    }
}
