package ru.jalnezo.simedpatientcommon.notifications.ui;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;

/**
 * Holds the unread message count behind the notification icon. The count starts at 0.
 */
public class UnreadMessagesViewModel extends ViewModel {

    private MutableLiveData<Integer> mUnreadMessagesCount;

    public UnreadMessagesViewModel() {
        mUnreadMessagesCount = new MutableLiveData<>();
        // postValue delivers the 0 later on the main thread, so getValue can still return null
        // right after construction.
        mUnreadMessagesCount.postValue(0);
    }

    public MutableLiveData<Integer> getUnreadMessagesCount() {
        if (mUnreadMessagesCount == null) {
            mUnreadMessagesCount = new MutableLiveData<>();
            mUnreadMessagesCount.setValue(0);
        }
        return mUnreadMessagesCount;
    }

    public void setUnreadMessagesCount(Integer unreadMessagesCount) {
        // setValue must run on the main thread. From background threads use
        // postUnreadMessagesCount.
        mUnreadMessagesCount.setValue(unreadMessagesCount);
    }

    /**
     * установка значения через postValue, допустима из фонового потока
     * @param unreadMessagesCount количество непрочитанных сообщений
     */
    public void postUnreadMessagesCount(Integer unreadMessagesCount) {
        mUnreadMessagesCount.postValue(unreadMessagesCount);
    }


    /**
     * обновление счетчика непрочитанных сообщений из БД
     *
     * @param context контекст запуска
     */
    public void updateUnreadMessagesCount(Context context) {
        // The database is read on the calling thread and only the result is posted, so this can
        // run off the main thread.
        DBHelper db = new DBHelper(context);

        List<NotificationApp> notifications = db.ReadUnreadNotifications();
        // A null list from the database counts as zero unread messages.
        if (notifications == null) {
            postUnreadMessagesCount(0);
        } else {
            postUnreadMessagesCount(notifications.size());
        }
    }
}
