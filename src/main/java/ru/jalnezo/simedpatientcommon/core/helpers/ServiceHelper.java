/*
 * Starts and stops a service by its class; start passes each map entry to the service as a String
 * extra.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ServiceHelper {

    /**
     * Starts the service with the given String extras.
     */
    public static void StartService(Context context, Class<?> serviceClass, Map<String, String> extras) {
        Intent intent = new Intent(context, serviceClass);
        // A null map starts the service with no extras.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet())
                intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.startService(intent);
    }

    public static void StopService(Context context, Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }
}
