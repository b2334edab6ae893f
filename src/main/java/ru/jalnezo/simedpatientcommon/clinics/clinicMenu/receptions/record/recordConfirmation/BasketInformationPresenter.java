/*
 * Asks the server to prepare basket information for an internet entry and shows the result in an
 * IBasketInformationView. The view's loading indicator is shown before the request and hidden
 * after it. startPreparingBasketInformation builds the endpoint URL from DataPathDefault and
 * string resources, then posts the request through HttpAsyncHelper with the listener field below.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.PrepareInternetEntryBasketRequest;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.PrepareInternetEntryBasketRequestResponse;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

public class BasketInformationPresenter {
    /**
     * May be null; every callback checks it before use.
     */
    private final IBasketInformationView view;
    public BasketInformationPresenter(IBasketInformationView view) {
        this.view = view;
    }

    /**
     * One listener instance serves every request this presenter starts, so overlapping requests
     * all report to the same view.
     */
    private OnAsynchronousProcessingChangesListener<PrepareInternetEntryBasketRequestResponse> onPreparingBasketRequestStateChanging
            = new OnAsynchronousProcessingChangesListener<PrepareInternetEntryBasketRequestResponse>() {
        @Override
        public void doInBackground() {

        }

        @Override
        public void onPreExecute() {
            if(view != null) view.showLoading();
        }

        @Override
        public void onPostExecute(PrepareInternetEntryBasketRequestResponse s) {
            // A null response skips both updateBasketinformation and hideLoading.
            if(s != null) {
                if(view != null) {
                    // The data is passed to the view before the loading indicator is hidden.
                    view.updateBasketinformation(s);
                    view.hideLoading();
                }
            }
        }

        @Override
        public void onCancelled() {
            if(view != null) view.hideLoading();

        }

        // On error the loading indicator is hidden, but the view gets no error message.
        @Override
        public void onError(Exception ex) {
            if(view != null)
                view.hideLoading();
        }
    };


    /**
     * Each call creates a new HttpAsyncHelper, so several requests may run at once.
     */
    public void startPreparingBasketInformation(Context context, PrepareInternetEntryBasketRequest params)  {
        String url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.prepare_internet_entry_basket);
        HttpAsyncHelper<PrepareInternetEntryBasketRequestResponse> httpAsyncHelper
                = new HttpAsyncHelper<>(url, onPreparingBasketRequestStateChanging);
        httpAsyncHelper.post(params, PrepareInternetEntryBasketRequestResponse.class);
    }
}
