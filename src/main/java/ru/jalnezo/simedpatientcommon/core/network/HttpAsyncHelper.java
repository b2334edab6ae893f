package ru.jalnezo.simedpatientcommon.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * Asynchronous JSON request: runs HttpHelper on a background thread and reports to the listener
 * on the main thread (doInBackground is called on the background thread). A transport failure
 * goes to onError; otherwise onPostExecute gets the parsed body, null for a non-2xx answer.
 */
public class HttpAsyncHelper<R> {
    /**
     * One cached pool shared by all instances: idle threads are reused and new ones are made as
     * needed.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final OnAsynchronousProcessingChangesListener<R> listener;
    /**
     * Read on the background thread when the request runs, so set it before get or post. When it
     * is null, the connectivity check is skipped.
     */
    private Context context;

    public HttpAsyncHelper(String url, OnAsynchronousProcessingChangesListener<R> listener) {
        this.url = url;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void post(Object body, Class<R> responseClass) {
        start("POST", body, responseClass);
    }

    public void get(Class<R> responseClass) {
        start("GET", null, responseClass);
    }

    private void start(final String method, final Object body, final Class<R> responseClass) {
        if (listener != null) {
            // When start is called off the main thread, onPreExecute is posted and may run after
            // doInBackground has already begun.
            if (Looper.myLooper() == Looper.getMainLooper())
                listener.onPreExecute();
            else
                MAIN.post(listener::onPreExecute);
        }
        // Each call builds its own HttpHelper, so requests running at the same time do not share
        // error state.
        EXECUTOR.execute(() -> {
            if (listener != null)
                listener.doInBackground();
            HttpHelper<R> helper = new HttpHelper<>();
            helper.setContext(context);
            final ResponseModel<R> response = helper.send(method, url, body, responseClass);
            // Without a listener the request is still sent and its result is dropped.
            if (listener == null)
                return;
            MAIN.post(() -> {
                // A transport or parse failure goes to onError. Otherwise data goes to
                // onPostExecute, where null means a non-2xx answer or an empty body.
                if (response.exception != null)
                    listener.onError(response.exception);
                else
                    listener.onPostExecute(response.data);
            });
        });
    }
}
