/*
 * Loads a payment page into a WebView and closes the screen a few seconds after the web client
 * reports that it is closing. onCreate reads the URL from the launching Intent and builds a
 * UserConsentDialog.MyWebViewClient over a trust store from TrustManagersFactory. It registers
 * this activity as the client's closing handler. close() arms a one-shot Timer, and its task
 * finishes the activity and shows a toast on the UI thread.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.TrustManagersFactory;
import ru.jalnezo.simedpatientcommon.clinics.UserConsentDialog;

public class OrderPaymentActivity extends AppCompatActivity implements UserConsentDialog.MyWebViewClient.IWebViewClosingHandler {

    /**
     * Intent extra key for the payment page URL; OrderPaymentInteractor.showOrderPayment fills it.
     */
    public static final String ORDER_PAYMENT_URL = "payment_url";

    /**
     * The pending close timer; each startClosingTimer call replaces it.
     */
    private Timer mTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        Intent intent = getIntent();
        // Without this extra the layout is shown with an empty WebView and nothing ever calls
        // close().
        if(intent.hasExtra(ORDER_PAYMENT_URL)) {
            TrustManagersFactory factory = new TrustManagersFactory();
            UserConsentDialog.MyWebViewClient client = new UserConsentDialog.MyWebViewClient(factory.initTrustStore(getApplicationContext()));
            // Needed so the client can call close() on this activity.
            client.setClosingListener(this);
            String url = intent.getStringExtra(ORDER_PAYMENT_URL);
            WebView wv = findViewById(R.id.wv_browser);
            wv.getSettings().setAllowContentAccess(true);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.setWebViewClient(client);
            wv.loadUrl(url);
        }
    }

    private void startClosingTimer() {
        // Cancelling the previous timer means repeated close() calls restart the delay instead of
        // queueing several finish() calls; only the last call's 3000 ms count.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        ClosingTimerTask timerTask = new ClosingTimerTask();
        mTimer.schedule(timerTask, 3000);
    }

    @Override
    public void close() {
        startClosingTimer();
    }

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    class ClosingTimerTask extends TimerTask {
        @Override
        public void run() {
            // The task is one-shot, so cancelling here lets the timer thread end after this run.
            mTimer.cancel();
            // finish() and the toast touch the UI, so they are posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    ToastMaster.Message(getApplicationContext(), "Оплата завершена");
                }
            });
        }
    }
}
