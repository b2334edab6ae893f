/*
 * Fetches one specialist by clinic id and worker id and passes the parsed WORKER to the listener.
 * The constructor fills a single request object that RecordHTTPLoader posts. convert adds nothing,
 * so a null body reaches onPostExecute as null, while a connection failure goes to onError
 * instead.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Один специалист клиники по его id; null — не найден или нет ответа.
 */
public class OneWorkerHTTPLoader extends RecordHTTPLoader<WorkersHTTPLoader.WORKER, WorkersHTTPLoader.WORKER> {
    private final OneWorkerRequest request = new OneWorkerRequest();

    public OneWorkerHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER> listener,
                               int medorgId, int workerId) {
        super(context, listener);
        request.medorgId = medorgId;
        request.workerId = workerId;
    }

    public static class OneWorkerRequest {
        public int medorgId;
        public int workerId;
    }

    @Override
    protected int getApiPath() {
        return R.string.one_worker_http_loader;
    }

    @Override
    protected Object getRequest() {
        return request;
    }

    @Override
    protected Class<WorkersHTTPLoader.WORKER> getResponseClass() {
        return WorkersHTTPLoader.WORKER.class;
    }

    @Override
    protected WorkersHTTPLoader.WORKER convert(WorkersHTTPLoader.WORKER response) {
        // No default is substituted here, unlike in the array loaders, so callers must handle a
        // null worker.
        return response;
    }
}
