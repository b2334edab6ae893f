/*
 * Makes the parent's branch-aware constructor, which is protected there, available to callers, so
 * specialties can be loaded for a single branch instead of the whole clinic (branchId 0).
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;

/**
 * Специальности (врачи) одного филиала клиники.
 */
public class AsyncBranchDoctorsHTTPLoader extends AsyncDoctorsHTTPLoader {
    public AsyncBranchDoctorsHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<List<DoctorModel>> listener,
                                        int medorgId, int branchId, int requestId) {
        super(context, listener, medorgId, branchId, requestId);
    }
}
