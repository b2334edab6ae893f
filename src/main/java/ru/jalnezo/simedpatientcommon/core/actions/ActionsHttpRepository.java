/*
 * Builds each endpoint URL from the configured server address plus a string resource path, and
 * posts the request through a new HttpHelper bound to the context. createActionRequest hands back
 * the whole ResponseModel, so its caller can tell a transport exception from an empty answer.
 * checkActionsRequest unwraps the response to its data alone.
 */
package ru.jalnezo.simedpatientcommon.core.actions;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsResponse;
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionResponse;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

/**
 * Синхронные запросы действий к серверу клиники (вызывать не из главного потока).
 */
public class ActionsHttpRepository {
    private static final String TAG = "ActionsHttpRepository";

    /**
     * Returns the wrapper as is. ActionsRepositoryManager.createAction reads its exception and
     * data fields to choose between onError, a stored row and onPostExecute(null).
     */
    public static ResponseModel<CreateActionResponse> createActionRequest(Context context, CreateActionRequest request) {
        String url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.actions_create);
        HttpHelper<CreateActionResponse> helper = new HttpHelper<>();
        helper.setContext(context);
        return helper.SendPost(url, request, CreateActionResponse.class);
    }

    /**
     * Null, если запроса нет или сервер не ответил данными.
     */
    public static CheckActionsResponse checkActionsRequest(Context context, CheckActionsRequest request) {
        if (request == null)
            return null;
        String url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.actions_check);
        HttpHelper<CheckActionsResponse> helper = new HttpHelper<>();
        helper.setContext(context);
        ResponseModel<CheckActionsResponse> response = helper.SendPost(url, request, CheckActionsResponse.class);
        // A failed transport and a reply without data both end here as null, so the whole response
        // is logged to keep the reason in the journal.
        if (response.data == null)
            SLogger.w(TAG, "Проверка действий без результата: " + response);
        return response.data;
    }
}
