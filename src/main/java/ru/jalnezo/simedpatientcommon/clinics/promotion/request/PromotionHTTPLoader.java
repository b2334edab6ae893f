/*
 * Posts a promotions query to the server and hands the parsed list reply to a listener. The URL is
 * built once in the constructor from the server address and a path resource, so a later change of
 * server address does not affect an existing loader. execute then sends one POST through
 * HttpAsyncHelper.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion.request;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.GetPromotionsRequest;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.GetPromotionsRequestResponse;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Загрузка списка акций клиники (POST promotion_http_loader).
 */
public class PromotionHTTPLoader {
    private final String url;
    private final GetPromotionsRequest request;
    private final OnAsynchronousProcessingChangesListener<GetPromotionsRequestResponse> listener;

    public PromotionHTTPLoader(Context context, GetPromotionsRequest request,
                               OnAsynchronousProcessingChangesListener<GetPromotionsRequestResponse> listener) {
        this.url = DataPathDefault.getServerUrl(context) + context.getString(R.string.promotion_http_loader);
        this.request = request;
        this.listener = listener;
    }

    /**
     * Arguments are ignored; each call sends a new POST with the same request object, so later
     * edits to that object appear in the next call.
     */
    public void execute(Void... params) {
        new HttpAsyncHelper<>(url, listener).post(request, GetPromotionsRequestResponse.class);
    }
}
