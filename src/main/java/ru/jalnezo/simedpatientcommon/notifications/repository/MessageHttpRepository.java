package ru.jalnezo.simedpatientcommon.notifications.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;
import ru.jalnezo.simedpatientcommon.notifications.models.MarkAsReadedRequest;

/**
 * Запросы по сообщениям, результат которых получает вызывающий.
 */
public class MessageHttpRepository {

    /**
     * Отмечает сообщение прочитанным на сервере. onPreExecute вызывается сразу, doInBackground - в
     * фоновом потоке, onPostExecute и onError - в главном.
     */
    public static void markAsReaded(Context context, List<MarkAsReadedRequest> requests,
                                    OnAsynchronousProcessingChangesListener<? super String> listener) {
        Context appContext = context.getApplicationContext();
        String url = DataPathDefault.getServerUrl(appContext) + appContext.getString(R.string.messages_mark_as_readed);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        listener.onPreExecute();
        new Thread(() -> {
            listener.doInBackground();
            HttpHelper<String> http = new HttpHelper<>();
            http.setContext(appContext);
            ResponseModel<String> response = http.SendPost(url, requests, String.class);
            // Как у HttpAsyncHelper: сбой связи - onError, иначе onPostExecute (null при ответе не 2xx).
            if (response.exception != null)
                mainHandler.post(() -> listener.onError(response.exception));
            else
                mainHandler.post(() -> listener.onPostExecute(response.data));
        }).start();
    }
}
