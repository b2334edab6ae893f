package ru.jalnezo.simedpatientcommon.authorization.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClientGUID;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

/**
 * Запросы авторизации пациента в клинике на сервере авторизации.
 */
public class AuthorizationHttpInteractor {

    /**
     * Отправляет запрос авторизации (registration_api). Ответ дополняется клиникой, пациентом
     * и телефоном из запроса.
     */
    public static void sendAuthorizationRequest(Context context, final RegistrationRequestModel request,
                                                final OnAsynchronousProcessingChangesListener<RegistrationResponseModel> listener) {
        String url = DataPathDefault.getServerAuthorizationUrl(context) + context.getString(R.string.registration_api);
        new HttpAsyncHelper<RegistrationResponseModel>(url, new OnAsynchronousProcessingChangesListener<RegistrationResponseModel>() {
            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void doInBackground() {
                listener.doInBackground();
            }

            @Override
            public void onPostExecute(RegistrationResponseModel response) {
                if (response != null) {
                    response.clinicId = request.ClinicId;
                    if (request.Patient != null) {
                        response.patientId = request.Patient.PatientId;
                        response.phone = request.Patient.Phone;
                    }
                }
                listener.onPostExecute(response);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }

            @Override
            public void onError(Exception exception) {
                listener.onError(exception);
            }
        }).post(request, RegistrationResponseModel.class);
    }

    /**
     * Спрашивает сервер, знает ли он ещё незавершённую авторизацию (check_authorization_actuality).
     * Если нет (ответ не 200), запись завершается неуспешно. Слушатель получает код ответа
     * (0 — нет связи).
     */
    public static void checkActualityAuthorizationInformation(final Context context,
                                                              final OnAsynchronousProcessingChangesListener<Integer> listener,
                                                              final AuthenticationDataModel authentication) {
        ClientGUID clientGUID = new ClientGUID();
        clientGUID.GUID = authentication.actionGUID;
        final String url = getCheckActualityUrl(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpHelper<String> helper = new HttpHelper<>();
            ResponseModel<String> response = helper.SendPost(url, clientGUID, String.class);
            final int status = response == null || helper.LastException != null ? 0 : response.statusCode;
            if (status != 0 && status != 200) {
                new DBHelper(context).EditAuthenticationInformationAt(authentication.actionGUID, true, false,
                        "Нет сведений о текущей авторизации на сервере. Авторизация прекращена");
            }
            if (listener != null)
                mainHandler.post(() -> listener.onPostExecute(status));
        }).start();
    }

    /**
     * Данные запуска AuthorizationCheckerService для отправленного запроса авторизации.
     */
    public static Map<String, String> getServiceCheckerInitializationData(Context context,
                                                                          RegistrationRequestModel request,
                                                                          RegistrationResponseModel response) {
        String authorizationUrl = DataPathDefault.getServerAuthorizationUrl(context);
        Map<String, String> data = new HashMap<>();
        data.put("ACTION_URL", authorizationUrl + context.getString(R.string.check_authorization_api));
        data.put("CHECK_URL", getCheckActualityUrl(context));
        data.put("ACTION_CLINIC_ID", String.valueOf(request.ClinicId));
        data.put("ACTION_PATIENT_ID", String.valueOf(request.Patient.PatientId));
        data.put("ACTION_PHONE", request.Patient.Phone);
        data.put("ACTION_DELAY", context.getString(R.string.comm_service_sending_delay));
        if (request.Patient.Role != null)
            data.put("ACTION_ROLE", String.valueOf(request.Patient.Role));
        return data;
    }

    private static String getCheckActualityUrl(Context context) {
        return DataPathDefault.getServerAuthorizationUrl(context) + context.getString(R.string.check_authorization_actuality);
    }
}
