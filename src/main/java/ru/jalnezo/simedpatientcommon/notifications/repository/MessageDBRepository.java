/*
 * Reads and changes messages in the local database, and each call opens a new DBHelper on the
 * given context. List reads go through wrap, which pairs each message with its clinic record. wrap
 * reads each clinic once and uses a stub holding only the id when the clinic is not stored. The
 * class also builds the per-patient delete requests that
 * MessageRepositoryManager.startHttpNotificationRemoving takes.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessageRequest;

/**
 * Сообщения в локальной базе (таблица NOTIFICATION).
 */
public class MessageDBRepository {

    public List<NotificationAppViewModel> LoadAllNotifications(Context context) {
        DBHelper db = new DBHelper(context);
        return wrap(db, db.ReadAllNotifications());
    }

    public List<NotificationAppViewModel> LoadNotificationsAtClinicId(Context context, int clinicId) {
        DBHelper db = new DBHelper(context);
        return wrap(db, db.ReadNotifications(clinicId));
    }

    /**
     * Sets the shown flag of one stored message, found by its local id.
     */
    public void EditShown(Context context, int notificationId, boolean isShown) {
        new DBHelper(context).EditNotificationIsShown(notificationId, isShown);
    }

    /**
     * null, если сообщения с таким локальным id нет.
     */
    public NotificationApp GetNotificationAtId(Context context, int notificationId) {
        NotificationApp notification = new DBHelper(context).ReadNotification(notificationId);
        // ReadNotification возвращает пустой объект (id 0), если строки нет.
        if (notification == null || notification.notificationId == 0)
            return null;
        return notification;
    }

    public void RemoveNotificationFromDB(Context context, NotificationApp notification) {
        // A null message is ignored; deletion goes by local id only, and this call sends nothing
        // to the server.
        if (notification != null)
            new DBHelper(context).DeleteNotification(notification.notificationId);
    }

    /**
     * Сообщение удаляется на сервере для каждого пользователя на устройстве.
     */
    public List<GetMessageRequest> getRequestModelToDeleteNotificationAllUsers(Context context, NotificationApp notification) {
        List<GetMessageRequest> requests = new ArrayList<>();
        UserDataManager manager = UserDataManager.getInstance(context);
        List<UserDataModel> users = manager.getUsers();
        // With no users or no message, the list of requests is empty.
        if (users == null || notification == null)
            return requests;
        for (UserDataModel user : users) {
            GetMessageRequest request = new GetMessageRequest();
            request.medorgId = notification.clinicId;
            request.phone = user.Phone;
            // Clinic and server id come from the stored message, so every request names the same
            // message and clinic and differs only by patient.
            request.barcode = manager.getBarcodeObserver(notification.clinicId, user.PatientId);
            request.messageId = notification.remoteMessageId;
            requests.add(request);
        }
        return requests;
    }

    /**
     * Первое сохранённое сообщение с этим серверным id, либо null.
     */
    public NotificationApp GetNotificationRemoteMessage(Context context, int remoteMessageId) {
        // Several rows can share one server id; only the first row returned is given back.
        List<NotificationApp> notifications = new DBHelper(context).ReadNotificationsAtRemoteMessageId(remoteMessageId);
        if (notifications == null || notifications.isEmpty())
            return null;
        return notifications.get(0);
    }

    /**
     * К каждому сообщению добавляется его клиника (одно чтение на клинику).
     */
    private List<NotificationAppViewModel> wrap(DBHelper db, List<NotificationApp> notifications) {
        List<NotificationAppViewModel> result = new ArrayList<>();
        if (notifications == null)
            return result;
        // Cache keyed by clinic id: ten messages from two clinics cause two ReadClinic calls, not
        // ten.
        Map<Integer, ClinicDataModel> clinics = new HashMap<>();
        for (NotificationApp notification : notifications) {
            ClinicDataModel clinic = clinics.get(notification.clinicId);
            if (clinic == null) {
                clinic = db.ReadClinic(notification.clinicId);
                // An unknown clinic becomes a model with only its id set, so clinicData is never
                // null.
                if (clinic == null) {
                    clinic = new ClinicDataModel();
                    clinic.ClinicId = notification.clinicId;
                }
                // The stub is cached as well, so a missing clinic is looked up only once per call.
                clinics.put(notification.clinicId, clinic);
            }
            NotificationAppViewModel model = new NotificationAppViewModel();
            model.notificationData = notification;
            model.clinicData = clinic;
            result.add(model);
        }
        return result;
    }
}
