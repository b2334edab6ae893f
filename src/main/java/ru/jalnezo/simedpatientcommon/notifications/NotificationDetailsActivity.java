/*
 * Shows the details of one notification by placing a detail fragment into the activity's
 * container. onCreate reads the notification id from the launching intent, logs it and installs
 * the fragment without a back-stack entry. getNotification is a separate helper that marks a
 * notification as shown in the local database and then reads it.
 */
package ru.jalnezo.simedpatientcommon.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.notifications.repository.MessageDBRepository;
import ru.jalnezo.simedpatientcommon.notifications.ui.NotificationInformationFragment;

public class NotificationDetailsActivity extends AppCompatActivity {
    public static final String ARG_NOTIFICATION_ID = "notification_id";
    public static final String ARG_NOTIFICATION_TYPE = "notification_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id stays 0 and is still passed to the fragment.
        int notificationId = 0;
        Intent intent = getIntent();
        if (intent.hasExtra(ARG_NOTIFICATION_ID)) {
            notificationId = intent.getIntExtra(ARG_NOTIFICATION_ID, 0);
        }
        SLogger.w("NotifDetailsAct", "NotificationId: " + notificationId);

        setContentView(R.layout.activity_notification_details);
        NotificationType type = NotificationType.Notification;
        // Runs on every onCreate, including recreation, so a fresh fragment replaces any restored
        // one.
        replaceMainFragment(NotificationInformationFragment.newInstance(notificationId), "NotifDetailsAct", false);
    }

    private NotificationApp getNotification(int notificationId) {
        MessageDBRepository dbRepository = new MessageDBRepository();
        // The shown flag is written before the read, so the returned record is loaded after that
        // update.
        dbRepository.EditShown(this, notificationId, true);
        NotificationApp notification = dbRepository.GetNotificationAtId(this, notificationId);
        return notification;
    }

    protected void replaceMainFragment(Fragment fragment, String tag, boolean addToBackstack)
    {
        // Any exception from building or committing the transaction, such as committing after
        // state was saved, is logged under the given tag instead of propagating.
        try {
            if (!addToBackstack) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_fragment, fragment)
                        .commit();
            }
            else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_fragment, fragment)
                        .addToBackStack(tag)
                        .commit();
            }
        }
        catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }
}
