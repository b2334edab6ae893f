/*
 * Polls the local database once a second for the server's answer to a phone authorization and
 * reports it to a listener. The owner sets the GUID, clinic id and phone through the chained
 * setters before execute. onPreExecute then signals the start, and doInBackground only creates the
 * DBHelper and the Timer whose task does the polling. Each tick reads the clinic's notifications,
 * picks authorization results whose patient phone matches userPhone, and passes them to the
 * listener. The db, mCheckerTimer, clinicId and userPhone fields are shared between the task and
 * that timer thread.
 */
package ru.jalnezo.simedpatientcommon.authorization;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionGUID;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

public class AuthorizationPhoneDBCheckerAsynkTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set to null when the task ends or is cancelled; the timer task does not use it and reads
     * only through db.
     */
    private Context mContext;
    private final String TAG = "DBChecker";

    private String errorMessage = "";
    private String userPhone;
    private int clinicId;
    private String guid;

    private DBHelper db;
    private Timer mCheckerTimer;
    /**
     * Filled by the timer task with the clinic patient whose Phone equals userPhone; it stays null
     * until such a row appears.
     */
    UserDataModel authPatient;

    private final AuthorizationPhoneRepository.OnAuthorizationStateChangedListener onAuthorizationStateChangedListener;


    public AuthorizationPhoneDBCheckerAsynkTask(AuthorizationPhoneRepository.OnAuthorizationStateChangedListener listener, Context context) {
        mContext = context;
        onAuthorizationStateChangedListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        onAuthorizationStateChangedListener.onAuthorizationCheckerStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ActionGUID state = new ActionGUID();
        state.GUID = guid;

        // Kept in a field rather than a local because every timer tick reads through it, and the
        // timer outlives this method.
        db = new DBHelper(mContext);

        // проверка БД раз в секунду
        mCheckerTimer = new Timer();
        // First check after one second, then every second. doInBackground returns at once, so the
        // timer keeps running after the task has finished, until a result or stopChecker ends it.
        // Listener calls from it come on the timer thread.
        mCheckerTimer.schedule(new AuthorizationCheckerTimerTask(onAuthorizationStateChangedListener), 1000L, 1000L);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        mContext = null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);

        mContext = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        mContext = null;
    }

    /**
     * Ends the polling, for example when the screen that waits for the result is gone.
     */
    void stopChecker() {
        if (mCheckerTimer != null)
            mCheckerTimer.cancel();
    }

    //region методы назначения параметров
    AuthorizationPhoneDBCheckerAsynkTask setGUID(String guid) {
        this.guid = guid;
        return this;
    }

    AuthorizationPhoneDBCheckerAsynkTask setClinicPatientInformation(int clinicId, String userPhone) {
        this.clinicId = clinicId;
        this.userPhone = userPhone;
        return this;
    }

    AuthorizationPhoneDBCheckerAsynkTask setUrl(String url) {
        return this;
    }
    //endregion

    /**
     * Класс таймера для периодической проверки БД
     */
    private class AuthorizationCheckerTimerTask extends TimerTask {
        AuthorizationPhoneRepository.OnAuthorizationStateChangedListener onAuthorizationStateChangedListener;

        AuthorizationCheckerTimerTask(AuthorizationPhoneRepository.OnAuthorizationStateChangedListener listener) {
            onAuthorizationStateChangedListener = listener;
        }

        @Override
        public void run() {
            // Everything below, including the patient scan, runs only when the clinic has at least
            // one notification; with none, the tick does nothing and polling goes on.
            List<NotificationApp> notificationApps = db.ReadNotifications(clinicId);
            if (notificationApps != null && notificationApps.size() != 0) {
                for (NotificationApp notificationApp : notificationApps) {
                    if (notificationApp.type == NotificationType.AuthorizationResult
                            && !StringHelper.IsNullOrWhiteSpace(notificationApp.memorandumValue)) {

                        AuthorizationCompleteResponseModel authorizationCompleteResponseModel = new JsonHelper<AuthorizationCompleteResponseModel>().ImportFromJSON(
                                notificationApp.memorandumValue, AuthorizationCompleteResponseModel.class);

                        // A result whose JSON cannot be read ends this whole pass, not only this
                        // notification; the timer stays scheduled and the next tick parses it
                        // again.
                        if (authorizationCompleteResponseModel == null) return;

                        // чужой нотификейн
                        if (authorizationCompleteResponseModel.Patient == null
                                || !authorizationCompleteResponseModel.Patient.Phone.equals(userPhone)) {
                            continue;
                        }

                        if (authorizationCompleteResponseModel.Success) {
                            onAuthorizationStateChangedListener.onAuthorizationComplete(authorizationCompleteResponseModel);
                            // Cancelling the timer only stops later ticks. The rest of this pass
                            // still runs.
                            mCheckerTimer.cancel();
                            continue;
                        } else {
                            // A failed result is marked shown before it is reported, so later
                            // reads of the same row do not report it again; a successful result is
                            // not marked and is reported whenever it is read.
                            if (!notificationApp.isShown) {
                                db.EditNotificationIsShown(notificationApp.notificationId, true);
                                onAuthorizationStateChangedListener.onAuthorizationComplete(authorizationCompleteResponseModel);
                                mCheckerTimer.cancel();
                            }
                        }
                    }
                }

                // Besides the notifications, a patient row with this phone in the clinic's table
                // also ends polling; it is stored in authPatient without calling the listener.
                List<UserDataModel> patients = db.ReadPatientsAtClinicId(clinicId);
                if (patients != null) {
                    for (UserDataModel patient : patients) {
                        if (patient.Phone.equals(userPhone)){
                            authPatient = patient;
                            mCheckerTimer.cancel();
                        }
                    }
                }
            }
        }
    }

}
