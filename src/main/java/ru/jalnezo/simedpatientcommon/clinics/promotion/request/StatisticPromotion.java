package ru.jalnezo.simedpatientcommon.clinics.promotion.request;

import android.content.Context;
import android.util.Log;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Статистика акций: показ (нажатие на баннер), переход к записи и созданная из акции запись.
 * Каждый запрос несёт клинику, акцию и текущего пациента (штрих-код, телефон); ответ только
 * пишется в журнал.
 */
public class StatisticPromotion {
    public static final String TAG = "StatisticPromotion";

    /** Тело запроса статистики; recordId — номер созданной записи (только для создания записи). */
    public static class PromotionStatisticRequest {
        public int medorgId;
        public int promotionId;
        public String barcode;
        public String phone;
        public Integer recordId;
    }

    private final Context context;

    private final OnAsynchronousProcessingChangesListener<String> logListener = new OnSimpleProcessingChangesListener<String>() {
        @Override
        public void onPostExecute(String result) {
            Log.i(TAG, "Ответ: " + result);
        }

        @Override
        public void onError(Exception ex) {
            Log.e(TAG, ex.toString());
        }
    };

    public StatisticPromotion(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Нажатие на баннер акции. */
    public void startHttpPromotionShow(Context context, int clinicId, int promotionId) {
        send(context, R.string.statistic_promotion_show, request(context, clinicId, promotionId));
    }

    /** Переход к записи на приём из акции. */
    public void startStatisticHttpRecordFromPromotion(Context context, int clinicId, int promotionId) {
        send(context, R.string.statistic_promotion_record, request(context, clinicId, promotionId));
    }

    /** Запись на приём, созданная из акции. */
    public void startHttpCreateRecordFromPromotion(Context context, int medorgId, int promotionId, int recordId) {
        PromotionStatisticRequest request = request(context, medorgId, promotionId);
        request.recordId = recordId;
        send(context, R.string.statistic_promotion_create_record, request);
    }

    private PromotionStatisticRequest request(Context context, int clinicId, int promotionId) {
        Context ctx = context != null ? context : this.context;
        PromotionStatisticRequest request = new PromotionStatisticRequest();
        request.medorgId = clinicId;
        request.promotionId = promotionId;
        UserDataModel user = UserDataManager.getInstance(ctx).getCurrentUser();
        // Без выбранного пациента статистика уходит без штрих-кода и телефона.
        if (user != null) {
            request.barcode = UserDataManager.getInstance(ctx).getBarcodeObserver(clinicId, user.PatientId);
            request.phone = user.Phone;
        }
        return request;
    }

    private void send(Context context, int pathRes, PromotionStatisticRequest request) {
        Context ctx = context != null ? context : this.context;
        String url = DataPathDefault.getServerUrl(ctx) + ctx.getString(pathRes);
        new HttpAsyncHelper<>(url, logListener).post(request, String.class);
    }
}
