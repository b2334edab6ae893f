/*
 * Wraps calls to the authorization server in HttpAsyncHelper posts whose URLs are the server
 * address plus a string resource. sendAuthorizationRequest forwards every callback and adds
 * request data to the response. checkActualityAuthorizationInformation turns the reply into a
 * status code and closes the local record when the server no longer knows it.
 * getServiceCheckerInitializationData builds the string map that starts the checking service for a
 * request already sent.
 */
package ru.jalnezo.simedpatientcommon.authorization.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Запросы авторизации пациента в клинике на сервере авторизации.
 */
public class AuthorizationHttpInteractor {

    /**
     * Отправляет запрос авторизации (authorization_http_request). Ответ дополняется клиникой, пациентом
     * и телефоном из запроса.
     */
    public static void sendAuthorizationRequest(Context context, final RegistrationRequestModel request,
                                                final OnAsynchronousProcessingChangesListener<RegistrationResponseModel> listener) {
        String url = DataPathDefault.getServerAuthorizationUrl(context) + context.getString(R.string.authorization_http_request);
        // listener must be non-null: each callback is passed straight through to it.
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
                // A null response is passed on unchanged; otherwise the clinic id is copied, while
                // patient id and phone are copied only when the request has a patient.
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
     * Спрашивает сервер, знает ли он ещё незавершённую авторизацию (authorization_actuality_check,
     * ответ — код в теле: 200 знает, 404 нет). Если не знает, запись завершается неуспешно.
     * Слушатель получает код (0 — нет связи).
     */
    public static void checkActualityAuthorizationInformation(final Context context,
                                                              final OnAsynchronousProcessingChangesListener<Integer> listener,
                                                              final AuthenticationDataModel authentication) {
        String url = DataPathDefault.getServerAuthorizationUrl(context) + context.getString(R.string.authorization_actuality_check);
        // Only onPostExecute of the caller's listener is used; its start and background steps are
        // never called here.
        new HttpAsyncHelper<Integer>(url, new OnAsynchronousProcessingChangesListener<Integer>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
            }

            @Override
            public void onPostExecute(Integer code) {
                // A null body counts as 0, the no-connection code. Example: 404, and also 500,
                // edit the record found by actionGUID with the stop message; 200 and 0 leave it
                // unchanged.
                int status = code == null ? 0 : code;
                if (status != 0 && status != 200) {
                    new DBHelper(context).EditAuthenticationInformationAt(authentication.actionGUID, true, false,
                            "Нет сведений о текущей авторизации на сервере. Авторизация прекращена");
                }
                // Unlike in sendAuthorizationRequest, the listener is optional here.
                if (listener != null)
                    listener.onPostExecute(status);
            }

            @Override
            public void onCancelled() {
                // Cancellation reports 0, the same as a lost connection, so the record is left
                // unchanged.
                if (listener != null)
                    listener.onPostExecute(0);
            }

            @Override
            public void onError(Exception exception) {
                // без связи авторизация не прерывается
                if (listener != null)
                    listener.onPostExecute(0);
            }
        }).post(authentication, Integer.class);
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
        // CHECK_URL uses the keep-alive resource, which differs from the actuality-check resource
        // used by checkActualityAuthorizationInformation.
        data.put("CHECK_URL", getCheckActualityUrl(context));
        data.put("ACTION_CLINIC_ID", String.valueOf(request.ClinicId));
        // Requires request.Patient to be non-null, because it is read here without a check.
        data.put("ACTION_PATIENT_ID", String.valueOf(request.Patient.PatientId));
        data.put("ACTION_PHONE", request.Patient.Phone);
        // The delay goes into the map as the resource string, unparsed.
        data.put("ACTION_DELAY", context.getString(R.string.comm_service_sending_delay));
        // When the patient has no role, ACTION_ROLE is left out of the map rather than set to
        // "null".
        if (request.Patient.Role != null)
            data.put("ACTION_ROLE", String.valueOf(request.Patient.Role));
        return data;
    }

    /** CHECK_URL службы: сервер ещё знает авторизацию (authorization_keep_alive, ClientGUID). */
    private static String getCheckActualityUrl(Context context) {
        return DataPathDefault.getServerAuthorizationUrl(context) + context.getString(R.string.authorization_keep_alive);
    }
}
