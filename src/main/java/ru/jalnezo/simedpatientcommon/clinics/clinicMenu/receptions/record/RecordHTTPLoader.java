package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import android.content.Context;
import android.os.AsyncTask;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

/**
 * Общая часть загрузчиков записи на приём: POST запроса на путь из строкового ресурса, ответ
 * разбирается в классе R и превращается в результат T. Слушатель получает onPreExecute,
 * doInBackground (в фоне), затем onPostExecute или onError (ошибка связи), onCancelled при отмене.
 */
public abstract class RecordHTTPLoader<R, T> extends AsyncTask<Void, Void, T> {
    protected final Context context;
    private final OnAsynchronousProcessingChangesListener<T> listener;
    private Exception exception;

    protected RecordHTTPLoader(Context context, OnAsynchronousProcessingChangesListener<T> listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** Строковый ресурс пути API. */
    protected abstract int getApiPath();

    /** Тело запроса. */
    protected abstract Object getRequest();

    protected abstract Class<R> getResponseClass();

    /** Результат из ответа; response == null, если сервер ответил не 2xx или пусто. */
    protected abstract T convert(R response);

    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    protected T doInBackground(Void... voids) {
        if (listener != null)
            listener.doInBackground();
        String url = DataPathDefault.getServerUrl(context) + context.getString(getApiPath());
        HttpHelper<R> helper = new HttpHelper<>();
        helper.setContext(context);
        ResponseModel<R> response = helper.SendPost(url, getRequest(), getResponseClass());
        if (response.exception != null) {
            exception = response.exception;
            return null;
        }
        return convert(response.data);
    }

    @Override
    protected void onPostExecute(T result) {
        if (listener == null)
            return;
        if (exception != null)
            listener.onError(exception);
        else
            listener.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (listener != null)
            listener.onCancelled();
    }
}
