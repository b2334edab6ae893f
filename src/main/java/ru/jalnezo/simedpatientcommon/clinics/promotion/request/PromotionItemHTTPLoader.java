/*
 * Posts a request for one promotion page and delivers the parsed PromotionContentItem to a
 * listener. The URL and request body are built once in the constructor, and execute sends them
 * through HttpAsyncHelper.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion.request;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.GetPromotionRequest;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.PromotionContentItem;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Загрузка одной страницы акции (POST promotion_item_http_loader).
 */
public class PromotionItemHTTPLoader {
    private final String url;
    private final GetPromotionRequest request;
    private final OnAsynchronousProcessingChangesListener<PromotionContentItem> listener;

    public PromotionItemHTTPLoader(Context context, int clinicId, int itemId,
                                   OnAsynchronousProcessingChangesListener<PromotionContentItem> listener) {
        this.url = DataPathDefault.getServerUrl(context) + context.getString(R.string.promotion_item_http_loader);
        // promotionId is sent as 0; only the clinic and itemId select the page.
        this.request = new GetPromotionRequest(clinicId, 0, itemId);
        this.listener = listener;
    }

    /**
     * Ignores its arguments; each call sends a fresh POST with the same stored request.
     */
    public void execute(Void... params) {
        new HttpAsyncHelper<>(url, listener).post(request, PromotionContentItem.class);
    }
}
