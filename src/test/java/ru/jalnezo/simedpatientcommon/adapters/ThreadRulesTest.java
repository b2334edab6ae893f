/*
 * Binds a three-message thread through ProblemMessagesRVAdapter into a RecyclerView that is
 * measured and laid out by hand. It then reads each row's text, date and view type, and collects
 * the ids the adapter reports as read through its listener. The default time zone is set to Moscow
 * for the test and restored after it from a saved field. A second layout after markViewAsReaded
 * checks the read mark and that no message is reported twice.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog;

/**
 * A request's thread (ProblemMessagesRVAdapter): messages in the order the server keeps them, the
 * clinic's and the patient's on their own layouts, times (UTC on the server) in the phone's zone,
 * and read receipts only for the clinic's unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadRulesTest {
    /**
     * Captured when the test instance is built, before the test changes it, so restoreZone can put
     * back the JVM default for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds a message with the fixed third constructor argument 1. It sets the read flag
     * directly, because the constructor takes none.
     */
    private static MessageDialog message(long id, String text, String utc, int source, boolean read) {
        MessageDialog m = new MessageDialog(id, text, 1, utc, source);
        m.readed = read;
        return m;
    }

    @Test
    public void orderSidesTimesAndReceipts() {
        // Moscow is UTC+3, so 09:15 UTC becomes 12:15, and 21:40 UTC on 1 March becomes 00:40 on 2
        // March; the date rolls over too.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        Context context = ApplicationProvider.getApplicationContext();
        context.setTheme(R.style.AppTheme);
        // The copy into ArrayList gives the adapter a mutable list, since List.of is immutable.
        List<MessageDialog> thread = new ArrayList<>(List.of(
                message(11, "Здравствуйте! Обращение зарегистрировано.", "2024-03-01T09:15:00", 1, true),
                message(12, "Когда будет ответ?", "2024-03-01T21:40:00", 2, true),
                message(13, "Ответ будет завтра.", "2024-03-02T06:05:00", 1, false)));
        List<Long> reported = new ArrayList<>();
        ProblemMessagesRVAdapter adapter = new ProblemMessagesRVAdapter(context, thread);
        // Only onMessageRead records anything. Image loading returns the message unchanged, and
        // edit does nothing.
        adapter.setOnReadListener(new ProblemMessagesRVAdapter.IMessageListener() {
            @Override
            public void onMessageRead(MessageDialog msg, int position) {
                reported.add(msg.getMessageId());
            }

            @Override
            public MessageDialog imageLoadingTask(MessageDialog msg, int position) {
                return msg;
            }

            @Override
            public void editItem(int position, MessageDialog msg) {
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Without an explicit measure and layout the RecyclerView creates no rows and
        // getChildCount is 0. The 3000-pixel height leaves room for all three rows, so child index
        // i equals adapter position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // View-type parity tells the sides apart: even is the patient's layout, odd the
            // clinic's. In the expected output, source 2 maps to the patient.
            rows.add(((TextView) row.findViewById(R.id.tv_message_content)).getText() + " / " + ((TextView) row.findViewById(R.id.tv_message_date)).getText()
                    + " / " + (adapter.getItemViewType(i) % 2 == 0 ? "пациент" : "клиника"));
        }
        assertEquals(List.of("Здравствуйте! Обращение зарегистрировано. / 12:15  01.03.2024 / клиника",
                "Когда будет ответ? / 00:40  02.03.2024 / пациент",
                "Ответ будет завтра. / 09:05  02.03.2024 / клиника"), rows);
        // Only message 13 is reported, because it is the only clinic message (source 1) that is
        // still unread; 11 is read and 12 is the patient's.
        assertEquals(List.of(13L), reported);

        // the clinic confirms the receipt: the row shows it read and is not reported again
        adapter.markViewAsReaded(2);
        // The second measure and layout make the marked row rebind. The reported list must stay
        // [13], so rebinding does not report the message again.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        assertEquals(List.of(13L), reported);
        ImageView mark = list.getChildAt(2).findViewById(R.id.iv_message_read);
        // The shadow gives the resource id the drawable was created from, which shows whether the
        // read icon is used.
        assertEquals(R.drawable.ic_read, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }
}
