/*
 * Shows the current patient's reception records for one clinic in three sections (waiting,
 * approved and history), and lets the user open a record, join a video conference, pay for a
 * record or start a new booking. Records come from the activity-scoped ReceptionRecordsViewModel.
 * A UserRecordsVMState built from the current user and the clinic and branch ids is set on it, its
 * state observer calls startRecordsLoading, and each UserRecords emission rebuilds the list
 * adapter. Reloads happen on resume, when the selected user changes, and when the reception-record
 * broadcast arrives while the fragment is resumed. All navigation goes through the host activity
 * as IFragmentChangingObserver.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.visitsAdapters.v2.UserRecordsSection;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationManager;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecords;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecordsVMState;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.OrderPaymentInteractor;
import ru.jalnezo.simedpatientcommon.controls.sectionedRV.SectionedRecyclerViewAdapter;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.custom.selectUser.SelectUserViewModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.NextFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public class ReceptionRecordsFragment extends BaseFragment implements ILoadingView, OrderPaymentInteractor.IPaymentView {
    /**
     * Also used as the tag for fragment transactions and dialogs started from this screen.
     */
    private static final String TAG = "ReceptionRecordsF";
    /**
     * The keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_CLINIC_ID = "clinicId";
    public static final String ARG_BRANCH_ID = "branchId";

    // argument variables
    private int mClinicId;
    /**
     * Stays 0 when the argument is missing; getViewModelState then replaces a zero clinic id with
     * the configured one, but a zero branch id is passed on as is.
     */
    private int mBranchId;
    // data variables
    private ReceptionRecordsViewModel mViewModel;
    /**
     * Assigned in onAttach only when the host activity implements the interface; every navigation
     * call in this fragment goes through it.
     */
    private IFragmentChangingObserver mListener;
    // ui variables
    private RecyclerView mRvRecords;
    private ProgressBar mPbLoading;
    private Button mBtnRecord;

    /**
     * Maps the view model's loading flag onto the progress bar.
     */
    private Observer<Boolean> onLoadingStateChanged = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isLoading) {
            updateProgressBarVisibility(isLoading);
        }
    };

    /**
     * Each emission replaces the whole adapter rather than updating the existing one.
     */
    private Observer<UserRecords> onUserRecordsDataChanged = new Observer<UserRecords>() {
        @Override
        public void onChanged(UserRecords records) {
            updateRVData(records);
        }
    };

    /**
     * Starts a new booking by showing the user-selection dialog; once a user is chosen, it opens
     * doctor selection.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Prepares the activity-scoped booking view model before the flow starts, so the
            // fragments that follow share one prepared instance.
            new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class).init();

            // Doctor selection gets the clinic id from DataPathDefault, not from the mClinicId
            // argument.
            int clinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());
            final SelectUserFragment fragment = new SelectUserFragment();
            fragment.setNextFragment(new NextFragment() {
                @Override
                public void startNextFragment() {
                    mListener.ChangeFragment(DoctorSelectionFragment.newInstance(clinicId), TAG, true);
                }
            });
            fragment.show(getActivity().getSupportFragmentManager(), TAG);
        }
    };

    public ReceptionRecordsFragment() {
        // Required empty public constructor
    }

    /**
     * Branch id comes first, then clinic id; for example newInstance(5, 12) stores clinic 12 and
     * branch 5.
     */
    public static ReceptionRecordsFragment newInstance(int branchId, int clinicId) {
        ReceptionRecordsFragment fragment = new ReceptionRecordsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_BRANCH_ID, branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked separately, so a missing one leaves its field at 0.
        if (getArguments() != null) {
            if(getArguments().containsKey(ARG_CLINIC_ID))
                mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            if(getArguments().containsKey(ARG_BRANCH_ID))
                mBranchId = getArguments().getInt(ARG_BRANCH_ID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reception_records;
    }

    @Override
    protected void initUI(View view) {
        mRvRecords = view.findViewById(R.id.rv_records);
        mPbLoading = view.findViewById(R.id.pb_records);
        mBtnRecord = view.findViewById(R.id.btn_record);
        mBtnRecord.setOnClickListener(onButtonClickListener);
        // Sets up the layout manager and dividers once, when the view is created.
        updateRecyclerViewDecoration();
    }

    @Override
    protected void initData(View view) {
        // Activity scope lets the same view model outlive this fragment's view and be shared with
        // other fragments in the activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(ReceptionRecordsViewModel.class);
        // Observers are bound to the view lifecycle, so they are dropped when the view is
        // destroyed and are not duplicated when it is recreated.
        mViewModel.getIsLoading().observe(getViewLifecycleOwner(), onLoadingStateChanged);
        mViewModel.getUserRecords().observe(getViewLifecycleOwner(), onUserRecordsDataChanged);
        mViewModel.getError().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String error) {
                // Null or empty error strings are ignored, so clearing the error shows nothing.
                if(!TextUtils.isEmpty(error)) {
                    ToastMaster.Message(view.getContext(), error);
                }
            }
        });
        // Setting or posting a new state is what triggers loading; a null state is ignored.
        mViewModel.getUserRecordsViewModelState().observe(getViewLifecycleOwner(), new Observer<UserRecordsVMState>() {
            @Override
            public void onChanged(UserRecordsVMState userRecordsVMState) {
                if(userRecordsVMState != null)
                    mViewModel.startRecordsLoading(view.getContext());
            }
        });

        SelectUserViewModel selectUserViewModel = new ViewModelProvider(requireActivity()).get(SelectUserViewModel.class);
        // When the selected user changes, a new state for that user is built and set, which
        // reloads the records through the state observer above.
        selectUserViewModel.updateCurrentUserForListener().observe(getViewLifecycleOwner(),new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                mViewModel.setUserRecordsViewModelState(getViewModelState(getContext(), mClinicId, mBranchId));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Without a context the fragment is detached, so the refresh and the receiver registration
        // are skipped together.
        Context context = getContext();
        if(context != null) {
            // Sets a fresh state and also starts loading directly, then listens for update
            // broadcasts only while resumed.
            mViewModel.setUserRecordsViewModelState(getViewModelState(getContext(), mClinicId, mBranchId));
            mViewModel.startRecordsLoading(context);
            registerBroadcastReceiver(context);
        }
        super.onResume();
    }

    /**
     * Paired with the registration in onResume, so broadcasts refresh data only while the fragment
     * is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if(context != null) {
            unregisterBroadcastReceiver(context);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        ToastMaster.Debug(getContext(), "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        }
    }

    /**
     * Builds the load request for the current user. A clinicId of 0 falls back to the configured
     * clinic; for example (context, 0, 3) yields medorgId from XML and branchId 3. The barcode is
     * looked up for that clinic and patient. With no current user, a default state is returned.
     */
    public static UserRecordsVMState getViewModelState(Context context, int clinicId, int branchId) {
        if(clinicId == 0)
            clinicId = DataPathDefault.clinicIdLoadFromXml(context);
        UserDataModel currentUser = ApplicationDataManager.getInstance(context).getUserManager().getCurrentUser();
        if(currentUser != null) {
            String barcode = AuthorizationManager.getUserBarcode(context, clinicId, currentUser.PatientId);
            UserRecordsVMState state = new UserRecordsVMState();
            state.medorgId = clinicId;
            state.branchId = branchId;
            state.userId = currentUser.PatientId;
            state.phone = currentUser.Phone;
            state.barcode = barcode;
            return state;
        }
        // The default state is still non-null, so the state observer still starts a load.
        return new UserRecordsVMState();
    }

    //region UI Methods

    private void updateRecyclerViewDecoration() {
        // The divider uses the layout manager's orientation, so both stay consistent.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRvRecords.getContext(), layoutManager.getOrientation());
        mRvRecords.addItemDecoration(dividerItemDecoration);
        mRvRecords.setLayoutManager(layoutManager);
    }

    private void updateProgressBarVisibility(Boolean isLoading) {
        if (isLoading) {
            mPbLoading.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the progress bar's layout space, so the list does not shift when
            // loading ends.
            mPbLoading.setVisibility(View.INVISIBLE);
        }
    }

    private void updateRVData(UserRecords records) {
        // Logs the total number of records across all three lists.
        Log.d(TAG, "updateRVData size = " + (records.history.size() + records.waiting.size() + records.approved.size()));
        // Sections are added in the order waiting, approved, history, and each gets its own list
        // and a pair of boolean flags that UserRecordsSection interprets.
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        adapter.addSection(new UserRecordsSection(getContext(), "Ожидание подтверждения", records.waiting, false, false)
            .setListener(onRecordItemClickListener));
        adapter.addSection(new UserRecordsSection(getContext(), "Предстоящие посещения", records.approved, false, true)
            .setListener(onRecordItemClickListener));
        adapter.addSection(new UserRecordsSection(getContext(), "История", records.history, true, false)
            .setListener(onRecordItemClickListener));
        mRvRecords.setAdapter(adapter);
    }

    //endregion

    //region Interface ILoadingView implement

    @Override
    public ILoadingView getloadingView() {
        // The fragment acts as its own loading view.
        return this;
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread so the progress bar can be toggled from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressBarVisibility(true);
            }
        });
    }

    @Override
    public void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressBarVisibility(false);
            }
        });
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public FragmentManager getViewFragmentManager() {
        // Dialogs shown through this manager belong to this fragment rather than to the activity.
        return getChildFragmentManager();
    }

    //endregion

    //region Interface OrderPaymentInteractor.IPaymentView implement

    @Override
    public void onPaymentStart() {
        getActivity();
    }

    @Override
    public void onPaymentError(final String msg) {
        // Runs on the UI thread so the payment error toast can be shown from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastMaster.Message(getContext(), msg);
            }
        });
    }

    //endregion

    //region Interface UserRecordsSection.OnRecordItemClickListener implement

    UserRecordsSection.OnRecordItemClickListener onRecordItemClickListener = new UserRecordsSection.OnRecordItemClickListener() {
        // Each click passes the item's position within its own section's list to the matching
        // description factory.
        @Override
        public void onWaitingViewClick(int position) {
            mListener.ChangeFragment(ReceptionRecordDescriptionFragment.newWaitingInstance(position), TAG, true);
        }

        @Override
        public void onApprovedViewClick(int position) {
            mListener.ChangeFragment(ReceptionRecordDescriptionFragment.newApprovedInstance(position), TAG, true);
        }

        @Override
        public void onHistoryViewClick(int position) {
            mListener.ChangeFragment(ReceptionRecordDescriptionFragment.newHistoryInstance(position), TAG, true);
        }

        @Override
        public void onDownloadAppConferenceClick() {
            this.intentToDownload();
        }

        @Override
        public void onConferenceClick(final ReceptionRecord record) {

            // The per-clinic availability window in minutes, with a default of 20.
            int waitingTime = SettingsManager.getIntOption(getContext(), record.medorgId, SettingsManager.SettingType.ConferenceLinkIntervalAvailability.toString(), 20);

            DateTimeHelper receptionRecordDate = new DateTimeHelper();
            receptionRecordDate.Parce(record.time);
            DateTimeHelper currenDate = new DateTimeHelper();
            // A waitingTime of 0 or less turns off the check. Otherwise, if the difference between
            // the record time and now is more than the window (for example 30 against 20), an info
            // dialog is shown and nothing opens. With a difference of 15 the link opens.
            if (waitingTime > 0 && receptionRecordDate.differenceInMinutes(currenDate) > waitingTime) {
                AlertDialog.Builder build = new AlertDialog.Builder(getContext());
                build.setTitle("");
                build.setMessage(String.format(getString(R.string.conference_will_be_available_later), waitingTime));
                build.setIcon(android.R.drawable.ic_dialog_info);
                build.setPositiveButton(R.string.ok, null);

                build.show();

                return;
            }

            Log.i("Intent", "1 + " + record.conferenceUrlDirect);
            // Only the one expected conference type is opened directly; every other type goes to
            // the info dialog.
            if (record.conferenceType.equals("trueconf")) {
                this.appInstalledOrNot("com.trueconf.videochat");

                // startActivity throws when no installed app can handle the URL, and the catch
                // then shows the info dialog.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.conferenceUrlDirect));
                    startActivity(intent);
                } catch (Exception ex) {
                    intentToDownload();
                }
            } else {
                //intent to download another app
                intentToDownload();
            }


        }

        // Shows AnotherAutorizationInfoFragment through the activity's fragment manager, under
        // this fragment's tag.
        void intentToDownload() {


            new AnotherAutorizationInfoFragment().show(getActivity().getSupportFragmentManager(), getTag());


        }

        // Looks the package up by name and returns true only when PackageManager finds it.
        private boolean appInstalledOrNot(String uri) {
            PackageManager pm = getContext().getPackageManager();
            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                System.out.println(e);
            }

            return false;
        }

        @Override
        public void onPayClick(ReceptionRecord record, int sourceType) {

            // Online payment is allowed by default; when the clinic setting turns it off, a toast
            // is shown and no order is created.
            boolean allowOnlinePayment = SettingsManager.getBooleanOption(getContext(), record.medorgId, SettingsManager.SettingType.AllowOnlinePayment.toString(), true);
            if (!allowOnlinePayment) {
                Toast.makeText(getContext(), "Сервис оплаты времено не доступен!", Toast.LENGTH_SHORT).show();
                return;
            }

            UserDataManager manager = ApplicationDataManager.getInstance(getContext()).getUserManager();
            UserDataModel currentUser = manager.getCurrentUser();
            // The barcode is resolved for the record's clinic and the current patient, the same
            // pairing used when loading records.
            String currBarcord = manager.getBarcodeObserver(getContext(), record.medorgId, currentUser.PatientId);

            // The request combines the record's clinic and entry GUID with the current user's
            // identity and contact fields.
            OrderPaymentInteractor.CreateOrderRequest request = new OrderPaymentInteractor.CreateOrderRequest();
            request.barcode = currBarcord;
            request.medorgId = record.medorgId;
            request.phone = currentUser.Phone;
            request.sourceType = sourceType;
            request.recordGUID = record.internetEntryGUID;
            request.name = currentUser.Name;
            request.surname = currentUser.Surname;
            request.patronimic = currentUser.Patronymic;
            request.bornDate = currentUser.Birthdate;
            request.sex = currentUser.Gender;

            // The interactor reports progress and errors back through this fragment's ILoadingView
            // and IPaymentView methods.
            new OrderPaymentInteractor().payOrder(ReceptionRecordsFragment.this, request);


        }
    };


    /**
     * Unregistering a receiver that is not registered throws, which is caught here; the field is
     * cleared in either case.
     */
    public void unregisterBroadcastReceiver(Context context){
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        receiver = null;
    }

    private NecessityUpdateRecordsBroadcastReceiver receiver;
    /**
     * Any existing receiver is unregistered first, so at most one instance is registered at a
     * time.
     */
    private void registerBroadcastReceiver(Context context){
        // Регистрируем широковещатель для ожидания комманды на обновление данных
        if(receiver != null)
            unregisterBroadcastReceiver(context);
        try {
            receiver = new NecessityUpdateRecordsBroadcastReceiver();
            context.registerReceiver(receiver, new IntentFilter(NecessityUpdateRecordsBroadcastReceiver.RECEPTION_RECORD_BROADCAST));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it can reach the enclosing fragment's view model and its clinic and
     * branch ids.
     */
    public class NecessityUpdateRecordsBroadcastReceiver extends BroadcastReceiver {
        /**
         * Senders must broadcast exactly this action for the records to refresh.
         */
        public static final String RECEPTION_RECORD_BROADCAST = "ru.jalnezo.reception_record";
        @Override
        public void onReceive(Context context, Intent intent){
            SLogger.e(TAG, "Сработал приёмник широковещательного сообщения на обновление данных!");
            if(mViewModel != null) {
                // Posts a new state built from the receiver's context; the state observer then
                // starts the reload.
                mViewModel.postUserRecordsViewModelState(getViewModelState(context, mClinicId, mBranchId));
            }
        }
    }

    //endregion
}
