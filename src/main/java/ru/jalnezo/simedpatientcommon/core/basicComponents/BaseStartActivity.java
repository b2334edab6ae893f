/*
 * Reads the forwarded launch extras, lets the subclass build its UI, then hands the first-screen
 * decision to the ApplicationDataManager singleton, with this activity as its navigation target.
 * Through IFragmentChangingObserver the manager can replace the fragment in the subclass's
 * container, show dialogs or start another activity that replaces this task. Subclasses supply the
 * layout, container, main activity class, authorization fragment and PIN creation.
 */
package ru.jalnezo.simedpatientcommon.core.basicComponents;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;

public abstract class BaseStartActivity extends AppCompatActivity
        implements IFragmentChangingObserver {

    public final static String TAG = "BaseStartActivity";

    /**
     * Null until StartBusinessLogic runs in onCreate, so GetApplicationDataManager returns null
     * before that.
     */
    private ApplicationDataManager manager;

    /**
     * Обьект, хранящий доп. аргументы,
     * передаваемы в основную активити
     */
    private Map<String, String> mainActivityExtras;

    protected ApplicationDataManager GetApplicationDataManager() {
        return manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras are read before StartBusinessLogic so the map it forwards is
        // already filled, and initUI runs before the manager may replace a fragment or leave this
        // activity.
        setContentView(getActivityLayoutId());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            readMainActivityExtras(bundle);
        }

        initUI();
        StartBusinessLogic();
    }

    protected void StartBusinessLogic() {
        // Calling getInstance with this activity makes it the manager's current context and, since
        // it is an IFragmentChangingObserver, its navigation observer.
        manager = ApplicationDataManager.getInstance(this);
        manager.StartBusinessLogic(this,
                getMainActivityClass(),
                getAuthorizationFragment(),
                mainActivityExtras);
    }

    /**
     * Builds the map only when type and id are both non-empty; clinic id and client card are
     * copied even when null. Otherwise the map stays null unless set from outside, and the main
     * activity gets no extras.
     */
    protected void readMainActivityExtras(Bundle bundle) {
        String targetType = bundle.getString(BaseSplashActivity.ARG_TARGET_TYPE);
        String targetId = bundle.getString(BaseSplashActivity.ARG_TARGET_ID);
        String clinicId = bundle.getString(BaseSplashActivity.ARG_CLINIC_ID);
        String client_card = bundle.getString(BaseSplashActivity.ARG_CLIENT_CARD);

        if (!TextUtils.isEmpty(targetType) && !TextUtils.isEmpty(targetId)) {
            SLogger.i(TAG, "Приложение открывается с входящими аргументами: " +
                    "type: " + targetType + "; id: " + targetId);
            mainActivityExtras = new HashMap<>();
            mainActivityExtras.put(BaseSplashActivity.ARG_TARGET_TYPE, targetType);
            mainActivityExtras.put(BaseSplashActivity.ARG_TARGET_ID, targetId);
            mainActivityExtras.put(BaseSplashActivity.ARG_CLINIC_ID, clinicId);
            mainActivityExtras.put(BaseSplashActivity.ARG_CLIENT_CARD, client_card);
        }
    }

    /**
     * Stores the caller's map itself; it affects navigation only if set before StartBusinessLogic
     * reads the field.
     */
    public void setMainActivityExtras(Map<String, String> extras) {
        mainActivityExtras = extras;
    }

    /**
     * Never returns null: a missing map is replaced by an empty one, which is kept. The log line
     * prints only a fixed label.
     */
    public Map<String, String> getMainActivityExtras() {
        Log.i(TAG, "extras: ");
        if (mainActivityExtras == null) {
            mainActivityExtras = new HashMap<>();
        }

        return mainActivityExtras;
    }

    protected abstract int getActivityLayoutId();

    protected abstract void initUI();

    public abstract Class getMainActivityClass();

    protected abstract Fragment getAuthorizationFragment();

    /**
     * View id of the container whose fragment replaceMainFragment swaps.
     */
    protected abstract int getViewFrameContainerId();

    public void ChangeFragment(Fragment destination, String backstack, boolean addToBackStack) {
        replaceMainFragment(destination, backstack, addToBackStack);
    }

    public void StartActivity(Class activity, Map<String, String> intentExtras) {
        Intent intent = new Intent(BaseStartActivity.this, activity);
        if (intentExtras != null) {
            Set set = intentExtras.entrySet();
            // Get an iterator
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                intent.putExtra((String) me.getKey(), (String) me.getValue());
            }
        }
        // NEW_TASK with CLEAR_TASK removes the existing task, this activity included, so Back from
        // the new activity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void ShowDialog(DialogFragment dialogFragment, String backstack) {
        // The backstack argument serves as the dialog's fragment tag.
        dialogFragment.show(getSupportFragmentManager(), backstack);
    }

    /**
     * Without the back stack, Back cannot restore the replaced fragment. Any exception from the
     * transaction, such as a commit after the state is saved, is logged and not rethrown.
     */
    protected void replaceMainFragment(Fragment fragment, String backstack, boolean addToBackStack) {
        try {
            if (!addToBackStack) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(getViewFrameContainerId(), fragment)
                        .commit();

            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(getViewFrameContainerId(), fragment)
                        .addToBackStack(backstack)
                        .commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "Fragment replacement failed", e);
        }
    }

    /**
     * Открытие создания ПИН кода
     */
    public abstract void openPinCreation();
}
