/*
 * Holds one process-wide manager that bundles the user, clinic, workers and reception-record
 * managers, each built lazily from the current context. It also carries a nested set of fragment
 * factories and a listener interface for authentication-flow fragments. Constructing it loads
 * users and clinics from the database. StartBusinessLogic then reloads users and either shows a
 * start or authorization fragment when there is no current user, or opens the main activity with
 * the forwarded extras. remove wipes database, cache, account and preference data and drops the
 * singleton, so the next getInstance starts over.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.CommonMainActivity;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationPhoneFragment;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.clinics.ClinicsFragment;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.clinics.authentication.PrimaryAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.clinics.barcode.BarcodeFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.ClinicMenuFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.about.AboutClinicFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.clinicNotifications.ClinicNotificationsFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.doctor.DoctorFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.messages.ClinicMessagesFragment;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.main.MainFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationInformationFragment;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationsFragment;
import ru.jalnezo.simedpatientcommon.profile.ProfileFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.NewProfileFragment;
import ru.jalnezo.simedpatientcommon.start.StartFragment;
import ru.jalnezo.simedpatientcommon.start.StartInnerFragment;

/**
 * Центральный класс бизнес-логики приложения.
 */
public class ApplicationDataManager {

    public static final String TAG = "ApplicationDataManager";

    /**
     * Класс, содержащий фабричные методы
     * по указанным в нем маякоам для создания
     * соответствующих фрагментов
     */
    public static class CommonApplicationFragments {

        public static AuthorizationPhoneFragment GetAuthorizationFragment(int clinic_id, int restart) {
            return AuthorizationPhoneFragment.newInstance(clinic_id,restart, "");
        }

        public static ProfileFragment GetProfileFragment() {
            return ProfileFragment.newInstance();
        }

        public static Fragment GetClinicsFragment() {
            return ClinicsFragment.newInstance();
        }

        public static Fragment GetClinicMenuFragment(int clinicId, int clinicInformationSectionItemId) {
            return ClinicMenuFragment.newInstance(clinicId, clinicInformationSectionItemId);
        }

        public static Fragment GetAboutClinicFragment(int clinicId, int clinicInformationSectionItemId) {
            return AboutClinicFragment.newInstance(clinicId, clinicInformationSectionItemId);
        }

        public static Fragment GetNotificationsFragment() {
            return new NotificationsFragment();
        }

        public static Fragment GetClinicNotificationsFragment(int clinicId) {
            return ClinicNotificationsFragment.getInstance(clinicId);
        }

        public static Fragment GetClinicMessagesFragment(int id) {
            return ClinicMessagesFragment.getInstance(id);
        }

        /**
         * Same fragment as the no-argument overload below, with the listener set on it, as
         * GetPhoneConfirmationFragment, GetPrimaryAuthenticationFragment, GetStartFragment and
         * GetStartInnerFragment also do.
         */
        public static Fragment GetNewProfileFragment(final PrivateFragmentChangeListener onAuthenticationFragmentChangeListener) {
            NewProfileFragment fragment = new NewProfileFragment();
            fragment.setAuthenticationFragmentChangeListener(onAuthenticationFragmentChangeListener);
            return fragment;
        }

        public static Fragment GetNewProfileFragment() {
            return new NewProfileFragment();
        }

        public static void ShowNewProfileFragmnent(Context context, IFragmentChangingObserver changingObserver) {
            changingObserver.ChangeFragment(GetNewProfileFragment(), "NewProfileFragment", false);
        }

        public static Fragment GetMainFragment() {
            return MainFragment.newInstance();
        }

        public static Fragment GetAuthenticationFragment(int clinicId, int clinicInformationSectionItemId,
                                                         final PrivateFragmentChangeListener onAuthenticationFragmentChangeListener)
        {
            return ClinicBottomWaitingAuthenticationFragment.newInstance(clinicId, clinicInformationSectionItemId);
        }

        public static Fragment GetPhoneConfirmationFragment(int clinicId,
                                                            final PrivateFragmentChangeListener onAuthenticationFragmentChangeListener)
        {
            ConfirmationFragment confirmationFragment = ConfirmationFragment.newInstance(clinicId);
            confirmationFragment.setAuthenticationFragmentChangeListener(onAuthenticationFragmentChangeListener);
            return confirmationFragment;
        }

        public static Fragment GetBarcodeFragment(int clinicId) {
            return new BarcodeFragment();
        }

        public static Fragment GetPrimaryAuthenticationFragment(int clinicId, int clinicInformationSectionItemId,
                                                                final PrivateFragmentChangeListener onAuthenticationFragmentChangeListener)
        {
            PrimaryAuthenticationFragment fragment = PrimaryAuthenticationFragment.newInstance(clinicId, clinicInformationSectionItemId);
            fragment.setAuthenticationFragmentChangeListener(onAuthenticationFragmentChangeListener);

            return fragment;
        }

        public static Fragment GetWorkerFragment(int clinicId_, int idCategory) {
            return WorkersFragment.newInstance(clinicId_, idCategory);
        }

        /**
         * selectedWorker must not be null: its workerId goes to newInstance, and the whole object
         * is then set on the fragment.
         */
        public static DoctorFragment GetDoctorInformationFragment(WorkerDataModel selectedWorker) {
            DoctorFragment fragment = DoctorFragment.newInstance(selectedWorker.workerId);
            fragment.setWorker(selectedWorker);

            return fragment;
        }

        public static NotificationInformationFragment GetNotificationFragment(int notificationId) {
            return NotificationInformationFragment.newInstance(notificationId);
        }

        public static StartFragment GetStartFragment(final PrivateFragmentChangeListener onAuthenticationFragmentChangeListener) {
            StartFragment fragment = new StartFragment();
            fragment.setAuthenticationFragmentChangeListener(onAuthenticationFragmentChangeListener);
            return fragment;
        }

        public static StartFragment GetStartFragment() {
            return new StartFragment();
        }

        public static StartInnerFragment GetStartInnerFragment() {
            return new StartInnerFragment();
        }

        public static StartInnerFragment GetStartInnerFragment(final PrivateFragmentChangeListener callback) {
            StartInnerFragment fragment = new StartInnerFragment();
            fragment.setAuthenticationFragmentChangeListener(callback);
            return fragment;
        }
    }


    /**
     * Implemented by whoever drives the authentication screens; the factories above attach it to
     * fragments through setAuthenticationFragmentChangeListener.
     */
    public interface PrivateFragmentChangeListener {
        void onFragmentChangingTask();
        void onFragmentChangingTask(Fragment fragment);
        void CancelAuthentication();
        void ResetPatientId();
        void StartAuthentication();
    }

    /**
     * Null before the first getInstance and again after remove.
     */
    private static ApplicationDataManager instance;

    private Context mContext;
    /**
     * Set only when prepareData succeeds. Each new instance starts false, so the constructor
     * always runs prepareData once.
     */
    private boolean isInitialInitialized = false;
    /**
     * Null when the constructing context did not implement the interface and no later context did.
     */
    private IFragmentChangingObserver mActivityObserver;
    /**
     * Filled only by getUserManager. StartBusinessLogic, remove and LoadUsersFromDB read this
     * field directly, so they depend on prepareData having already called getUserManager.
     */
    private UserDataManager mUserManager;
    private ClinicDataManager mClinicManager;
    private WorkersHTTPManager mWorkerManager;
    private ReceptionRecordDataManager mReceptionRecordDataManager;


    /**
     * Set by a failed prepareData and otherwise left null.
     */
    public Exception lastException;

    /**
     * Process-wide singleton. Each call with a different Context replaces mContext, so it holds
     * the latest caller's context. A new context that implements IFragmentChangingObserver
     * also replaces mActivityObserver.
     */
    public static synchronized ApplicationDataManager getInstance(Context context) {
        // Building the first instance runs prepareData, so the first caller pays for the database
        // load.
        if (instance == null) {
            instance = new ApplicationDataManager(context);
        } else if (instance.mContext != context) {
            instance.mContext = context;
            if (context instanceof IFragmentChangingObserver)
                instance.mActivityObserver = (IFragmentChangingObserver) context;
        }
        return instance;
    }


    /**
     * Steps run in this order: database reset, cache deletion, account removal through the user
     * manager, preferences and token, then the AccountAuthenticator account. An exception escaping
     * any step skips the later ones, including clearing instance.
     */
    public synchronized void remove() {
        DBHelper helper = new DBHelper(instance.mContext);

        helper.onDrop();
        helper.onCreate( helper.getReadableDatabase());
        helper.close();

        deleteCache(instance.mContext);
        mUserManager.removeAccount();
        removePreferences();
        new AccountAuthenticator(mContext).removeAccount();
        // Clearing instance makes the next getInstance construct a new manager and reload data
        // from the database.
        instance = null;
    }

    private void removePreferences() {
        // Uses instance.mContext, which is this object's context while it is the singleton.
        new AuthPreferences(instance.mContext).removePreferences(instance.mContext);
        TokenModel.remove(instance.mContext);
    }

    /**
     * Any exception, such as one from a null context, is printed and swallowed, so callers cannot
     * tell whether the cache was fully removed.
     */
    public static void deleteCache(Context context) {
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, children before their directory, and returns false at the first entry
     * that cannot be removed, leaving the rest in place. The directory itself is removed too.
     * Example: for cache/a/b.txt it deletes b.txt, then a, then cache. Returns false for null or a
     * path that is neither file nor directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private ApplicationDataManager() {
    }

    private ApplicationDataManager(Context mContext) {

        this.mContext = mContext;

        if (checkImplementationFragmentChangingObserver(mContext))
            mActivityObserver = (IFragmentChangingObserver) mContext;
        else
            mActivityObserver = null;

        // A failed load stores lastException, and the manager is still created and returned;
        // nothing here retries.
        if (!isInitialInitialized) {
            if (!prepareData()) {
                if (lastException != null) {
                    lastException.toString();
                }
            }
        }
    }

    /**
     * Reads the mContext field, which the constructor assigns just before calling, and logs an
     * error naming the context when it is not an observer.
     */
    private boolean checkImplementationFragmentChangingObserver(Context context) {
        if (mContext instanceof IFragmentChangingObserver)
            return true;

        Log.e(TAG, mContext.toString() + " must implement IFragmentChangingObserver");

        return false;
    }

    /**
     * Uses the StartFragment factory with no listener and no back-stack entry.
     */
    private void openStartFragment(IFragmentChangingObserver fragmentChangingObserver) {
        fragmentChangingObserver.ChangeFragment(
                CommonApplicationFragments.GetStartFragment(), "ApplicationDataManager", false);
    }

    public ClinicDataManager getClinicManager() {
        // Each lazy getter builds its manager with the context current at its first call; a later
        // context change in getInstance does not rebuild it.
        if (mClinicManager == null)
            mClinicManager = ClinicDataManager.getInstance(mContext);

        return mClinicManager;
    }


    public WorkersHTTPManager getWorkerManager() {
        if (mWorkerManager == null)
            mWorkerManager = WorkersHTTPManager.getInstance(mContext);
        return mWorkerManager;
    }

    public ReceptionRecordDataManager getReceptionRecordManager() {
        if (mReceptionRecordDataManager == null)
            mReceptionRecordDataManager = ReceptionRecordDataManager.getInstance(mContext);
        return mReceptionRecordDataManager;
    }

    public UserDataManager getUserManager() {
        if (mUserManager == null)
            mUserManager = UserDataManager.getInstance(mContext);

        return mUserManager;
    }

    public void StartBusinessLogic(IFragmentChangingObserver activityObserver,
                                   Class mainActivity,
                                   Fragment authorizationFragment,
                                   Map<String, String> mainActivityExtras)
    {
        // Users are reloaded on every call, so the choice reflects the database now rather than at
        // construction.
        mUserManager.LoadFromDB();
        if (mUserManager.getCurrentUser() == null) {

           // A null authorization fragment falls back to a StartFragment with no listener; the
           // chosen fragment replaces the current one without a back-stack entry.
           Fragment startFragment = authorizationFragment != null
                    ? authorizationFragment : CommonApplicationFragments.GetStartFragment();

            activityObserver.ChangeFragment(startFragment,
                    "ApplicationDataManager",
                    false);
        } else {
            // A null main activity class falls back to CommonMainActivity; the extras map is
            // passed as given and may be null.
            activityObserver.StartActivity(
                    mainActivity != null ? mainActivity : CommonMainActivity.class,
                    mainActivityExtras);
        }
    }



    public int GetApplicationClinicId() {
        return getClinicManager().getApplicationClinicId();
    }

    /**
     * Needs mActivityObserver to be non-null, which holds only when some context given to
     * getInstance implemented IFragmentChangingObserver.
     */
    public void InitializeWithSiMedCommonFragments() {
        // A null or empty clinic list only shows a toast and leaves the current screen in place.
        if (getClinicManager().getClinics() != null && getClinicManager().getClinics().size() > 0) {
            // изначально показываем список клиник
            final Fragment fragment = ClinicsFragment.newInstance();
            mActivityObserver.ChangeFragment(fragment, "ApplicationDataManager", false);
        } else {
            Toast.makeText(mContext,
                    "Нет сведений о клиниках для работы приложения",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void InitializeAuthentication(int type) {
        Fragment authorizationPhoneFragment = AuthorizationPhoneFragment.newInstance(3,
                1, "79000000000");
    }

    private boolean prepareData() {
        try {
            // Users load before clinics; if the user load throws, clinics are not loaded and
            // isInitialInitialized stays false.
            getUserManager().LoadFromDB();
            getClinicManager().LoadFromDB();

            isInitialInitialized = true;
            return true;
        } catch (Exception ex) {
            lastException = ex;
            return false;
        }
    }

    public List<UserDataModel> LoadUsersFromDB() {

        // Returns what the user manager currently holds without reloading, so it depends on an
        // earlier LoadFromDB.
        return mUserManager.getUsers();
    }

    public void openNewProfileFragment(IFragmentChangingObserver fragmentChangingObserver) {
        fragmentChangingObserver.ChangeFragment(CommonApplicationFragments.GetNewProfileFragment(), "ApplicationDataManager", false);
    }

    public void startCommonActivity(IFragmentChangingObserver changingObserver) {
        // Passes null extras, so the main activity receives none; in BaseStartActivity this start
        // also clears the current task.
        changingObserver.StartActivity(CommonMainActivity.class,null);
    }

}
