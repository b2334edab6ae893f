/*
 * Forwards the extras of each received broadcast to one replaceable listener and drops broadcasts
 * while no listener is set.
 */
package ru.jalnezo.simedpatientcommon.authorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Приёмник широковещательных сообщений о результате авторизации в клинике
 * (…AUTHORIZATION_RESULR&lt;patientId&gt;, …AUTHORIZATION_RESULR_UPDATE_UI):
 * передаёт extras сообщения слушателю, если он задан.
 */
public class AuthorizationBroadcastReceiver extends BroadcastReceiver {

    public interface OnReceive {
        void onReceive(Bundle extras);
    }

    private OnReceive listener;

    public AuthorizationBroadcastReceiver() {
    }

    public void setListener(OnReceive listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reading the field once means a removeListener call between the null check and the call
        // cannot cause a crash; extras may be null if the intent carries none.
        OnReceive current = listener;
        if (current != null)
            current.onReceive(intent.getExtras());
    }
}
