/*
 * Handles the boot-completed broadcast by rebuilding the new-message poll for the stored user. It
 * loads user data from the database and builds a GetMessagesRequest from the user's phone, the
 * application clinic id and the barcode for that clinic and patient. It then registers the
 * background HTTP alarm with that request again. Any exception ends in a debug toast instead of
 * escaping the receiver.
 */
package ru.jalnezo.gorizont;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.service.BackgroundAlarmManagerCreator;

public class AndromedaBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Восстановить будильник после перезагрузки.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // The application context outlives this broadcast, so it is the one handed to the
            // managers and to the alarm creator.
            Context c = context.getApplicationContext();
            try {

                ToastMaster.Debug(c,  "myapp - Запуск MessagesHttpAlarmManager" + context.getApplicationContext().getPackageName());

                UserDataManager dm = UserDataManager.getInstance(c);
                UserDataManager dataModel = dm.LoadFromDB();
                UserDataModel currentUser = dataModel.getCurrentUser();
                // With no stored user there is no phone or patient id to build the request from,
                // so no alarm is registered.
                if(currentUser != null) {
                    GetMessagesRequest req = new GetMessagesRequest();
                    // Only new messages are polled, unlike the full load MainActivity starts on
                    // its own launch.
                    req.onlyNew = true;
                    req.messageType = 0;
                    req.phone = currentUser.Phone;
                    req.medorgId = ClinicDataManager.getInstance(c).getApplicationClinicId();
                    req.barcode = UserDataManager.getInstance(c)
                            .getBarcodeObserver(req.medorgId, currentUser.PatientId);

                    BackgroundAlarmManagerCreator.createBackgroundHttpAlarmManager(c.getApplicationContext(), req);
                }
                else{
                    ToastMaster.Debug(c, "Не создан пользователь, чтобы запустить менеджер сообщений");
                }
            }
            catch (Exception ex){
                ToastMaster.Debug(c, ex.toString());
            }
        }
    }
}
