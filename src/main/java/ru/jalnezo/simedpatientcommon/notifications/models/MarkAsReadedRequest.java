/*
 * Builds the read marks for one message, one request per patient stored on the device. Each
 * request carries that patient's phone and the barcode the user data manager gives for the clinic,
 * and the caller sends the list to the server.
 */
package ru.jalnezo.simedpatientcommon.notifications.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Отметка сообщения прочитанным для одного пользователя.
 */
public class MarkAsReadedRequest extends GetMessageRequest {

    /**
     * Одна отметка на каждого пользователя на устройстве: сообщение могло прийти любому из них.
     */
    public static List<MarkAsReadedRequest> getRequestForAllUser(Context context, int medorgId, int remoteMessageId) {
        List<MarkAsReadedRequest> requests = new ArrayList<>();
        UserDataManager manager = UserDataManager.getInstance(context);
        List<UserDataModel> users = manager.getUsers();
        // With no user list, the result is an empty list and the caller has nothing to send.
        if (users == null)
            return requests;
        for (UserDataModel user : users) {
            MarkAsReadedRequest request = new MarkAsReadedRequest();
            request.medorgId = medorgId;
            request.phone = user.Phone;
            // The barcode is taken from the clinic and patient id together, not from the user
            // record itself.
            request.barcode = manager.getBarcodeObserver(medorgId, user.PatientId);
            request.messageId = remoteMessageId;
            requests.add(request);
        }
        return requests;
    }
}
