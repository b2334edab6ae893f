/*
 * Runs a paid order from request to payment. payOrder posts an order-creation request, and the
 * response listener saves the returned document HTML as doc.html. UserConsentDialog then shows
 * that file. Yes on the dialog opens OrderPaymentActivity with the order's payment URL. State is
 * shared through fields: payOrder sets view, context, fragmentManager and loadingView, which the
 * callbacks then read. The listener stores orderinformation, which showDocumentDialog and
 * showOrderPayment read. So payOrder must run before any callback fires.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import java.io.File;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.clinics.UserConsentDialog;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.CreateOrderRequestResponse;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.helpers.FileHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

public class OrderPaymentInteractor {
    private ILoadingView loadingView;
    private Context context;
    private FragmentManager fragmentManager;
    private UserConsentDialog dialog;
    /**
     * The latest server response; payOrder clears it so a previous order's URL is never reused.
     */
    private CreateOrderRequestResponse orderinformation;
    private IPaymentView view;

    /**
     * Callbacks for the calling screen: onPaymentError gets a message for the user, and
     * onPaymentStart fires when the user accepts the document, just before the payment screen
     * opens.
     */
    public interface IPaymentView {
        void onPaymentStart();
        void onPaymentError(String s);
        Context getViewContext();
        FragmentManager getViewFragmentManager();
        ILoadingView getloadingView();
    }

    /**
     * Request body for the create_order_at_guid endpoint, posted as is by HttpAsyncHelper.
     */
    public static class CreateOrderRequest {
        public int medorgId;
        public String surname;
        public String name;
        public String patronimic;
        public String bornDate;
        public String sex;
        public String phone;
        public int sourceType;
        public String recordGUID; // идентификатор твоей записи,
        public String barcode;
    }

    /**
     * Request body for the create_order_at_idr endpoint, which identifies the patient by idr
     * instead of a record.
     */
    public static class CreateOrderIdrRequest {
        public int medorgId;
        public String bornDate;
        public String sex;
        public String surname;
        public String name;
        public String patronimic;
        public String idr;
    }

    /**
     * Shared by both payOrder overloads, so both endpoints end in the same document-then-payment
     * flow.
     */
    OnAsynchronousProcessingChangesListener<CreateOrderRequestResponse> onPayOrderResponseListener = new OnAsynchronousProcessingChangesListener<CreateOrderRequestResponse>() {
        @Override
        public void doInBackground() {

        }

        @Override
        public void onPreExecute() {
            if (loadingView != null) {
                loadingView.showLoading();
            }
        }

        @Override
        public void onPostExecute(CreateOrderRequestResponse s) {
            // A null response and an exception below both end with hidden loading and the same
            // "service unavailable" message.
            if (s != null) {
                try {
                    orderinformation = s;
                    // If the response has no document, this dereference throws and is caught below
                    // like any other failure.
                    String content = orderinformation.document.content;
                    // Must happen before showDocumentDialog, whose dialog loads this file by URL.
                    FileHelper.writeFile(context,"doc.html", content);
                    if (loadingView != null)
                        loadingView.hideLoading();
                    showDocumentDialog();
                } catch (Exception e) {
                    if (loadingView != null)
                        loadingView.hideLoading();
                    view.onPaymentError("Сервис оплаты временно недоступен. Попробуйте позднее");
                }

            } else {
                if (loadingView != null)
                    loadingView.hideLoading();
                view.onPaymentError("Сервис оплаты временно недоступен. Попробуйте позднее");
            }
        }

        @Override
        public void onCancelled() {
            if (loadingView != null) {
                loadingView.hideLoading();
            }
            // Cancellation reaches the view as an error with its own message.
            view.onPaymentError("Отменено");
        }

        @Override
        public void onError(Exception ex) {
            ToastMaster.Debug(context, ex.getMessage());
            // The exception's localized text goes straight to the view.
            view.onPaymentError(ex.getLocalizedMessage());
            if (loadingView != null) {
                loadingView.hideLoading();
            }
        }
    };

    /**
     * Yes closes the dialog, notifies the view, then launches payment. No only closes the dialog;
     * orderinformation stays set until the next payOrder.
     */
    UserConsentDialog.OnYesNoButtonClicListener onYesNoButtonClicListener = new UserConsentDialog.OnYesNoButtonClicListener() {
        @Override
        public void onYesButtonClick() {
            dialog.closeDialog();
            view.onPaymentStart();
            showOrderPayment();
        }

        @Override
        public void onNoButtonClick() {
            if (dialog != null) {
                dialog.closeDialog();
            }
        }
    };

    /**
     * Fields are set before the post because the listener callbacks read them.
     */
    public void payOrder(IPaymentView view, CreateOrderRequest requestedDocumentOrderModel) {
        this.view = view;
        this.context = view.getViewContext();
        this.fragmentManager = view.getViewFragmentManager();
        loadingView = view.getloadingView();
        orderinformation = null;
        // Endpoint URL is the server base from DataPathDefault followed by a path from string
        // resources.
        String url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.create_order_at_guid);
        HttpAsyncHelper<CreateOrderRequestResponse> parameters = new HttpAsyncHelper<>(url, onPayOrderResponseListener);
        parameters.post(requestedDocumentOrderModel, CreateOrderRequestResponse.class);
    }

    /**
     * Same flow as the other overload, but it posts to the idr endpoint.
     */
    public void payOrder(IPaymentView view, CreateOrderIdrRequest requestDocumentModel) {
        this.view = view;
        this.context = view.getViewContext();
        loadingView = view.getloadingView();
        orderinformation = null;
        this.fragmentManager = view.getViewFragmentManager();
        String url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.create_order_at_idr);
        HttpAsyncHelper<CreateOrderRequestResponse> parameters = new HttpAsyncHelper<>(url, onPayOrderResponseListener);
        parameters.post(requestDocumentModel, CreateOrderRequestResponse.class);
    }

    private void showOrderPayment()
    {
        // If the order or its part is missing, nothing is launched and the user gets no message.
        if(orderinformation != null) {
            if(orderinformation.order != null) {
                Intent intent = new Intent(context, OrderPaymentActivity.class);
                intent.putExtra(OrderPaymentActivity.ORDER_PAYMENT_URL, orderinformation.order.paymentUrl);
                context.startActivity(intent);
            }
        }
    }

    private void showDocumentDialog() {
        try {
            CreateOrderRequestResponse document = orderinformation;
            if(document == null)
                return;
            // A response with no document shows no dialog, so payment can never start for it.
            if(document.document == null) {
                return;
            }
            dialog = new UserConsentDialog();
            // This path must match where FileHelper.writeFile stored doc.html in the listener.
            dialog.setUrl("file:///"+context.getFilesDir()+ File.separator+"doc.html");
            dialog.setOnYesNoBtnClickListener(onYesNoButtonClicListener);
            dialog.setOriginalDocumentInClinicTextVisibility(true);
            dialog.show(fragmentManager, "OrderPaymentDocument");
        } catch (Exception ex) {
            // Any failure building or showing the dialog is reported only as a toast.
            ToastMaster.Message(context, "Не удалось открыть договор на оказание услуг. ");
        }
    }
}
