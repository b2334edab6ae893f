/*
 * Holds the promotions list and the open promotion page as LiveData for screens to observe, and
 * starts network loads for one whole promotion or one page. The load methods do not write to the
 * LiveData themselves; results go to the listener the caller passes, which decides what to post.
 * Each URL is the server address from DataPathDefault joined with a path taken from string
 * resources.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.promotion.request.PromotionItemHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Акции клиники и открытая страница акции; общая для экранов одной активности.
 */
public class PromotionViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<Promotion>> promotions = new MutableLiveData<>();
    private final MutableLiveData<PromotionContentItem> promotionContentItem = new MutableLiveData<>();

    public MutableLiveData<ArrayList<Promotion>> getPromotions() {
        return promotions;
    }

    public MutableLiveData<PromotionContentItem> getPromotionContentItem() {
        return promotionContentItem;
    }

    /**
     * Загружает акцию целиком (с картинкой баннера); результат получает listener в главном потоке.
     */
    public void startHttpLoadingOnePromotion(Context context, int clinicId, int promotionId,
                                             OnAsynchronousProcessingChangesListener<Promotion> listener) {
        String url = DataPathDefault.getServerUrl(context) + context.getString(R.string.promotion_one_http_loader);
        // itemId 0 asks for the promotion itself rather than one of its pages, and the reply is
        // parsed as a Promotion.
        new HttpAsyncHelper<>(url, listener)
                .post(new GetPromotionRequest(clinicId, promotionId, 0), Promotion.class);
    }

    /**
     * Загружает одну страницу акции.
     */
    public void startHttpLoaderOneItem(Context context, int clinicId, int itemId,
                                       OnAsynchronousProcessingChangesListener<PromotionContentItem> listener) {
        // Delegates to PromotionItemHTTPLoader, which sends promotionId 0 together with the given
        // itemId.
        new PromotionItemHTTPLoader(context, clinicId, itemId, listener).execute();
    }
}
