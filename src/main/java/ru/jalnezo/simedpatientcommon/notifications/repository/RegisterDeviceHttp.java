/*
 * Sends the device's push token for one patient and clinic to the server on a new thread. The
 * request is built from the stored patient's phone and the barcode for that clinic. The result is
 * only logged: the caller gets nothing back and no retry is made.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;
import ru.jalnezo.simedpatientcommon.notifications.models.RegisterDeviceRequest;

/**
 * Регистрирует токен Firebase устройства на сервере клиники, чтобы пациенту приходили push-сообщения.
 */
public class RegisterDeviceHttp {

    private static final String TAG = "RegisterDevice";

    /**
     * @param userId локальный id пациента (PatientId)
     */
    public void RegisterDevice(Context context, int clinicId, int userId, String token) {
        UserDataManager manager = UserDataManager.getInstance(context);
        UserDataModel user = manager.getLocalUser(userId);
        // An unknown patient stops the call here, before any network work.
        if (user == null) {
            SLogger.w(TAG, "Пациент " + userId + " не найден, устройство не зарегистрировано");
            return;
        }
        RegisterDeviceRequest request = new RegisterDeviceRequest();
        request.medorgId = clinicId;
        request.phone = user.Phone;
        request.barcode = manager.getBarcodeObserver(clinicId, userId);
        request.token = token;

        // The URL is built on the calling thread from the given context.
        String url = DataPathDefault.getServerUrl(context) + context.getString(R.string.register_device_http);
        new Thread(() -> {
            HttpHelper<String> http = new HttpHelper<>();
            http.setContext(context.getApplicationContext());
            ResponseModel<String> response = http.SendPost(url, request, String.class);
            // Success means no exception and a 2xx status, as
            // MessageRepositoryManager.isSuccessful checks.
            if (!MessageRepositoryManager.isSuccessful(response))
                SLogger.e(TAG, "Не удалось зарегистрировать устройство: " + response);
            else
                SLogger.i(TAG, "Устройство зарегистрировано для " + request.phone);
        }).start();
    }
}
