/*
 * Reuses ReceptionServicesHTTPLoader unchanged under a clinic-services name. The constructor
 * passes all six values through in the same order, so the request is the one built for choosing
 * services when booking.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection.ReceptionServicesHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;

/**
 * Услуги специальности (врача) в филиале: тот же запрос, что и при выборе услуг при записи.
 */
public class AsyncServiceHTTPLoader extends ReceptionServicesHTTPLoader {
    public AsyncServiceHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<ServiceModel[]> listener,
                                  int medorgId, int doctorId, int workerId, int receptionKind, int branchId) {
        super(context, listener, medorgId, doctorId, workerId, receptionKind, branchId);
    }
}
