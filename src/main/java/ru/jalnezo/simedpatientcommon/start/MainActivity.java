/*
 * Runs the patient app's main screen: a toolbar, a side drawer driven by a NavController, and a
 * notification icon whose image follows the unread message count. On creation it loads the current
 * user, restarts the background HTTP alarm for new messages and starts a one-off load of all
 * messages. When it is launched with extras, it opens the screen those extras point to. Other
 * screens switch through ChangeFragment, which replaces the nav host container with
 * FragmentManager transactions. Drawer clicks go through the NavController and clear that back
 * stack. A back-stack listener records the top fragment's class name, so a back press can reset
 * the reception-record selection for the step being left.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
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
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.IRecordChainListener;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionFragments;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.ProblemsViewModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.list.ProblemsFragment;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.messages.ProblemMessagesFragment;
import ru.jalnezo.simedpatientcommon.core.ApplicationNotificationType;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.UnreadMessagesViewModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageRepositoryManager;
import ru.jalnezo.simedpatientcommon.notifications.service.BackgroundAlarmManagerCreator;

import senatorov.roman.simedpatient_security.PinCompatActivity;
import senatorov.roman.simedpatient_security.managers.LockManager;

public class MainActivity extends PinCompatActivity implements IFragmentChangingObserver, IRecordChainListener, IMainActivity, NavigationView.OnNavigationItemSelectedListener {
    private final String TAG = "MainActivity";
    /**
     * Extra key for a clinic card; readMainActivityExtras reads the literal "clientCard" rather
     * than this constant.
     */
    public static final String ARG_CLIENT_CARD = "clinicCard";
    public static final String ARG_DOC_ID = "DOC_ID";

    private AppBarConfiguration mAppBarConfiguration;
    private NavigationView navigationView;
    private NavController navController;

    private ImageView mIvNotifications;
    /**
     * Simple class name of the last fragment in the FragmentManager, refreshed on every back-stack
     * change and read by onBackPressed.
     */
    private String currentFragment;
    private FragmentManager fragmentManager;
    private ReceptionRecordViewModel receptionViewModel;
    private int targetClinicId;
    /**
     * Set only from the "target_type" extra; stays null when that extra is absent, so no
     * showTargetView branch matches.
     */
    private ApplicationNotificationType targetViewType;
    private String targetViewId;
    private UnreadMessagesViewModel unreadMessagesViewModel;
    private String barcode;
    private String doctorId;
    private ApplicationDataManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();

        initUI();

        UserDataModel user = UserDataManager.getInstance(this).LoadFromDB().getCurrentUser();

        // With no stored user, the alarm is left untouched and no request is built.
        if (user != null) {
            // onlyNew is true here, unlike the full load in updateApplicationMessages, so this
            // request covers only unread messages.
            GetMessagesRequest request = new GetMessagesRequest();
            request.onlyNew = true;
            request.messageType = 0;
            request.phone = user.Phone;
            request.medorgId = ClinicDataManager.getInstance(this).getApplicationClinicId();
            request.barcode = UserDataManager.getInstance(this).getBarcodeObserver(request.medorgId, user.PatientId);

            // An alarm that is already running is cancelled and created again, so it always
            // carries the request built from the current user and clinic.
            if (!BackgroundAlarmManagerCreator.isStarted(this, request)) {
                BackgroundAlarmManagerCreator.createBackgroundHttpAlarmManager(getApplicationContext(), request);
            } else {
                ToastMaster.Debug(this, "MessagesAlarmMAnager уже запущен");
                BackgroundAlarmManagerCreator.cancel(this, request);
                BackgroundAlarmManagerCreator.createBackgroundHttpAlarmManager(getApplicationContext(), request);
            }
        }

        if (savedInstanceState != null) {
            System.out.println();
        }

        // Extras must be read before showTargetView, because it branches on the fields they set.
        // A re-created activity keeps its restored back stack, so the target is not opened again.
        if (extras != null) {
            readMainActivityExtras(extras);
            if (savedInstanceState == null)
                showTargetView();
        }
        requestPermission();
    }

    /**
     * запрашивает у пользователя разрешение на показ уведомлений
     */
    private void requestPermission() {
        // Request code 0 identifies this request in any permission result callback.
        int PERMISSION_REQUEST_CODE = 0;
        String[] permissions = new String[]{
                Manifest.permission.POST_NOTIFICATIONS,
        };

        ActivityCompat.requestPermissions(MainActivity.this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void showTargetView() {
        // This overwrites any clinic id read from the "clinic_id" extra, so every branch below
        // uses the id loaded from XML.
        targetClinicId = DataPathDefault.clinicIdLoadFromXml(this);

        if (targetViewType == ApplicationNotificationType.SiMedMobileProblem) {
            // For example, targetViewId "42" opens the messages of problem 42. A null or
            // non-numeric id makes parseInt throw NumberFormatException, and the problem list
            // opens with 0 as its second argument.
            try {
                int targetValue = Integer.parseInt(targetViewId);
                ChangeFragment(ProblemMessagesFragment.newInstance(targetClinicId, targetValue), TAG, true);
            } catch (NumberFormatException ignored) {
                ChangeFragment(ProblemsFragment.newInstance(targetClinicId, 0), TAG, true);
            }

        } else if (targetViewType == ApplicationNotificationType.reception_record) {
            // Reception records open with both arguments 0; targetViewId is not used for this
            // type.
            ChangeFragment(ReceptionRecordsFragment.newInstance(0, 0), TAG, true);
        } else if (targetViewType == ApplicationNotificationType.emr_documents) {
            ChangeFragment(EMRListFragment.newInstance(), TAG, true);
        } else if (targetViewType == ApplicationNotificationType.notification) { // переход к просмотру сообщения
            MessageDBRepository dbRepository = new MessageDBRepository();

            // Any exception from parsing, the database lookup or building the fragment falls back
            // to the full notifications list.
            try {
                int targetValue = Integer.parseInt(targetViewId);
                NotificationApp notification = dbRepository.GetNotificationRemoteMessage(getApplicationContext(), targetValue);

                Fragment fragment = ApplicationDataManager.CommonApplicationFragments.GetNotificationFragment(notification.notificationId);
                ChangeFragment(fragment, TAG, true);
            } catch (Exception ex) {
                NotificationsFragment fragment = NotificationsFragment.getInstance();
                ChangeFragment(fragment, TAG, true);
            }
        } else if (targetViewType == ApplicationNotificationType.DocumentForReview) {
            try {
                // A numeric doctorId preloads the description with a dialog. Otherwise
                // targetViewId is parsed as the doctor id and preloaded directly; when neither is a
                // number, the main screen stays.
                int intDoctorId = Integer.parseInt(doctorId);
                ReceptionRecordDescriptionFragment.preLoadWithDialog(this, intDoctorId, barcode);
            } catch (NumberFormatException ignored) {
                try {
                    int intDoctorId = Integer.parseInt(targetViewId);
                    ReceptionRecordDescriptionFragment.preLoadAndStart(this, intDoctorId, barcode);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "showTargetView: no numeric document id");
                }
            }
        }
    }

    /**
     * Each field changes only when its extra is present, so values from an earlier call survive
     * missing keys. A non-numeric "clinic_id" makes Integer.parseInt throw out of this method, and
     * with it out of onCreate.
     */
    protected void readMainActivityExtras(Bundle extras) {
        String target_type = extras.getString("target_type");
        String target_id = extras.getString("target_id");
        String clinic_id = extras.getString("clinic_id");
        String clientCard = extras.getString("clientCard");
        // This local shadows the field of the same name, which is why the assignment below goes
        // through this.doctorId.
        String doctorId = extras.getString(ARG_DOC_ID);
        Log.i(TAG, "readMainActivityExtras " + target_type + " " + target_id);

        if (target_type != null) {
            targetViewType = ApplicationNotificationType.getValue(target_type);
        }

        if (target_id != null) {
            targetViewId = target_id;
        }

        if (clinic_id != null) {
            targetClinicId = Integer.parseInt(clinic_id);
        }

        if (clientCard != null) {
            barcode = clientCard;
        }

        if (doctorId != null) {
            this.doctorId = doctorId;
        }
    }

    public void openPinCreation() {
        // Request code 11 and type 0 match checkPinCreationAndInitializeIfNotExist, so both paths
        // start the same PIN screen.
        Intent intent = new Intent(this, CustomPinActivity.class);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 11);
    }

    private void initUI() {
        getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        //клики из бокового меню
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // These destinations count as top level: the toolbar shows the drawer toggle on them
        // instead of an up arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home,
                R.id.nav_workers,
                R.id.nav_clinic_doctors,
                R.id.nav_card,
                R.id.nav_records,
                R.id.nav_profile,
                R.id.nav_clinic_messages,
                R.id.nav_problem,
                R.id.nav_medical_data,
                R.id.nav_problem_menu)
                .setOpenableLayout(drawer)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

        mIvNotifications = findViewById(R.id.iv_notification);
        // The notifications screen goes through ChangeFragment, not the NavController, so it sits
        // on the FragmentManager back stack under the name "NotificationsFragment".
        mIvNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager();
                NotificationsFragment fragment = NotificationsFragment.getInstance();
                ChangeFragment(fragment, "NotificationsFragment", true);
            }
        });

        // The ViewModelProvider is scoped to this activity, so the reception-record fragments and
        // onRecordChainSuccess get this same instance.
        receptionViewModel = new ViewModelProvider(this).get(ReceptionRecordViewModel.class);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                List<Fragment> fragments = fragmentManager.getFragments();

                // The last fragment in getFragments() is taken as the visible one; its class name
                // drives the switch in onBackPressed.
                Fragment frag = fragments.get(fragments.size() - 1);
                currentFragment = frag.getClass().getSimpleName();
            }
        });

        unreadMessagesViewModel = new ViewModelProvider(this).get(UnreadMessagesViewModel.class);
        unreadMessagesViewModel.getUnreadMessagesCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer unreadMessagesCount) {
                // For example, a count of 3 shows ic_unread_notify, and 0 shows ic_notify.
                if (unreadMessagesCount > 0) {
                    mIvNotifications.setImageDrawable(getResources().getDrawable(R.drawable.ic_unread_notify, null));
                } else {
                    mIvNotifications.setImageDrawable(getResources().getDrawable(R.drawable.ic_notify, null));
                }
            }
        });

        // Starts a count refresh, whose result reaches the icon through the observer above.
        unreadMessagesViewModel.updateUnreadMessagesCount(this);

        // Runs during initUI, before onCreate loads the user from the database at the next step.
        updateApplicationMessages();
    }

    private void updateApplicationMessages() {
        UserDataModel user = UserDataManager.getInstance(this).getCurrentUser();

        if (user != null) {
            MessageRepositoryManager repositoryManager = new MessageRepositoryManager();
            GetMessagesRequest request = new GetMessagesRequest();
            request.onlyNew = false;
            request.messageType = 0;
            request.phone = user.Phone;
            request.medorgId = ClinicDataManager.getInstance(this).getApplicationClinicId();
            request.barcode = UserDataManager.getInstance(this).getBarcodeObserver(request.medorgId, user.PatientId);

            // onlyNew is false here, so this load asks for all messages of the user and clinic,
            // not just unread ones.
            repositoryManager.startHttpLoading(this, request);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkPinCreationAndInitializeIfNotExist() {
        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        // Opens PIN creation only when the lock manager reports no passcode set.
        if (!lockManager.getAppLock().isPasscodeSet()) {
            Intent intent = new Intent(this, CustomPinActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 11);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // When the NavController cannot go up, the default up handling is used.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Set by the first back press on an empty back stack and cleared by a delayed task two seconds
     * later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The ViewModel reset runs only while a FragmentManager entry exists, and before super
        // pops it, so the cleared selection belongs to the step being left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (!TextUtils.isEmpty(currentFragment)) {
                switch (currentFragment) {
                    case "WorkerSelectionFragment":
                        receptionViewModel.setSelectedWorker(null);
                        break;
                    case "ServiceSelectionFragment":
                        receptionViewModel.setSelectedServices(new ArrayList<>());
                        receptionViewModel.setNoServicesFlag(false);
                        break;
                    case "DoctorSelectionFragment":
                        // For example, leaving doctor selection clears the chosen doctor and sets
                        // doctorId back to -1 before the previous step shows again.
                        receptionViewModel.setSelectedDoctor(null);
                        receptionViewModel.setDoctorId(-1);
                        break;
                    case "DateTimeSelectionFragment":
                        receptionViewModel.setSelectedReceptionDate("");
                        receptionViewModel.setSelectedTimeList(new ArrayList<>());
                        break;
                    case "ProblemMessagesFragment":
                        // Leaving a problem's messages refreshes the problem list for the user
                        // already selected, so the list shown after the pop is current.
                        ProblemsViewModel vm = new ViewModelProvider(this).get(ProblemsViewModel.class);
                        vm.updateProblemsWithAlreadySelectedUser(this);
                        break;
                }
            }

            super.onBackPressed();
        } else {
            clickClose();
        }
    }

    private void clickClose() {
        // A second press while the flag is still set goes to the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show();

        // A Handler built with no arguments posts to the current thread's looper, so the flag is
        // cleared on the main thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void goToMainFragment() {
        String fragmentName;
        // An empty back stack means nothing is popped and the current screen stays.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry bsEntry = fragmentManager.getBackStackEntryAt(0); // its the first fragment in backstack
            fragmentName = bsEntry.getName();
            // Flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named like
            // the bottom one is popped together with every entry above it.
            fragmentManager.popBackStack(fragmentName, 1); //inclusive
        }
    }

    @Override
    public void ChangeFragment(Fragment fragment, String tag, boolean addToBackstack) {
        // The tag becomes the back stack entry name, and replaceMainFragment also uses it as the
        // log tag.
        replaceMainFragment(fragment, tag, addToBackstack);
    }

    @Override
    public void StartActivity(Class activity, Map<String, String> extra) {
        Intent intent = new Intent(this, activity);
        // A null map starts the activity with no extras; otherwise every entry is copied as a
        // string extra.
        if (extra != null) {
            for (Map.Entry<String, String> item : extra.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }
        }

        startActivity(intent);
    }

    @Override
    public void ShowDialog(DialogFragment dialog, String tag) {
        // The tag lets the dialog be found later through the support FragmentManager.
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * функция перехода к следующему фрагменту
     *
     * @param fragment       новый фрагмент
     * @param tag            имя записи в стеке возврата
     * @param addToBackstack добавлять ли переход в стек возврата
     */
    protected void replaceMainFragment(Fragment fragment, String tag, boolean addToBackstack) {
        // Exceptions such as an IllegalStateException from committing after the state is saved are
        // logged under the given tag and not rethrown.
        try {
            if (!addToBackstack) {
                // The fragment replaces the nav host container directly, outside the
                // NavController's own navigation.
                getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).addToBackStack(tag).commit();
            }

        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }

    @Override
    public void onRecordChainSuccess(String tag) {
        // Returns the same activity-scoped ViewModel as receptionViewModel; ReceptionFragments
        // picks the next record step from its state.
        ReceptionRecordViewModel vm = new ViewModelProvider(this).get(ReceptionRecordViewModel.class);
        Fragment fragment = ReceptionFragments.getReceptionFragment(vm);
        ChangeFragment(fragment, tag, true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final NavOptions.Builder builder = new NavOptions.Builder();
        // With single-top launch, selecting the destination that is already current does not stack
        // a second copy of it.
        builder.setLaunchSingleTop(true)
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim);

        NavOptions normalFlow = builder.build();
        navController.navigate(item.getItemId(), null, normalFlow);
        item.setChecked(true);

        // popBackStack is asynchronous, so the count stays the same during the loop. With 3
        // entries, three pops are queued and the FragmentManager stack empties after the drawer
        // navigation.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
