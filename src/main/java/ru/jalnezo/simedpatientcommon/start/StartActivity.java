/*
 * Runs the start-up authorization chain. initUI observes the token model and the update flag from
 * AccountUtils. When a token is present, it saves the user name and access token to
 * AuthPreferences and starts the chain once. The chain is a WelcomeFragment, given the
 * main-activity extras, wrapped in an AndromedaPrivateAccessFragmentManager and shown through a
 * PrivateFragment stub. Chain steps report back through onSuccessfulCompletion or
 * onFailedCompleteon. A success either restarts through SplashActivity or moves on to the next
 * necessary fragment.
 */
package ru.jalnezo.simedpatientcommon.start;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.CustomPinActivity;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountUtils;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.clinics.authentication.PrivateFragment;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseStartActivity;
import ru.jalnezo.simedpatientcommon.core.basicComponents.IInnerActivityConductor;
import ru.jalnezo.simedpatientcommon.core.businessLogic.chain.IChainManager;
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel;
import ru.jalnezo.simedpatientcommon.log.AddToLogAsync;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.AndromedaPrivateAccessFragmentManager;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.PhoneConfirmationFragment;
import ru.jalnezo.simedpatientcommon.start.authorizationChain.WelcomeFragment;

public class StartActivity extends BaseStartActivity implements IChainManager, IInnerActivityConductor{
    private final String TAG = "StartActivity";
    /**
     * Latest token from the AccountUtils LiveData; it stays null until the first non-null value
     * arrives, and the update-flag observer needs it non-null before starting the chain.
     */
    private TokenModel mToken;
    /**
     * Only ever assigned true, so it is null until the update flag has been seen as true at least
     * once.
     */
    private Boolean mIsUpdate;
    //flag
    private boolean mIsShownNecFragment = false;
    /**
     * Created only in showFirstNecessaryFragment; the non-start branch of onSuccessfulCompletion
     * relies on it already existing.
     */
    private AndromedaPrivateAccessFragmentManager mPrivateAccessFragmentManager;
    private ViewModelProvider vmProvider;


    @Override
    protected void initUI() {
        vmProvider = new ViewModelProvider(this);
        // Every non-null token overwrites the stored user name and auth token, but the chain is
        // built only for the first one.
        AccountUtils.getInstance(this).getTokenModel().observe(this, new Observer<TokenModel>() {
            @Override
            public void onChanged(TokenModel t) {
                mToken = t;
                if (t != null) {
                    AuthPreferences preferences = new AuthPreferences(StartActivity.this);
                    preferences.setUsername(mToken.userName);
                    preferences.setAuthToken(mToken.access_token);
                    if(!mIsShownNecFragment) {
                        showFirstNecessaryFragment();
                    }
                }
            }
        });

        // A true flag is only recorded. A false flag starts the chain only if it differs from the
        // recorded value, the chain has not been shown and a token is already known. For example,
        // true then false with a token present starts it once.
        AccountUtils.getInstance(this).getIsUpdate().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isUpdate) {
                if(isUpdate) {
                    mIsUpdate = isUpdate;
                } else if (mIsUpdate != isUpdate && !mIsShownNecFragment && mToken != null) {
                    showFirstNecessaryFragment();
                }
            }
        });
    }

    @Override
    protected void StartBusinessLogic() {
        // Asks AccountUtils to refresh the token; the observers set up in initUI react to whatever
        // it publishes.
        AccountUtils.getInstance(this).refresuToken(this);
    }

    @Override
    public void showAnotherActivity() {
        // Goes through runOnUiThread so the activity switch and finish happen on the main thread
        // even when this is called from elsewhere; finish removes StartActivity from the back
        // stack.
        StartActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StartActivity(getMainActivityClass(), getMainActivityExtras());
                finish();
            }
        });
    }

    /**
     * The flag is set first, so a re-entrant observer call cannot build a second chain.
     */
    private void showFirstNecessaryFragment() {
        mIsShownNecFragment = true;
        ConfirmationViewModel confirmationViewModel = vmProvider.get(ConfirmationViewModel.class);
        int idClinic = DataPathDefault.clinicIdLoadFromXml(this);
        Fragment f = new WelcomeFragment();
        // Each main-activity extra becomes a string argument of the WelcomeFragment; with no
        // extras the fragment gets no arguments bundle at all.
        if(getMainActivityExtras().size() > 0) {
            Bundle b = new Bundle();
            for (Map.Entry<String, String> item : getMainActivityExtras().entrySet()) {
                Log.i(TAG, "MapExtras = " + item.getKey() + " " + item.getValue());
                b.putString(item.getKey(), item.getValue());
            }
            f.setArguments(b);
        }
        mPrivateAccessFragmentManager = new AndromedaPrivateAccessFragmentManager(this, f, confirmationViewModel);
        mPrivateAccessFragmentManager.setClinicId(idClinic);
        // The stub receives the clinic id read from XML and the manager that decides which
        // fragment follows.
        PrivateFragment stubFragment = PrivateFragment.newInstance(idClinic, 0);
        stubFragment.setPrivateFragmentManager(mPrivateAccessFragmentManager);
        ChangeFragment(stubFragment, TAG, false);
    }

    @Override
    protected int getActivityLayoutId() {
        return R.layout.activity_start;
    }


    @Override
    protected int getViewFrameContainerId() {
        return R.id.start_frame;
    }

    @Override
    public Class getMainActivityClass() {
        return MainIntentAndListener.class;
    }

    @Override
    public void openPinCreation() {
        Intent intent = new Intent(this, CustomPinActivity.class);
        intent.putExtra("type", 0);
        // Opens the PIN screen with type 0 and request code 11.
        startActivityForResult(intent, 11);
    }

    @Override
    protected Fragment getAuthorizationFragment() {
        return new PhoneConfirmationFragment();
    }

    @Override
    public void onSuccessfulCompletion(String callerTag, HashMap<String, String> payloadData) {
        // A payload with "on_start" equal to exactly "True" (case-sensitive) restarts from
        // SplashActivity; any other payload, or null, continues the chain.
        if(payloadData != null && payloadData.containsKey("on_start") && "True".equals(payloadData.get("on_start"))) {
            StartActivity(SplashActivity.class, null);
            finish();
        } else {
            // The patient id is reset before asking the manager for the next necessary fragment,
            // so the choice is made from a cleared state.
            mPrivateAccessFragmentManager.ResetPatientId();
            Fragment nextFragment = mPrivateAccessFragmentManager.GetNecessaryFragment();
            ChangeFragment(nextFragment, TAG, false);
            AddToLogAsync.addToLog(this, AddToLogAsync.WARNING, TAG+" onAuthorizationReceive",
                    "targetFragment - "+nextFragment.getTag()+" from"+callerTag);
            // Completing NewProfileFragment additionally opens PIN creation on top of the fragment
            // just shown.
            if(callerTag.equals("NewProfileFragment")) {
                openPinCreation();
            }
        }
    }

    @Override
    public void onFailedCompleteon(String callerTag, String error) {
        // A failure only shows the error text as a long toast; the current fragment stays in
        // place.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }


}
