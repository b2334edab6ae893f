/*
 * Binds one problem thread's messages to two bubble layouts. For an image message with no bitmap
 * yet, it starts a background load through IMessageListener. The loaded copy goes back through the
 * listener's editItem with the row position, and this adapter's editItem swaps it in while keeping
 * the read flag. Unread clinic messages are reported on every bind until markViewAsReaded sets
 * their flag.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.adapters.holder.MessageDialogHolder;
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

/**
 * Переписка по обращению. Сообщения пациента (source 2) справа, клиники - слева; contentType 2 -
 * изображение, которое при необходимости загружается отдельно через слушателя.
 */
public class ProblemMessagesRVAdapter extends RecyclerView.Adapter<MessageDialogHolder> {

    private static final String TAG = "ProblemMessagesRVAdapter";

    public interface IMessageListener {
        /**
         * Непрочитанное сообщение клиники показано пользователю.
         */
        void onMessageRead(MessageDialog msg, int position);

        /**
         * Вызывается в фоновом потоке; возвращает сообщение с изображением.
         */
        MessageDialog imageLoadingTask(MessageDialog msg, int position);

        /**
         * Сообщение в строке position заменено загруженным.
         */
        void editItem(int position, MessageDialog msg);
    }

    private final Context context;
    private final List<MessageDialog> messages;
    private IMessageListener listener;

    public ProblemMessagesRVAdapter(Context context, List<MessageDialog> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setOnReadListener(IMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        MessageDialog message = messages.get(position);
        // 1, 2 - изображение, 3, 4 - текст; чётные - сообщения пациента.
        if (message.getContentType() == 2)
            return message.getSource() == 2 ? 2 : 1;
        return message.getSource() == 2 ? 4 : 3;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the messages' own ids; a position outside the list gives NO_ID instead of
        // throwing.
        if (position < 0 || position >= getItemCount())
            return RecyclerView.NO_ID;
        return messages.get(position).getMessageId();
    }

    @NonNull
    @Override
    public MessageDialogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Even view types (patient messages) use the user layout and odd ones the clinic layout.
        // Content type only decides which views are shown at bind, so images and text share one
        // layout.
        int layout = viewType % 2 == 0 ? R.layout.item_problem_user_message : R.layout.item_problem_clinic_message;
        return new MessageDialogHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageDialogHolder holder, int position) {
        MessageDialog message = messages.get(position);
        // The holder remembers its current message, so a finished background load can check that
        // the row still shows that message.
        holder.mItem = message;
        if (message.getContentType() == 2) {
            holder.mContentView.setVisibility(View.GONE);
            holder.mImage.setVisibility(View.VISIBLE);
            // When getBitmap gives null, the row shows a placeholder and a progress bar, and a
            // load is started.
            Bitmap bitmap = message.getBitmap(context);
            if (bitmap != null) {
                holder.mImage.setImageBitmap(bitmap);
                setLoading(holder, false);
            } else {
                holder.mImage.setImageResource(R.drawable.ic_no_photo);
                setLoading(holder, true);
                loadImage(holder, message, position);
            }
        } else {
            setLoading(holder, false);
            holder.mImage.setVisibility(View.GONE);
            holder.mContentView.setVisibility(View.VISIBLE);
            holder.mContentView.setText(message.getMessage());
        }

        DateTimeHelper dateTime = MessageDialog.getDateTimeHelper(message.getDateTime());
        // The time comes first, then two spaces, then the short dotted date.
        holder.mDateTime.setText(dateTime.getTime() + "  " + dateTime.getShortDottedDate());

        if (message.readed) {
            holder.mRead.setImageResource(R.drawable.ic_read);
        } else {
            // This report happens on every bind of an unread clinic message, so the listener can
            // see the same message more than once before markViewAsReaded takes effect.
            holder.mRead.setImageResource(R.drawable.ic_unread);
            // О прочтении сообщается только для сообщений клиники.
            if (message.getSource() == 1 && listener != null)
                listener.onMessageRead(message, position);
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Sets the flag on the stored message and rebinds the row, which shows the read icon and stops
     * further onMessageRead calls for that message.
     */
    public void markViewAsReaded(int position) {
        if (position < 0 || position >= getItemCount())
            return;
        messages.get(position).readed = true;
        notifyItemChanged(position);
    }

    public void editItem(int position, MessageDialog msg) {
        if (position < 0 || position >= getItemCount() || msg == null)
            return;
        // Загруженная копия не знает, что сообщение уже отмечено прочитанным.
        msg.readed = msg.readed || messages.get(position).readed;
        // Example: if row 4 was marked read while its image was loading, the loaded copy with
        // readed false still ends up read, so the row does not report it again.
        messages.set(position, msg);
        notifyItemChanged(position);
    }

    private void loadImage(MessageDialogHolder holder, MessageDialog message, int position) {
        // Without a listener there is no loader, so the row keeps its placeholder and progress
        // bar.
        if (listener == null)
            return;
        new Thread(() -> {
            MessageDialog loaded;
            try {
                // The position passed is the one from bind time; insertions or removals above the
                // row after that are not reflected.
                loaded = listener.imageLoadingTask(message, position);
            } catch (Exception ex) {
                // On failure the row keeps its placeholder and progress bar, and no new load
                // starts until the row is bound again.
                SLogger.e(TAG, "Не удалось загрузить изображение сообщения " + message.getMessageId() + ": " + ex);
                return;
            }
            // Строка могла быть переиспользована для другого сообщения, пока шла загрузка.
            if (loaded != null && holder.mItem != null && holder.mItem.getMessageId() == loaded.getMessageId())
                listener.editItem(position, loaded);
        }).start();
    }

    private static void setLoading(MessageDialogHolder holder, boolean isLoading) {
        holder.isLoading = isLoading;
        holder.mPb.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
