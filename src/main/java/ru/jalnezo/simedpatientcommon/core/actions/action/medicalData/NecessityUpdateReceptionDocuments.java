/*
 * Receives the RECEPTION_DOCUMENTS_BROADCAST that GetMedicalDataResponseAction sends after each
 * documents answer, and forwards it without the intent to the single listener set from outside.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.medicalData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Приёмник сообщения о том, что документы записей на приём изменились в БД.
 */
public class NecessityUpdateReceptionDocuments extends BroadcastReceiver {

    public static final String RECEPTION_DOCUMENTS_BROADCAST = "ru.jalnezo.reception_record_documents";

    public interface INecessityUpdateReceptionDocumentsListener {
        void onReceive();
    }

    private INecessityUpdateReceptionDocumentsListener listener;

    public void setListener(INecessityUpdateReceptionDocumentsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener, a received broadcast is simply dropped.
        if (listener != null)
            listener.onReceive();
    }
}
