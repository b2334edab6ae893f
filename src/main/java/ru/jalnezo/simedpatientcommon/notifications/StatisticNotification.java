package ru.jalnezo.simedpatientcommon.notifications;

import android.content.Context;
import android.util.Log;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;
import ru.jalnezo.simedpatientcommon.notifications.models.OnCreateRecordFromMessageRequest;
import ru.jalnezo.simedpatientcommon.notifications.models.OnGoToRecordFromMessage;

/**
 * Sends message statistics and appointment requests to the server. Each call builds one request
 * from the given clinic, the message and the current user, and posts it.
 */
public class StatisticNotification {

    public static final String TAG = "StatisticNotification";

    private final Context context;

    /**
     * Handles server replies. Success logs the response string and errors log the exception; the
     * other callbacks do nothing.
     */
    private final OnAsynchronousProcessingChangesListener<String> testStatisticListener = new OnAsynchronousProcessingChangesListener<String>() {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(String result) {
            Log.i(TAG, "OnShow :" + result);
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception ex) {
            Log.e(TAG, ex.toString());
        }
    };

    private final OnAsynchronousProcessingChangesListener<String> testStatisticListener2 = new OnAsynchronousProcessingChangesListener<String>() {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(String result) {
            Log.i(TAG, "OnGoRecordFromPromotion :" + result);
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception ex) {

        }
    };

    public StatisticNotification(Context context) {
        this.context = context;
    }

    /**
     * отправляет статистику перехода к записи из сообщения
     *
     * @param context   текущий контекст
     * @param clinic_id номер организации клиники
     * @param messageId номер сообщения
     */
    public void goBtnStatisticHttpRecord(Context context, int clinic_id, int messageId) {

        // Identifies the message, the clinic and the patient. The barcode is looked up for this
        // clinic together with the current user's PatientId.
        OnGoToRecordFromMessage messageRequest = new OnGoToRecordFromMessage();
        messageRequest.messageId = messageId;
        messageRequest.medorgId = clinic_id;

        // Uses the context passed to this method, not the one given to the constructor.
        UserDataModel currentUser = UserDataManager.getInstance(context).getCurrentUser();
        messageRequest.barcode = UserDataManager.getInstance(context).getBarcodeObserver(clinic_id, currentUser.PatientId);
        messageRequest.phone = currentUser.Phone;


        String serverUrl = context.getResources().getString(R.string.server_url);
        String recordFromPromotionPath = context.getResources().getString(R.string.notification_record_from_promotion);

        // The endpoint is plain concatenation of two resources, so the path resource must continue
        // server_url directly.
        HttpAsyncHelper<String> reviewSender = new HttpAsyncHelper<>(serverUrl + recordFromPromotionPath, testStatisticListener);
        // The reply is read as a String and handed to the listener.
        reviewSender.post(messageRequest, String.class);
    }

    /**
     * споосб отправки запроса на создание записи на прием
     *
     * @param context   текущий контекст
     * @param clinic_id номер организации клиники
     * @param messageId номер сообщения
     */
    public void createRecordHTTP(Context context, int clinic_id, int messageId, int idr) {

        // Same identifying fields as the statistics request, plus idr, which is copied in
        // unchanged.
        OnCreateRecordFromMessageRequest messageRequest = new OnCreateRecordFromMessageRequest();
        messageRequest.messageId = messageId;
        messageRequest.medorgId = clinic_id;
        UserDataModel currentUser = UserDataManager.getInstance(context).getCurrentUser();
        messageRequest.barcode = UserDataManager.getInstance(context).getBarcodeObserver(clinic_id, currentUser.PatientId);
        messageRequest.phone = currentUser.Phone;
        messageRequest.idr = idr;

        String serverUrl = context.getResources().getString(R.string.server_url);
        String createRecordPath = context.getResources().getString(R.string.notification_create_record);

        HttpAsyncHelper<String> reviewSender = new HttpAsyncHelper<>(serverUrl + createRecordPath, testStatisticListener);
        reviewSender.post(messageRequest, String.class);
    }
}
