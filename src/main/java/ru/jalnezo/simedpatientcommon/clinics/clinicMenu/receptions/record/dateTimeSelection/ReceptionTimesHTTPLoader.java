/*
 * Fetches a specialist's time slots for the request period through RecordHTTPLoader and flattens
 * them into one list of cells. convert first runs normalize to replace the server's nulls, then
 * reads only the first worker in the response and joins that worker's days' cells in order.
 * normalize is package-visible so that ReceptionTimesDateHTTPLoader can give its unflattened
 * result the same guarantees.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.dateTimeSelection;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordHTTPLoader;
import ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView.DateTimeRecordView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Ячейки времени специалиста за период запроса (обычно один выбранный день): расписание первого
 * специалиста ответа, по всем дням периода. У ячейки без даты ставится дата её дня, без признака
 * free — занята. Без ответа — пустой список.
 */
public class ReceptionTimesHTTPLoader extends RecordHTTPLoader<ReceptionTimesHTTPLoader.ReceptionTimesResponseModel,
        List<DateTimeRecordView.DateTimeReceptionRecordCell>> {
    private final ReceptionTimesRequestModel request;

    public ReceptionTimesHTTPLoader(Context context,
                                    OnAsynchronousProcessingChangesListener<List<DateTimeRecordView.DateTimeReceptionRecordCell>> listener,
                                    ReceptionTimesRequestModel request) {
        super(context, listener);
        this.request = request;
    }

    /**
     * Запрос расписания; даты — yyyy-MM-dd, reception_kind: 1 — в клинике, 2 — дистанционно.
     */
    public static class ReceptionTimesRequestModel {
        public int branch_id;
        public int doctor_id;
        public int medorg_id;
        public int worker_id;
        public int reception_kind;
        public String date_start;
        public String date_end;
    }

    public static class ReceptionTimesResponseModel {
        public List<WorkerSchedule> workers = new ArrayList<>();
    }

    public static class WorkerSchedule {
        public int worker_id;
        public List<ResponseSchedule> schedule = new ArrayList<>();
    }

    /**
     * День расписания: дата yyyy-MM-dd и ячейки времени.
     */
    public static class ResponseSchedule {
        public String date;
        public List<DateTimeRecordView.DateTimeReceptionRecordCell> cells = new ArrayList<>();
    }

    @Override
    protected int getApiPath() {
        return R.string.reception_times_http_loader;
    }

    @Override
    protected Object getRequest() {
        return request;
    }

    @Override
    protected Class<ReceptionTimesResponseModel> getResponseClass() {
        return ReceptionTimesResponseModel.class;
    }

    @Override
    protected List<DateTimeRecordView.DateTimeReceptionRecordCell> convert(ReceptionTimesResponseModel response) {
        // Created before any check, so every exit returns a new list that can be changed, never
        // null.
        List<DateTimeRecordView.DateTimeReceptionRecordCell> result = new ArrayList<>();
        // Runs before the null check because normalize itself ignores null. After it runs,
        // workers, schedules and cells contain no null entries.
        normalize(response);
        if (response == null || response.workers.isEmpty())
            return result;
        // Only workers.get(0) is read. For example, a first worker with days of 3 and 2 cells
        // yields 5 cells, and any further workers in the response are dropped.
        for (ResponseSchedule day : response.workers.get(0).schedule)
            result.addAll(day.cells);
        return result;
    }

    /**
     * Убирает null из списков ответа, даёт ячейкам дату их дня и признак free.
     */
    static void normalize(ReceptionTimesResponseModel response) {
        // A null response is left as it is for the caller to handle.
        if (response == null)
            return;
        if (response.workers == null)
            response.workers = new ArrayList<>();
        // removeAll with a singleton null removes every null element, not just the first; for
        // example, workers [null, A, null] becomes [A].
        response.workers.removeAll(Collections.singleton(null));
        for (WorkerSchedule worker : response.workers) {
            if (worker.schedule == null)
                worker.schedule = new ArrayList<>();
            worker.schedule.removeAll(Collections.singleton(null));
            for (ResponseSchedule day : worker.schedule) {
                if (day.cells == null)
                    day.cells = new ArrayList<>();
                day.cells.removeAll(Collections.singleton(null));
                for (DateTimeRecordView.DateTimeReceptionRecordCell cell : day.cells) {
                    // A cell without its own date takes the date of the schedule day that holds
                    // it. A cell that already has a date keeps that date.
                    if (cell.date == null)
                        cell.date = day.date;
                    // A missing free flag is treated as busy, so later code can unbox cell.free
                    // without a null check.
                    if (cell.free == null)
                        cell.free = false;
                }
            }
        }
    }
}
