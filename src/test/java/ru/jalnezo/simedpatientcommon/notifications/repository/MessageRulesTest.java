/*
 * Feeds a fixed server answer into MessageRepositoryManager.saveNewMessages, then reads the stored
 * rows back through MessageDBRepository. It sorts them and checks their order and the count from
 * UnreadMessagesViewModel. The save, the load and the count all use the same Robolectric
 * application context, so later steps see the rows earlier steps stored.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.notifications.models.GetMessagesRequest;
import ru.jalnezo.simedpatientcommon.notifications.models.MessageResponse;
import ru.jalnezo.simedpatientcommon.notifications.ui.UnreadMessagesViewModel;

/**
 * Rules of the message list: what a server answer adds to the local base, how the list is sorted
 * and how the bell's unread counter counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Title and content are built from the id, so two calls with the same id and date give
     * messages with the same fields.
     */
    private static MessageResponse message(int remoteId, String date, boolean read) {
        MessageResponse m = new MessageResponse();
        m.remoteMessageId = remoteId;
        m.title = "Сообщение " + remoteId;
        m.content = "Текст " + remoteId;
        m.dateStart = date;
        m.isReaded = read;
        return m;
    }

    /**
     * Reduces the loaded rows to their remote ids so the order can be compared as a plain list.
     */
    private static List<Integer> remoteIds(List<NotificationAppViewModel> list) {
        List<Integer> ids = new ArrayList<>();
        for (NotificationAppViewModel m : list) ids.add(m.notificationData.remoteMessageId);
        return ids;
    }

    /**
     * A fresh view model is made on each call, and the main looper is idled so any work that
     * updateUnreadMessagesCount queued on the main thread has run before getValue reads the count.
     */
    private int unread() {
        UnreadMessagesViewModel vm = new UnreadMessagesViewModel();
        vm.updateUnreadMessagesCount(context);
        shadowOf(Looper.getMainLooper()).idle();
        return vm.getUnreadMessagesCount().getValue();
    }

    @Test
    public void newestFirstAndUnreadCounted() {
        GetMessagesRequest request = new GetMessagesRequest();
        request.medorgId = 1;
        // Four entries, but remote id 1 appears twice with the same date, so there are three
        // distinct messages.
        MessageResponse[] answer = {message(1, "2024-03-01T10:00:00", false), message(2, "2024-03-05T09:00:00", true),
                message(3, "2024-03-03T12:00:00", false), message(1, "2024-03-01T10:00:00", false)};
        // a message the answer repeats, or one already stored, is added once
        assertEquals(3, MessageRepositoryManager.saveNewMessages(context, request, answer));
        // The second save of the same answer adds 0, because all three ids are already stored.
        assertEquals(0, MessageRepositoryManager.saveNewMessages(context, request, answer));

        MessageDBRepository repository = new MessageDBRepository();
        List<NotificationAppViewModel> list = repository.LoadAllNotifications(context);
        Collections.sort(list);
        // Dates 03-05 (id 2), 03-03 (id 3) and 03-01 (id 1): the natural order of
        // NotificationAppViewModel puts the newest first, giving [2, 3, 1].
        assertEquals(List.of(2, 3, 1), remoteIds(list));

        // read on the server counts as read here; the bell counts the rest, then what the patient opens
        assertEquals(2, unread());
        // After sorting, list.get(1) is id 3; marking it shown drops the count to 1.
        repository.EditShown(context, list.get(1).notificationData.notificationId, true);
        assertEquals(1, unread());
        // list.get(2) is id 1, the last unread one; removing its row leaves 0.
        repository.RemoveNotificationFromDB(context, list.get(2).notificationData);
        assertEquals(0, unread());
    }
}
