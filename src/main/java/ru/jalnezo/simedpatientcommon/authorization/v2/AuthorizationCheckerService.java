/*
 * Polls a server for the outcome of patients' clinic authorizations and applies each outcome to
 * the local database. onStartCommand copies URLs, IDs and a polling period from the intent into
 * fields, then starts a Timer. Each tick reads every stored authentication record and launches one
 * AsyncTask per unfinished record whose GUID is not already being checked. The task posts the GUID
 * to the optional check URL and then to the result URL; by status code and the Processed/Success
 * flags it writes the record's finished/success state and message, links patient and clinic, and
 * broadcasts the result. Back on the main thread, onPostExecute frees the GUID for later ticks
 * and, when database information was flagged as updated, registers a token and stores and shows a
 * notification.
 */
package ru.jalnezo.simedpatientcommon.authorization.v2;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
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
import ru.jalnezo.simedpatientcommon.log.AddToLogAsync;

/**
 * Started (not bound) service; the configuration fields below are shared by every check task and
 * hold the values from the most recent start intent that supplied them.
 */
public class AuthorizationCheckerService extends Service {
    private final String TAG = "AuthorizationCheckerS";
    /**
     * Written by check tasks when a request fails or returns an unexpected status.
     */
    private Exception mLastException;
    private String url; //URL к которому обращается сервис
    private int delay;// Период обращения к серверу (время в мс)
    private int clinicId;//ID поликлиники с которой проходит связь
    private int patientId;//ID пации для которого был проведен процесс авторизации
    private String phone;//телефон пользователя, которого авторизуют
    private Timer mTimer;//Таймер обращения
    private int iterator = 0;
    private Integer Role;//роль привязываемого пользователя
    private boolean stopped = false;//указывает остановлен ли таймер (false - продолжаем выполнение, true - завершение выполнения)
    private String checkActualAuthirizationURL;//рес для проверки что авторизация актальна
    private UserDataManager userDataManager;
    /**
     * Synchronized because the Timer thread adds GUIDs while onPostExecute and onCancelled remove
     * them on the main thread; add returning false is what keeps a second request for the same
     * GUID from starting while one is running.
     */
    private final Set<String> checksInProgress = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Package-private and reassigned by every task's doInBackground, so it refers to whichever
     * task most recently started; code200 and addConnectionUserAndRegistration read it after that
     * assignment.
     */
    DBHelper db;

    @Override
    public void onDestroy() {
        stopped = true;
        if (mTimer != null) {
            // Cancelling the Timer stops future ticks only; AsyncTasks already executing still run
            // to onPostExecute.
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService intents.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLogger.w(TAG, "Старт сервиса проверки авторизации");
        // A null intent arrives when the system restarts a sticky service; in that case no fields
        // are unpacked and no timer is started.
        if (intent == null) {
            Log.e(TAG, "Ошибка! Intent == NULL. onStartCommand в AuthorizationPhoneHTTPCheckerService");
            return START_STICKY_COMPATIBILITY;
        }

        // Unpacking must happen first because startAuthorizationChecker uses delay as the Timer
        // period and the tasks read url and the check URL.
        unpackIntentData(intent);

        startAuthorizationChecker();

        // The base Service implementation returns START_STICKY (or START_STICKY_COMPATIBILITY for
        // old target SDKs), so the service asks to be restarted after being killed.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Each extra overwrites its field only when present, so an extra missing from a later intent
     * keeps the value from an earlier start, or the default 0/null. Numeric extras go through
     * toString() and parseInt, so either a String "42" or an Integer 42 yields 42; a non-numeric
     * value throws NumberFormatException out of onStartCommand.
     */
    private void unpackIntentData(Intent intent) {
        if (intent.getSerializableExtra("ACTION_URL") != null)
            url = (String) intent.getSerializableExtra("ACTION_URL");

        if (intent.getSerializableExtra("CHECK_URL") != null)
            checkActualAuthirizationURL = (String) intent.getSerializableExtra("CHECK_URL");

        //Получаем ID поликлиники
        if (intent.getSerializableExtra("ACTION_CLINIC_ID") != null)
            clinicId = Integer.parseInt(intent.getSerializableExtra("ACTION_CLINIC_ID").toString());

        //Получаем ID пациента
        if (intent.getSerializableExtra("ACTION_PATIENT_ID") != null) {
            patientId = Integer.parseInt(intent.getSerializableExtra("ACTION_PATIENT_ID").toString());
            // Prints the parsed patient ID to standard output.
            System.out.println(patientId);
        }

        //Получаем телефон привязываемого пользователя
        if (intent.getSerializableExtra("ACTION_PHONE") != null)
            phone = (String) intent.getSerializableExtra("ACTION_PHONE");

        //Получаем роль
        if (intent.getSerializableExtra("ACTION_ROLE") != null)
            Role = Integer.parseInt(intent.getSerializableExtra("ACTION_ROLE").toString());

        //Получаем период обращения
        if (intent.getSerializableExtra("ACTION_DELAY") != null)
            delay = Integer.parseInt(intent.getSerializableExtra("ACTION_DELAY").toString());
    }

    /**
     * Calling this again replaces the previous Timer, so repeated starts do not stack several
     * pollers.
     */
    private void startAuthorizationChecker() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        SLogger.w(TAG, "Запуск таймера ");
        // First tick after 5000 ms, then every delay ms; with delay 10000 ticks fall at 5 s, 15 s,
        // 25 s and so on. Timer.schedule throws IllegalArgumentException when the period is not
        // positive, so ACTION_DELAY must have supplied a positive value before the first start.
        mTimer.schedule(new AuthorizationCheckerTimerTask(), 5 * 1000, (long) delay);
        AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " startAuthorizationChecker " + 115, "");
    }

    /**
     * Static counters of timer ticks and launched checks; being static they keep counting across
     * service instances in the same process.
     */
    private static int debugCountTimerTick;
    private static int debugCountCheck;

    /**
     * Runs on the Timer's own thread. A record stays eligible until a checker stores it as
     * finished or successful; a tick sends another request for it only when no earlier request
     * for the same record is still running.
     */
    private class AuthorizationCheckerTimerTask extends TimerTask {
        /**
         * Runs on the Timer's background thread, never on the main thread.
         */
        @Override
        public void run() {
            debugCountTimerTick++;
            // A fresh DBHelper per tick reads the current state, so records marked finished or
            // successful by an earlier check drop out on the next tick.
            List<AuthenticationDataModel> list = new DBHelper(getBaseContext()).ReadAllAuthenticationData();
            for (AuthenticationDataModel record : list) {
                // checksInProgress.add is evaluated last, so a GUID is reserved only when the
                // record is still eligible; it stays reserved until onPostExecute or onCancelled
                // removes it.
                if (!record.isSuccess && !record.isFinished && checksInProgress.add(record.actionGUID)) {
                    AuthorizationAsyncChecker authorizationChecker = new AuthorizationAsyncChecker(record.patientId, record.actionGUID);
                    // AsyncTask.execute uses the serial executor, so checks for different records
                    // run one after another rather than in parallel.
                    authorizationChecker.execute();
                    debugCountCheck++;
                }

            }
        }
    }

    /**
     * Makes currentUserId the current user, overwrites that patient row with the server's data,
     * and returns the row re-read by matching the model.
     */
    private UserDataModel editPatient(DBHelper db, int currentUserId, UserDataModel patient) {
        userDataManager = UserDataManager.getInstance(getBaseContext());
        userDataManager.setCurrentUserAt(currentUserId);
        db.updatePatient(currentUserId, patient);
        return db.FindPatient(patient);
    }

    /**
     * Looks the patient up by its data, inserting it when absent, then copies the stored PatientId
     * and Role onto the incoming model so EditPatient updates that stored row instead of a new
     * one; finally selects the row as the main user. Returns the stored row as found or inserted,
     * not the edited model.
     */
    private UserDataModel addPatientIfNotExist(DBHelper db, UserDataModel patient) {
        UserDataModel currentUser = db.FindPatient(patient);
        if (currentUser == null) {
            currentUser = db.AddPatient(patient);
        }
        patient.PatientId = currentUser.PatientId;
        patient.Role = currentUser.Role;
        db.EditPatient(patient);// Обновляем пользователя
        db.SelectUser(patient.PatientId);//Ставим пользователя основным
        AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "addPatientIfNotExist" + " " + 128, currentUser.toFullString());
        return currentUser;
    }

    /**
     * Replaces the server-supplied phone with the main user's phone when one is known, then edits
     * the row with currentUserId if it exists, or otherwise finds or inserts the patient via
     * addPatientIfNotExist.
     */
    private void addOrEditPatient(DBHelper db, int currentUserId, UserDataModel patient) {
        userDataManager = UserDataManager.getInstance(getBaseContext());
        UserDataModel currentUser = db.ReadPatient(currentUserId);
        if (userDataManager.getMainUser() != null) {
            String mainUserPhone = userDataManager.getMainUser().Phone;
            if (mainUserPhone != null) patient.Phone = mainUserPhone;
        }
        AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "addPatientIfNotExist" + " " + 128, patient.toFullString());
        userDataManager.setCurrentUserAt(currentUserId);
        if (currentUser == null) {
            addPatientIfNotExist(db, patient);
        } else {
            editPatient(db, currentUserId, patient);
        }
    }

    /**
     * Thin wrapper that writes the finished flag, success flag and message of the authentication
     * record for this clinic and patient.
     */
    private void editAuthorizationInformation(DBHelper db, int clinicId, int patientId, boolean authorizationIsFinished, boolean authorizationSuccess, String message) {
        db.EditAuthenticationInformationAt(clinicId, patientId, authorizationIsFinished, authorizationSuccess, message);
    }


    /**
     * The action name ends with the patient ID, so a receiver listens only for one patient;
     * patientId 7 gives an action ending in AUTHORIZATION_RESULR7. The second broadcast has no
     * extras and serves only to trigger UI refreshes.
     */
    private void sendBroadcastAuthorizationResult(int patientId, String content, boolean processed) {
        String action = "ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR" + patientId;
        SLogger.d(TAG, "send " + action);
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("MESSAGE", content);
        intent.putExtra("FINISH", processed);
        intent.putExtra("CUSTOM", "value2");
        sendBroadcast(intent);
        SLogger.d(TAG, "Отправлено широковещательное сообщение о результатах авторизации. Action: " + action + " - " + "guid");
        Intent intentUpadteUI = new Intent();
        intentUpadteUI.setAction("ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR_UPDATE_UI");
        sendBroadcast(intentUpadteUI);
        AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "sendBroadcastAuthorizationResult", " action " + action + " content " + content + " processed " + processed);
    }


    /**
     * Creates a notification for the service's clinicId stamped with the current local time,
     * stores it, and copies the database-assigned ID (returned as long, cast to int) into the
     * object so the push refers to the stored row.
     */
    private NotificationApp addNotificationToDatabase(DBHelper dbHelper, String message, String description, NotificationType notificationType) {
        String Time = new DateTimeHelper().setDateTimeNowNotTimeZone().toString();
        NotificationApp notificationApp = new NotificationApp(clinicId, 0, "Авторизация", message, Time, null, false, false, notificationType, description, 0, 0, "", false, 0, 0);
        notificationApp.notificationId = (int) dbHelper.AddNotification(notificationApp);
        return notificationApp;
    }

    /**
     * Any exception while building the push is logged and swallowed, so a failed notification does
     * not abort onPostExecute.
     */
    private void pushNotification(NotificationApp notificationApp) {
        try {
            PushNotificationHelper.newInstance(getBaseContext(), notificationApp).build();
            SLogger.w(TAG, "Выведено PUSH уведомление");
        } catch (Exception er) {
            SLogger.e(TAG, er.getLocalizedMessage());
        }
    }

    /**
     * Result handed from doInBackground to onPostExecute; all flags start false, which means "keep
     * polling and post nothing".
     */
    private class AuthorizationProcessingResult {
        public String guid;
        public boolean authorizationServiceStopping;
        public boolean authorizationSuccess;
        public boolean authorizationIsFinished;
        public boolean authorizationDBInformationUpdated;

        /**
         * Null Boolean arguments leave the matching flag unchanged, while
         * authorizationServiceStopping is always overwritten; addConnectionUserAndRegistration
         * relies on this by passing null for success and deciding it afterwards.
         */
        public void setBool(Boolean authorizationSuccess, boolean authorizationServiceStopping, Boolean authorizationIsFinished, Boolean authorizationDBInformationUpdated) {
            if (authorizationSuccess != null) this.authorizationSuccess = authorizationSuccess;
            this.authorizationServiceStopping = authorizationServiceStopping;
            if (authorizationIsFinished != null)
                this.authorizationIsFinished = authorizationIsFinished;
            if (authorizationDBInformationUpdated != null)
                this.authorizationDBInformationUpdated = authorizationDBInformationUpdated;
        }
    }

    /**
     * One task checks one record, identified by its GUID; patientId is the record's ID, which can
     * differ from the service field of the same name.
     */
    private class AuthorizationAsyncChecker extends AsyncTask<Void, Void, AuthorizationProcessingResult> {
        private final int patientId;
        private final String guid;
        private AuthorizationCompleteResponseModel authorizationResult;

        public AuthorizationAsyncChecker(int patientId, String guid) {
            this.patientId = patientId;
            this.guid = guid;
        }

        @Override
        protected AuthorizationProcessingResult doInBackground(Void... voids) {
            AuthorizationProcessingResult authorizationProcessingResult = new AuthorizationProcessingResult();
            authorizationProcessingResult.guid = guid;
            db = new DBHelper(getBaseContext());
            // The reminder request is sent only when a check URL was supplied in a start intent.
            if (!TextUtils.isEmpty(checkActualAuthirizationURL)) {
                //Напомнить о себе серверу. Если сервер не ответил 200. прекратить авторизации для текущего сеанса
                String tempGuid = guid;
                HttpHelper<String> httpHelper1 = new HttpHelper<>();
                ClientGUID clientGUID = new ClientGUID();
                clientGUID.GUID = tempGuid;
                ResponseModel<String> responseModel = httpHelper1.SendPost(checkActualAuthirizationURL, clientGUID, String.class);
                // Any status other than 200 marks the record finished in the database, so later
                // ticks skip it; the result request below still runs afterwards.
                if (responseModel.statusCode != 200) {
                    //Сервер не нашел такой guid. Прерываемся
                    authorizationProcessingResult.authorizationIsFinished = true;
                    stopped = true;
                    db.EditAuthenticationInformationAt(clinicId, patientId, authorizationProcessingResult.authorizationIsFinished, authorizationProcessingResult.authorizationSuccess, "Нет сведений о текущей авторизации на сервере. Авторизация прекращена");
                    AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 273, "Нет сведений о текущей авторизации на сервере. Авторизация прекращена");
                }
                // A transport exception here is only logged; the status-code handling above has
                // already run.
                if (httpHelper1.LastException != null) {
                    Log.e(TAG, "Ошибка проверки актуальности авторизации");
                    AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 277, "Ошибка проверки актуальности авторизации");
                }

            }

            SLogger.i(TAG, "Попытка получения сведений об авторизации с сервера");

            HttpHelper<AuthorizationCompleteResponseModel> httpHelper = new HttpHelper<>();
            ResponseModel<AuthorizationCompleteResponseModel> responseModel = httpHelper.SendPost(url, new ActionGUID(this.guid), AuthorizationCompleteResponseModel.class);
            // Branch order matters: 401 means no result yet and leaves every flag false, so the
            // record stays eligible and is polled again next tick. An exception leaves the
            // database untouched, so the record is also retried. Any 2xx goes to code200, and any
            // other status marks the record finished and unsuccessful.
            if (responseModel.statusCode == 401) {
                SLogger.i(TAG, "Данные об авторизации отсутствуют.");
            } else if (httpHelper.LastException != null) {
                authorizationProcessingResult.authorizationServiceStopping = true;
                authorizationProcessingResult.authorizationSuccess = false;
                mLastException = httpHelper.LastException;
                Log.e(TAG, "Ошибка при проверке результатов авторизации" + Arrays.toString(mLastException.getStackTrace()));
                AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 294, "Ошибка при проверке результатов авторизации " + responseModel.toString());
            } else if (responseModel.statusCode >= 200 && responseModel.statusCode < 300) { //Получены данные об авторизации
                AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 304, responseModel.toString());
                authorizationProcessingResult.authorizationServiceStopping = true;
                // code200 mutates and returns the same object, so the stopping flag set just above
                // is kept unless code200 overwrites it.
                authorizationProcessingResult = code200(responseModel, authorizationProcessingResult);
            } else {
                authorizationProcessingResult.authorizationServiceStopping = true;
                authorizationProcessingResult.authorizationSuccess = false;
                authorizationProcessingResult.authorizationIsFinished = true;
                stopped = true;
                mLastException = new Exception("Ошибка при проверке результатов авторизации" + " | " + responseModel.statusCode + " | " + responseModel.message);
                // Unlike the other writes this overload stores no message, so onPostExecute would
                // find nothing to notify about for this record.
                db.EditAuthenticationInformationAt(clinicId, patientId, authorizationProcessingResult.authorizationIsFinished, authorizationProcessingResult.authorizationSuccess);
                Log.e(TAG, "Ошибка при проверке результатов авторизации." + Arrays.toString(mLastException.getStackTrace()));
                AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 302, "Ошибка при проверке результатов авторизации " + responseModel.toString());
            }
            return authorizationProcessingResult;
        }

        /**
         * Requires data, Clinic and Patient to be non-null; when ClinicId is not positive nothing
         * is written and the record remains eligible for the next tick.
         */
        private AuthorizationProcessingResult code200(ResponseModel<AuthorizationCompleteResponseModel> responseModel, AuthorizationProcessingResult authorizorizationProcessingResult) {
            if (responseModel.data != null
                    && responseModel.data.Clinic != null
                    && responseModel.data.Patient != null) {
                SLogger.i(TAG, "Получен ответ от сервера на запрос о результатах авторизации");
                if (responseModel.data.Clinic.ClinicId > 0) {//Сервер вернул идентификатор клиники
                    if (responseModel.data.Processed) {//Результат авторизации прошел все проверки
                        stopped = true;
                        if (responseModel.data.Success) {//Результат авторизации прошел все проверки и одобрен клиникой
                            // Starts from an empty message; that method builds the text, marks the
                            // record finished and writes it.
                            addConnectionUserAndRegistration("", responseModel, authorizorizationProcessingResult);
                            AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 333, "Добавление связи пользователя и регистрации" + responseModel.toString());
                            // Runs after addConnectionUserAndRegistration has already called
                            // editPatient, applying the main user's phone and adding the patient
                            // when no row exists for patientId.
                            addOrEditPatient(db, patientId, responseModel.data.Patient);
                        } else { //Авторизация отклонена
                            AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 339, "Авторизация отклонена клиникой" + responseModel.toString());
                            String content;
                            Boolean finished = true;
                            Boolean success = false;
                            if (responseModel.data.Message != null) {
                                content = "Авторизация отклонена клиникой. \n" + responseModel.data.Message;
                            } else {
                                content = "Авторизация отклонена клиникой. ";
                            }
                            authorizorizationProcessingResult.setBool(success, true, finished, null);
                            // content always has the rejection prefix, so this branch always sets
                            // the updated flag and writes the record, which later yields a
                            // notification.
                            if (!TextUtils.isEmpty(content)) {
                                authorizorizationProcessingResult.authorizationDBInformationUpdated = true;
                                editAuthorizationInformation(db, clinicId, patientId, authorizorizationProcessingResult.authorizationIsFinished, authorizorizationProcessingResult.authorizationSuccess, content);
                            }
                            sendBroadcastAuthorizationResult(patientId, content, true);
                        }
                    } else { //Авторизация еще не обработана, продолжаем ожидание
                        AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 361, "Необходимо продолжить ожидание результатов " + responseModel.toString());
                        Boolean finished = false;
                        Boolean success = false;
                        // Not finished, and DBInformationUpdated is left false: every such poll
                        // rewrites the message, but onPostExecute posts no notification for it.
                        authorizorizationProcessingResult.setBool(success, false, finished, null);
                        // The server message may be null here, and it is stored and broadcast
                        // as-is with processed=false.
                        String content = responseModel.data.Message;
                        editAuthorizationInformation(db, clinicId, patientId, authorizorizationProcessingResult.authorizationIsFinished, authorizorizationProcessingResult.authorizationSuccess, content);
                        sendBroadcastAuthorizationResult(patientId, content, false);
                    }
                }
            } else { //Определенное поле NULL
                // A 2xx reply missing data, Clinic or Patient ends the authorization as a
                // technical failure and, through the updated flag, leads to a notification.
                AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "запрос" + " " + 374, "Техническая ошибка. Попробуйте авторизоваться позже " + responseModel.toString());
                stopped = true;
                Boolean finished = true;
                Boolean success = false;
                // The true value goes to both authorizationIsFinished and
                // authorizationDBInformationUpdated.
                authorizorizationProcessingResult.setBool(success, true, finished, finished);
                editAuthorizationInformation(db, clinicId, patientId, authorizorizationProcessingResult.authorizationIsFinished, authorizorizationProcessingResult.authorizationSuccess, "Техническая ошибка. Попробуйте авторизоваться позже.");
                Log.e(TAG, "Получены ответ на запрос о результатах авторизации, но отсутствует одно их ключевых полей");
            }
            return authorizorizationProcessingResult;
        }

        /**
         * Marks the result finished and database-updated up front; success depends on whether the
         * clinic exists locally. With an empty message and a known clinic the text becomes the
         * patient's toString() followed by the "authorized in <clinic name>" phrase.
         */
        private String addConnectionUserAndRegistration(String message, ResponseModel<AuthorizationCompleteResponseModel> responseModel, AuthorizationProcessingResult authorizorizationProcessingResult) {
            Boolean finished = true;
            Boolean success = null;
            authorizorizationProcessingResult.setBool(success, true, finished, finished);

            AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "addConnectionUserAndRegistration" + " " + 392, "Response =  " + responseModel.toString() + "result " + authorizorizationProcessingResult);
            ClinicDataModel dbClinic = db.ReadClinic(responseModel.data.Clinic.ClinicId);
            if (dbClinic != null) {
                // Links the patient to the clinic together with the barcode and the
                // online-reception flag taken from the response.
                db.AddPatientInClinic(patientId, dbClinic.ClinicId, responseModel.data.Clinic.Barcode, responseModel.data.Clinic.IsInetReception);
                message = responseModel.data.Patient != null ? message + responseModel.data.Patient.toString() : message;
                message += " авторизовался в " + dbClinic.getName();
                authorizorizationProcessingResult.authorizationSuccess = true;
            } else {
                AddToLogAsync.addToLog(getBaseContext(), AddToLogAsync.WARNING, TAG + " " + "addConnectionUserAndRegistration" + " " + 403 + " ", "Ошибка " + "Response =  " + responseModel.toString() + "result " + authorizorizationProcessingResult);
                message = message + "Ошибка. " + responseModel.data.Message;
                authorizorizationProcessingResult.authorizationSuccess = false;
            }
            // The record is written and the broadcast sent with processed=true in both branches,
            // so a missing local clinic also ends polling for this record, as unsuccessful.
            editAuthorizationInformation(db, clinicId, patientId, authorizorizationProcessingResult.authorizationIsFinished, authorizorizationProcessingResult.authorizationSuccess, message);
            sendBroadcastAuthorizationResult(patientId, message, true);

            // Overwrites the patient row for this record's patientId with the server's patient
            // data.
            editPatient(db, patientId, responseModel.data.Patient);


            return message;
        }

        @Override
        protected void onPostExecute(AuthorizationProcessingResult authorizorizationProcessingResult) {
            // Releasing the GUID first lets the next tick check the record again if it is still
            // unfinished.
            checksInProgress.remove(guid);
            if (authorizorizationProcessingResult.authorizationServiceStopping) stopped = true;
            if (authorizorizationProcessingResult.authorizationDBInformationUpdated) {
                // The token is registered for the service's patientId field from the last start
                // intent, not for this task's record.
                UserDataManager.getInstance(getBaseContext())
                        .registerFirebaseToken(getBaseContext(), AuthorizationCheckerService.this.patientId);
                DBHelper otherPhysicalDatabase = new DBHelper(getBaseContext());
                List<AuthenticationDataModel> authenticationDataModelList = otherPhysicalDatabase.ReadAllAuthenticationData();
                if (authenticationDataModelList != null) {
                    for (AuthenticationDataModel authenticationDataModel : authenticationDataModelList) {
                        // Finds this task's record by GUID and uses the message just stored for
                        // it; break keeps it to a single notification per check.
                        if (authenticationDataModel.actionGUID.equals(guid) && !TextUtils.isEmpty(authenticationDataModel.message)) {
                            SLogger.w(TAG, "Необходим вывод PUSH уведомления! " + authenticationDataModel.message);
                            NotificationApp notification = addNotificationToDatabase(otherPhysicalDatabase, authenticationDataModel.message, authenticationDataModel.message, NotificationType.AuthorizationResult);
                            pushNotification(notification);
                            break;
                        }
                    }
                }
            }
            SLogger.w(TAG, "--------------------------------------------------------------------");
            super.onPostExecute(authorizorizationProcessingResult);
        }

        /**
         * Releases the GUID so a cancelled check does not block the record from being polled
         * again.
         */
        @Override
        protected void onCancelled() {
            checksInProgress.remove(guid);
            super.onCancelled();
        }

        /**
         * The base AsyncTask implementation calls onCancelled(), so the GUID is released on this
         * path as well.
         */
        @Override
        protected void onCancelled(AuthorizationProcessingResult responseModel) {
            super.onCancelled(responseModel);
        }
    }

    @Override
    public String toString() {
        // Dumps every field for logging and debugging.
        return "AuthorizationCheckerService{" +
                "TAG-" + TAG  +
                ", mLastException-" + mLastException +
                ", url-" + url +
                ", delay-" + delay +
                ", clinicId-" + clinicId +
                ", patientId-" + patientId +
                ", phone-'" + phone +
                ", mTimer-" + mTimer +
                ", iterator-" + iterator +
                ", Role-" + Role +
                ", stopped-" + stopped +
                ", checkActualAuthirizationURL-" + checkActualAuthirizationURL +
                ", userDataManager-" + userDataManager +
                ", db-" + db +
                '}';
    }
}
