/*
 * Requests a specialist's free working days and passes the raw response to the listener. The card
 * constructor fills the request from the card's ids and keeps the card. convert runs inside
 * doInBackground, so it can write the first free day into the card before onPostExecute fires.
 * firstFreeDay scans the nested lists in the order the server sent them.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

/**
 * Ближайший свободный день специалиста. Вызывается двумя способами: с id (шаг даты и времени) и с
 * карточкой специалиста из списка — тогда ближайший день записывается в worker.freeDay
 * ("dd.MM.yyyy", "-1" — свободных дней нет) до вызова слушателя.
 */
public class WorkerFreeDayHTTPLoader extends RecordHTTPLoader<WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse,
        WorkerFreeDayHTTPLoader.FreeDaysAllMedicByWorkersResponse> {
    private final FreeDayRequest request = new FreeDayRequest();
    /**
     * Null when the id constructor is used. When it is set, convert changes this shared card, so
     * anything that holds the card sees the new freeDay.
     */
    private WorkerDataModel worker;

    public WorkerFreeDayHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<FreeDaysAllMedicByWorkersResponse> listener,
                                   int medorgId, int branchId, int doctorId, int workerId, int kind) {
        super(context, listener);
        request.medorgId = medorgId;
        request.branchId = branchId;
        request.doctorId = doctorId;
        request.workerId = workerId;
        request.kind = kind;
    }

    public WorkerFreeDayHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<FreeDaysAllMedicByWorkersResponse> listener,
                                   WorkerDataModel worker, int branchId, int doctorId, int kind) {
        // Reads worker for its ids, so a null card throws here.
        this(context, listener, worker.medorgId, branchId, doctorId, worker.workerId, kind);
        this.worker = worker;
    }

    public static class FreeDayRequest {
        public int medorgId;
        public int branchId;
        public int doctorId;
        public int workerId;
        public int kind;
    }

    public static class FreeDaysAllMedicByWorkersResponse {
        public List<WorkerWorkingDays> WorkerWorkingDaysList;
    }

    public static class WorkerWorkingDays {
        public int WorkerId;
        public List<WorkingDay> WorkingDayList;
    }

    public static class WorkingDay {
        public Date FreeDay;
    }

    @Override
    protected int getApiPath() {
        return R.string.worker_free_day_http_loader;
    }

    @Override
    protected Object getRequest() {
        return request;
    }

    @Override
    protected Class<FreeDaysAllMedicByWorkersResponse> getResponseClass() {
        return FreeDaysAllMedicByWorkersResponse.class;
    }

    @Override
    protected FreeDaysAllMedicByWorkersResponse convert(FreeDaysAllMedicByWorkersResponse response) {
        // Reached only when the request did not fail at the connection level. After a connection
        // error, the card's freeDay is left unchanged.
        if (worker != null)
            worker.freeDay = firstFreeDay(response);
        return response;
    }

    private static String firstFreeDay(FreeDaysAllMedicByWorkersResponse response) {
        // No response or no list counts as no free day and is reported with the same marker as an
        // empty result.
        if (response == null || response.WorkerWorkingDaysList == null)
            return "-1";
        for (WorkerWorkingDays days : response.WorkerWorkingDaysList) {
            // Null entries and workers without a day list are skipped; they do not end the search.
            if (days == null || days.WorkingDayList == null)
                continue;
            for (WorkingDay day : days.WorkingDayList) {
                // Returns the first non-null day in list order, not the earliest date; for
                // example, lists [[null], [d1, d2]] give d1. Formatting uses the device's default
                // time zone.
                if (day != null && day.FreeDay != null)
                    return new SimpleDateFormat("dd.MM.yyyy").format(day.FreeDay);
            }
        }
        return "-1";
    }
}
