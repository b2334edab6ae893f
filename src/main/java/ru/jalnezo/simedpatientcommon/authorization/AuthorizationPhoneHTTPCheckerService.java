/*
 * Runs a background Android service that takes an action GUID and a check URL from its starting
 * intent. It confirms that the local database holds an unfinished authentication record, writes a
 * start record, then polls the URL on a Timer until the server gives an answer. A final answer
 * stores the patient and its clinic link, saves and pushes a notification, and broadcasts the
 * result keyed by patient id. The fields clinicId, patientId, isFinished and authenticationSuccess
 * are shared by the start handler, the AsyncTask, the timer thread and onDestroy, which writes the
 * final flags back to the record for the GUID. The calls run in order: onStartCommand, the
 * AsyncTask's check and record, the timer polls, then stopSelf and onDestroy.
 */
package ru.jalnezo.simedpatientcommon.authorization;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionGUID;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class AuthorizationPhoneHTTPCheckerService extends Service {
    //region region Переменные
    private final String TAG = "AuthorizationChecker";
    /**
     * Action GUID from the intent; it is sent in every poll through rModel and is the key
     * onDestroy uses to update the stored record.
     */
    private String guid;
    /**
     * Milliseconds, used both as the first wait and as the period between polls; it is 50000 when
     * the intent has no ACTION_DELAY.
     */
    private int delay;
    private String url;
    /**
     * Zero means not yet known; isActual can fill it from the stored record for the GUID and a
     * poll response can overwrite it, and both ids must be positive before any record is written.
     */
    private int clinicId;
    /**
     * Besides the record writes, this id is appended to the broadcast action, so receivers only
     * hear results for the patient they registered for.
     */
    private int patientId;
    private String phone;
    private Integer Role;
    /**
     * Request body built once in doInBackground and reused by every poll, so all polls send the
     * same GUID.
     */
    private ActionGUID rModel;
    private Timer mTimer;
    /**
     * Written on the timer thread and read in onDestroy, where both flags are stored into the
     * authentication record.
     */
    private boolean authenticationSuccess = false;
    private boolean isFinished = false;
    private NotificationManager nm;
    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any further poll from starting after the service is gone.
        if (mTimer != null)
            mTimer.cancel();
        try {
            // The record is only updated when both ids are positive, matching the condition under
            // which BeginningRecord created it.
            if (clinicId > 0 && patientId > 0) {
                DBHelper dbHelper = new DBHelper(getBaseContext());
                dbHelper.EditAuthenticationInformationAt(guid, isFinished, authenticationSuccess);
            }
        } catch (Exception ex) {
            // The exception is only kept in mLastException, so a database failure does not
            // interrupt destruction.
            mLastException = ex;
        }
    }

    //region region Запуск
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent nothing is read and no checker starts; the method returns 0 at once.
        if (intent == null)
            return 0;
        if (intent.getSerializableExtra("ACTION_GUID") != null)
            guid = (String) intent.getSerializableExtra("ACTION_GUID");
        if (intent.getSerializableExtra("ACTION_URL") != null)
            url = (String) intent.getSerializableExtra("ACTION_URL");
        // The id is read as any serializable and parsed from its text, so an Integer 15 or a
        // String "15" both give 15; a missing key leaves the value from an earlier start.
        if (intent.getExtras().containsKey("ACTION_CLINIC_ID"))
            clinicId = Integer.parseInt(intent.getSerializableExtra("ACTION_CLINIC_ID").toString());
        if (intent.getExtras().containsKey("ACTION_PATIENT_ID"))
            patientId = Integer.parseInt(intent.getSerializableExtra("ACTION_PATIENT_ID").toString());
        if (intent.getSerializableExtra("ACTION_PHONE") != null)
            phone = (String) intent.getSerializableExtra("ACTION_PHONE");
        if (intent.getExtras().containsKey("ACTION_ROLE"))
            Role = Integer.parseInt(intent.getSerializableExtra("ACTION_ROLE").toString());
        delay = intent.getIntExtra("ACTION_DELAY", 50000);
        // Each start runs a fresh AsyncTask, keeping the database lookups off the main thread.
        AuthorizationChecker checker = new AuthorizationChecker();
        checker.execute();
        return super.onStartCommand(intent, flags, startId);
    }
    //endregion

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does the database check and start record in the background, then hands the repeated polling
     * to a Timer.
     */
    private class AuthorizationChecker extends AsyncTask<Void, Void, Void> {

        private AuthorizationCompleteResponseModel authorizationResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            rModel = new ActionGUID();
            rModel.GUID = guid;
            // Without an unfinished record no record is written and no timer is scheduled.
            if (!isActual()) {
                return null;
            }
            BeginningRecord();
            // The first poll runs one full delay after start and repeats every delay. The Timer
            // thread keeps polling after this AsyncTask returns, until onDestroy cancels it. An
            // earlier start's timer polls with the same shared request, so it is replaced.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new AuthorizationCheckerTimerTask(), delay, delay);
            return null;
        }


        /**
         * Inserts a new authentication row tagged with this service's name, the ids, phone and
         * GUID, with finished and success both false and an empty message; it is skipped unless
         * both ids are positive, and failures go to mLastException.
         */
        private void BeginningRecord() {
            try {
                if (clinicId > 0 && patientId > 0) {
                    Context context = getBaseContext();
                    if (context != null) {
                        DBHelper dbHelper = new DBHelper(context);
                        dbHelper.AddAuthenticationInformation("AuthorizationPhoneHTTPCheckerService", patientId, clinicId, phone, false, false, guid, "");
                    }
                }
            } catch (Exception ex) {
                mLastException = ex;
            }
        }

        /**
         * Works in one of two modes. When both ids are known, it returns true if any stored record
         * for that clinic and patient is unfinished, whatever its GUID. Otherwise, with a
         * non-empty GUID, it scans records with that GUID and returns true at the first unfinished
         * one. An empty list, no match or any exception gives false.
         */
        private boolean isActual() {
            try {
                if (clinicId > 0 && patientId > 0) {
                    Context context = getBaseContext();
                    if (context != null) {
                        DBHelper dbHelper = new DBHelper(context);
                        List<AuthenticationDataModel> data = dbHelper.ReadAllAuthenticationData();
                        if (data != null && data.size() > 0) {
                            for (AuthenticationDataModel authData : data)
                                if (authData.clinicId == clinicId && authData.patientId == patientId && !authData.isFinished) {
                                    return true;
                                }
                        }
                    }
                } else if (!TextUtils.isEmpty(guid)) {
                    Context context = getBaseContext();
                    if (context != null) {
                        DBHelper dbHelper = new DBHelper(context);
                        List<AuthenticationDataModel> data = dbHelper.ReadAllAuthenticationData();

                        if (data != null && data.size() > 0) {
                            for (AuthenticationDataModel authData : data)
                                if (authData.actionGUID.equals(guid)) {
                                    // The ids are copied from a matching record even when it is
                                    // finished, so onDestroy can still use them; with several
                                    // matches the last one scanned wins.
                                    clinicId = authData.clinicId;
                                    patientId = authData.patientId;
                                    if (!authData.isFinished)
                                        return true;
                                }
                        }
                    }
                }
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private Exception mLastException;

    /**
     * Runs on the Timer thread once per period and maps each server answer onto the shared flags.
     */
    private class AuthorizationCheckerTimerTask extends TimerTask {

        @Override
        public void run() {
            HttpHelper<AuthorizationCompleteResponseModel> httpHelper = new HttpHelper<>();
            // HttpHelper.LastException is set for a transport failure, separately from the HTTP
            // status code.
            ResponseModel<AuthorizationCompleteResponseModel> response = httpHelper.SendPost(url, rModel, AuthorizationCompleteResponseModel.class);
            DBHelper dbHelper = new DBHelper(getBaseContext());
            // A 401 answer changes no flag and ends nothing, so the next period polls again.
            if (response.statusCode != 401) {
                // A transport failure ends polling and records a failed authentication.
                if (httpHelper.LastException != null) {
                    isFinished = true;
                    authenticationSuccess = false;
                    mLastException = httpHelper.LastException;
                    cancel();
                } else if (response.statusCode >= 200 && response.statusCode < 300) {
                    isFinished = true;
                    // Both the clinic and the patient objects are needed; without them the 2xx
                    // answer is treated as a technical error below.
                    if (response != null && response.data != null && response.data.Clinic != null && response.data.Patient != null) {
                        // With a clinic id of zero or less nothing more happens here, but
                        // isFinished is already true, so the service stops with
                        // authenticationSuccess left unchanged.
                        if (response.data.Clinic.ClinicId > 0) {
                            clinicId = response.data.Clinic.ClinicId;
                            if (response.data.Patient.PatientId > 0) {
                                patientId = response.data.Patient.PatientId;
                            }
                            // Processed marks a final server decision; an unprocessed answer means
                            // the request is still pending.
                            if (response.data.Processed) {
                                // A patient without a phone takes no action in this branch; since
                                // isFinished is already true the service still stops at the end of
                                // run.
                                if (response.data.Patient.Phone == null || response.data.Patient.Phone.isEmpty()) {
                                    //TODO ветка, когда пациент не имеет телефона
                                } else {
                                    // A processed rejection shows the server's message as a
                                    // notification, marks failure and stops the service at once.
                                    if (!response.data.Success) {
                                        String message = "";

                                        message += response.data.Message;
                                        if (!TextUtils.isEmpty(message)) {
                                            NotificationApp notification = addNotificationToDatabase(dbHelper, message, "Сведения об авторизации", response.dataString, NotificationType.AuthorizationResult);
                                            pushNotification(notification);
                                        }
                                        authenticationSuccess = false;
                                        cancel();
                                        stopSelf();
                                        return;
                                    }

                                    // An existing local patient is reused; otherwise one is
                                    // inserted, and a null result means neither step produced a
                                    // patient.
                                    UserDataModel patient = addPatientIfNotExist(dbHelper, response.data.Patient);
                                    if (patient == null) {
                                        NotificationApp notification = addNotificationToDatabase(dbHelper, "Не получены данные пользователя", "Ошибка авторизации", response.dataString, NotificationType.AuthorizationResult);
                                        pushNotification(notification);
                                        isFinished = true;
                                        cancel();
                                        stopSelf();
                                        return;
                                    }
                                    // The clinic must already be stored locally. If it is not, the
                                    // message is built from the server's error text, while the
                                    // flags below are still set to finished and successful.
                                    ClinicDataModel dataModel = dbHelper.ReadClinic(response.data.Clinic.ClinicId);
                                    String message = "";
                                    if (response.data.Success && dataModel != null) {
                                        // Links the patient to the clinic together with the
                                        // barcode and internet-reception setting sent by the
                                        // server.
                                        dbHelper.AddPatientInClinic(patient.PatientId, dataModel.ClinicId, response.data.Clinic.Barcode, response.data.Clinic.IsInetReception);
                                        if (response.data.Patient != null) {
                                            message += response.data.Patient.toString();
                                        }
                                        message += " авторизовался в " + dataModel.getName();
                                    } else {
                                        message += "Ошибка. " + response.data.Message;
                                    }
                                    NotificationApp notification = addNotificationToDatabase(dbHelper, message, "Результат авторизации", response.dataString, NotificationType.AuthorizationResult);
                                    pushNotification(notification);
                                    sendBroadcastAuthorizationResult(message, true);
                                    isFinished = true;
                                    authenticationSuccess = true;
                                }
                            } else {
                                // Pending case: both flags are false, so polling continues. The
                                // record is found by clinic and patient id and is updated with the
                                // server message only when there is one, and listeners get FINISH
                                // set to false.
                                isFinished = false;
                                authenticationSuccess = false;

                                String message = response.data.Message;
                                if (TextUtils.isEmpty(message)) {
                                    dbHelper.EditAuthenticationInformationAt(response.data.Clinic.ClinicId, response.data.Patient.PatientId, isFinished, authenticationSuccess);
                                } else {
                                    dbHelper.EditAuthenticationInformationAt(response.data.Clinic.ClinicId, response.data.Patient.PatientId, isFinished, authenticationSuccess, message);
                                }
                                sendBroadcastAuthorizationResult(message, false);
                            }
                        }
                    } else {
                        // A 2xx answer lacking clinic or patient data ends polling as a failure
                        // with a technical-error notification.
                        isFinished = true;
                        authenticationSuccess = false;

                        NotificationApp notification = addNotificationToDatabase(dbHelper, "Техническая ошибка. Попробуйте авторизоваться позже.", "Ошибка авторизации", response.dataString, NotificationType.AuthorizationResult);
                        pushNotification(notification);
                    }
                } else {
                    // Any other status ends polling as a failure and keeps the status and message
                    // in mLastException.
                    isFinished = true;
                    authenticationSuccess = false;

                    //TODO добавить нотификацию об ошибке?
                    mLastException = new Exception("Ошибка при проверке результатов авторизации | " + response.statusCode + " | " + response.message);
                    cancel();
                }
            }
            // The service stops once polling ends, so onDestroy stores the final flags.
            if (isFinished) {
                cancel();
                stopSelf();
            }
        }

        /**
         * Looks the patient up first so a repeated authorization does not insert a duplicate.
         */
        private UserDataModel addPatientIfNotExist(DBHelper dbHelper, UserDataModel PatientData) {
            UserDataModel patient = dbHelper.FindPatient(PatientData);
            if (patient == null) {
                patient = dbHelper.addPatientElseNotUser(PatientData);
            }
            return patient;
        }

        private void sendBroadcastAuthorizationResult(String message, boolean finish) {
            // The action is this fixed prefix with patientId appended; for patientId 42 the prefix
            // is followed directly by 42.
            String intentFilterDataX = "ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR";
            String intentFilterData = intentFilterDataX + patientId;
            SLogger.d(TAG, "send " + intentFilterData);
            Intent intent = new Intent();
            intent.setAction(intentFilterData);
            intent.putExtra("MESSAGE", message);
            intent.putExtra("FINISH", finish);
            // CUSTOM carries the same value as FINISH.
            intent.putExtra("CUSTOM", finish);
            sendBroadcast(intent);

            // The second broadcast has no extras and no patient suffix, so any listener on the
            // prefix plus "_UPDATE_UI" refreshes for every patient.
            Intent intentUpdateUI = new Intent();
            intentUpdateUI.setAction(intentFilterDataX + "_UPDATE_UI");
            sendBroadcast(intentUpdateUI);
        }
    }

    //region region Сообщения
    private NotificationApp addNotificationToDatabase(DBHelper dbHelper, String message, String title, String responseFormatString, NotificationType type) {
        // Stamps the notification with the current time and the clinicId field as it stands, which
        // a poll response may already have replaced. The returned row id becomes notificationId,
        // so the pushed notification refers to the stored row.
        DateTimeHelper nowDateTime = new DateTimeHelper();
        String date = nowDateTime.setDateTimeNow().toString();

        NotificationApp notification = new NotificationApp(clinicId, 0, title, message, date, null, false, false, type, responseFormatString, 0, 0, "", false, 0, 0);
        int id = (int) dbHelper.AddNotification(notification);
        notification.notificationId = id;
        return notification;
    }

    private void pushNotification(NotificationApp notificationModel) {
        try {
            // A push failure is ignored; the notification stays saved in the database.
            PushNotificationHelper.newInstance(getBaseContext(), notificationModel).build();
        } catch (Exception ex) {
            //Без пуша, значит без пуша
        }
    }


    //endregion
}
