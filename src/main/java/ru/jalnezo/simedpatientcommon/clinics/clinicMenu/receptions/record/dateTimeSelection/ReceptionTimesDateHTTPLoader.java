/*
 * Loads a specialist's schedule for the request period and hands the listener the whole normalized
 * response instead of a flat list of cells. It sends the same request type to the same API path as
 * ReceptionTimesHTTPLoader and reuses that class's normalize, so both loaders see schedules in the
 * same shape.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.dateTimeSelection;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Расписание специалиста за период (обычно год от сегодня) для поиска дней со свободным временем.
 * Ответ приводится к виду без null (как у ReceptionTimesHTTPLoader); без ответа — null.
 */
public class ReceptionTimesDateHTTPLoader extends RecordHTTPLoader<ReceptionTimesHTTPLoader.ReceptionTimesResponseModel,
        ReceptionTimesHTTPLoader.ReceptionTimesResponseModel> {
    private final ReceptionTimesHTTPLoader.ReceptionTimesRequestModel request;

    public ReceptionTimesDateHTTPLoader(Context context,
                                        OnAsynchronousProcessingChangesListener<ReceptionTimesHTTPLoader.ReceptionTimesResponseModel> listener,
                                        ReceptionTimesHTTPLoader.ReceptionTimesRequestModel request) {
        super(context, listener);
        this.request = request;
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
    protected Class<ReceptionTimesHTTPLoader.ReceptionTimesResponseModel> getResponseClass() {
        return ReceptionTimesHTTPLoader.ReceptionTimesResponseModel.class;
    }

    @Override
    protected ReceptionTimesHTTPLoader.ReceptionTimesResponseModel convert(ReceptionTimesHTTPLoader.ReceptionTimesResponseModel response) {
        // normalize changes the response in place and returns early on null. A missing body
        // therefore reaches the listener as null, while any body that is present arrives with
        // non-null lists, dated cells and a non-null free flag.
        ReceptionTimesHTTPLoader.normalize(response);
        return response;
    }
}
