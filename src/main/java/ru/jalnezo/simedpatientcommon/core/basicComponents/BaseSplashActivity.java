/*
 * Shows a splash layout while two background jobs run: a clinic data actuality check and an
 * authorization state update. It also starts a settings load that it does not wait for. Launch
 * extras are first turned into a string map, and that map later becomes the extras of the start
 * activity. The two job listeners share a synchronized read-and-set flag, so the second report to
 * arrive opens the start activity and closes the splash, whichever listener sends it and whatever
 * its outcome. Subclasses supply the layout and the class to open.
 */
package ru.jalnezo.simedpatientcommon.core.basicComponents;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.authorization.v2.ClinicAuthorizer;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.start.StartActivity;

public abstract class BaseSplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Keys of the map handed to the start activity; BaseStartActivity reads its extras back with
     * these same constants.
     */
    public static final String ARG_CLINIC_ID = "clinic_id";
    public static final String ARG_TARGET_TYPE = "target_type";
    public static final String ARG_TARGET_ID = "target_id";
    public static final String ARG_NOTIFICATION_ID = "notificationId";
    public static final String ARG_DOC_ID = "DOC_ID";
    public static final String ARG_CLIENT_CARD = "clientCard";

    /**
     * Stays null when the launch intent carries no extras, and StartActivity then adds none.
     */
    private Map<String, String> mainActivityExtras;
    /**
     * Starts false and becomes true on the first call of InitApplicationFirstStepCompleted, which
     * still returns the old false.
     */
    private Boolean firstStepCompleted = false;

    /**
     * Makes the read and write of firstStepCompleted one step, so two reports arriving together
     * cannot both read false and neither navigate, or both read true and open the start activity
     * twice.
     */
    private final Object __syncObject = new Object();

    /**
     * Activity opened once both jobs have reported; it receives the entries of mainActivityExtras
     * as String extras.
     */
    protected abstract Class getStartActivityClass();

    protected abstract int getLayoutSplashActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutSplashActivity());

        // Extras are parsed before either job starts, so mainActivityExtras is ready when a
        // callback reads it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            readMainActivityExtras(bundle);
        }

        // Both listeners share one completion flag. A callback navigates only if the other task
        // has already reported, whether it succeeded, was cancelled or failed.
        ClinicDataManager.getInstance(this)
                .SetOnAsynchronousProcessingChangesListener(onClinicsInformationLoaderListener)
                .CheckActuality();

        ClinicAuthorizer clinicAuthorizer = new ClinicAuthorizer(this);
        clinicAuthorizer
                .updateAuthorizationState(onAuthenticationInformationChangesListener);

        // Not tied to the shared flag, so navigation can happen before this load ends.
        SettingsManager.loadingSettingsAndSaveInDb(this);
    }

    /**
     * Accepts two input formats. When target_type and target_id are both non-empty they are
     * copied, with clinic_id only if present. Otherwise objectType and objectId are mapped onto
     * the same keys, and clinic_id comes from DataPathDefault.
     */
    protected void readMainActivityExtras(Bundle bundle) {
        String targetType = bundle.getString(ARG_TARGET_TYPE);
        String targetId = bundle.getString(ARG_TARGET_ID);
        String clinicId = bundle.getString(ARG_CLINIC_ID);

        if (!TextUtils.isEmpty(targetType) && !TextUtils.isEmpty(targetId)) {
            SLogger.i(TAG, "Приложение запущено с входными параметрами! " + targetType + " - " + targetId);
            mainActivityExtras = new HashMap<>();
            mainActivityExtras.put(ARG_TARGET_TYPE, targetType);
            mainActivityExtras.put(ARG_TARGET_ID, targetId);
            if (clinicId != null) {
                mainActivityExtras.put(ARG_CLINIC_ID, clinicId);
            }

            // Для типа 105 идентификатором цели служит notificationId
            if (targetType.equals("105")) {
                // getString with a default returns targetId when the bundle has no notificationId
                // value. Example: target_type 105, target_id 7 and notificationId 42 give
                // target_id 42; without notificationId it stays 7.
                String notifiState = bundle.getString(ARG_NOTIFICATION_ID, targetId);
                mainActivityExtras.put(ARG_TARGET_ID, notifiState);
                SLogger.i(TAG, "notifi id = " + notifiState);
            }

        } else {
            // Reached when target_type or target_id is null or empty, so targetType and targetId
            // may be null below.
            mainActivityExtras = new HashMap<>();

            Bundle extras = bundle;
            String objectType = extras.getString("objectType");
            String onjektId = extras.getString("objectId");
            // Concatenation with an empty string turns the loaded clinic id into text for the
            // String map; this key is set whatever else the bundle holds.
            mainActivityExtras.put(ARG_CLINIC_ID, DataPathDefault.clinicIdLoadFromXml(this) + "");
            if (objectType != null) {
                mainActivityExtras.put(ARG_TARGET_TYPE, objectType);
            }


            // Type 104 takes its target id from the notificationId extra, which may be null, and
            // puts no client card.
            if (objectType != null && objectType.equals("104")) {
                String notificationId = extras.getString("notificationId");
                System.out.println(notificationId);
                mainActivityExtras.put(ARG_TARGET_ID, notificationId);
            } else {
                // Every other type, including a null objectType, puts clientCard even when it is
                // null, and puts target_id only when objectId is present.
                String clientCard = extras.getString("clientCard");

                SLogger.i(TAG, "Приложение запущено с входными параметрами! " + objectType + " - " + onjektId);
                if (onjektId != null) {
                    mainActivityExtras.put(ARG_TARGET_ID, onjektId);
                }
                mainActivityExtras.put(ARG_CLIENT_CARD, clientCard);
            }

            // Runs after the branch above, so for type 105 it overwrites any objectId with
            // notificationId, falling back to the target_id extra read at the top.
            if (objectType != null && objectType.equals("105")) {
                String notifiState = bundle.getString(ARG_NOTIFICATION_ID, targetId);
                mainActivityExtras.put(ARG_TARGET_ID, notifiState);
                SLogger.i(TAG, "notifi id = " + notifiState);
            }
        }
    }

    /**
     * The authorization result value is not read; success, cancel and error all take the same
     * path.
     */
    private OnAsynchronousProcessingChangesListener<Integer> onAuthenticationInformationChangesListener =
            new OnAsynchronousProcessingChangesListener<Integer>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void doInBackground() {
                }

                @Override
                public void onPostExecute(Integer result) {
                    // The first of the two jobs to report only sets the flag; the second starts
                    // the activity, and finish removes the splash so Back does not return to it.
                    if (InitApplicationFirstStepCompleted()) {
                        StartActivity(mainActivityExtras);
                        finish();
                    }
                }

                @Override
                public void onCancelled() {
                    if (InitApplicationFirstStepCompleted()) {
                        StartActivity(mainActivityExtras);
                        finish();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (InitApplicationFirstStepCompleted()) {
                        StartActivity(mainActivityExtras);
                        finish();
                    }
                }
            };

    private final OnAsynchronousProcessingChangesListener onClinicsInformationLoaderListener =
            new OnAsynchronousProcessingChangesListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void doInBackground() {
                }

                @Override
                public void onPostExecute(Object result) {
                    if (InitApplicationFirstStepCompleted()) {
                        StartActivity(mainActivityExtras);
                        finish();
                    }
                }

                @Override
                public void onCancelled() {
                    // Like success, cancel and error navigate only if the authorization callback
                    // has already reported. The toast is shown either way.
                    boolean navigate = InitApplicationFirstStepCompleted();

                    // Posting through runOnUiThread lets the toast show whatever thread delivers
                    // onCancelled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Отменено обновление данных.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    if (navigate) {
                        StartActivity(mainActivityExtras);
                        finish();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (InitApplicationFirstStepCompleted()) {
                        StartActivity(mainActivityExtras);
                        finish();
                    }
                }
            };

    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies each map entry into the intent as a String extra; a null map opens the activity with
     * no extras.
     */
    public void StartActivity(Map<String, String> intentExtras) {
        Intent intent = new Intent(BaseSplashActivity.this, getStartActivityClass());
        if (intentExtras != null) {
            Set set = intentExtras.entrySet();
            // Get an iterator
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                intent.putExtra((String) me.getKey(), (String) me.getValue());
            }
        }
        startActivity(intent);
    }

    /**
     * Returns the flag's previous value and sets it to true. Example: the clinic check reports
     * first and gets false; authorization reports next, gets true and navigates.
     */
    private boolean InitApplicationFirstStepCompleted() {

        boolean result;
        synchronized (__syncObject) {
            result = firstStepCompleted;
            firstStepCompleted = true;
        }
        return result;
    }
}
