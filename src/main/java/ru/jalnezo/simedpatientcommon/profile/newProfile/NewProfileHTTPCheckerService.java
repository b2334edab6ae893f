/*
 * Polls a server over HTTP for the result of a new patient registration, then stores that result
 * and shows a notification for it. onStartCommand copies the GUID, URL and delay extras into
 * fields and starts a RegistrationChecker. The checker puts the GUID into an ActionGUID in the
 * shared rModel field, builds a NewProfileRegistrationCheckerTimerTask and schedules it on that
 * task's own Timer. Each timer run posts the request. An empty, unauthorized, failed or incomplete
 * reply leaves the timer to try again, while a complete reply is written to the database and ends
 * the polling.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.SLogger;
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

public class NewProfileHTTPCheckerService extends Service {

	private final String TAG = "ProfRegistrationService";

	private String guid;
	private String url;
	private int delay;
	/**
	 * Written by each RegistrationChecker just before it builds its timer task, which copies it at
	 * construction, so that order must be kept.
	 */
	private ActionGUID rModel;
	/**
	 * Only written here, when a request fails; nothing in this class reads it back.
	 */
	private Exception mLastException;

	private NotificationManager nm;

	public NewProfileHTTPCheckerService() {
	}

	@Override public IBinder onBind(Intent arg0) { return null; }

    @SuppressLint("ServiceCast")
	@Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SLogger.i(TAG, "Старт сервиса проверки авторизации");
		// A sticky restart after the process was killed delivers a null intent; nothing is polled.
		if (intent == null)
			return START_STICKY_COMPATIBILITY;

		// A missing extra keeps the value from an earlier start, so guid and url can carry over
		// between starts.
		if (intent.getSerializableExtra("ACTION_GUID") != null)
			guid = (String) intent.getSerializableExtra("ACTION_GUID");
		if(intent.getSerializableExtra("ACTION_URL") != null)
			url = (String) intent.getSerializableExtra("ACTION_URL");

		// Milliseconds between polls; without the extra the first poll comes after 50000 ms, that
		// is 50 seconds.
		delay = intent.getIntExtra("ACTION_DELAY", 50000);

		// Every start makes a separate checker and timer, so two starts mean two timers polling
		// side by side.
		new RegistrationChecker().execute();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class RegistrationChecker extends AsyncTask<Void, Void, Void>
	{
		// Read on the main thread at start, so a later start cannot change this checker's GUID.
		private final String mGuid = guid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A new request object per checker, so a timer already running keeps the one it
			// copied.
			rModel = new ActionGUID();
			rModel.GUID = mGuid;

			NewProfileRegistrationCheckerTimerTask task = new NewProfileRegistrationCheckerTimerTask();

			SLogger.i(TAG,"Запуск таймера проверки регистрации");
			// The first poll runs after one delay, then repeats every delay ms until the task
			// cancels its timer.
			task.mTimer.schedule(task, delay, delay);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}

	private class NewProfileRegistrationCheckerTimerTask extends TimerTask
	{
		// Each start polls with its own request and on its own timer, which ends with the polling.
		private final ActionGUID mModel = rModel;
		private final Timer mTimer = new Timer();

		@Override
		public void run() {
			// url is read from the service field on every run rather than copied, so a later start
			// with another URL also changes where earlier timers post.
			HttpHelper<AuthorizationCompleteResponseModel> req = new HttpHelper<>();
			ResponseModel<AuthorizationCompleteResponseModel> response;
			response = req.SendPost(url, mModel, AuthorizationCompleteResponseModel.class);
			if (response == null)
			{
				SLogger.i(TAG,"НЕ ПОЛУЧЕНЫ ДАННЫЕ О РЕГИСТРАЦИИ (null)");
				return;
			}
			// A 401 is taken to mean there is no result yet; the timer stays alive and asks again
			// next period.
			if(response.statusCode == 401)
			{
				SLogger.i(TAG,"Данные о регистрации отсутствуют.");
				return;
			}
			// A request error, such as a dropped connection, is sent again on the next period; the
			// exception is kept in mLastException.
			if (req.LastException != null)
			{
				mLastException = req.LastException;
				SLogger.e(TAG, "Ошибка при проверке результатов регистрации" + Arrays.toString(mLastException.getStackTrace()));
				return;
			}
			// An incomplete reply returns before the cancel at the end, so polling goes on.
			if(response.data == null || response.data.Clinic == null || response.data.Patient == null)
				return;
			SLogger.i(TAG,"Получен ответ от сервера на запрос о результатах регистрации");
			// A non-positive clinic id or an empty phone skips storing but still reaches the
			// cancel below, ending the polling with nothing saved.
			if (response.data.Clinic.ClinicId > 0 && response.data.Patient.Phone != null && !response.data.Patient.Phone.isEmpty())
			{
				DBHelper dbh = new DBHelper(getBaseContext());
				// Reuses a stored patient that matches the reply, or adds one; if adding also
				// yields null, only an error is logged.
				UserDataModel user = dbh.FindPatient(response.data.Patient);
				ClinicDataModel clinic = dbh.ReadClinic(response.data.Clinic.ClinicId);
				if(user == null)
					user = dbh.AddPatient(response.data.Patient);
				if(user != null) {
					NotificationApp notification;
					String msg;
					// Only a successful result links the patient to the clinic; a failure stores
					// the server's message instead. For example, a failure with message "X" gives
					// the text "Ошибка. X".
					if (response.data.Success) {
						dbh.AddPatientInClinic(user.PatientId, response.data.Clinic.ClinicId, response.data.Clinic.Barcode, response.data.Clinic.IsInetReception);
						msg = "";
						if (response.data.Patient != null) msg += response.data.Patient.toString();
						// With no local clinic record the text is just the patient's own string,
						// with no clinic name.
						if (clinic != null) msg += " зарегистрировался в " + clinic.getName();
					}else
						msg = "Ошибка. " + response.data.Message;
					String curDateTime = new DateTimeHelper().setDateTimeNow().toString();
					// The raw response text is stored with the notification so the full result
					// stays available with it.
					notification = new NotificationApp(
							response.data.Clinic.ClinicId, 0, "Результат регистрации", msg, curDateTime, null,
							false, false, NotificationType.AuthorizationResult, response.dataString, 0, 0,
							"", false, 0, 0);
					dbh.AddNotification(notification);
					PushNotificationHelper.newInstance(getBaseContext(),notification).build();
				}else
				{
					Log.e(TAG,"Отсутствуют сведения пациента");
				}
			}

			// Reached after any reply that passed the null checks, whether registration succeeded
			// or failed, so the result is handled once.
			mTimer.cancel();
		}
	}

}
