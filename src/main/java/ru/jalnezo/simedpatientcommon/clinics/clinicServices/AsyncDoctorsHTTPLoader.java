/*
 * Posts a DoctorsRequest to the specialties endpoint through HttpAsyncHelper and adapts its
 * DoctorModel array callbacks to a listener that expects a List. The public constructors cover the
 * whole clinic, optionally narrowed to one reception kind; the protected one adds a branch, and
 * subclasses expose it. Each callback is forwarded only when a listener was given.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Загрузка специальностей (врачей) клиники (POST doctors_http_loader). Ответ — массив DoctorModel,
 * listener получает его списком в главном потоке (null — сервер не ответил данными).
 */
public class AsyncDoctorsHTTPLoader {

    /** Тело запроса: branchId = 0 — вся клиника; requestId — вид приёма (0 — любой). */
    public static class DoctorsRequest {
        public int medorgId;
        public int branchId;
        public int requestId;
    }

    private final String url;
    private final DoctorsRequest request = new DoctorsRequest();
    private final OnAsynchronousProcessingChangesListener<List<DoctorModel>> listener;

    public AsyncDoctorsHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<List<DoctorModel>> listener,
                                  int medorgId) {
        // Whole clinic, any reception kind: branchId and requestId are both 0.
        this(context, listener, medorgId, 0, 0);
    }

    public AsyncDoctorsHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<List<DoctorModel>> listener,
                                  int medorgId, int requestId) {
        // Whole clinic, narrowed to one reception kind.
        this(context, listener, medorgId, 0, requestId);
    }

    protected AsyncDoctorsHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<List<DoctorModel>> listener,
                                     int medorgId, int branchId, int requestId) {
        // The URL is built once, so later changes to the server setting do not affect this
        // instance.
        this.url = DataPathDefault.getServerUrl(context) + context.getString(R.string.doctors_http_loader);
        this.listener = listener;
        request.medorgId = medorgId;
        request.branchId = branchId;
        request.requestId = requestId;
    }

    /**
     * Each call creates a new helper and a new wrapper, so one loader can be executed repeatedly
     * with the same request; params are ignored.
     */
    public void execute(Void... params) {
        new HttpAsyncHelper<>(url, new OnAsynchronousProcessingChangesListener<DoctorModel[]>() {
            @Override
            public void onPreExecute() {
                if (listener != null) listener.onPreExecute();
            }

            @Override
            public void doInBackground() {
                if (listener != null) listener.doInBackground();
            }

            @Override
            public void onPostExecute(DoctorModel[] doctors) {
                // Wraps the array in a new ArrayList, which the receiver can modify, unlike the
                // fixed-size Arrays.asList view. A null array stays null rather than becoming an
                // empty list, so callers can tell a missing answer from an empty one.
                if (listener != null)
                    listener.onPostExecute(doctors == null ? null : new ArrayList<>(Arrays.asList(doctors)));
            }

            @Override
            public void onCancelled() {
                if (listener != null) listener.onCancelled();
            }

            @Override
            public void onError(Exception ex) {
                if (listener != null) listener.onError(ex);
            }
        }).post(request, DoctorModel[].class);
    }
}
