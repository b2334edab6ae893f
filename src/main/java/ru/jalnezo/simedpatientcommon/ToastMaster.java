/*
 * Both public entry points end in show, which ignores a null context. Debug always writes the text
 * to the debug log, even in a release build where no toast appears.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: Message for the user, Debug only in a debuggable build.
 */
public class ToastMaster {
    public static void Message(Context context, String message) {
        show(context, message);
    }

    public static void Debug(Context context, String message) {
        SLogger.d("ToastMaster", message);
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            show(context, message);
    }

    private static void show(final Context context, final String message) {
        if (context == null)
            return;
        // The lambda captures the application context rather than an activity, so a toast posted
        // for later does not keep an activity alive; the caller's context is used only if there is
        // no application context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(app, message, Toast.LENGTH_LONG).show();
        else
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_LONG).show());
    }
}
