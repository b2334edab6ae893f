/*
 * Loads the services offered for a booking and passes them to the listener as an array. Both
 * constructors fill one request object. The short form delegates with every filter except medorgId
 * set to 0, and the long form copies each filter as given. RecordHTTPLoader posts that object, and
 * convert replaces a null body with an empty array.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.serviceSelection;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.RecordHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;

/**
 * Услуги для записи: все услуги клиники (только medorgId) или услуги врача (специальности) у
 * специалиста в филиале для вида приёма; 0 в поле — без этого условия. Без ответа — пустой массив.
 */
public class ReceptionServicesHTTPLoader extends RecordHTTPLoader<ServiceModel[], ServiceModel[]> {
    private final ReceptionServicesRequest request = new ReceptionServicesRequest();

    public ReceptionServicesHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<ServiceModel[]> listener, int medorgId) {
        // Passes doctorId, workerId, kind and branchId as 0, in the long constructor's parameter
        // order.
        this(context, listener, medorgId, 0, 0, 0, 0);
    }

    public ReceptionServicesHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<ServiceModel[]> listener,
                                       int medorgId, int doctorId, int workerId, int kind, int branchId) {
        super(context, listener);
        request.medorgId = medorgId;
        request.doctorId = doctorId;
        request.workerId = workerId;
        request.kind = kind;
        request.branchId = branchId;
    }

    public static class ReceptionServicesRequest {
        public int medorgId;
        public int doctorId;
        public int workerId;
        public int kind;
        public int branchId;
    }

    @Override
    protected int getApiPath() {
        return R.string.reception_services_http_loader;
    }

    @Override
    protected Object getRequest() {
        return request;
    }

    @Override
    protected Class<ServiceModel[]> getResponseClass() {
        return ServiceModel[].class;
    }

    @Override
    protected ServiceModel[] convert(ServiceModel[] response) {
        // Keeps listeners from receiving null when the body is empty or fails to parse. Connection
        // errors still go to onError, because convert is not called then.
        return response == null ? new ServiceModel[0] : response;
    }
}
