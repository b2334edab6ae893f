/*
 * Posts one request to the same endpoint as WorkersHTTPLoader, adding the chosen service ids, and
 * hands the WORKER array response to the given listener through HttpAsyncHelper. The URL and the
 * request are fixed at construction, so each execute call sends a new request with the same body.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.content.Context;

import java.util.ArrayList;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Сотрудники филиала, которые оказывают все выбранные услуги специальности
 * (POST workers_http_loader, как WorkersHTTPLoader, с serviceIds).
 */
public class AsyncDoctorForServicesHTTPLoader {

    public static class WorkersForServicesRequest {
        public int medorgId;
        public int branchId;
        public int doctorId;
        public int kind;
        /**
         * The caller's list is stored by reference, not copied.
         */
        public ArrayList<Integer> serviceIds;
    }

    private final String url;
    private final WorkersForServicesRequest request = new WorkersForServicesRequest();
    private final OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER[]> listener;

    public AsyncDoctorForServicesHTTPLoader(Context context,
                                            OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER[]> listener,
                                            int medorgId, int branchId, int doctorId, int receptionKind,
                                            ArrayList<Integer> serviceIds) {
        // The server base URL and the endpoint path are joined once, here.
        this.url = DataPathDefault.getServerUrl(context) + context.getString(R.string.workers_http_loader);
        this.listener = listener;
        request.medorgId = medorgId;
        request.branchId = branchId;
        request.doctorId = doctorId;
        request.kind = receptionKind;
        request.serviceIds = serviceIds;
    }

    /**
     * params are ignored. Unlike WorkersHTTPLoader, nothing here converts a null response, so the
     * listener receives whatever HttpAsyncHelper delivers.
     */
    public void execute(Void... params) {
        new HttpAsyncHelper<>(url, listener).post(request, WorkersHTTPLoader.WORKER[].class);
    }
}
