/*
 * Binds notification view models to item_notification rows: a title, optional body text, a date
 * and an unread marker, with the title bold until isShown is true. Row taps go to an
 * AdapterView-style listener. removeItem, restoreItem and editItem change the shared list and send
 * the matching notify call, so a removed row can be put back at its old index.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

/**
 * Список сообщений. Адаптер работает с переданным списком, а не с копией: позиции адаптера и
 * списка вызывающего совпадают и после удаления, восстановления или замены строки.
 */
public class NotificationsDataRVAdapter extends RecyclerView.Adapter<NotificationsDataRVAdapter.ViewHolder> {

    private final Context context;
    private final List<NotificationAppViewModel> items;
    private AdapterView.OnItemClickListener onItemClickListener;

    public NotificationsDataRVAdapter(Context context, List<NotificationAppViewModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Вызывается с parent = null и позицией строки.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationApp notification = items.get(position).notificationData;
        // A notification without a title uses its content as the title.
        String title = TextUtils.isEmpty(notification.title) ? notification.content : notification.title;
        holder.title.setText(title);
        // The typeface is set on every bind, so a recycled row never keeps the bold style of an
        // unread one.
        holder.title.setTypeface(null, notification.isShown ? Typeface.NORMAL : Typeface.BOLD);
        // Текст повторяется только если он не совпадает с заголовком.
        boolean showText = !TextUtils.isEmpty(notification.content) && !notification.content.equals(title);
        // Example: an empty title with content "Hi" gives the title "Hi", which equals the
        // content, so the body is hidden. GONE also frees the body's space.
        holder.text.setVisibility(showText ? View.VISIBLE : View.GONE);
        holder.text.setText(showText ? notification.content : "");
        holder.date.setText(formatDate(notification.dateStart));
        // INVISIBLE keeps the marker's space, so read and unread rows keep the same layout.
        holder.unread.setVisibility(notification.isShown ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so a row shifted by a
            // removal above it reports its new index.
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(null, v, adapterPosition, getItemId(adapterPosition));
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Позиция сообщения с этим локальным id, или -1.
     */
    public int getNotificationPositionAtId(int notificationId) {
        // Linear scan in list order. If ids repeat, the first match wins, and entries without
        // notificationData are skipped.
        for (int i = 0; i < getItemCount(); i++) {
            NotificationApp notification = items.get(i).notificationData;
            if (notification != null && notification.notificationId == notificationId)
                return i;
        }
        return -1;
    }

    public void removeItem(int position) {
        // Out-of-range positions, including -1 from getNotificationPositionAtId, are ignored
        // instead of throwing.
        if (position < 0 || position >= getItemCount())
            return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(NotificationAppViewModel item, int position) {
        // The index is clamped to 0..size, so the insert never throws: with 3 items, position 7
        // appends at index 3 and position -2 inserts at index 0.
        int index = Math.max(0, Math.min(position, getItemCount()));
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void editItem(int position, NotificationAppViewModel item) {
        if (position < 0 || position >= getItemCount())
            return;
        items.set(position, item);
        notifyItemChanged(position);
    }

    private static String formatDate(String date) {
        // A missing date gives an empty label instead of being parsed.
        if (TextUtils.isEmpty(date))
            return "";
        DateTimeHelper dateTime = new DateTimeHelper();
        dateTime.Parce(date);
        // The label is DateTimeHelper's short dotted date, a space, then its time.
        return dateTime.getShortDottedDate() + " " + dateTime.getTime();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;
        final TextView date;
        final ImageView unread;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_notification_title);
            text = view.findViewById(R.id.tv_notification_text);
            date = view.findViewById(R.id.tv_notification_date);
            unread = view.findViewById(R.id.iv_notification_unread);
        }
    }
}
