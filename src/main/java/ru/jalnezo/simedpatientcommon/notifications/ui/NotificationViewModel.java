/*
 * Keeps the notification list for the notifications screen and sits between that screen, the local
 * message store and the HTTP loader. startHttpLoading fetches new messages from the server. When
 * the loader reports finished, UpdateData re-reads the store and posts the list, filtered to one
 * clinic if setClinicId was given a positive id. A removal deletes the local copy first, then asks
 * the server, and posts the removed entry through removedNotification. The index saved on an item
 * click lets UpdateAtSelectedNotificationIndex refresh that one entry from the store when the
 * screen resumes.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ClinicDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageRepositoryManager;

public class NotificationViewModel extends ViewModel {

    private static final String TAG = "NotificationViewModel";
    /**
     * Starts as true, so until setClinicId is called UpdateData loads the messages of every
     * clinic.
     */
    private boolean isAllClinics = true;
    private int mClinicId;
    /**
     * Position in the current list of the notification opened last; it stays 0 until set, and
     * UpdateAtSelectedNotificationIndex ignores negative values.
     */
    private int selectedNotificationIndex;
    public MutableLiveData<List<NotificationAppViewModel>> notifications = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<NotificationApp> removedNotification = new MutableLiveData<>();
    /**
     * Carries the position (an Integer key) and the refreshed item that
     * UpdateAtSelectedNotificationIndex produces.
     */
    private MutableLiveData<KeyValue> editedNotification = new MutableLiveData<>();
    private final MessageDBRepository repository = new MessageDBRepository();


    public NotificationViewModel() {
        // Seeds every LiveData with no edit, an empty list and loading false, so the first
        // observers get defined values.
        editedNotification.postValue(null);
        notifications.postValue(new ArrayList<>());
        loading.postValue(false);
    }


    public void setClinicId(Integer clinicId) {
        // Положительный id клиники ограничивает список её сообщениями.
        isAllClinics = clinicId <= 0;
        // Zero or a negative id selects all clinics; setClinicId(0), for example, sets
        // isAllClinics to true. The id is stored in both cases.
        this.mClinicId = clinicId;
    }

    public LiveData<List<NotificationAppViewModel>> getnotifications() {
        return notifications;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<KeyValue> getEditedNotification() {
        return editedNotification;
    }

    public LiveData<NotificationApp> getRemovedNotification(){
      return   removedNotification;
    }

    public void postRemovedNotification(NotificationApp notification)
    {
        removedNotification.postValue(notification);
    }

    /**
     * Reads the local store at once and posts the result, using the clinic mode set by
     * setClinicId; the loading callback calls it after every HTTP load.
     */
    public void UpdateData(Context context) {

        if (isAllClinics) {
            notifications.postValue(repository.LoadAllNotifications(context));
        } else {
            notifications.postValue(repository.LoadNotificationsAtClinicId(context, mClinicId));
        }
        if (notifications == null) notifications = new MutableLiveData<>();
    }

    /**
     * Stores the read flag only; the caller updates the in-memory list and the unread counter.
     */
    public void MarkAsRead(Context context, int notificatiomAppId, boolean newState) {
        repository.EditShown(context, notificatiomAppId, newState);
    }


    /**
     * Each call makes a new MessageRepositoryManager with its own callback. started raises
     * loading; finished lowers it and reloads the list from the store through UpdateData, so the
     * list shows what the HTTP load saved. With a null user no request is sent and loading does
     * not change.
     */
    public void startHttpLoading(Context context, UserDataModel user) {

        MessageRepositoryManager repositoryManager = new MessageRepositoryManager();
        MessageRepositoryManager.ProcessingCallback processintCallback = new MessageRepositoryManager.ProcessingCallback() {
            @Override
            public void started() {
                SLogger.i("NotifyPresenter", "Начало загрузки сообщений");
                loading.postValue(true);
            }

            @Override
            public void finished() {
                SLogger.i("NotifyPresenter", "Завершение загрузки сообщений");
                loading.postValue(false);
                UpdateData(context);
            }
        };
        repositoryManager.setListener(processintCallback);
        if (user != null) {
            GetMessagesRequest request = new GetMessagesRequest();
            // Asks only for new messages of type 0 for the user's phone, under the application's
            // clinic id; the barcode is looked up for that clinic and patient.
            request.onlyNew = true;
            request.messageType = 0;
            request.phone = user.Phone;
            request.medorgId = ClinicDataManager.getInstance(context).getApplicationClinicId();
            request.barcode = UserDataManager.getInstance(context).getBarcodeObserver(request.medorgId, user.PatientId);
            repositoryManager.startHttpLoading(context, request);
        }

    }


    public void setSelectedNotificationIndex(int index) {
        this.selectedNotificationIndex = index;
    }

    public int getSelectedNotificationIndex() {
        return selectedNotificationIndex;
    }


    /**
     * Replaces the selected item's data with the current database row, in place in the list, so
     * changes made elsewhere show up. The list itself is not re-posted; only editedNotification
     * receives the index and the item. Nothing happens if the index is out of range (index 5 on a
     * 3-item list, for example) or if the row is gone.
     */
    public void UpdateAtSelectedNotificationIndex(Context context) {
        if (selectedNotificationIndex >= 0)
            if (notifications != null && notifications.getValue() != null) {
                if (notifications.getValue().size() > selectedNotificationIndex) {
                    NotificationAppViewModel value = notifications.getValue().get(selectedNotificationIndex);
                    NotificationApp dbNotification = repository.GetNotificationAtId(context, value.notificationData.notificationId);
                    if (dbNotification != null) {
                        Log.i(TAG, "UpdateAtSelectedNotificationIndex " + value.notificationData.toString());
                        value.notificationData = dbNotification;
                        notifications.getValue().set(selectedNotificationIndex, value);
                        editedNotification.postValue(new KeyValue(selectedNotificationIndex, value));
                    }
                }
            }
    }

    /**
     * Pairs a list position with its item for editedNotification; both fields are plain Objects.
     */
    public class KeyValue {
        public Object key;
        public Object value;

        public KeyValue(Object key, Object value) {
            this.key = key;
            this.value = value;
        }


    }


    /**
     * Deletes the local row and the in-memory entry at once. Only a message with a positive
     * remoteMessageId also gets a server delete, and only that delete's finished callback posts
     * removedNotification.
     */
    public void removeNotificationFromServerAndDB(Context context, NotificationAppViewModel notification) {

        repository.RemoveNotificationFromDB(context, notification.notificationData);
        // The list object is changed directly without posting, so observers are not notified
        // again; the swipe handler has already taken the row out of the adapter.
        if(notifications!=null && notifications.getValue().contains(notification))
        {
            notifications.getValue().remove(notification);
        }



        // A remoteMessageId of zero or less skips both the server request and the
        // removedNotification post.
        if (notification.notificationData.remoteMessageId > 0) {

            MessageRepositoryManager repoManager = new MessageRepositoryManager();

            MessageRepositoryManager.ProcessingCallback callback = new MessageRepositoryManager.ProcessingCallback() {

                @Override
                public void finished() {
                        removedNotification.postValue(notification.notificationData);
                }

                @Override
                public void started() {
                }

            };
            repoManager.startHttpNotificationRemoving(context,
                    repository.getRequestModelToDeleteNotificationAllUsers(context, notification.notificationData),
                    callback);
        }
    }

}
