/*
 * Hosts the app's main screen: a toolbar with drawer navigation driven by a NavController, plus a
 * bell icon that tracks the unread-message count. On creation it starts or restarts the background
 * message alarm for the stored user, then opens the screen named by launch extras. Other screens
 * ask it through the IMainActivity methods to swap fragments into the nav host container, start
 * activities or show dialogs. A back-stack listener records which fragment is on top, so a back
 * press can undo that step's choices in the shared reception-record ViewModel. With an empty back
 * stack, exit needs a second press within two seconds. On every resume the user is sent to create
 * a PIN if none is set.
 */
package ru.jalnezo.gorizont;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.CustomPinActivity;
import ru.jalnezo.simedpatientcommon.IMainActivity;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments.EMRListFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.IRecordChainListener;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionFragments;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.ProblemsViewModel;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.messages.ProblemMessagesFragment;
import ru.jalnezo.simedpatientcommon.core.ApplicationNotificationType;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageRepositoryManager;
import ru.jalnezo.simedpatientcommon.notifications.service.BackgroundAlarmManagerCreator;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.UnreadMessagesViewModel;

import senatorov.roman.simedpatient_security.PinCompatActivity;
import senatorov.roman.simedpatient_security.managers.LockManager;

/**
 * Acts as the fragment host for the common screens through IMainActivity and IRecordChainListener,
 * and as the drawer's item listener.
 */
public class MainActivity extends PinCompatActivity implements IFragmentChangingObserver,
        IRecordChainListener,
        IMainActivity,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built once in initUI and reused by onSupportNavigateUp, so both treat the same destinations
     * as top level.
     */
    private AppBarConfiguration mAppBarConfiguration;
    private ApplicationDataManager manager;
    private FragmentManager fragmentManager;
    private ImageView mIvNotifications;
    private UnreadMessagesViewModel unreadMessagesViewModel;
    private NavController navController;
    private NavigationView navigationView;
    private ReceptionRecordViewModel receptionViewModel;
    /**
     * Simple class name of the last fragment in the manager's list, refreshed on each back-stack
     * change; onBackPressed uses it to pick which selection to reset.
     */
    private String currentFragment;
    /**
     * The three target fields are filled by readMainActivityExtras and read only by
     * showTargetView.
     */
    private ApplicationNotificationType targetViewType;
    private String targetViewId;
    private int targetClinicId;
    private final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, which looks up the toolbar, drawer, nav host and
        // bell icon by id.
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();

        initUI();
        //запускаем AlarmMAnager для получения сообщений
        UserDataManager dm = UserDataManager.getInstance(this);
        // LoadFromDB returns a manager whose current user comes from the database, so the user is
        // read from that result and not from dm.
        UserDataManager dataModel = dm.LoadFromDB();
        UserDataModel currentUser = dataModel.getCurrentUser();
        if(currentUser != null) {
            GetMessagesRequest req = new GetMessagesRequest();
            req.onlyNew = true;
            req.messageType = 0;
            req.phone = currentUser.Phone;
            req.medorgId = ClinicDataManager.getInstance(this).getApplicationClinicId();
            req.barcode = UserDataManager.getInstance(this)
                    .getBarcodeObserver(req.medorgId, currentUser.PatientId);
            // When an alarm for this request is already registered, it is cancelled and created
            // again, so the running alarm always carries the request built from current data.
            if(!BackgroundAlarmManagerCreator.isStarted(this, req)) {
                BackgroundAlarmManagerCreator
                        .createBackgroundHttpAlarmManager(getApplicationContext(), req);
            }
            else{
                ToastMaster.Debug(this, "MessagesAlarmMAnager уже запущен");
                BackgroundAlarmManagerCreator.cancel(this, req);
                BackgroundAlarmManagerCreator
                        .createBackgroundHttpAlarmManager(getApplicationContext(), req);
            }
        }

        // Extras come only from the launching intent, so a targeted screen opens only when the
        // activity is created, not on later intents.
        if (extras != null) {
            readMainActivityExtras(extras);
            showTargetView();
        }
    }

    /**
     * Opens the fragment named by the launch extras on top of the current screen, with a
     * back-stack entry so back returns to it. Types other than the three handled here do nothing.
     */
    private void showTargetView() {
        // Extras without a recognised target type: nothing to open.
        if (targetViewType == null) {
            return;
        }
        SLogger.i(TAG, "targetViewType: " + targetViewType.name());
        if(targetViewType == ApplicationNotificationType.SiMedMobileProblem) {
            // targetViewId must hold a decimal integer here; for example "42" passes 42 along with
            // targetClinicId, while a missing or non-numeric id makes parseInt throw.
            ProblemMessagesFragment frg = ProblemMessagesFragment.newInstance(targetClinicId,
                    Integer.parseInt(targetViewId));
            ChangeFragment(frg, TAG, true);
        }
        else if(targetViewType == ApplicationNotificationType.reception_record) {
            ReceptionRecordsFragment frg = ReceptionRecordsFragment.newInstance(0, 0);
            ChangeFragment(frg, TAG, true);
        }
        else if(targetViewType == ApplicationNotificationType.emr_documents) {
            EMRListFragment frg = EMRListFragment.newInstance();
            ChangeFragment(frg, TAG, true);
        }
    }

    /**
     * Reads each key as a string and leaves a field unchanged when its key is absent. clinic_id is
     * parsed to an int, so "15" gives 15 and non-numeric text throws NumberFormatException.
     */
    protected void readMainActivityExtras(Bundle extras) {
        String targetViewTypeStr = extras.getString("target_type");
        String targetViewIdStr = extras.getString("target_id");
        String clinicIdStr = extras.getString("clinic_id");
        if(targetViewTypeStr != null)
            this.targetViewType = ApplicationNotificationType.getValue(targetViewTypeStr);
        if(targetViewIdStr != null)
            this.targetViewId = targetViewIdStr;
        if(clinicIdStr != null)
            this.targetClinicId = Integer.parseInt(clinicIdStr);
    }

    /**
     * Starts the same PIN-creation screen, with the same extra and request code, as the resume
     * check.
     */
    public void openPinCreation() {
        Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 11);
    }

    /**
     * Wires the toolbar, drawer, navigation, bell icon, back-stack tracking and unread-count
     * observer. It finishes by requesting a fresh unread count and a full message load.
     */
    private void initUI() {
        getApplicationContext();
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
                .setDrawerLayout(drawer)
                .build();
        // Drawer selections navigate through this controller, while ChangeFragment replaces the
        // same container directly.
        this.navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        this.mIvNotifications = findViewById(R.id.iv_notification);
        // The bell opens the notifications fragment on the back stack, tagged with its class name.
        this.mIvNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getSupportFragmentManager();
                NotificationsFragment fr = NotificationsFragment.getInstance();
                MainActivity.this.ChangeFragment(fr, "NotificationsFragment", true);
            }
        });

        // Scoped to the activity, so every ViewModelProvider(this) lookup for this class,
        // including the one in onRecordChainSuccess, returns this same instance.
        this.receptionViewModel = new ViewModelProvider(MainActivity.this).get(ReceptionRecordViewModel.class);
        this.fragmentManager = getSupportFragmentManager();
        /*получить текущий фрагмент при помощи отслеживания BackStack*/
        this.fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                List<Fragment> frgList = MainActivity.this.fragmentManager.getFragments();
                // The last entry of getFragments is taken as the visible fragment, and only its
                // simple class name is kept.
                Fragment currentFr = frgList.get(frgList.size()-1);
                MainActivity.this.currentFragment = currentFr.getClass().getSimpleName();
            }
        });

        this.unreadMessagesViewModel = new ViewModelProvider(this).get(UnreadMessagesViewModel.class);
        this.unreadMessagesViewModel.getUnreadMessagesCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Any count above zero shows the unread bell; zero or below shows the plain one.
                if(integer > 0){
                    MainActivity.this.mIvNotifications.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_unread_notify, null));
                }
                else{
                    MainActivity.this.mIvNotifications.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_notify, null));
                }
            }
        });

        // Refreshes the count LiveData observed above, then starts a load of all messages for the
        // user.
        this.unreadMessagesViewModel.updateUnreadMessagesCount(this);
        updateApplicationMessages();
    }

    /**
     * Builds the same request as the alarm but with onlyNew false, so the repository loads every
     * message and not just unread ones. Nothing happens when no current user is set.
     */
    private void updateApplicationMessages(){
        UserDataManager manager = UserDataManager.getInstance(this);
        UserDataModel currentUser = manager.getCurrentUser();
        if(currentUser != null){
            MessageRepositoryManager repository = new MessageRepositoryManager();
            GetMessagesRequest req = new GetMessagesRequest();
            req.onlyNew = false;
            req.messageType = 0;
            req.phone = currentUser.Phone;
            req.medorgId = ClinicDataManager.getInstance(this).getApplicationClinicId();
            req.barcode = UserDataManager.getInstance(this)
                    .getBarcodeObserver(req.medorgId, currentUser.PatientId);
            repository.startHttpLoading(this, req);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the PIN screen keeps reappearing until a passcode exists.
        checkPinCreationAndInitializeIfNotExist();
    }

    private void checkPinCreationAndInitializeIfNotExist(){
        if(!LockManager.getInstance().getAppLock().isPasscodeSet()) {
            Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 11);
        }
    }



    @Override
    public boolean onSupportNavigateUp() {
        // Lets NavigationUI handle up for the drawer and top-level destinations, and falls back to
        // the default only when it returns false.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Stays true for two seconds after the first back press on an empty stack; clickClose reads
     * and clears it.
     */
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only back presses that will pop an entry go through the reset below. With an empty stack
        // the press goes to the exit confirmation.
        if(fragmentManager.getBackStackEntryCount() > 0) {
            if (!TextUtils.isEmpty(currentFragment)) {
                // Each case clears what the fragment being left had selected, so the previous step
                // of the record flow shows no stale choice. Leaving problem messages refreshes the
                // problem list for the user already chosen.
                switch (currentFragment) {
                    case "ServiceSelectionFragment":
                        this.receptionViewModel.setSelectedServices(new ArrayList<>());
                        this.receptionViewModel.setNoServicesFlag(false);
                        break;

                    case "DoctorSelectionFragment":
                        this.receptionViewModel.setSelectedDoctor(null);
                        this.receptionViewModel.setDoctorId(-1);
                        break;

                    case "WorkerSelectionFragment":
                        this.receptionViewModel.setSelectedWorker(null);
                        break;

                    case "DateTimeSelectionFragment":
                        this.receptionViewModel.setSelectedReceptionDate("");
                        this.receptionViewModel.setSelectedTimeList(new ArrayList<>());
                        break;

                    case "ProblemMessagesFragment":
                        ProblemsViewModel problemsViewModel = new ViewModelProvider(this).get(ProblemsViewModel.class);
                        problemsViewModel.updateProblemsWithAlreadySelectedUser(this);
                        break;
                    default:
                        break;
                }
            }
            // The reset runs before the pop, while currentFragment still names the fragment being
            // left.
            super.onBackPressed();
        }
        else{
            clickClose();
        }
    }

    private void clickClose() {
        // Check if user triggered a Double Back press action
        // If yes, then exit else continue code execution and
        // change value of doubleBackToExitPressedOnce variable to
        // true
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        // For first back press set value of doubleBackToExitPressedOnce
        // variable to true and ask user to press back again
        // to confirm exit. Also, check after 2 seconds
        // if Back pressed again. If not, then set
        // value of doubleBackToExitPressedOnce variable to false again
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(
                this,
                "Нажмите еще раз для выхода",
                Toast.LENGTH_SHORT
        ).show();
        // The Handler is created on the main thread, so the reset runs there 2000 ms later and a
        // second press after that window starts the prompt again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void goToMainFragment() {
        // Pops back to and including the bottom entry, found by the name ChangeFragment gave it as
        // tag, which clears what was added above the navigation screen. With no entries nothing is
        // popped.
        if(this.fragmentManager.getBackStackEntryCount() > 0){
            String back = this.fragmentManager.getBackStackEntryAt(0).getName();
            this.fragmentManager.popBackStackImmediate(back, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void ChangeFragment(Fragment fragment, String tag, boolean addToBackstack) {
        // All fragment swaps requested by other screens go through replaceMainFragment.
        replaceMainFragment(fragment, tag, addToBackstack);
    }

    @Override
    public void StartActivity(Class activityClass, Map<String, String> arguments) {
        // Each map entry becomes one string extra under its key; a null map starts the activity
        // without extras.
        Intent intent = new Intent(MainActivity.this, activityClass);
        if(arguments != null) {
            Iterator params = arguments.entrySet().iterator();
            while (params.hasNext()) {
                Map.Entry<String, String> item = (Map.Entry<String, String>) params.next();
                intent.putExtra(item.getKey(), item.getValue());
            }
        }
        startActivity(intent);
    }

    @Override
    public void ShowDialog(DialogFragment dialogFragment, String tag) {
        // Uses the activity's fragment manager, so the dialog's tag is looked up there.
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Replaces the content of the nav host container directly, bypassing the NavController. With
     * addToBackstack the tag becomes the entry name that goToMainFragment looks up. Any exception
     * from the transaction is logged and swallowed, so callers get no failure signal.
     */
    protected void replaceMainFragment(Fragment fragment, String tag, boolean addToBackstack) {
        try {
            if (!addToBackstack) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.nav_host_fragment, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.nav_host_fragment, fragment)
                        .addToBackStack(tag).commit();
            }
        } catch (Exception ex) {
            Log.e(TAG, "replaceMainFragment failed for tag " + tag, ex);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // This is for maintaining the behavior of the
        // Navigation view
        NavOptions.Builder builder = new NavOptions.Builder();
        // Single-top launching keeps a repeated tap on the current item from stacking a second
        // copy of that destination.
        NavOptions options = builder
                .setLaunchSingleTop(true)
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
                .build();
        this.navController.navigate(item.getItemId(), null, options);
        // For highlighting selected menu item
        item.setChecked(true);
        //при нажатии на пункт меню, очищаем BackStack
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack only queues the pop, so the count stays the same during the loop and one
        // pop is queued for each entry ChangeFragment had added.
        for(int i = 0; i < manager.getBackStackEntryCount(); i++){
            manager.popBackStack();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Returning true marks the item as handled so the drawer shows it as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRecordChainSuccess(String tag) {
        // The next step of the record flow is chosen from the state held in the shared reception
        // ViewModel, then pushed on the back stack under the caller's tag.
        Fragment fragment = ReceptionFragments.getReceptionFragment(
                new ViewModelProvider(this).get(ReceptionRecordViewModel.class));
        ChangeFragment(fragment, tag, true);
    }
}
