/*
 * Connects a phone-authorization screen to AuthorizationPhoneRepository. SendPhone checks
 * connectivity and asks the repository to send the phone request, and repository callbacks move
 * the view through step 1 and step 2. The callbacks also start the v2 AuthorizationCheckerService
 * with the returned action GUID and deliver the final result on the main thread. onDestroy clears
 * the context and repository, and the callbacks check the context so they do nothing afterwards.
 */
package ru.jalnezo.simedpatientcommon.authorization;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.authorization.v2.AuthorizationCheckerService;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationResponseModel;
import ru.jalnezo.simedpatientcommon.core.network.ConnectionHelper;
import ru.jalnezo.simedpatientcommon.core.network.ConnectionStatusType;

public class AuthorizationPhonePresenter implements AuthorizationPhoneRepository.OnAuthorizationStateChangedListener {
    //region region Поля и конструктор
    private int patientId;
    private IAuthorizationPhoneView mView;
    private Context mContext;
    private AuthorizationPhoneRepository mRepository;

    /**
     * Resets the view's completion marks and registers this presenter as the repository's
     * listener.
     */
    public AuthorizationPhonePresenter(IAuthorizationPhoneView view, Context context) {
        mView = view;
        mContext = context;
        mRepository = new AuthorizationPhoneRepository(this, context);
        mView.clearCompletion();
    }

    //endregion

    //Сначала запрос авторизации по номеру телефона
    public void SendPhone(int clinicId, int patientId, String phone) {
        // Kept in a field because startCheckerService receives no patient id and passes this one
        // to the service.
        this.patientId = patientId;
        // The endpoint is the server base URL followed by the authorization_api string resource.
        String url = DataPathDefault.getServerAuthorizationUrl(mContext) + mContext.getResources().getString(R.string.authorization_api);
        // With no connection the view shows an error through onAuthorizationError and nothing is
        // sent.
        if (!CheckConnection())
            return;

        mRepository.Authorization(phone, clinicId, patientId, url);
    }

    public boolean CheckConnection() {
        ConnectionStatusType connectionStatusType = ConnectionHelper.getConnectivityStatusType(mContext);
        if (connectionStatusType == ConnectionStatusType.TYPE_NOT_CONNECTED) {
            onAuthorizationError("Нет подключения к интернету. Авторизация невозможна");
            return false;
        }
        return true;
    }

    //Начало этапа 1
    @Override
    public void onAuthorizationStart() {
        mView.clearCompletion();
        mView.step1Started();
    }

    //Запуск сервиса проверки ответа сервера на авторизацию
    @Override
    public void startCheckerService(String guid, String url, int clinicId, String phoneNumber) {
        // The polling delay comes from a string resource and is parsed as an int, so a non-numeric
        // value throws NumberFormatException.
        int delay = Integer.parseInt(mContext.getResources().getString(R.string.comm_service_sending_delay));
        Intent checkerService = new Intent(mContext, AuthorizationCheckerService.class);
        checkerService.putExtra("ACTION_GUID", guid);
        checkerService.putExtra("ACTION_URL", url);
        checkerService.putExtra("ACTION_DELAY", delay);
        checkerService.putExtra("ACTION_CLINIC_ID", clinicId);
        // This is the id stored by the last SendPhone call, or 0 if SendPhone was never called on
        // this presenter.
        checkerService.putExtra("ACTION_PATIENT_ID", patientId);
        checkerService.putExtra("ACTION_PHONE", phoneNumber);
        mContext.startService(checkerService);
    }

    //Авторизация отправлена успешно
    @Override
    public void onAuthorizationExecute(AuthorizationResponseModel authorizationResponse) {
        // The screen may be gone by the time the request finishes; onDestroy cleared the context.
        if (mContext == null)
            return;
        // A missing or empty GUID stops here with only a debug toast, so step 1 is not marked
        // complete.
        if (authorizationResponse == null || authorizationResponse.ActionGUID == null || authorizationResponse.ActionGUID.equals("")) {
            ToastMaster.Debug(mContext, "authorizationResponse пустой");
            return;
        }

        mView.step1Completed();
        Toast.makeText(mContext, "Заапрос на авторизацию отправлен. " + authorizationResponse.ActionGUID, Toast.LENGTH_LONG).show();

        String url = DataPathDefault.getServerAuthorizationUrl(mContext) + mContext.getResources().getString(R.string.check_authorization_api);
        // Passes on the GUID, the check URL built from check_authorization_api, the clinic and the
        // phone, so the response must carry PatientIdentification.
        mRepository.CheckAuthorizationResult(authorizationResponse.ActionGUID, url, authorizationResponse.ClinicId, authorizationResponse.PatientIdentification.Phone);
    }

    @Override
    public void onDestroy() {
        // Clearing the context first makes callbacks that are still pending return early.
        mContext = null;
        mRepository.onDestroy();
        mRepository = null;
    }

    @Override
    public void onAuthorizationError(String errorMessage) {
        mView.clearCompletion();
        mView.setError(errorMessage);
    }

    @Override
    public void onAuthorizationCheckerStart() {
        //Этап 1 завершен
        mView.step1Completed();
        //Этап 2. Запущен сервис проверки авторизации
        mView.step2Started();
    }

    @Override
    public void onAuthorizationComplete(final AuthorizationCompleteResponseModel authorizationResult) {
        // The context is captured for the toast. run checks mContext again because onDestroy may
        // run between posting and running.
        final Context context = mContext;
        if (context == null)
            return;
        // Callbacks may come from a background thread, and the toast and view calls must run on
        // the main looper.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (mContext == null)
                    return;
                Toast.makeText(context, "Получены данные авторизации", Toast.LENGTH_LONG).show();

                mView.step1Completed();
                mView.step2Completed();
                mView.onAuthorizationComplete(authorizationResult);
            }
        };
        mainHandler.post(myRunnable);
    }
}
