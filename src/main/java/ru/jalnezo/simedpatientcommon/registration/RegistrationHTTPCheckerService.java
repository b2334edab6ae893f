package ru.jalnezo.simedpatientcommon.registration;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionGUID;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

/**
 * Polls the registration check URL with the action GUID until the server gives a final answer. It
 * then saves the patient, links them to the clinic and raises a notification.
 */
public class RegistrationHTTPCheckerService extends Service {
    private String TAG = "RegistrationService";

    //region Variables
    private String guid;
    private String url;
    private int delay;

    private NotificationManager nm;

    private Exception mLastException;

    private ActionGUID rModel;
    //endregion

    //region Lifecycle functions
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed delivers a null intent; nothing is polled.
        if (intent == null)
            return START_STICKY_COMPATIBILITY;
        // GUID and URL are overwritten only when the extra is present, so a later start without
        // them reuses the values from the previous start.
        if (intent.getSerializableExtra("ACTION_GUID") != null)
            guid = (String) intent.getSerializableExtra("ACTION_GUID");
        if (intent.getSerializableExtra("ACTION_URL") != null)
            url = (String) intent.getSerializableExtra("ACTION_URL");
        // Delay is in milliseconds, 20000 if absent. It serves both as the first wait and as the
        // period between polls.
        delay = intent.getIntExtra("ACTION_DELAY", 20000);

        // Every start command creates a new checker and therefore a new Timer, so two starts poll
        // side by side, each with its own GUID.
        new RegistrationChecker().execute();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //region AsyncTasks
    private class RegistrationChecker extends AsyncTask<Void, Void, Void> {
        // Read on the main thread at start, so a later start cannot change this checker's GUID.
        private final String mGuid = guid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request body is built once per start and reused by every tick; it holds only the
            // GUID.
            rModel = new ActionGUID();
            rModel.GUID = mGuid;
            RegistrationCheckerTimerTask task = new RegistrationCheckerTimerTask();
            // The polling runs on the task's own Timer thread, and this method returns at once.
            // With the 20000 default, the first request goes out after 20 s and then every 20 s.
            task.mTimer.schedule(task, delay, delay);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    //endregion

    //region TimerTask
    private class RegistrationCheckerTimerTask extends TimerTask {
        // Each start polls with its own request and on its own timer, which ends with the polling.
        private final ActionGUID mModel = rModel;
        private final Timer mTimer = new Timer();

        @Override
        public void run() {
            // A fresh helper per tick keeps LastException limited to this request.
            HttpHelper<AuthorizationCompleteResponseModel> httpHelper = new HttpHelper<>();
            ResponseModel<AuthorizationCompleteResponseModel> resModel = httpHelper.SendPost(url, mModel, AuthorizationCompleteResponseModel.class);
            // No response at all skips this tick and keeps polling.
            if (resModel == null) {
                return;
            }
            //при статусе 401 (Unauthorized) продолжаем опрос
            if (resModel.statusCode == 401) {
                return;
            }
            // A failed request, such as a dropped connection, is sent again on the next tick.
            else if (httpHelper.LastException != null) {
                mLastException = httpHelper.LastException;
                return;
            }
            //Действия в случае успешной авторизации
            else {
                // An incomplete body is treated like "not ready yet", so polling goes on.
                if (resModel.data == null
                        || resModel.data.Clinic == null
                        || resModel.data.Patient == null) {

                    return;
                }

                // Without a positive ClinicId and a non-empty phone, nothing is stored, but
                // polling still stops at the cancel below.
                if (resModel.data.Clinic.ClinicId > 0
                        && resModel.data.Patient.Phone != null
                        && !resModel.data.Patient.Phone.isEmpty()) {
                    DBHelper db = new DBHelper(getBaseContext());
                    // An existing local patient is reused so repeated registrations do not add
                    // duplicates. The clinic is read before the link is written.
                    UserDataModel patient = db.FindPatient(resModel.data.Patient);
                    ClinicDataModel clinic = db.ReadClinic(resModel.data.Clinic.ClinicId);
                    if (patient == null) {
                        patient = db.AddPatient(resModel.data.Patient);
                    }
                    // If the patient can be neither found nor added, polling stops with no
                    // notification.
                    if (patient == null) {
                        mTimer.cancel();
                        return;
                    }
                    String message ="";
                    // The patient is linked to the clinic only on Success. On failure the message
                    // carries the server's Message text.
                    if (resModel.data.Success) {
                        db.AddPatientInClinic(patient.PatientId, resModel.data.Clinic.ClinicId, resModel.data.Clinic.Barcode, resModel.data.Clinic.IsInetReception);
                        if (resModel.data.Patient != null) {
                            message += resModel.data.Patient.toString();
                        }
                        // If the clinic is not in the local database, the message holds only the
                        // patient part.
                        if (clinic != null) {
                            message += " зарегистрировался в " + clinic.getName();
                        }
                    }
                    else {
                        message = "Ошибка. " + resModel.data.Message;
                    }

                    DateTimeHelper currentTime = new DateTimeHelper().setDateTimeNow();
                    String tmsTemp = currentTime.toString();
                    // The notification keeps the raw response in dataString. It is stored first
                    // and then shown as a push.
                    NotificationApp item = new NotificationApp(
                            resModel.data.Clinic.ClinicId,
                            0,
                            "Результат регистрации",
                            message,
                            tmsTemp,
                            null,
                            false,
                            false,
                            NotificationType.AuthorizationResult,
                            resModel.dataString,
                            0,
                            0,
                            "",
                            false, 0,0);
                    db.AddNotification(item);
                    PushNotificationHelper.newInstance(getBaseContext(), item).build();
                }
                // Any final answer, success or failure, stops this task.
                mTimer.cancel();
            }
        }
    }
    //endregion
}
