/*
 * An AsyncTask that posts an InternetRecordModel to the reception record endpoint and forwards
 * each lifecycle stage to a listener. doInBackground turns the reply into either the server's
 * string or null. It returns null on an exception, on missing data, or on "-1". The listener
 * therefore gets a single nullable result instead of separate failure kinds.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class ReceptionRecordHTTPRequest extends AsyncTask<Void, Void, String> {
    private static final String TAG = "ReceptionDatesHTTPLoader";

    /**
     * Body of the record request, posted whole by doInBackground; services holds the ordered
     * items.
     */
    public static class InternetRecordModel{
        public String orderNumber;
        public String sberOrderNumber;
        public double orderSum;
        public String orderDate;
        public List<InternetRecordService> services;
        public int MEDORG_ID;
        public int BRA_ID;
        public int WORK_ID;
        public String Date;
        public String timeInterval;
        public String Name;
        public String Phone;
        public String ReCaptcha;
        public String parentCardNumber;
        public String clientCardNumber;
        public int DOCT_ID;
        public Boolean remote;
    }

    /**
     * One ordered service: servId, number, count and cost, as sent to the server.
     */
    public static class InternetRecordService{
        public int servId;
        public int number;
        public double count;
        public double cost;
    }

    private OnAsynchronousProcessingChangesListener listener;
    private final String url;
    private final InternetRecordModel model;
    /**
     * The URL is resolved here, so the task keeps only a String and holds no Context.
     */
    public ReceptionRecordHTTPRequest(Context context,
                                               OnAsynchronousProcessingChangesListener listener,
                                               InternetRecordModel model)
    {
        url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.reception_record_mobile);
        this.model = model;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work starts.
        if (listener != null) listener.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The listener's doInBackground runs on the worker thread, before the request.
        if (listener != null)listener.doInBackground();
        // The reply is read as String; HttpHelper reports failures through response.exception
        // instead of throwing.
        ResponseModel response = new HttpHelper<>().SendPost(url, model, String.class);
        // "-1" from the server means the record was not created
        if (response.exception != null || response.data == null || ((String) response.data).equals("-1")) {
            return null;
        }
        // Any other reply, including an empty string, is passed on as the result.
        return (String) response.data;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The listener receives the record string, or null for every failure case in
        // doInBackground.
        if (listener != null) listener.onPostExecute(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Reached also through onCancelled(String), whose super call delegates here, so the
        // listener is told once.
        if (listener != null) listener.onCancelled();
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }



}
