/*
 * Supplies one section of a sectioned RecyclerView: a header with a title and an empty-list label,
 * then one row per ReceptionRecord. The two flags chosen at construction fix the section kind.
 * That kind decides which click callback a row fires, which source type the pay callback gets, and
 * whether pay or conference buttons may appear. Every bind recomputes text and visibility from the
 * record alone, and all actions go to the listener set through setListener, which returns the
 * section for chaining.
 */
package ru.jalnezo.simedpatientcommon.adapters.visitsAdapters.v2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord;
import ru.jalnezo.simedpatientcommon.controls.sectionedRV.Section;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

/**
 * Раздел «Моих посещений»: заголовок и записи одного вида (ожидают подтверждения, предстоящие или
 * история). Строка показывает дату, специалиста, филиал, состояние и цену; неоплаченную запись
 * можно оплатить, к дистанционному приёму — подключиться.
 */
public class UserRecordsSection extends Section {

    /**
     * Действия со строками раздела; позиция — номер записи в списке раздела.
     */
    public interface OnRecordItemClickListener {
        void onWaitingViewClick(int position);

        void onApprovedViewClick(int position);

        void onHistoryViewClick(int position);

        void onDownloadAppConferenceClick();

        void onConferenceClick(ReceptionRecord record);

        /** sourceType: 1 — ожидает подтверждения, 2 — предстоящая, 3 — история. */
        void onPayClick(ReceptionRecord record, int sourceType);
    }

    private final Context context;
    private final String title;
    /**
     * Never null: a null list passed to the constructor becomes an empty one, so the header shows
     * its empty label.
     */
    private final List<ReceptionRecord> records;
    private final boolean isHistory;
    private final boolean isApproved;
    /**
     * Optional; every callback is skipped while it is null, and it is read at click time, so it
     * may be set after binding.
     */
    private OnRecordItemClickListener listener;

    public UserRecordsSection(Context context, String title, List<ReceptionRecord> records, boolean isHistory, boolean isApproved) {
        this.context = context;
        this.title = title;
        this.records = records == null ? new ArrayList<>() : records;
        this.isHistory = isHistory;
        this.isApproved = isApproved;
    }

    public UserRecordsSection setListener(OnRecordItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * History takes precedence over the approved flag: isHistory=true with isApproved=true gives
     * 3, false/true gives 2, false/false gives 1.
     */
    private int getSourceType() {
        if (isHistory)
            return 3;
        return isApproved ? 2 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_user_record;
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.item_user_records_header;
    }

    @Override
    public int getContentItemsTotal() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new RecordViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder header = (HeaderViewHolder) holder;
        header.tvTitle.setText(title);
        header.tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecordViewHolder h = (RecordViewHolder) holder;
        // position is the index inside this section's own list, and the click callbacks receive
        // that same index.
        final ReceptionRecord record = records.get(position);

        h.tvDate.setText(getDateTimeString(record));
        setTextOrHide(h.tvWorker, record.workerName);
        setTextOrHide(h.tvDoctor, record.doctorName);
        setTextOrHide(h.tvBranch, record.branchName);
        setTextOrHide(h.tvState, getStateText(record));

        // A record is active while no cancellation is pending and its state code is at most 1;
        // codes 2 to 4 are the rejected or cancelled states named in getStateText.
        boolean active = !record.processOfCancellation && record.internetRecordState <= 1;
        if (record.sumDiscount > 0) {
            // Example: an unpaid sumDiscount of 1234.567 gives "1234.57", the literal suffix and
            // "не оплачено"; a whole sum such as 1500 prints as 1500.0 because the double is
            // concatenated directly.
            String price = round(record.sumDiscount, 2) + " \u20BD, " + (record.paymentStatus ? "оплачено" : "не оплачено");
            h.tvPrice.setText(price);
            h.tvPrice.setVisibility(View.VISIBLE);
        } else {
            h.tvPrice.setVisibility(View.GONE);
        }
        // Example: an unpaid active record with sum 500 in the waiting section shows the button;
        // the same record in history, once paid, with a zero sum or in state 2 does not.
        boolean canPay = active && !isHistory && !record.paymentStatus && record.sumDiscount > 0;
        h.btnPay.setVisibility(canPay ? View.VISIBLE : View.GONE);
        // Listeners are reassigned on every bind, whether the button is visible or not, so a
        // recycled row never calls back with an earlier record.
        h.btnPay.setOnClickListener(v -> {
            if (listener != null)
                listener.onPayClick(record, getSourceType());
        });

        // The conference button and the download hint appear together, only in a section built
        // with isApproved, for active records with a non-empty URL that are paid or free.
        boolean conference = active && isApproved && !TextUtils.isEmpty(record.conferenceUrl)
                && (record.paymentStatus || record.sumDiscount == 0);
        h.btnConference.setVisibility(conference ? View.VISIBLE : View.GONE);
        h.tvDownloadApp.setVisibility(conference ? View.VISIBLE : View.GONE);
        h.btnConference.setOnClickListener(v -> {
            if (listener != null)
                listener.onConferenceClick(record);
        });
        h.tvDownloadApp.setOnClickListener(v -> {
            if (listener != null)
                listener.onDownloadAppConferenceClick();
        });

        // The callback is picked from the section flags in the same order as getSourceType:
        // history, then approved, then waiting.
        h.itemView.setOnClickListener(v -> {
            if (listener == null)
                return;
            if (isHistory)
                listener.onHistoryViewClick(position);
            else if (isApproved)
                listener.onApprovedViewClick(position);
            else
                listener.onWaitingViewClick(position);
        });
    }

    /**
     * A pending cancellation overrides the state code. Example: code 3 gives "Отменена"; codes 0
     * and 1 and unknown codes give null, which setTextOrHide turns into a hidden line.
     */
    private String getStateText(ReceptionRecord record) {
        if (record.processOfCancellation)
            return "В процессе отмены";
        switch (record.internetRecordState) {
            case 2:
                return "Отклонена";
            case 3:
                return "Отменена";
            case 4:
                return "Отменена клиникой";
            default:
                return null;
        }
    }

    /**
     * A space is added only when both date and time exist. Example: no date with time "10:30"
     * gives "10:30"; with neither, the result is an empty string and the date line stays visible
     * but blank.
     */
    private static String getDateTimeString(ReceptionRecord record) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(record.date)) {
            DateTimeHelper helper = new DateTimeHelper();
            helper.Parce(record.date);
            result.append(helper.getShortDottedDate());
        }
        if (!TextUtils.isEmpty(record.timeString)) {
            if (result.length() > 0)
                result.append(" ");
            result.append(record.timeString);
        }
        return result.toString();
    }

    private static void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Округление до places знаков по десятичной записи числа: round(2.675, 2) = 2.68.
     */
    public static double round(double value, int places) {
        if (places < 0)
            throw new IllegalArgumentException();
        // Rounding starts from the shortest decimal form of the double; new BigDecimal(2.675)
        // would hold the binary value just below 2.675 and round down to 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvEmpty;

        HeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_section_title);
            tvEmpty = view.findViewById(R.id.tv_section_empty);
        }
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDate;
        final TextView tvWorker;
        final TextView tvDoctor;
        final TextView tvBranch;
        final TextView tvState;
        final TextView tvPrice;
        final Button btnPay;
        final Button btnConference;
        final TextView tvDownloadApp;

        RecordViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tv_record_date);
            tvWorker = view.findViewById(R.id.tv_record_worker);
            tvDoctor = view.findViewById(R.id.tv_record_doctor);
            tvBranch = view.findViewById(R.id.tv_record_branch);
            tvState = view.findViewById(R.id.tv_record_state);
            tvPrice = view.findViewById(R.id.tv_record_price);
            btnPay = view.findViewById(R.id.btn_record_pay);
            btnConference = view.findViewById(R.id.btn_record_conference);
            tvDownloadApp = view.findViewById(R.id.tv_record_download_app);
        }
    }
}
