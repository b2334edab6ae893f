/*
 * Loads the specialists for one clinic, branch, specialty and reception kind through the
 * RecordHTTPLoader base, which uses the hooks here for the API path, the request body and the
 * response type. The request is filled once in the constructor, and convert turns a null response
 * into an empty array.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Специалисты филиала, ведущие приём у врача (специальности) данного вида приёма.
 * branchId 0 — любой филиал. Без ответа — пустой массив.
 */
public class WorkersHTTPLoader extends RecordHTTPLoader<WorkersHTTPLoader.WORKER[], WorkersHTTPLoader.WORKER[]> {
    /**
     * Sent as the request body; its fields are set only by the constructor.
     */
    private final WorkersRequest request = new WorkersRequest();

    public WorkersHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<WORKER[]> listener,
                             int medorgId, int branchId, int doctorId, int kind) {
        super(context, listener);
        request.medorgId = medorgId;
        request.branchId = branchId;
        request.doctorId = doctorId;
        request.kind = kind;
    }

    public static class WorkersRequest {
        public int medorgId;
        public int branchId;
        public int doctorId;
        public int kind;
    }

    /**
     * Специалист для записи на приём.
     */
    public static class WORKER {
        public int id;
        public String name;
        public String specialization;
        public String qualification;
        public String description;
        public String services;
        public String workWith;
        public String photo;
        public boolean onlyPrepaid;
        /**
         * Specialty ids this specialist serves; WorkerSelectRVAdapter checks this list to put the
         * matching specialists first. Both lists start empty rather than null.
         */
        public List<Integer> DOCT_IDs = new ArrayList<>();
        public List<Integer> BRA_IDs = new ArrayList<>();
    }

    @Override
    protected int getApiPath() {
        // Returns the resource id of the path string, not the path itself.
        return R.string.workers_http_loader;
    }

    @Override
    protected Object getRequest() {
        return request;
    }

    @Override
    protected Class<WORKER[]> getResponseClass() {
        return WORKER[].class;
    }

    @Override
    protected WORKER[] convert(WORKER[] response) {
        // Example: a null response gives WORKER[0]; any non-null array, even an empty one, is
        // passed through unchanged.
        return response == null ? new WORKER[0] : response;
    }
}
