/*
 * Asks the server for the branches of one clinic where a doctor receives patients of a given kind,
 * and passes the parsed array to the listener. The constructor copies its three ids into a single
 * request object, which getRequest hands to RecordHTTPLoader unchanged.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Филиалы, где врач (специальность) ведёт приём данного вида (1 — в клинике, 2 — дистанционно).
 * Результат никогда не null: без ответа — пустой массив.
 */
public class DoctorBranchesHTTPLoader extends RecordHTTPLoader<BranchReceptionRecordModel[], BranchReceptionRecordModel[]> {
    /**
     * Built once and filled in the constructor; this same object is sent as the POST body.
     */
    private final DoctorBranchesRequest request = new DoctorBranchesRequest();

    public DoctorBranchesHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<BranchReceptionRecordModel[]> listener,
                                    int medorgId, int doctorId, int kind) {
        super(context, listener);
        request.medorgId = medorgId;
        request.doctorId = doctorId;
        request.kind = kind;
    }

    public static class DoctorBranchesRequest {
        public int medorgId;
        public int doctorId;
        public int kind;
    }

    @Override
    protected int getApiPath() {
        return R.string.doctor_branches_http_loader;
    }

    @Override
    protected Object getRequest() {
        return request;
    }

    @Override
    protected Class<BranchReceptionRecordModel[]> getResponseClass() {
        return BranchReceptionRecordModel[].class;
    }

    @Override
    protected BranchReceptionRecordModel[] convert(BranchReceptionRecordModel[] response) {
        // Only a null parse result is replaced. An array from the server is returned as it is,
        // including any null elements it holds.
        return response == null ? new BranchReceptionRecordModel[0] : response;
    }
}
