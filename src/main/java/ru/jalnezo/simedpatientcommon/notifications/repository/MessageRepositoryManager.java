/*
 * Talks to the message server on new threads and writes the results into the local database.
 * startHttpLoading posts the list request, then saveNewMessages drops server ids that are already
 * stored and converts the rest through toNotification. Image loading fetches one message and
 * writes its image into every stored row with that server id. Removal only sends the delete
 * requests. Each start posts started() to the main thread before its thread begins, and finished()
 * after the work; image loading posts finished() only after a successful save.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessageRequest;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesResponse;
import ru.jalnezo.simedpatientcommon.notifications.models.MessageResponse;

/**
 * Обмен сообщениями с сервером: загрузка списка в локальную базу, загрузка изображения, удаление.
 * Запросы идут в фоновом потоке, started() и finished() вызываются в главном потоке.
 */
public class MessageRepositoryManager {

    private static final String TAG = "MessageRepository";

    /**
     * Both methods are run on the main thread through mainHandler.
     */
    public interface ProcessingCallback {
        void started();

        void finished();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used by list and image loading and read once when each one starts; removal takes its
     * callback as an argument instead.
     */
    private ProcessingCallback listener;

    public void setListener(ProcessingCallback listener) {
        this.listener = listener;
    }

    /**
     * Загружает сообщения и добавляет в базу те, которых там ещё нет (с пометкой «нужен push»).
     */
    public void startHttpLoading(Context context, GetMessagesRequest request) {
        final Context appContext = context.getApplicationContext();
        final String url = DataPathDefault.getServerUrl(appContext) + appContext.getString(R.string.messages_http_loading);
        // Copied now, so a later setListener does not change which callback this load reports to.
        final ProcessingCallback callback = listener;
        // started() is posted rather than called in place, so it runs on the main thread whichever
        // thread calls this method.
        notifyStarted(callback);
        new Thread(() -> {
            try {
                HttpHelper<GetMessagesResponse> http = new HttpHelper<>();
                http.setContext(appContext);
                ResponseModel<GetMessagesResponse> response = http.SendPost(url, request, GetMessagesResponse.class);
                // A non-2xx answer or a transport failure leaves data null; that case is only
                // logged and the database is not touched.
                if (response.data != null && response.data.messages != null) {
                    int added = saveNewMessages(appContext, request, response.data.messages);
                    SLogger.i(TAG, "Получено сообщений: " + response.data.messages.length + ", новых: " + added);
                } else {
                    SLogger.e(TAG, "Не удалось загрузить сообщения: " + response);
                }
            } catch (Exception ex) {
                SLogger.e(TAG, "Ошибка загрузки сообщений: " + ex);
            }
            // Reached after success, failure and caught exceptions alike.
            notifyFinished(callback);
        }).start();
    }

    /**
     * Удаляет сообщение на сервере (запрос на каждого пользователя устройства).
     */
    public void startHttpNotificationRemoving(Context context, List<GetMessageRequest> requests, ProcessingCallback callback) {
        final Context appContext = context.getApplicationContext();
        final String url = DataPathDefault.getServerUrl(appContext) + appContext.getString(R.string.message_http_removing);
        notifyStarted(callback);
        new Thread(() -> {
            try {
                HttpHelper<String> http = new HttpHelper<>();
                http.setContext(appContext);
                ResponseModel<String> response = http.SendPost(url, requests, String.class);
                // A failure is only logged; the callback gets finished() either way.
                if (!isSuccessful(response))
                    SLogger.e(TAG, "Не удалось удалить сообщение на сервере: " + response);
            } catch (Exception ex) {
                SLogger.e(TAG, "Ошибка удаления сообщения: " + ex);
            }
            notifyFinished(callback);
        }).start();
    }

    /**
     * Загружает изображение сообщения и сохраняет его в базе. finished() вызывается только после
     * сохранения: экран сообщения по нему перечитывает базу и без изображения запросил бы его снова.
     */
    public void startHttpNotificationImageLoading(Context context, GetMessageRequest request) {
        final Context appContext = context.getApplicationContext();
        final String url = DataPathDefault.getServerUrl(appContext) + appContext.getString(R.string.message_image_http_loading);
        final ProcessingCallback callback = listener;
        notifyStarted(callback);
        new Thread(() -> {
            try {
                HttpHelper<MessageResponse> http = new HttpHelper<>();
                http.setContext(appContext);
                ResponseModel<MessageResponse> response = http.SendPost(url, request, MessageResponse.class);
                // Returning here skips notifyFinished, in line with finished() being sent only
                // after a save.
                if (response.data == null) {
                    SLogger.e(TAG, "Не удалось загрузить изображение сообщения: " + response);
                    return;
                }
                // Every row with this server id gets the image, since one server message can be
                // stored in several rows.
                DBHelper db = new DBHelper(appContext);
                // Пустое изображение снимает у сообщения отметку «есть изображение».
                for (NotificationApp notification : db.ReadNotificationsAtRemoteMessageId(request.messageId))
                    db.EditNotificationImage(notification.notificationId, response.data.image);
                notifyFinished(callback);
            } catch (Exception ex) {
                SLogger.e(TAG, "Ошибка загрузки изображения сообщения: " + ex);
            }
        }).start();
    }

    /**
     * Добавляет в базу сообщения, которых там ещё нет. Возвращает число добавленных.
     */
    static int saveNewMessages(Context context, GetMessagesRequest request, MessageResponse[] messages) {
        DBHelper db = new DBHelper(context);
        // The ordered set drops nulls, ids of zero or less, and repeats before the database check;
        // ids 5, 5, 0, 7 leave 5 and 7.
        Set<Integer> remoteIds = new LinkedHashSet<>();
        for (MessageResponse message : messages) {
            if (message != null && message.remoteMessageId > 0)
                remoteIds.add(message.remoteMessageId);
        }
        // Only messages whose id appears in this list are added; each id is removed from the list
        // as its message is added.
        List<Integer> notAdded = db.NotAddedRemoteMessageIDs(new ArrayList<>(remoteIds));
        int added = 0;
        // The Integer cast makes remove match a value instead of an index; remove(5) without it
        // would drop the sixth element or throw.
        for (MessageResponse message : messages) {
            // remove: сообщение, пришедшее в ответе дважды, добавляется один раз.
            if (message == null || !notAdded.remove((Integer) message.remoteMessageId))
                continue;
            // An id of zero or less means the row was not added, so it is neither counted nor
            // given an image.
            long id = db.AddNotification(toNotification(message, request));
            if (id > 0) {
                added++;
                // The image is stored by a separate update that uses the new row's id, cast to
                // int.
                if (!TextUtils.isEmpty(message.image))
                    db.EditNotificationImage((int) id, message.image);
            }
        }
        return added;
    }

    private static NotificationApp toNotification(MessageResponse message, GetMessagesRequest request) {
        NotificationApp notification = new NotificationApp();
        // A clinic id of zero or less falls back to the clinic of the request.
        notification.clinicId = message.clinicId > 0 ? message.clinicId : request.medorgId;
        notification.remoteMessageId = message.remoteMessageId;
        // Заголовок, текст и дата в таблице обязательны (NOT NULL).
        notification.title = message.title == null ? "" : message.title;
        notification.content = message.content == null ? "" : message.content;
        // A missing start date becomes the current time in the form DateTimeHelper prints.
        notification.dateStart = TextUtils.isEmpty(message.dateStart) ? new DateTimeHelper().setDateTimeNow().toString() : message.dateStart;
        notification.dateEnd = message.dateEnd;
        // A message read on the server is stored as already shown.
        notification.isShown = message.isReaded;
        // Every row added here is marked as needing a push.
        notification.isNeedPush = true;
        // The image flag is set if the server reports an image or the list answer already carried
        // one.
        notification.isImageExist = message.isImageExist || !TextUtils.isEmpty(message.image);
        notification.type = notificationType(message.type);
        notification.objectType = message.objectType;
        notification.objectId = message.objectId;
        // A missing barcode falls back to the barcode of the request.
        notification.userBarcode = TextUtils.isEmpty(message.userBarcode) ? request.barcode : message.userBarcode;
        notification.allowRecord = message.allowRecord;
        notification.recordObjectType = message.recordObjectType;
        notification.recordObjectID = message.recordObjectID;
        return notification;
    }

    /**
     * Exact, case-sensitive match on enum constant names; null, empty or unknown names give
     * Notification.
     */
    private static NotificationType notificationType(String name) {
        for (NotificationType type : NotificationType.values()) {
            if (type.name().equals(name))
                return type;
        }
        return NotificationType.Notification;
    }

    /**
     * True only with no exception and a status from 200 to 299; RegisterDeviceHttp uses it too.
     */
    static boolean isSuccessful(ResponseModel<?> response) {
        return response.exception == null && response.statusCode >= 200 && response.statusCode < 300;
    }

    private void notifyStarted(ProcessingCallback callback) {
        if (callback != null)
            mainHandler.post(callback::started);
    }

    private void notifyFinished(ProcessingCallback callback) {
        if (callback != null)
            mainHandler.post(callback::finished);
    }
}
