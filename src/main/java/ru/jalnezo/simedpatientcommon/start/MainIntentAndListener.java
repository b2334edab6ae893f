/*
 * Main screen of the patient app: it hosts the navigation drawer, the toolbar and a fragment
 * container, and opens the screen a notification points to. onCreate builds the UI, (re)starts the
 * periodic message alarm for the current user, reads the notification extras into fields and lets
 * showTargetView pick a fragment from them. Fragment screens are swapped through ChangeFragment
 * into the nav_host_fragment container on the fragment back stack, while drawer items go through
 * the NavController. onBackPressed, onBackStackChanged and the activity-scoped
 * ReceptionRecordViewModel share state so that leaving a booking step clears that step's choice.
 */
package ru.jalnezo.simedpatientcommon.start;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.CustomPinActivity;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments.EMRListFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordDescriptionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.IRecordChainListener;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionFragments;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.CheckActionWorker;
import ru.jalnezo.simedpatientcommon.clinics.clinicServices.OnUpdateUI;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.ProblemsViewModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.list.ProblemsFragment;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.messages.ProblemMessagesFragment;
import ru.jalnezo.simedpatientcommon.core.ApplicationNotificationType;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.StartIntentAndFinishListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageRepositoryManager;
import ru.jalnezo.simedpatientcommon.notifications.service.BackgroundAlarmManagerCreator;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationDialogFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.UnreadMessagesViewModel;

import senatorov.roman.simedpatient_security.PinCompatActivity;
import senatorov.roman.simedpatient_security.managers.LockManager;

public class MainIntentAndListener extends PinCompatActivity implements IFragmentChangingObserver, IRecordChainListener, IMainActivity, NavigationView.OnNavigationItemSelectedListener, StartIntentAndFinishListener {
    public static final String ARG_CLIENT_CARD = "clinicCard";
    public static final String ARG_DOC_ID = "DOC_ID";
    /**
     * Log tag, and also the back stack name given to every fragment that showTargetView opens.
     */
    private final String TAG = "MainActivity";
    private AppBarConfiguration mAppBarConfiguration;
    private ApplicationDataManager manager;

    private FragmentManager fragmentManager;
    private ImageView mIvNotifications;
    private NavController navController;
    private NavigationView navigationView;
    /**
     * Simple class name of the last fragment in the fragment manager, written on each back stack
     * change and matched by name in onBackPressed.
     */
    private String currentFragment;
    /**
     * Activity-scoped, so fragments that ask ViewModelProvider for this activity's
     * ReceptionRecordViewModel get this same instance.
     */
    private ReceptionRecordViewModel receptionViewModel;

    /**
     * Raw target_id extra; parsed as a problem, message or document id depending on
     * targetViewType.
     */
    private String targetViewId;
    private ApplicationNotificationType targetViewType;
    /**
     * Holds the DOC_ID extra, used only by the DocumentForReview branch.
     */
    private String doctorId;
    private String barcode;
    private int targetClinicId;
    private CheckActionWorker checkActionWorker;
    private UnreadMessagesViewModel unreadMessagesViewModel;
    /**
     * True for two seconds after the first back press on the root screen; a second press in that
     * window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle extras = this.getIntent().getExtras();

        // The UI must exist before showTargetView, because ChangeFragment replaces into the
        // nav_host_fragment container and initUI sets the fragmentManager field.
        initUI();

        // The alarm is keyed on the user's phone, the application clinic and that clinic's
        // barcode, so it is set up only when a user is stored.
        UserDataModel user =
                UserDataManager.getInstance(this).LoadFromDB().getCurrentUser();
        if (user != null) {
            GetMessagesRequest params = new GetMessagesRequest();
            params.onlyNew = true;
            params.messageType = 0;
            params.phone = user.Phone;
            params.medorgId = ClinicDataManager.getInstance(this).getApplicationClinicId();
            params.barcode =
                    UserDataManager.getInstance(this).getBarcodeObserver(params.medorgId,
                            user.PatientId);

             // In both branches a fresh alarm with onlyNew = true is created; an existing one is
             // cancelled first so its old parameters are replaced.
             if (!BackgroundAlarmManagerCreator.isStarted(this, params)) {
                BackgroundAlarmManagerCreator.createBackgroundHttpAlarmManager(getApplicationContext(),
                        params);
            } else {
                ToastMaster.Debug(this, "MessagesAlarmMAnager уже запущен");
                BackgroundAlarmManagerCreator.cancel(this, params);
                 BackgroundAlarmManagerCreator.createBackgroundHttpAlarmManager(getApplicationContext(),
                        params);
            }
        }

        if (savedInstanceState != null) {

            System.out.println();
        }

        //Здесь начинается обработка события входа из уведомления
        if (extras != null && savedInstanceState == null) {

            // Fields must be filled before showTargetView reads them.
            readMainActivityExtras(extras);

            showTargetView();
        }
        requestPermission();
        // Must run in onCreate because onStart, which follows, calls checkActionWorker.
        updateService();
    }

    private void updateService() {
        // The worker is activity-scoped, so it survives recreation and setUpdateUI replaces the
        // callback of the previous instance.
        checkActionWorker = new ViewModelProvider(this).get(CheckActionWorker.class);
        ReceptionRecordsViewModel mViewModel =
                new ViewModelProvider(this).get(ReceptionRecordsViewModel.class);
        // Each update from the worker reloads both the record list and the single record in the
        // activity-scoped ReceptionRecordsViewModel.
        checkActionWorker.setUpdateUI(new OnUpdateUI() {
            @Override
            public void update() {
                mViewModel.asyncUserRecordsLoading(getApplicationContext());
                mViewModel.asyncUserRecordLoading(getApplicationContext());
            }
        });
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.POST_NOTIFICATIONS
        }, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The worker's checks run only between onStart and onStop.
        checkActionWorker.onStartCommand();
    }

    @Override
    protected void onStop() {
        checkActionWorker.onStop();
        super.onStop();
    }

    /**
     * Picks one fragment from targetViewType; when target_type was absent the type is null, no
     * branch matches and nothing is opened.
     */
    private void showTargetView() {
        // Overwrites any clinic_id extra read earlier, so every branch uses the clinic stored by
        // DataPathDefault.
        targetClinicId = DataPathDefault.clinicIdLoadFromXml(this);

        if (targetViewType == ApplicationNotificationType.SiMedMobileProblem) {
            try {
                // parseInt(null) also throws NumberFormatException, so a missing target_id opens
                // the problem list; "42" opens the messages of problem 42.
                int mDocId = Integer.parseInt(targetViewId);
                Fragment fragment = ProblemMessagesFragment.newInstance(targetClinicId, mDocId);
                ChangeFragment(fragment, TAG, true);
            } catch (NumberFormatException ex) {
                Fragment fragment = ProblemsFragment.newInstance(targetClinicId, 0);
                ChangeFragment(fragment, TAG, true);
            }
        } else if (targetViewType == ApplicationNotificationType.reception_record) {
            Fragment fragment = ReceptionRecordsFragment.newInstance(0, 0);
            ChangeFragment(fragment, TAG, true);
        } else if (targetViewType == ApplicationNotificationType.emr_documents) {
            Fragment fragment = EMRListFragment.newInstance();
            ChangeFragment(fragment, TAG, true);
        } else if (targetViewType == ApplicationNotificationType.notification || targetViewType == ApplicationNotificationType.DocumentForReviewAdvanced) {
            MessageDBRepository messageRepository = new MessageDBRepository();
            try {
                // The catch takes any exception from parsing, the message lookup or building the
                // fragment, so every failure ends on the notifications list.
                int mMessageId = Integer.parseInt(targetViewId);
                NotificationApp baseNotification =
                        messageRepository.GetNotificationRemoteMessage(getApplicationContext(),
                                mMessageId);
                Fragment fragment = ApplicationDataManager.CommonApplicationFragments.GetNotificationFragment(baseNotification.notificationId);
                ChangeFragment(fragment, TAG, true);
            } catch (Exception ex) {
                NotificationsFragment notificationsFragment = NotificationsFragment.getInstance();

                ChangeFragment(notificationsFragment, TAG, true);
            }
        } else if (targetViewType == ApplicationNotificationType.DocumentForReview) {

            // DOC_ID is tried first and opens the record through preLoadWithDialog. When DOC_ID is
            // absent or not numeric, target_id is used instead; when that is not numeric either,
            // nothing is opened.
            try {
                // doctorId holds the DOC_ID extra and barcode the clientCard extra read in
                // readMainActivityExtras.
                int doc_id = Integer.parseInt(doctorId);
                ReceptionRecordDescriptionFragment.preLoadWithDialog(this, doc_id, barcode);
            } catch (Exception ex) {
                try {
                    int doc_id = Integer.parseInt(targetViewId);
                    ReceptionRecordDescriptionFragment.preLoadAndStart(this, doc_id, barcode);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "showTargetView: no numeric document id");
                }
            }

        } else if (targetViewType == ApplicationNotificationType.ReceptionRecordReminder) {
            MessageDBRepository messageRepository = new MessageDBRepository();
            // A missing or non-numeric target_id falls back to the notifications list.
            int mMessageId;
            try {
                mMessageId = Integer.parseInt(targetViewId);
            } catch (NumberFormatException ex) {
                ChangeFragment(NotificationsFragment.getInstance(), TAG, true);
                return;
            }
            NotificationApp baseNotification =
                    messageRepository.GetNotificationRemoteMessage(getApplicationContext(), mMessageId);
            // The dialog needs the stored notification plus a clinic model in which only ClinicId
            // is set.
            NotificationAppViewModel notificationAppViewModel = new NotificationAppViewModel();
            notificationAppViewModel.notificationData = baseNotification;
            ClinicDataModel clinicDataModel = new ClinicDataModel();
            clinicDataModel.ClinicId = DataPathDefault.clinicIdLoadFromXml(this);
            notificationAppViewModel.clinicData = clinicDataModel;
            Fragment fragmentDialog = NotificationDialogFragment.Companion.newInstance(notificationAppViewModel);
            // Shown by replacing the main fragment, not through ShowDialog, so it sits on the back
            // stack like the other targets.
            ChangeFragment(fragmentDialog, TAG, true);
        }


    }

    /**
     * Each field changes only when its key is present, so missing keys keep the values already
     * held (null or 0 on a fresh activity).
     */
    protected void readMainActivityExtras(Bundle extras) {
        String target_type_key = extras.getString("target_type");
        String target_id_key = extras.getString("target_id");
        String clinic_id_key = extras.getString("clinic_id");
        String clinicCard = extras.getString("clientCard");
        String doc_id_key = extras.getString(ARG_DOC_ID);
        Log.i(TAG, "readMainActivityExtras " + target_type_key + " " + target_id_key);
        if (target_type_key != null) {
            // Maps the target_type string to the enum that showTargetView compares against.
            targetViewType =
                    ApplicationNotificationType.getValue(target_type_key);
        }
        if (target_id_key != null) {
            targetViewId = target_id_key;
        }
        if (clinic_id_key != null) {
            // clinic_id must be a decimal string for parseInt to accept it.
            targetClinicId = Integer.parseInt(clinic_id_key);
        }
        if (clinicCard != null) {
            barcode = clinicCard;
        }
        if (doc_id_key != null) {
            doctorId = doc_id_key;
        }
    }

    public void openPinCreation() {
        // Request code 11 and type 0 match checkPinCreationAndInitializeIfNotExist.
        Intent intent = new Intent(MainIntentAndListener.this, CustomPinActivity.class);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 11);
    }

    private void initUI() {

        getApplicationContext();
        /*menu definition*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_workers, R.id.nav_clinic_doctors, R.id.nav_card,
                R.id.nav_records, R.id.nav_profile, R.id.nav_clinic_messages, R.id.nav_problem,
                R.id.nav_medical_data, R.id.nav_problem_menu)
                .setOpenableLayout(drawer)
                .build();

        // The nav graph controller for the same container that replaceMainFragment writes into;
        // drawer navigation goes through it.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);


        mIvNotifications = findViewById(R.id.iv_notification);
        // Opens the notifications list as a back-stack entry named after the fragment.
        mIvNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeFragment(NotificationsFragment.getInstance(), "NotificationsFragment", true);
            }
        });

        receptionViewModel = new ViewModelProvider(this).get(ReceptionRecordViewModel.class);

        fragmentManager = getSupportFragmentManager();
        // Keeps currentFragment up to date so onBackPressed knows which screen is being left.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                List<Fragment> fragmentList = fragmentManager.getFragments();
                // The last element of getFragments is taken as the visible fragment.
                Fragment f = fragmentList.get(fragmentList.size() - 1);
                String tag = f.getClass().getSimpleName();
                currentFragment = tag;
            }
        });

        unreadMessagesViewModel = new ViewModelProvider(this).get(UnreadMessagesViewModel.class);
        // Any count above zero shows the unread icon; zero or below shows the plain icon.
        unreadMessagesViewModel.getUnreadMessagesCount().observe(this, integer -> {
            if (integer > 0) {
                mIvNotifications.setImageDrawable(getResources().getDrawable(R.drawable.ic_unread_notify, null));
            } else {
                mIvNotifications.setImageDrawable(getResources().getDrawable(R.drawable.ic_notify, null));
            }
        });
        // The count is set from local data at once, then recounted when the network load in
        // updateApplicationMessages finishes.
        unreadMessagesViewModel.updateUnreadMessagesCount(this);
        updateApplicationMessages();

    }

    /**
     * Loads all messages for the current user (onlyNew = false), unlike the alarm set up in
     * onCreate, which asks for new ones only.
     */
    private void updateApplicationMessages() {
        UserDataModel user =
                UserDataManager.getInstance(this).getCurrentUser();

        if (user != null) {
            MessageRepositoryManager messageRepositoryManager = new MessageRepositoryManager();
            GetMessagesRequest params = new GetMessagesRequest();
            params.onlyNew = false;
            params.messageType = 0;
            params.phone = user.Phone;
            params.medorgId = ClinicDataManager.getInstance(this).getApplicationClinicId();
            params.barcode =
                    UserDataManager.getInstance(this).getBarcodeObserver(params.medorgId,
                            user.PatientId);
            // После загрузки пересчитывается значок непрочитанных сообщений.
            messageRepositoryManager.setListener(new MessageRepositoryManager.ProcessingCallback() {
                @Override
                public void started() {
                }

                @Override
                public void finished() {
                    // The application context is used because the callback can arrive after this
                    // activity is gone.
                    unreadMessagesViewModel.updateUnreadMessagesCount(getApplicationContext());
                }
            });
            messageRepositoryManager.startHttpLoading(this, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Starts PIN creation only when the lock manager has no passcode set.
     */
    private void checkPinCreationAndInitializeIfNotExist() {
        if (!LockManager.getInstance().getAppLock().isPasscodeSet()) {
            Intent intent = new Intent(this, CustomPinActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 11);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // At a top-level destination navigateUp opens the drawer; otherwise it goes up in the
        // graph, and super is the fallback.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        navController.getCurrentBackStackEntry();
        // A non-empty fragment back stack means a fragment opened through ChangeFragment is
        // showing; it is popped by super after the step's state is reset.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (!TextUtils.isEmpty(currentFragment)) {
                // Clearing the choice made on the step being left means going back does not keep a
                // worker, doctor, service or time that was made there.
                switch (currentFragment) {
                    case "WorkerSelectionFragment":
                        receptionViewModel.setSelectedWorker(null);
                        break;
                    case "DoctorSelectionFragment":
                        receptionViewModel.setSelectedDoctor(null);
                        // -1 is used as the "no doctor" id.
                        receptionViewModel.setDoctorId(-1);
                        break;
                    case "ServiceSelectionFragment":
                        receptionViewModel.setSelectedServices(new ArrayList<>());
                        receptionViewModel.setNoServicesFlag(false);
                        break;
                    case "DateTimeSelectionFragment":
                        receptionViewModel.setSelectedReceptionDate("");
                        receptionViewModel.setSelectedTimeList(new ArrayList<>());
                        break;
                    case "ProblemMessagesFragment":
                        // Going back from a problem's messages reloads the problem list for the
                        // user already selected.
                        ProblemsViewModel mViewModel = new ViewModelProvider(this).get(ProblemsViewModel.class);
                        mViewModel.updateProblemsWithAlreadySelectedUser(this);
                        break;
                }
            }
            super.onBackPressed();
        } else {
            // With no fragment entries, back on the map destination pops the NavController's own
            // stack instead of asking to exit.
            if (navController.getCurrentDestination().getId() == R.id.yandexMapFullFragment) {
                navController.popBackStack();
            } else {
                clickClose();
            }
        }
    }

    /**
     * Exit needs two back presses within 2000 ms: the first shows a toast and arms the flag, the
     * second passes the press to the default handling.
     */
    private void clickClose() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Нажмите еще раз для выхода",
                    Toast.LENGTH_SHORT).show();
            // The no-argument Handler posts to this thread's looper, so the flag is reset on the
            // UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }


    @Override
    public void goToMainFragment() {
        // Each entry is named by the tag passed to ChangeFragment; popping to the first entry's
        // name with flag 1 (POP_BACK_STACK_INCLUSIVE) removes it and all above, which empties the
        // back stack.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String name = fragmentManager.getBackStackEntryAt(0).getName();

            fragmentManager.popBackStack(name, 1);
        }
    }

    @Override
    public void ChangeFragment(Fragment fragment, String tag, boolean addToBackStack) {
        replaceMainFragment(fragment, tag, addToBackStack);
    }


    /**
     * Each map entry becomes a string extra; a null map starts the activity with no extras.
     */
    @Override
    public void StartActivity(Class c, Map<String, String> params) {
        Intent intent = new Intent(this, c);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivity(intent);
    }

    @Override
    public void ShowDialog(DialogFragment clinicHistoryDialog, String tag) {
        clinicHistoryDialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void startActivityFinish(Class c) {
        // Finishing right after the start means back from the new activity does not return here.
        startActivity(new Intent(this, c));
        finish();
    }

    /**
     * Replaces whatever is in the nav_host_fragment container, including the NavController's
     * screen; with addToBackStack the tag becomes the entry name used by goToMainFragment.
     */
    protected void replaceMainFragment(Fragment fragment, String tag, boolean addToBackStack) {
        try {
            if (!addToBackStack) {
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.nav_host_fragment, fragment).
                        commit();
            } else {
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.nav_host_fragment, fragment).
                        addToBackStack(tag).
                        commit();
            }
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }


    @Override
    public void onRecordChainSuccess(String tag) {
        // Same activity-scoped instance as receptionViewModel; ReceptionFragments picks the next
        // booking step from its current state.
        ReceptionRecordViewModel viewModel =
                new ViewModelProvider(this).get(ReceptionRecordViewModel.class);
        Fragment fragment = ReceptionFragments.getReceptionFragment(viewModel);
        ChangeFragment(fragment, tag, true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Single-top keeps a repeated tap on the current item from stacking a second copy of the
        // destination.
        NavOptions navOptions = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
                .build();

        navController.navigate(item.getItemId(), null, navOptions);
        item.setChecked(true);
        // popBackStack is asynchronous, so the count stays the same during the loop and one pop is
        // queued per entry; with 3 entries, 3 pops are queued and the back stack ends up empty.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as handled and selected in the drawer.
        return true;
    }
}
