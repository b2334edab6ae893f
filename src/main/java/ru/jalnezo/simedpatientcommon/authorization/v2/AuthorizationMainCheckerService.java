/*
 * An Android started service that polls a server for the outcome of a pending authorization
 * identified by a GUID. onStartCommand copies the GUID, endpoints, clinic and patient ids and
 * polling period from the intent extras, then starts a Timer whose task launches an AsyncTask on
 * each tick. The background step posts the GUID to the result URL (and, periodically, to a check
 * URL), records the outcome in the local database through DBHelper and broadcasts it.
 * onPostExecute then stores and pushes a notification for the saved message. A shared stopped
 * flag, written from onDestroy, the background step and onPostExecute, makes the next timer tick
 * cancel its task.
 */
package ru.jalnezo.simedpatientcommon.authorization.v2;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionGUID;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClientGUID;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class AuthorizationMainCheckerService extends Service {

    /**
     * Endpoint polled on every tick for the authorization result.
     */
    private String url;
    /**
     * Request body carrying the GUID, rebuilt on each start and reused by every checker run.
     */
    private ActionGUID rModel;
    private Timer mTimer;
    private String guid;
    private String phone;
    private int clinicId;
    private int patientId;
    /**
     * Tick counter that stays between 1 and 5 after each tick. Tracing from 0, the server check
     * runs on ticks 1, 6, 11 and so on. It is not reset on restart.
     */
    private int iterator = 0;
    private Integer Role;
    /**
     * Milliseconds, used as both the initial delay and the period. Like the other fields it keeps
     * its previous value when a later intent omits the extra.
     */
    private int delay;
    private String checkActualAuthirizationURL;
    private final String TAG = "AuthorizationCheckerS";
    /**
     * Once true, the next timer tick cancels its task. It is cleared again only by
     * unpackIntentData.
     */
    private boolean stopped = false;
    private Exception mLastException;


    public AuthorizationMainCheckerService() {    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        // Timer.cancel only stops future ticks. A checker already running still finishes, and it
        // may still write to the database and broadcast.
        this.stopped = true;

        if (mTimer != null) {
            mTimer.cancel();
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLogger.w(TAG, "Старт сервиса проверки авторизации");

        // Returns 0, the value of Service.START_STICKY_COMPATIBILITY, without starting any
        // polling.
        if (intent == null){
            Log.e(TAG, "Ошибка! Intent == NULL. onStartCommand в AuthorizationPhoneHTTPCheckerService");
            return 0;
        }

        // Must come before startAuthorizationChecker, which reads guid and delay.
        unpackIntentData(intent);
        startAuthorizationChecker();
        return super.onStartCommand(intent, flags, startId);

    }



    private void unpackIntentData(Intent intent) {
        // Clearing the flag lets a new start resume polling after an earlier run stopped itself.
        this.stopped = false;

        //Присваивание полученных значений
        if (intent.getSerializableExtra("ACTION_GUID") != null)
            guid = (String) intent.getSerializableExtra("ACTION_GUID");
        if (intent.getSerializableExtra("ACTION_URL") != null)
            url = (String) intent.getSerializableExtra("ACTION_URL");
        if (intent.getSerializableExtra("CHECK_URL") != null)
            checkActualAuthirizationURL = (String) intent.getSerializableExtra("CHECK_URL");
        // Numeric extras are read through toString, so both Integer and numeric String values
        // work. A non-numeric value throws NumberFormatException.
        if (intent.getExtras().containsKey("ACTION_CLINIC_ID"))
            clinicId = Integer.parseInt(intent.getSerializableExtra("ACTION_CLINIC_ID").toString());
        if (intent.getExtras().containsKey("ACTION_PATIENT_ID"))
            patientId = Integer.parseInt(intent.getSerializableExtra("ACTION_PATIENT_ID").toString());
        if (intent.getSerializableExtra("ACTION_PHONE") != null)
            phone = (String) intent.getSerializableExtra("ACTION_PHONE");
        if (intent.getExtras().containsKey("ACTION_ROLE"))
            Role = Integer.parseInt(intent.getSerializableExtra("ACTION_ROLE").toString());
        if (intent.getExtras().containsKey("ACTION_DELAY"))
            delay = Integer.parseInt(intent.getSerializableExtra("ACTION_DELAY").toString());

        // For example, a first start without ACTION_DELAY leaves delay at 0, which becomes 50000.
        // The first check then runs after 50 s and repeats every 50 s.
        if (delay <= 0){
            delay = 50000;
        }

    }


    private void startAuthorizationChecker() {
        // Cancelling the old timer keeps repeated starts from running two pollers side by side.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        SLogger.w(TAG, "Запуск таймера ");
        rModel = new ActionGUID();
        rModel.GUID = (this.guid);

        mTimer.schedule(new AuthorizationCheckerTimerTask(), delay, delay);
    }


    /**
     * Looks the patient up and inserts it only when absent. It then copies the stored PatientId
     * and Role onto the incoming model, saves that model so the server's other fields overwrite
     * the local ones, and selects it as the current user. It returns the stored record, not the
     * edited incoming model.
     */
    private UserDataModel addPatientIfNotExist(DBHelper helper, UserDataModel patient) {
        UserDataModel patientModel;
        UserDataModel addedPatient;
        patientModel = helper.FindPatient(patient);
        if (patientModel == null) {
            addedPatient = helper.AddPatient(patient);
        }
        else {
            addedPatient = patientModel;
        }
        patient.PatientId = addedPatient.PatientId;
        patient.Role = addedPatient.Role;
        helper.EditPatient(patient);
        helper.SelectUser(patient.PatientId);
        return addedPatient;
    }


    private class AuthorizationCheckerTimerTask extends TimerTask {

        @Override
        public void run() {
            // cancel removes only this task from the timer, so no further checkers are created.
            if (stopped) {
                this.cancel();
            }
            else {
                // A new AsyncTask is needed on every tick because an AsyncTask instance can be
                // executed only once.
                AuthorizationAsyncChecker authorizationAsyncChecker = new AuthorizationAsyncChecker();

                // Every fifth run also checks that the authorization is still actual on the server
                if(iterator%5==0) {
                    iterator = 0;
                    authorizationAsyncChecker.neadCheckServer = true;
                }
                iterator++;

                authorizationAsyncChecker.execute();
            }
        }
    }


    /**
     * Flags passed from doInBackground to onPostExecute. authorizationServiceStopping makes
     * onPostExecute set stopped, and authorizationDBInformationUpdated triggers the notification.
     */
    private class AuthorizationProcessingResult {
        public boolean authorizationIsFinished;
        public boolean authorizationSuccess;
        public boolean authorizationServiceStopping;
        public boolean authorizationDBInformationUpdated;
        public String guid;
    }


    private class AuthorizationAsyncChecker extends AsyncTask <Void, Void, AuthorizationProcessingResult> {

        private AuthorizationCompleteResponseModel authorizationResult;
        /**
         * Set by the timer task before execute, so it must not change after the task starts.
         */
        private boolean neadCheckServer = false;

        @Override
        protected AuthorizationProcessingResult doInBackground(Void... params) {
            AuthorizationProcessingResult processingResult = new AuthorizationProcessingResult();
            processingResult.guid = rModel.GUID;
            DBHelper helper = new DBHelper(getBaseContext());

            // A non-200 reply marks the authorization finished and stops polling. The result poll
            // below still runs in this same pass.
            if (this.neadCheckServer && !TextUtils.isEmpty(checkActualAuthirizationURL)){
                HttpHelper http = new HttpHelper<>();
                ClientGUID clientGUIDModel = new ClientGUID();
                clientGUIDModel.GUID = rModel.GUID;

                ResponseModel response = http.SendPost(checkActualAuthirizationURL, clientGUIDModel, String.class);
                if (response.statusCode != HttpURLConnection.HTTP_OK) {
                    processingResult.authorizationIsFinished = true;
                    stopped = true;
                    helper.EditAuthenticationInformationAt(clinicId, patientId, processingResult.authorizationIsFinished, processingResult.authorizationSuccess,"Нет сведений о текущей авторизации на сервере. Авторизация прекращена");
                }

                if (http.LastException != null) {
                    Log.e(TAG, "Ошибка проверки актуальности авторизации");
                }
            }


            SLogger.i(TAG, "Попытка получения сведений об авторизации с сервера");

            HttpHelper httpHelper = new HttpHelper<>();
            ResponseModel response = httpHelper.SendPost(url, rModel, AuthorizationCompleteResponseModel.class);

            // A 401 means the result is not ready yet. No flags are set, so polling continues on
            // the next tick.
            if(response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                SLogger.i(TAG, "Данные об авторизации отсутствуют.");
            }
            else if (httpHelper.LastException != null){
                processingResult.authorizationServiceStopping = true;
                processingResult.authorizationSuccess = false;
                mLastException = httpHelper.LastException;
                Log.e(TAG, "Ошибка при проверке результатов авторизации" + Arrays.toString(mLastException.getStackTrace()));
            }
            else if(response.statusCode >= 200 && response.statusCode < 300){
                processingResult.authorizationServiceStopping = true;
                if (response != null && response.data != null && ((AuthorizationCompleteResponseModel) response.data).Clinic != null && ((AuthorizationCompleteResponseModel) response.data).Patient != null){
                    SLogger.i(TAG, "Получен ответ от сервера на запрос о результатах авторизации");
                    //Полученный от сервера ответ содержит необходимые данные
                    AuthorizationCompleteResponseModel authResult = (AuthorizationCompleteResponseModel) response.data;
                    // When ClinicId is 0 or less, only the stopping flag set above remains. The
                    // service then stops without a database write or a broadcast.
                    if (authResult.Clinic.ClinicId > 0){
                        if (authResult.Processed){
                            stopped = true;
                            // The message always carries the fixed prefix, so the emptiness check
                            // below always passes.
                            if (!authResult.Success){
                                String message = "Авторизация отклонена клиникой. ";
                                if (authResult.Message != null)
                                    message = message + "\n" + authResult.Message;

                                processingResult.authorizationSuccess = false;
                                processingResult.authorizationIsFinished = true;
                                processingResult.authorizationServiceStopping = true;
                                if (!TextUtils.isEmpty(message)) {
                                    processingResult.authorizationDBInformationUpdated = true;
                                    helper.EditAuthenticationInformationAt(clinicId, patientId , processingResult.authorizationIsFinished, processingResult.authorizationSuccess, message);
                                }
                                // FINISH=true tells receivers that the authorization is over.
                                sendBroadcastAuthorizationResult(message, true);

                                return processingResult;
                            }
                            else {
                                // The patient is stored before the phone check, so it is saved
                                // even when the phone is missing.
                                UserDataModel patientModel =  addPatientIfNotExist(helper, authResult.Patient);
                                if (authResult.Patient.Phone != null && !authResult.Patient.Phone.isEmpty()) {
                                    ClinicDataModel clinicModel = helper.ReadClinic(authResult.Clinic.ClinicId);
                                    String result;

                                    // Success is always true on this path, so only a locally known
                                    // clinic decides the outcome.
                                    if (authResult.Success && clinicModel != null){
                                        helper.AddPatientInClinic(patientModel.PatientId, clinicModel.ClinicId, authResult.Clinic.Barcode, authResult.Clinic.IsInetReception);
                                        result = "";
                                        if (authResult.Patient != null)
                                            result = result + authResult.Patient.toString();
                                        result += " авторизовался в " + clinicModel.getName();
                                        processingResult.authorizationSuccess = true;
                                    }
                                    else{
                                        result = "Ошибка. ";
                                        // A null Message is appended as the text "null".
                                        result += authResult.Message;
                                        processingResult.authorizationSuccess = false;
                                    }

                                    processingResult.authorizationServiceStopping = true;
                                    processingResult.authorizationIsFinished = true;
                                    processingResult.authorizationDBInformationUpdated = true;
                                    helper.EditAuthenticationInformationAt(clinicId, patientId, processingResult.authorizationIsFinished, processingResult.authorizationSuccess, result);

                                    sendBroadcastAuthorizationResult(result, true);
                                }
                                else {
                                    Log.e(TAG, "Отсутствуют сведения пациента");
                                    processingResult.authorizationServiceStopping = true;
                                    processingResult.authorizationIsFinished = true;
                                    processingResult.authorizationSuccess = false;
                                    processingResult.authorizationDBInformationUpdated = true;
                                    helper.EditAuthenticationInformationAt(clinicId, patientId, processingResult.authorizationIsFinished, processingResult.authorizationSuccess, "Отсутствуют сведения пациента ");
                                }
                            }
                        }
                        else{
                            // Not yet processed: this overrides the stopping flag set above and
                            // records the interim message. Receivers get FINISH=false, and polling
                            // continues.
                            processingResult.authorizationServiceStopping = false;
                            processingResult.authorizationSuccess = false;
                            processingResult.authorizationDBInformationUpdated = true;
                            processingResult.authorizationIsFinished = false;
                            String message = authResult.Message;
                            helper.EditAuthenticationInformationAt(clinicId, patientId, processingResult.authorizationIsFinished, processingResult.authorizationSuccess, message);
                            sendBroadcastAuthorizationResult(message, false);
                        }
                    }
                }
                else{
                    // authorizationIsFinished stays false here, although polling stops and the
                    // error text is stored.
                    stopped = true;
                    processingResult.authorizationServiceStopping = true;
                    processingResult.authorizationSuccess = false;
                    processingResult.authorizationDBInformationUpdated = true;

                    helper.EditAuthenticationInformationAt(clinicId, patientId, processingResult.authorizationIsFinished, processingResult.authorizationSuccess, "Техническая ошибка. Попробуйте авторизоваться позже.");

                    Log.e(TAG, "Получены ответ на запрос о результатах авторизации, но отсутствует одно их ключевых полей");
                }
            }
            else{
                processingResult.authorizationServiceStopping = true;
                processingResult.authorizationSuccess = false;

                stopped = true;

                mLastException = new Exception("Ошибка при проверке результатов авторизации | " + response.statusCode + " | " + response.message);
                helper.EditAuthenticationInformationAt(clinicId, patientId, processingResult.authorizationIsFinished, processingResult.authorizationSuccess);
                Log.e(TAG, "Ошибка при проверке результатов авторизации. " + Arrays.toString(mLastException.getStackTrace()));
            }

            return processingResult;
        }


        /**
         * Runs on the main thread after doInBackground.
         */
        @Override
        protected void onPostExecute(AuthorizationProcessingResult processingResult) {
            if (processingResult.authorizationServiceStopping || stopped){
                SLogger.w(TAG, "Работа службы завершена!");
            }

            // Setting stopped here makes the next timer tick cancel its task. The service itself
            // keeps running.
            if (processingResult.authorizationServiceStopping){
                stopped = true;
            }

            if (processingResult.authorizationDBInformationUpdated){
                DBHelper helper = new DBHelper(getBaseContext());
                List<AuthenticationDataModel> dataList = helper.ReadAllAuthenticationData();

                if (dataList != null){
                    // Only the first matching record with a message is shown
                    for (AuthenticationDataModel dataModel : dataList){
                        // Matches on the service's current guid field, not on
                        // processingResult.guid.
                        if (dataModel.actionGUID.equals(guid) && !TextUtils.isEmpty(dataModel.message)){
                            SLogger.w(TAG, "Необходим вывод PUSH уведомления! " + dataModel.message);

                            // The stored message is used both as the short subject and as the
                            // body.
                            NotificationApp notification = addNotificationToDatabase(
                                    helper,
                                    dataModel.message,
                                    "Авторизация",
                                    dataModel.message,
                                    NotificationType.AuthorizationResult);
                            pushNotification(notification);
                            break;
                        }
                    }
                }
            }

            SLogger.w(TAG, "--------------------------------------------------------------------");

            super.onPostExecute(processingResult);
        }

        @Override
        protected void onCancelled(AuthorizationProcessingResult processingResult) {
            super.onCancelled(processingResult);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


    private void sendBroadcastAuthorizationResult(String message, boolean remove) {
        // The action ends with the patient id, so patient 17 gives an action ending in "RESULR17".
        // A receiver must register for that exact string.
        String action = "ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR" + this.patientId;

        //Отправка широковещательного сообщения
        Intent bIntent = new Intent();
        bIntent.setAction(action);
        bIntent.putExtra("MESSAGE", message);
        // True for final outcomes and false for interim ones.
        bIntent.putExtra("FINISH", remove);
        bIntent.putExtra("GUID", this.guid);
        bIntent.putExtra("CUSTOM", "value2");
        sendBroadcast(bIntent);
        SLogger.d(TAG, "Отправлено широковещательное сообщение о результатах авторизации." + " Action: " + action + " - " + this.guid);
    }


    /**
     * Any failure while building is logged and not rethrown, so onPostExecute completes. The
     * notification row is already saved by then.
     */
    private void pushNotification(NotificationApp app) {
        try {
            PushNotificationHelper.newInstance(getBaseContext(), app).build();
            SLogger.w(TAG, "Выведено PUSH уведомление");
        } catch (Exception e) {
            SLogger.e(TAG, e.getLocalizedMessage());
        }
    }


    private NotificationApp addNotificationToDatabase(DBHelper helper,
                                                      String smallSubject,
                                                      String subject,
                                                      String message,
                                                      NotificationType type) {
        // The timestamp is taken at insert time, not when the server decided.
        String dateTime = new DateTimeHelper().setDateTimeNowNotTimeZone().toString();

        NotificationApp notification = new NotificationApp(this.clinicId,
                0,
                subject,
                smallSubject,
                dateTime,
                null,
                false,
                false,
                type,
                message,
                0,
                0,
                "",
                false,
                0,
                0);
        // Casts the long that AddNotification returns to int, so the returned object carries that
        // id.
        notification.notificationId = (int) helper.AddNotification(notification);
        return notification;
    }
}
