/*
 * Starts an appointment booking for a clinic from a promotion or a notification, given the id of a
 * worker, doctor or service. record picks one of three paths by kind. Each path fills a
 * ReceptionRecordViewModel.PredefinedValues, stores it in the activity-scoped
 * ReceptionRecordViewModel, then asks the host activity through IFragmentChangingObserver to show
 * the next booking screen. The worker and service paths first load data over HTTP, and the doctor
 * and service paths wait for the ClinicDoctorsViewModel doctors list before they navigate. The
 * OutRecord constant decides whether its objectId goes into promotionId or messageId.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionFragments;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ReceptionServicesHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.OneWorkerHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.ClinicDoctorsViewModel;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.NextFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public class RecordImpl implements RecordTo {
    private static final String TAG = "RECORD_IMPL";
    /**
     * Host fragment: its view lifecycle bounds the LiveData observers below, and its activity
     * scopes the shared view models.
     */
    private Fragment context;
    private OutRecord outRecord;
    /**
     * Activity-scoped, so it is the same instance that later ViewModelProvider lookups on the
     * activity return.
     */
    private ReceptionRecordViewModel mReceptionViewModel;
    private IFragmentChangingObserver mListener;

    /**
     * enum possible situations
     */
    public enum OutRecord {NOTIFICATION, PROMOTION;
        /**
         * The field sits on the enum constant, which is one object for the whole process, so every
         * RecordImpl using the same constant reads the same value. It is only read here, so it
         * must be set before record is called for promotionId or messageId to carry the intended
         * id.
         */
        public int objectId;
    }

    /**
     * The fragment must already be attached, and its activity must implement
     * IFragmentChangingObserver, or the cast fails.
     */
    public RecordImpl(Fragment context, OutRecord outRecord) {
        this.context = context;
        this.outRecord = outRecord;
        mReceptionViewModel = new ViewModelProvider(context.getActivity()).get(ReceptionRecordViewModel.class);
        mListener = (IFragmentChangingObserver) context.getActivity();
    }
    /**
     * Runs two loads side by side: the fragment-scoped worker list, which only marks the matching
     * worker as selected, and a single-worker HTTP load whose result fills the predefined values
     * and opens doctor selection.
     */
    private void recordWorker(int clinicId, int objectId) {
       // Scoped to the fragment rather than the activity, so this instance lives only as long as
       // the host fragment.
       WorkersViewModel wvms = new ViewModelProvider(context).get(WorkersViewModel.class);
        wvms.setClinicId(clinicId);
        wvms.startHTTPLoadingIfNotExist(0);

        wvms.getWorkers().observe(context.getViewLifecycleOwner(), new Observer<List<WorkerDataModel>>() {
            @Override
            public void onChanged(List<WorkerDataModel> workers) {
                // i tracks the position of worker, so workers.get(i) is the same element that
                // matched; an empty list or no match posts nothing.
                int i = 0;
                for (WorkerDataModel worker : workers) {
                    if (worker.workerId == objectId) {

                        wvms.getSelectedWorker().postValue(workers.get(i));
                        break;
                    }
                    i++;
                }
            }
        });


        OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER> workerListener = new OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

            }

            @Override
            public void onPostExecute(WorkersHTTPLoader.WORKER worker) {
                // A null result is forwarded to the class-level listener, which shows the error
                // toast.
                if (worker == null) {
                    onAsynchronousProcessingChangesListener.onPostExecute(null);
                    return;
                }
                // Stops if the fragment's view is already gone, so nothing touches a destroyed
                // screen.
                if (context.getView() == null) {
                    return;
                }
                mReceptionViewModel.setSelectedWorker(worker);
                IFragmentChangingObserver activity = (IFragmentChangingObserver)context.getActivity();
              // Exactly one of promotionId or messageId is set, chosen by the OutRecord constant.
              ReceptionRecordViewModel.PredefinedValues predefinedValues = new ReceptionRecordViewModel.PredefinedValues();  if (outRecord == OutRecord.PROMOTION) {
                    predefinedValues.promotionId = outRecord.objectId;
                }
                if (outRecord == OutRecord.NOTIFICATION) {
                    predefinedValues.messageId = outRecord.objectId;
                }
                predefinedValues.medorgId = clinicId;
                predefinedValues.workerId = worker.id;
                predefinedValues.branchId = 0;
                predefinedValues.workerDoctors.clear();
                // workerDoctors is cleared first so that ids left from an earlier booking cannot
                // mix with this worker's DOCT_IDs; a null list leaves it empty.
                if(worker.DOCT_IDs != null)
                    predefinedValues.workerDoctors.addAll(worker.DOCT_IDs);



                // reload the worker with the class-level listener, which stores it in the view model
                OneWorkerHTTPLoader oneWorkerHTTPLoader = new OneWorkerHTTPLoader(context.requireContext(), onAsynchronousProcessingChangesListener, predefinedValues.medorgId, worker.id);
                oneWorkerHTTPLoader.execute();

              // Same activity-scoped instance as mReceptionViewModel; the values are stored before
              // the fragment change so the next screen can read them.
              ReceptionRecordViewModel receptionRecordViewModel = new ViewModelProvider(context.getActivity()).get(ReceptionRecordViewModel.class);
              receptionRecordViewModel.setPredefinedValues(predefinedValues);

              Fragment fragment = DoctorSelectionFragment.newInstance(clinicId);
              activity.ChangeFragment(fragment,  TAG, true);
            }

            @Override
            public void onError(Exception exception) {
                // Errors and cancellation go to the class-level listener, which owns the
                // user-facing messages.
                if (onAsynchronousProcessingChangesListener != null) {
                    onAsynchronousProcessingChangesListener.onError(exception);
                }
            }

            @Override
            public void onCancelled() {
                if (onAsynchronousProcessingChangesListener != null) {
                    onAsynchronousProcessingChangesListener.onCancelled();
                }
            }

        };
        // The first load; everything above runs only when it finishes.
        OneWorkerHTTPLoader loader = new OneWorkerHTTPLoader(context.requireContext(), workerListener, clinicId, objectId);
        loader.execute();
    }

    /**
     * Books with a known doctor. It also writes predefinedDoctorId and resets selectedDoctorIndex
     * to 0 in the activity-scoped WorkersViewModel, then waits for the clinic's doctors list to
     * find the doctor.
     */
    private void recordDoctor(int medorgId, int objectId) {
        WorkersViewModel workersViewModel = new ViewModelProvider(context.getActivity()).get(WorkersViewModel.class);
       workersViewModel.predefinedDoctorId = objectId;
        workersViewModel.selectedDoctorIndex.postValue(0);


        // No services or workers are preset; reception_kind and branchId are fixed at 0.
        ReceptionRecordViewModel.PredefinedValues predefinedValues = new ReceptionRecordViewModel.PredefinedValues();
        predefinedValues.medorgId = medorgId;
        predefinedValues.branchId = 0;
        predefinedValues.doctorId = objectId;
        predefinedValues.workerDoctors.clear();
        predefinedValues.reception_kind = 0;
        if (outRecord == OutRecord.PROMOTION) {
            predefinedValues.promotionId = outRecord.objectId;
        }
        if (outRecord == OutRecord.NOTIFICATION) {
            predefinedValues.messageId = outRecord.objectId;
        }
        ReceptionRecordViewModel vm = new ViewModelProvider(context.getActivity()).get(ReceptionRecordViewModel.class);
        vm.setPredefinedValues(predefinedValues);


        ClinicDoctorsViewModel cdvm = new ViewModelProvider(context.getActivity()).get(ClinicDoctorsViewModel.class);

        // Loads the doctors list only if it has not been loaded yet, so an already filled list
        // reaches the observer straight away.
        cdvm.StartHttpLoadingIfNotLoaded(context.requireContext(), medorgId, 0, 0);
        cdvm.doctors.observe(context.getViewLifecycleOwner(), new Observer<List<DoctorModel>>() {
            @Override
            public void onChanged(List<DoctorModel> doctorModels) {
                // This runs on every change of the list while the view lives. Each entry whose id
                // equals objectId sets SelectedDoctor and opens the reception fragment; if no
                // entry matches, nothing happens.
                for (DoctorModel dm:doctorModels) {
                    if (dm.id == objectId) {
                        cdvm.SelectedDoctor = dm;
                        Fragment fragment = ReceptionFragments.getReceptionFragment(vm);
                        mListener.ChangeFragment(fragment, TAG, true);
                    }
                }
            }
        });

    }

    /**
     * Books a single service: loads the clinic's services, finds the one with objectId, presets
     * its doctor and the service, then waits for that doctor as recordDoctor does.
     */
    private void recordService(int clinicId, int objectId) {

        OnAsynchronousProcessingChangesListener onAsynchronousProcessingChangesListener = new OnAsynchronousProcessingChangesListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

            }

            @Override
            public void onPostExecute(Object object) {
                if (context.getView() == null) {
                    return;
                }
                // Only a ServiceModel[] result is handled; any other result, null included, does
                // nothing.
                if (object instanceof ServiceModel[]) {
                    for(ServiceModel serviceModel : (ServiceModel[]) object) {
                        if (serviceModel.id == objectId) {
                            ReceptionRecordViewModel.PredefinedValues predefinedValues = new ReceptionRecordViewModel.PredefinedValues();
                            predefinedValues.medorgId = clinicId;
                            predefinedValues.branchId = 0;
                            predefinedValues.doctorId = serviceModel.doct_id;
                            predefinedValues.workerDoctors.clear();
                            // The service list holds just this one id, and the doctor comes from
                            // the service's doct_id.
                            predefinedValues.services.add(objectId);
                            predefinedValues.reception_kind = 0;
                            if (outRecord == OutRecord.PROMOTION) {
                                predefinedValues.promotionId = outRecord.objectId;
                            }
                            if (outRecord == OutRecord.NOTIFICATION) {
                                predefinedValues.messageId = outRecord.objectId;
                            }
                            ReceptionRecordViewModel vm = new ViewModelProvider(context.getActivity()).get(ReceptionRecordViewModel.class);
                            vm.setPredefinedValues(predefinedValues);
                            vm.setBranchId(0);


                            ClinicDoctorsViewModel cdvm = new ViewModelProvider(context.getActivity()).get(ClinicDoctorsViewModel.class);

                            cdvm.StartHttpLoadingIfNotLoaded(context.getActivity(), clinicId, 0, 0);
                            // As in recordDoctor, navigation waits until the doctors list holds an
                            // entry whose id equals the service's doct_id.
                            cdvm.doctors.observe(context.getViewLifecycleOwner(), new Observer<List<DoctorModel>>() {
                                @Override
                                public void onChanged(List<DoctorModel> doctorModels) {
                                    for (DoctorModel dm : doctorModels) {
                                        if (dm.id == serviceModel.doct_id ) {
                                            cdvm.SelectedDoctor = dm;
                                            Fragment fragment = ReceptionFragments.getReceptionFragment(vm);
                                            mListener.ChangeFragment(fragment, TAG, true);
                                        }
                                    }
                                }
                            });

                            // Returning here keeps the fallback below from running once a match is
                            // found.
                            return;
                        }
                    }
                    // service not found: fall back to the generic record flow
                    startRecordFragment(clinicId);
                }
            }

            @Override
            public void onError(Exception exception) {
                // getContext is checked because the fragment may have been detached while the load
                // ran.
                if (context.getContext() != null) {
                    ToastMaster.Message(context.getContext(), "Не загружен список услуг. Проверьте подключение к интернету");
                }
            }

            @Override
            public void onCancelled() {

            }
        };
        ReceptionServicesHTTPLoader servicesHTTPLoader = new ReceptionServicesHTTPLoader(context.requireContext(), onAsynchronousProcessingChangesListener, clinicId);
        servicesHTTPLoader.execute();
    }

    @Override
    public void record(int medorgId, int kind, int objectId) {
        // Kind 1 is a worker, 2 a doctor and 3 a service; any other kind does nothing.
        switch (kind) {
            case 1:  // worker
                recordWorker(medorgId, objectId);
                break;
            case 2 : // doctor
                recordDoctor(medorgId, objectId);
                break;
            case 3 : // service
                recordService(medorgId, objectId);
                break;

        }
    }

    /**
     * Fallback with only the clinic and the promotion or message id preset. A SelectUserFragment
     * dialog is shown first, and doctor selection opens only from its startNextFragment callback.
     */
    private void startRecordFragment(int clinicId) {
        ReceptionRecordViewModel.PredefinedValues predefinedValues = new ReceptionRecordViewModel.PredefinedValues();
        predefinedValues.medorgId = clinicId;
        predefinedValues.branchId = 0;
        predefinedValues.reception_kind = 0;
        if (outRecord == OutRecord.PROMOTION) {
            predefinedValues.promotionId = outRecord.objectId;
        }
        if (outRecord == OutRecord.NOTIFICATION) {
            predefinedValues.messageId = outRecord.objectId;
        }
        ReceptionRecordViewModel vm = new ViewModelProvider(context.getActivity()).get(ReceptionRecordViewModel.class);
        // The values are stored before the dialog opens, so they are already in place when doctor
        // selection starts.
        vm.setPredefinedValues(predefinedValues);
       SelectUserFragment dialogFragment = new SelectUserFragment();

       dialogFragment.setNextFragment(new NextFragment() {
           @Override
           public void startNextFragment() {
               Fragment fragment2 = ReceptionFragments.getDoctorSelectionFragment(0);
               mListener.ChangeFragment(fragment2, TAG, true);
           }
       });
       dialogFragment.show(context.getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Class-level listener, created when the instance is built. recordWorker uses it for the
     * second worker load and also forwards its null results, errors and cancellations here.
     */
    OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER> onAsynchronousProcessingChangesListener = new OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(WorkersHTTPLoader.WORKER worker) {
            // Null means the worker could not be loaded; the user sees the error toast and the
            // view model keeps its previous worker.
            if (worker == null) {
                ToastMaster.Message(context.getContext(), "Не загружен список врачей. Проверьте подключение к интернету");
            } else {
                // Looks up the activity-scoped view model again; this returns the same instance as
                // the field mReceptionViewModel.
                ReceptionRecordViewModel mReceptionViewModel = new ViewModelProvider(context.getActivity()).get(ReceptionRecordViewModel.class);
                mReceptionViewModel.setSelectedWorker(worker);
            }
        }

        @Override
        public void onError(Exception exception) {
            ToastMaster.Message(context.getContext(), "Не загружен список врачей. Проверьте подключение к интернету");
        }

        @Override
        public void onCancelled() {

        }

    };
}
