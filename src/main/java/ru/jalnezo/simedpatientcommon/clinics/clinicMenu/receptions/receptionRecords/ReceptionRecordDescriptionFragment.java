/*
 * Shows the full details of one reception record: clinic, date, doctor, price, payment state,
 * service lines and review controls, plus the cancel, pay, documents and conference-join actions.
 * The record is picked either by an index into the approved, waiting or history list of the
 * activity-scoped ReceptionRecordsViewModel's UserRecords, or from its single receptionRecord
 * LiveData, which the static preLoad helpers fill before opening the fragment. Observers on
 * loading state, the list data and the single record all end in fillControls, which hides and
 * clears every optional control before showing the ones the record's fields call for. Cancel,
 * review and payment requests run off the UI thread and report back through listeners that toggle
 * the progress bar and ask the view model to reload. A broadcast receiver, registered in onResume
 * and removed in onPause, also triggers that reload.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.NamePriceRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments.EMRListFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments.EMRViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ReceptionRecord;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.Review;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.ServiceContextRow;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.SetReviewRequest;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecords;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.OrderPaymentInteractor;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.action.cancelRecord.CancelRecordRequestAction;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.ConfirmationDialog;
import ru.jalnezo.simedpatientcommon.custom.alertDialog.CustomDialogListener;
import ru.jalnezo.simedpatientcommon.start.MainIntentAndListener;

/**
 * Acts as the payment interactor's view as well as a loading view, so the interactor can use this
 * fragment's context and child fragment manager, toggle its spinner and report payment start or
 * failure back to it.
 */
public class ReceptionRecordDescriptionFragment extends BaseFragment implements ILoadingView, OrderPaymentInteractor.IPaymentView {
    /**
     * When the fragment is built by one of the factories below, its arguments hold only one index
     * key or only the doctor/card pair, and onCreate reads whichever keys are present.
     */
    private static final String ARG_APPROVED_INDEX = "approvedIndex";
    private static final String ARG_WAITING_INDEX = "waitingIndex";
    private static final String ARG_HISTORY_INDEX = "historyIndex";
    private static final String ARG_WORK_MODE = "WorkMode";
    private static final String ARG_CLIENT_CARD = "clientCard";
    private static final String ARG_DOCTOR_ID = "doctorID";

    /**
     * A value of -1 means that mode is off; the indexes are checked in the order approved,
     * waiting, history, both when a record is picked and when the pay request's sourceType is
     * chosen.
     */
    private int mApprovedIndex;
    private int mWaitingIndex;
    private int mHistoryIndex;
    /**
     * Identify the record in single-record mode; they keep their defaults unless both argument
     * keys are supplied together.
     */
    private String clientCard;
    private int doctorId;


    private TextView mtvClinicName;
    private TextView mtvWorkerName;
    private TextView mtvDate;
    private TextView mtvDoctor;
    private TextView mtvPayState;
    private TextView mtvTotalPrice;
    private RecyclerView mrvServices;
    private Button mbtnAction;
    private Button mbtnActionPay;
    private Button mbtnLoadingDocuments;
    private Button mbtnCancel;
    private EditText metMessage;
    private Button mbtnSend;
    private RatingBar mrbRating;
    private LinearLayout mllPrice;
    private LinearLayout mllHistory;
    private TextView mtvDiscount;
    private TextView mtvMessage;
    /**
     * Frame that holds the conference and pay buttons; near the end of fillControls it is hidden
     * only when both buttons are GONE.
     */
    private FrameLayout butActActPay;
    private ConstraintLayout content;

    private TextView tvInfoAppNot, tvInfoAppNot2;
    private ProgressBar mPb;

    private IFragmentChangingObserver mListener;

    private ReceptionRecordsViewModel mViewModel;

    private TextView mtvPaymentOrder;

    /**
     * Record currently on screen, shared by the observers, all click listeners and the broadcast
     * receiver; fillControls is skipped while it is still null.
     */
    private ReceptionRecord selectedRecord = null;

    /**
     * Becomes true once the history index resolves to a record; fillControls then shows the
     * history block and the message field.
     */
    private boolean mIsHistory;

    private static final String TAG = "ReceptionRecordDescF";


    /**
     * Registering here and unregistering in onPause keeps the reload receiver active only while
     * the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceiver(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceiver(getContext());
    }

    /**
     * Opens the record at approvedIndex in UserRecords.approved; if that index is out of range
     * once the lists load, no record is picked and the controls stay as laid out.
     */
    public static ReceptionRecordDescriptionFragment newApprovedInstance(int approvedIndex) {
        ReceptionRecordDescriptionFragment fragment = new ReceptionRecordDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_APPROVED_INDEX, approvedIndex);
        fragment.setArguments(args);

        return fragment;
    }

    public static ReceptionRecordDescriptionFragment newWaitingInstance(int waitingIndex) {
        ReceptionRecordDescriptionFragment fragment = new ReceptionRecordDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WAITING_INDEX, waitingIndex);
        fragment.setArguments(args);

        return fragment;
    }

    public static ReceptionRecordDescriptionFragment newHistoryInstance(int historyIndex) {
        ReceptionRecordDescriptionFragment fragment = new ReceptionRecordDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_HISTORY_INDEX, historyIndex);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Single-record mode: no index key is set, so all three indexes stay -1 and the
     * receptionRecord observer fills the controls instead of the list observer.
     */
    public static ReceptionRecordDescriptionFragment newInstance(int doctorId, String clientCard) {
        ReceptionRecordDescriptionFragment fragment = new ReceptionRecordDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DOCTOR_ID, doctorId);
        args.putString(ARG_CLIENT_CARD, clientCard);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are set before the arguments are read, so a key that is absent leaves its mode
        // switched off.
        mApprovedIndex = -1;
        mWaitingIndex = -1;
        mHistoryIndex = -1;

        clientCard = "";
        doctorId = -1;

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_APPROVED_INDEX)) {
                mApprovedIndex = getArguments().getInt(ARG_APPROVED_INDEX);
            }
            if (getArguments().containsKey(ARG_WAITING_INDEX)) {
                mWaitingIndex = getArguments().getInt(ARG_WAITING_INDEX);
            }
            if (getArguments().containsKey(ARG_HISTORY_INDEX)) {
                mHistoryIndex = getArguments().getInt(ARG_HISTORY_INDEX);
            }

            // Both keys are required together; a bundle with only one of them leaves the
            // single-record identifiers at their defaults.
            if (getArguments().containsKey(ARG_CLIENT_CARD)
                    && getArguments().containsKey(ARG_DOCTOR_ID)) {
                clientCard = getArguments().getString(ARG_CLIENT_CARD);
                doctorId = getArguments().getInt(ARG_DOCTOR_ID);
            }
        }
    }

    /**
     * Loads the record for doctorId and clientCard into the activity-scoped view model and, for
     * each non-null value, shows a dialog asking the user to rate the visit; pressing OK opens
     * this fragment in single-record mode through the activity's ChangeFragment.
     */
    public static <A extends FragmentActivity & IFragmentChangingObserver> void preLoadWithDialog(final A mainActivity, final int doctorId, final String clientCard) {
        // Scoping the view model to the activity means initUI later gets this same instance, so
        // the record loaded here is already in receptionRecord when the fragment's observer
        // attaches.
        final ReceptionRecordsViewModel modelPreLoader = new ViewModelProvider(mainActivity).get(ReceptionRecordsViewModel.class);
        modelPreLoader.setForOneUser(mainActivity.getBaseContext(), doctorId, clientCard);
        // The observer is bound to the activity's lifecycle, so it reacts to every non-null value
        // receptionRecord takes while the activity is alive, not only the first one.
        modelPreLoader.receptionRecord.observe(mainActivity, new Observer<ReceptionRecord>() {
            @Override
            public void onChanged(ReceptionRecord record) {
                if (record == null) return;
                ConfirmationDialog dialog = ConfirmationDialog.newInstance("Ваше мнение важно!",
                        "Пожайлуста, оцените посещение " + record.doctorName + " " + record.workerName + " и оставте отзы о приеме");
                dialog.setListenerOk(new CustomDialogListener() {
                    @Override
                    public void onClickOk() {
                        ReceptionRecordDescriptionFragment fragment = ReceptionRecordDescriptionFragment.newInstance(doctorId, clientCard);
                        mainActivity.ChangeFragment(fragment, TAG, true);
                    }
                });
                dialog.show(mainActivity.getSupportFragmentManager(), "ConfirmationDialog");
            }
        });
    }

    /**
     * Загружает данные(на данный момент на уровне отзыва)
     *
     * @param doctorId    - код  врача.
     * @param clientCard- код записи в приёмнике
     * @param mainActivity - основная активная форма
     */
    public static <A extends FragmentActivity & IFragmentChangingObserver> void preLoadAndStart(final A mainActivity, final int doctorId, final String clientCard) {
        // Like preLoadWithDialog, but opens the fragment as soon as a non-null record arrives,
        // without asking first.
        final ReceptionRecordsViewModel modelPreLoader = new ViewModelProvider(mainActivity).get(ReceptionRecordsViewModel.class);
        modelPreLoader.setForOneUser(mainActivity.getBaseContext(), doctorId, clientCard);
        modelPreLoader.receptionRecord.observe(mainActivity, new Observer<ReceptionRecord>() {
            @Override
            public void onChanged(ReceptionRecord record) {
                if (record == null) return;
                ReceptionRecordDescriptionFragment fragment = ReceptionRecordDescriptionFragment.newInstance(doctorId, clientCard);
                mainActivity.ChangeFragment(fragment, TAG, true);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reception_record_description;
    }

    /**
     * Binds the views and connects the activity-scoped view models; all rendering of records then
     * goes through fillControls, reached from the observers below or from initData.
     */
    @Override
    protected void initUI(View v) {
        mtvClinicName = v.findViewById(R.id.tv_medorg_name);
        mtvWorkerName = v.findViewById(R.id.tv_worker);
        mtvDate = v.findViewById(R.id.tv_datetime);
        mtvDoctor = v.findViewById(R.id.tv_doctor);
        mtvPayState = v.findViewById(R.id.tv_payment_status);
        mtvTotalPrice = v.findViewById(R.id.tv_total_price);
        tvInfoAppNot = v.findViewById(R.id.tv_info_app_not);
        tvInfoAppNot2 = v.findViewById(R.id.tv_info_app_not2);
        mrbRating = v.findViewById(R.id.ratingBar);
        mbtnAction = v.findViewById(R.id.btn_action);
        mbtnActionPay = v.findViewById(R.id.btn_action_pay);
        mbtnLoadingDocuments = v.findViewById(R.id.btn_loading);
        mbtnCancel = v.findViewById(R.id.btn_cances);
        mrvServices = v.findViewById(R.id.rv_services);
        metMessage = v.findViewById(R.id.et_message);
        mbtnSend = v.findViewById(R.id.btn_sendMessage);
        mllPrice = v.findViewById(R.id.ll_price);
        mllHistory = v.findViewById(R.id.ll_history);
        mtvDiscount = v.findViewById(R.id.tv_discount);
        mtvMessage = v.findViewById(R.id.tv_message);
        butActActPay = v.findViewById(R.id.ll3);
        content = v.findViewById(R.id.cl_reception_record_fragment);

        mPb = v.findViewById(R.id.pb);
        // The spinner starts hidden; only the loading observer and the request listeners show it.
        mPb.setVisibility(View.GONE);
        // The cancel handler is attached once here, while fillControls decides for each record
        // whether the button is visible.
        mbtnCancel.setOnClickListener(onCancelClick);

        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        mViewModel = viewModelProvider.get(ReceptionRecordsViewModel.class);
        // The documents view model is shared at activity scope so that the EMR list opened by the
        // documents button works on the record handed to it here.
        mDocumentsViewModel = viewModelProvider.get(EMRViewModel.class);


        mtvPaymentOrder = v.findViewById(R.id.tv_payment_order);

        // LiveData hands its current value to a new observer, so a record already loaded by
        // preLoadAndStart renders at once; the lambda parameter shadows the field, which is why
        // the assignment uses this.
        mViewModel.receptionRecord.observe(getViewLifecycleOwner(), selectedRecord -> {
            if (selectedRecord == null) return; // a failed single-record load (e.g. the action check's refresh)
            if (mApprovedIndex >= 0 || mWaitingIndex >= 0 || mHistoryIndex >= 0) return; // indexed mode
            this.selectedRecord = selectedRecord;
            fillControls(getContext(), selectedRecord);
        });

        // True shows the spinner over hidden content; false re-runs initData to pick the indexed
        // record, then reveals the content again.
        mViewModel.getIsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    showLoading();
                } else {
                    // getView() stands in for the view parameter that the observer does not have;
                    // initData only needs it for its context.
                    initData(getView());
                    hideLoading();
                }
            }
        });

        // Runs after each list reload and resolves the index again; in single-record mode no index
        // matches, so the record set by the receptionRecord observer is simply redrawn with the
        // new state.
        mViewModel.getUserRecords().observe(getViewLifecycleOwner(), new Observer<UserRecords>() {
            @Override
            public void onChanged(UserRecords userRecords) {
                updateSelectedRecordAtIndex();

                if (selectedRecord == null) return;
                fillControls(v.getContext(), selectedRecord);
            }
        });

    }

    @Override
    protected void initData(View v) {
        // Covers the case where the lists were already loaded before this view was created, so no
        // observer change would fire to draw the record.
        updateSelectedRecordAtIndex();

        if (selectedRecord == null) return;
        fillControls(v.getContext(), selectedRecord);
    }

    /**
     * Takes the record from the first list whose index is non-negative and in range; for example,
     * approvedIndex 2 with three approved records picks approved.get(2), while with only two
     * records the waiting and history checks fail too and the previous selection stays.
     */
    private void updateSelectedRecordAtIndex() {

        // Lists not loaded yet: the current selection is kept.
        if (mViewModel.getUserRecords().getValue() == null) return;


        if (mApprovedIndex >= 0 && mViewModel.getUserRecords().getValue().approved.size() > mApprovedIndex) {
            selectedRecord = mViewModel.getUserRecords().getValue().approved.get(mApprovedIndex);
        } else if (mWaitingIndex >= 0 && mViewModel.getUserRecords().getValue().waiting.size() > mWaitingIndex) {
            selectedRecord = mViewModel.getUserRecords().getValue().waiting.get(mWaitingIndex);
        } else if (mHistoryIndex >= 0 && mViewModel.getUserRecords().getValue().history.size() > mHistoryIndex) {
            // Only this branch marks history mode, and no other code sets the flag back.
            mIsHistory = true;
            selectedRecord = mViewModel.getUserRecords().getValue().history.get(mHistoryIndex);
        }
    }

    /**
     * Draws a record into the views. It starts by hiding, clearing and re-enabling every optional
     * control, because the same views are redrawn on each reload and the state of an earlier
     * record must not carry over. Later sections can override what earlier ones made visible: the
     * record-state block runs after the payment block, and the button-frame check runs after both.
     */
    private void fillControls(final Context context, final ReceptionRecord selectedRecord) {
        mbtnActionPay.setVisibility(View.GONE);
        mbtnAction.setVisibility(View.GONE);
        tvInfoAppNot.setVisibility(View.GONE);
        tvInfoAppNot2.setVisibility(View.GONE);
        mtvPaymentOrder.setVisibility(View.GONE);
        mbtnCancel.setVisibility(View.GONE);
        mrbRating.setVisibility(View.GONE);
        mrbRating.setRating(0);
        mrbRating.setEnabled(true);
        metMessage.setVisibility(View.GONE);
        metMessage.setText("");
        metMessage.setEnabled(true);
        mbtnSend.setVisibility(View.GONE);
        mtvDiscount.setVisibility(View.GONE);
        mtvMessage.setVisibility(View.GONE);
        butActActPay.setVisibility(View.GONE);

        // The date goes through DateTimeHelper into a short dotted form, and timeString is
        // appended when present.
        String dateString = getDateTimeString(selectedRecord.date, selectedRecord.timeString);

        mtvClinicName.setText(selectedRecord.branchName);
        mtvDate.setText(dateString);

        // History mode shows the history block and message field up front; the review section
        // further down can show or hide them again.
        if (mIsHistory) {
            mllHistory.setVisibility(View.VISIBLE);
            metMessage.setVisibility(View.VISIBLE);
        } else {
            mllHistory.setVisibility(View.GONE);
        }

        // Without a document id, or with document type 7, the worker and doctor names are shown;
        // otherwise the document name takes the doctor line and the worker line turns INVISIBLE,
        // so it keeps its space in the layout.
        if ((selectedRecord.docId == null) || (selectedRecord.documentType == 7)) {
            mtvWorkerName.setText(selectedRecord.workerName);
            mtvWorkerName.setVisibility(View.VISIBLE);
            mtvDoctor.setText(selectedRecord.doctorName);
            mtvDoctor.setVisibility(View.VISIBLE);
        } else {
            mtvDoctor.setText(selectedRecord.documentName);
            mtvDoctor.setVisibility(View.VISIBLE);
            mtvWorkerName.setVisibility(View.INVISIBLE);
        }

        // A discounted sum of zero hides the price row; otherwise the sum is rounded to two
        // places, so 1499.995 becomes 1500.0 through the HALF_UP rounding in round.
        if (selectedRecord.sumDiscount == 0) {
            mllPrice.setVisibility(View.GONE);
        } else {
            mtvTotalPrice.setText(round(selectedRecord.sumDiscount, 2) + "");
            mllPrice.setVisibility(View.VISIBLE);
        }

        // Paid branch: the green paid label is visible only when there was a positive amount to
        // pay, and the pay button stays hidden unless a partial payment case below shows it again.
        if (selectedRecord.paymentStatus) {
            if(selectedRecord.sumDiscount > 0){
                mtvPayState.setVisibility(View.VISIBLE);
            }else {
                mtvPayState.setVisibility(View.GONE);
            }
            mtvPayState.setText("оплачено");
            mtvPayState.setTextColor(context.getResources().getColor(R.color.colorGreen));
            mbtnActionPay.setVisibility(View.GONE);

            // A positive document payment is checked first: with documentPaySum 500 and
            // sumDiscount 1200 the label shows the 500 paid and the pay button comes back for the
            // remainder. The order sum is used only when there is no positive document payment,
            // and it changes only the label.
            if (selectedRecord.documentPaySum != null && selectedRecord.documentPaySum > 0) {
                if (selectedRecord.documentPaySum < selectedRecord.sumDiscount) {
                    mtvPayState.setText("оплачено " + selectedRecord.documentPaySum + ".");
                    mbtnActionPay.setVisibility(View.VISIBLE);
                }
            } else if (selectedRecord.order != null
                    && selectedRecord.order.orderSum != null
                    && (selectedRecord.order.orderSum < selectedRecord.sumDiscount)) {
                mtvPayState.setText("оплачено " + selectedRecord.order.orderSum + ".");
            }

            // A paid order that has a date shows its number and short date and hides the pay
            // button again, which overrides the partial-payment case above.
            if (selectedRecord.order != null && !TextUtils.isEmpty(selectedRecord.order.orderDate)) {
                if (selectedRecord.order.paymentStatus) {
                    mtvPaymentOrder.setVisibility(View.VISIBLE);
                    DateTimeHelper helper = new DateTimeHelper();
                    helper.Parce(selectedRecord.order.orderDate);
                    mtvPaymentOrder.setText("Cчёт №" + selectedRecord.order.orderNumber + " от " + helper.getShortDate());
                    mbtnActionPay.setVisibility(View.GONE);
                }
            }
        } else {
            // Unpaid branch: the label reads not paid, but a partial document payment below the
            // total changes it to the paid amount in green.
            mtvPayState.setText("не оплачено");
            mtvPayState.setVisibility(View.VISIBLE);
            if (selectedRecord.documentPaySum != null && selectedRecord.documentPaySum > 0) {
                if (selectedRecord.documentPaySum < selectedRecord.sumDiscount) {
                    mtvPayState.setText("оплачено " + selectedRecord.documentPaySum + ".");
                    mtvPayState.setTextColor(context.getResources().getColor(R.color.colorGreen));
                }
            }
            // The pay button and its frame appear only when there is a positive amount; for a free
            // visit the status label is hidden as well.
            if (selectedRecord.sumDiscount > 0) {
                butActActPay.setVisibility(View.VISIBLE);
                mbtnActionPay.setVisibility(View.VISIBLE);
            } else {
                mbtnActionPay.setVisibility(View.GONE);
                mtvPayState.setVisibility(View.GONE);
            }
        }

        // Cancel is offered only for records without a document id; the record-state checks below
        // may hide it again.
        if (selectedRecord.docId == null) {
            mbtnCancel.setVisibility(View.VISIBLE);
        }

        // Each line's amount is cost times count, so cost 300 with count 2 shows 600; a null
        // service list gives an empty adapter.
        List<NamePriceRVAdapter.NamePriceModel> namePriceModels = new ArrayList<>();
        if (selectedRecord.services != null) {
            for (ServiceContextRow row : selectedRecord.services) {
                namePriceModels.add(new NamePriceRVAdapter.NamePriceModel(row.servName, row.cost * row.count));
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mrvServices.getContext(), layoutManager.getOrientation());

        // fillControls runs on every reload, so this guard keeps a single divider instead of
        // adding another one each time.
        if (mrvServices.getItemDecorationCount() == 0) {
            mrvServices.addItemDecoration(dividerItemDecoration);
        }
        NamePriceRVAdapter mAdapter = new NamePriceRVAdapter(context, namePriceModels);
        mrvServices.setAdapter(mAdapter);

        // Three review cases. With no document id and no rating, the review controls stay hidden.
        // With a document id and no rating, the editable rating, message and send button appear.
        // Otherwise, the else branch is reached only when both review and rating are non-null, and
        // it shows them read-only.
        if (selectedRecord.docId == null && (selectedRecord.review == null || selectedRecord.review.rating == null)) {
            mrbRating.setVisibility(View.GONE);
            mbtnSend.setVisibility(View.GONE);
            metMessage.setVisibility(View.GONE);
        } else if (selectedRecord.docId != null && (selectedRecord.review == null || selectedRecord.review.rating == null) ) {
            mllHistory.setVisibility(View.VISIBLE);
            mrbRating.setVisibility(View.VISIBLE);
            metMessage.setVisibility(View.VISIBLE);
            mbtnSend.setVisibility(View.VISIBLE);
            mbtnSend.setOnClickListener(onMessageSendClick);
        } else {
            mllHistory.setVisibility(View.VISIBLE);
            mrbRating.setVisibility(View.VISIBLE);
            mrbRating.setRating(selectedRecord.review.rating.intValue());
            mrbRating.setEnabled(false);

            // Review text that is present goes to the read-only TextView, and the edit field is
            // disabled and hidden; an empty review hides both.
            if (!TextUtils.isEmpty(selectedRecord.review.review)) {
                metMessage.setEnabled(false);
                metMessage.setText(selectedRecord.review.review);
                mtvMessage.setText(selectedRecord.review.review);
                metMessage.setVisibility(View.GONE);
                mtvMessage.setVisibility(View.VISIBLE);
            } else {
                metMessage.setEnabled(false);
                metMessage.setVisibility(View.GONE);
                mtvMessage.setVisibility(View.GONE);
            }
            mbtnSend.setVisibility(View.GONE);
        }

        // The discount is the full sum minus the discounted sum, so 1500 and 1200 show a discount
        // of 300.0.
        if (selectedRecord.sum > selectedRecord.sumDiscount) {
            mtvDiscount.setVisibility(View.VISIBLE);
            mtvDiscount.setText("Скидка " + round(selectedRecord.sum - selectedRecord.sumDiscount, 2) + "₽");
        }


        // States 0 and 1 keep the controls set above unless a cancellation is in progress, which
        // replaces the label and hides all three buttons. Any other state hides the action and pay
        // buttons and shows the label. States 2, 3 and 4 set the rejected or cancelled texts and
        // hide cancel; other values keep the payment text and the cancel button.
        if (selectedRecord.internetRecordState == 1 || selectedRecord.internetRecordState == 0) {
            if (selectedRecord.processOfCancellation)
            {
                mtvPayState.setText("В процессе отмены");
                mbtnCancel.setVisibility(View.GONE);
                mbtnAction.setVisibility(View.GONE);
                mbtnActionPay.setVisibility(View.GONE);

            }

        } else {
            mbtnAction.setVisibility(View.GONE);
            mbtnActionPay.setVisibility(View.GONE);
            mtvPayState.setVisibility(View.VISIBLE);
            if (selectedRecord.internetRecordState == 2) {
                mtvPayState.setText("Отклонено клиникой");
                mbtnCancel.setVisibility(View.GONE);
            } else if (selectedRecord.internetRecordState == 3) {
                mtvPayState.setText("Отменено");
                mbtnCancel.setVisibility(View.GONE);
            } else if (selectedRecord.internetRecordState == 4) {
                mtvPayState.setText("Отменено клиникой");
                mbtnCancel.setVisibility(View.GONE);
            }

        }


        // Package name from resources, used below to check whether the conference app is
        // installed.
        final String conferenceApp = getContext().getResources().getString(R.string.conferenceApp);

        // Joining is offered only when a conference URL exists and the visit is either paid or
        // free.
        if (!TextUtils.isEmpty(selectedRecord.conferenceUrl) && (selectedRecord.paymentStatus || selectedRecord.sumDiscount == 0)) {

            // With the app installed, the join button shows enabled inside its frame; otherwise
            // the two info texts appear, and tapping either opens the download dialog.
            if (appInstalledOrNot(conferenceApp)) {
                mbtnAction.setVisibility(View.VISIBLE);
                butActActPay.setVisibility(View.VISIBLE);

                DateTimeHelper helper = new DateTimeHelper();
                helper.Parce(selectedRecord.time);
                DateTimeHelper helper2 = new DateTimeHelper();

                mbtnAction.setEnabled(true);

            } else {
                tvInfoAppNot.setVisibility(View.VISIBLE);
                tvInfoAppNot2.setVisibility(View.VISIBLE);
            }

        } else {
            // INVISIBLE rather than GONE, so the frame check below still counts the button as
            // present.
            mbtnAction.setVisibility(View.INVISIBLE);
            butActActPay.setVisibility(View.VISIBLE);
        }

        // Final frame decision: only GONE counts as absent, so a frame with an INVISIBLE join
        // button or a visible pay button stays shown.
        if(mbtnAction.getVisibility() == View.GONE && mbtnActionPay.getVisibility() == View.GONE)
            butActActPay.setVisibility(View.GONE);
        else
            butActActPay.setVisibility(View.VISIBLE);
        Log.i("Vivi", "" + butActActPay.getVisibility());

        // Builds an order request from the current user and record and passes it to a new
        // OrderPaymentInteractor; when the clinic's AllowOnlinePayment setting is off (it defaults
        // to allowed), only a toast appears.
        mbtnActionPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean allowedOnlinePayment = SettingsManager.getBooleanOption(v.getContext(), selectedRecord.medorgId, SettingsManager.SettingType.AllowOnlinePayment.toString(), true);
                if (allowedOnlinePayment) {
                    UserDataManager manager = ApplicationDataManager.getInstance(getContext()).getUserManager();
                    UserDataModel userDataModel = manager.getCurrentUser();
                    // The barcode is looked up for this clinic and patient, so a patient can have
                    // a different one per clinic.
                    String barcode = manager.getBarcodeObserver(getContext(), selectedRecord.medorgId, userDataModel.PatientId);

                    OrderPaymentInteractor.CreateOrderRequest request = new OrderPaymentInteractor.CreateOrderRequest();
                    request.barcode = barcode;
                    request.medorgId = selectedRecord.medorgId;
                    request.phone = userDataModel.Phone;

                    // The source shows how the fragment was opened: waiting gives 1, approved
                    // gives 2, and everything else, both history and single-record mode, gives 3.
                    if (mWaitingIndex >= 0)
                        request.sourceType = 1;
                    else if (mApprovedIndex >= 0)
                        request.sourceType = 2;
                    else
                        request.sourceType = 3;
                    request.recordGUID = selectedRecord.internetEntryGUID;

                    request.name = userDataModel.Name;
                    request.surname = userDataModel.Surname;
                    request.patronimic = userDataModel.Patronymic;
                    request.bornDate = userDataModel.Birthdate;
                    request.sex = userDataModel.Gender;

                    OrderPaymentInteractor orderPaymentInteractor = new OrderPaymentInteractor();
                    // The interactor reports back through onPaymentStart, which leaves this
                    // screen, or through onPaymentError, which shows its message.
                    orderPaymentInteractor.payOrder(ReceptionRecordDescriptionFragment.this, request);
                } else {
                    Toast.makeText(getContext(), "Сервис оплаты времено не доступен!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The documents button needs both at least one medical data item and the clinic's
        // UseMedicalRecords setting, which defaults to on.
        boolean useMedicalRecords = SettingsManager.getBooleanOption(getContext(), selectedRecord.medorgId,
                SettingsManager.SettingType.UseMedicalRecords.toString(), true);
        if (selectedRecord.medicalDataCount > 0 && useMedicalRecords)
            mbtnLoadingDocuments.setVisibility(View.VISIBLE);
        else
            mbtnLoadingDocuments.setVisibility(View.GONE);
        mbtnLoadingDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The record is handed to the documents view model and its loading starts before
                // navigating, so the EMR list opens on this record's documents.
                mDocumentsViewModel.setSelectedRecord(selectedRecord);
                mDocumentsViewModel.startRecordsLoading(v.getContext());


                // Only activities that implement IFragmentChangingObserver can switch screens;
                // with any other activity, the click only starts the loading.
                if (requireActivity() instanceof IFragmentChangingObserver) {
                    ((IFragmentChangingObserver) requireActivity())
                            .ChangeFragment(EMRListFragment.newInstance(), TAG, true);
                }

            }
        });

        tvInfoAppNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentToDownload();
            }
        });

        tvInfoAppNot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentToDownload();
            }
        });

        // Reads the clinic's link window in minutes (20 by default). If the window is positive and
        // the difference between the appointment time and now is larger, a wait message is shown
        // and nothing opens; with a window of 20, a difference of 45 shows the dialog, and a
        // window of 0 or less turns the check off.
        mbtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int urlLifeTimeMinute = SettingsManager.getIntOption(view.getContext(), selectedRecord.medorgId, SettingsManager.SettingType.ConferenceLinkIntervalAvailability.toString(),  20);
                DateTimeHelper openDate = new DateTimeHelper();
                openDate.Parce(selectedRecord.time);
                DateTimeHelper now = new DateTimeHelper();
                if (urlLifeTimeMinute > 0 && openDate.differenceInMinutes(now) > urlLifeTimeMinute)
                {

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("");
                    builder.setMessage(String.format(getString(R.string.conference_will_be_available_later), urlLifeTimeMinute));
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();


                    return;
                }

                Log.i("Intent","2 + " + selectedRecord.conferenceUrl+ " "+selectedRecord.conferenceUrlDirect);

                // Only the one conference type matched here opens the direct URL, and only when
                // its fixed video-chat package is installed; any other type or a missing app opens
                // the download dialog instead.
                if (selectedRecord.conferenceType.equals("trueconf"))
                {
                    if (appInstalledOrNot("com.trueconf.videochat")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(selectedRecord.conferenceUrlDirect));
                        startActivity(intent);
                    } else {
                        intentToDownload();
                    }
                } else {
                    intentToDownload();
                }

            }
        });

    }

    /**
     * Shows the info dialog on the activity's fragment manager, tagged with this fragment's own
     * tag.
     */
    private void intentToDownload(){
        AnotherAutorizationInfoFragment authorization = new AnotherAutorizationInfoFragment();
        authorization.show(requireActivity().getSupportFragmentManager(), getTag());
    }

    /**
     * Counts the package as installed when getPackageInfo returns; NameNotFoundException means it
     * is absent, and any other exception is passed on to the caller.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Leaves the screen through the activity; the review-success path uses it after starting a
     * reload.
     */
    public void onBackPressed() {
        requireActivity().onBackPressed();
    }

    /**
     * Totals cost times count over all lines, giving 0 for a null list; for lines of 300×2 and
     * 150×1 the total is 750.
     */
    private double getTotalServicePrice(List<ServiceContextRow> services) {
        double total = 0;
        if (services != null) {
            for (ServiceContextRow row : services) {
                total += row.cost * row.count;
            }
        }
        return total;
    }

    /**
     * Returns the short dotted date, plus a space and timeString when timeString is non-null.
     */
    private String getDateTimeString(String date, String timeString) {
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        dateTimeHelper.Parce(date);

        StringBuilder dateString = new StringBuilder();
        dateString.append(dateTimeHelper.getShortDottedDate());
        if (timeString != null) {
            dateString.append(" ");
            dateString.append(timeString);
        }

        return dateString.toString();
    }

    /**
     * Posted with runOnUiThread, so callers on any thread can use it; the content goes INVISIBLE
     * so the layout keeps its size under the spinner.
     */
    @Override
    public void showLoading() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPb.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void hideLoading() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPb.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The context and child fragment manager given to the payment interactor, which ties any
     * dialog it shows to this fragment.
     */
    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public FragmentManager getViewFragmentManager() {
        return getChildFragmentManager();
    }

    /**
     * Payment has started elsewhere, so the screen is closed; the check skips this when the
     * fragment is already detached.
     */
    @Override
    public void onPaymentStart() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Shows the message on the UI thread, since the error may come from a background callback.
     */
    @Override
    public void onPaymentError(final String message) {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastMaster.Message(getContext(), message);
            }
        });
    }

    /**
     * Returns this fragment, so the interactor's progress toggles this screen's spinner and
     * content.
     */
    @Override
    public ILoadingView getloadingView() {
        return this;
    }

    private EMRViewModel mDocumentsViewModel;

    /**
     * Runs the cancel action on a new thread with this clinic's barcode and the user's phone;
     * nothing happens when no record is selected or there is no current user. Its outcome arrives
     * through onCancelProcessingListener.
     */
    private View.OnClickListener onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedRecord != null) {
                UserDataManager userdataManager = ApplicationDataManager.getInstance(getContext()).getUserManager();
                UserDataModel currentUser = userdataManager.getCurrentUser();

                if (currentUser != null) {
                    String barcode = userdataManager.getBarcodeObserver(getContext(), selectedRecord.medorgId, currentUser.PatientId);
                    CancelRecordRequestAction request = new CancelRecordRequestAction(getContext()
                            , new BaseActionRequestModel(selectedRecord.medorgId, barcode, currentUser.Phone)
                            , selectedRecord.internetEntryGUID).setlistener(onCancelProcessingListener);
                    new Thread(request).start();
                }
            }
        }
    };

    /**
     * A rating of zero sends nothing. The star rating is floored to a whole number, so 3.5 stars
     * are sent as 3, together with the typed message and the record GUID.
     */
    private View.OnClickListener onMessageSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mrbRating.getRating() > 0) {
                UserDataManager dataManager = UserDataManager.getInstance(v.getContext());
                final UserDataModel currentUser = dataManager.getCurrentUser();
                final String barcode = dataManager.getBarcodeObserver( selectedRecord.medorgId, currentUser.PatientId);

                SetReviewRequest request = new SetReviewRequest();
                request.barcode = barcode;
                request.medorgId = selectedRecord.medorgId;
                request.phone = currentUser.Phone;
                request.rating = (int) Math.floor(mrbRating.getRating());
                request.review = metMessage.getText().toString();
                request.recordGUID = selectedRecord.internetEntryGUID;

                String url = DataPathDefault.getServerUrl(v.getContext())
                        + v.getContext().getResources().getString(R.string.set_reception_record_review);

                // The response is read as an Integer, which onReviewSendProcessing then checks.
                new HttpAsyncHelper<>(url, onReviewSendProcessing).post(request, Integer.class);
            }
        }
    };

    /**
     * The context check covers callbacks that arrive after the fragment has been detached.
     */
    private void showReviewSendError() {
        Context context = getContext();
        if (context != null)
            Toast.makeText(context, "Не удалось отправить отзыв", Toast.LENGTH_LONG).show();
    }

    /**
     * Only onPostExecute and onError act here; the other callbacks are left empty.
     */
    OnAsynchronousProcessingChangesListener onReviewSendProcessing = new OnAsynchronousProcessingChangesListener() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        // Only an Integer result of exactly 200 counts as success. Any other value, and any error,
        // shows a failure message.
        @Override
        public void onPostExecute(Object param) {
            if (param instanceof Integer) {
                if ((int) param == 200) {

                    // On success the shown record's review is filled in locally with the sent
                    // text, the floored rating and today's short dotted date, so any redraw before
                    // the reload shows it read-only.
                    if (selectedRecord.review == null) {
                        selectedRecord.review = new Review();
                    }

                    selectedRecord.review.review = metMessage.getText().toString();
                    selectedRecord.review.rating = (int) Math.floor(mrbRating.getRating());
                    selectedRecord.review.date = new DateTimeHelper().getShortDottedDate();


                    Toast.makeText(requireContext(), "Сообщение отправлено. Спасибо за обратную связь.", Toast.LENGTH_LONG).show();

                    // Starts a fresh load of the records list, then leaves the screen.
                    mViewModel.userRecordsLoading(getContext());
                    onBackPressed();
                    return;
                }
            }
            showReviewSendError();
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception ex) {
            showReviewSendError();

        }
    };

    /**
     * Listener for the cancel action's thread; every UI change is posted to the UI thread, because
     * the callbacks come from that thread.
     */
    OnAsynchronousProcessingChangesListener onCancelProcessingListener = new OnAsynchronousProcessingChangesListener() {
        @Override
        public void onPreExecute() {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(final Object param) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.INVISIBLE);
                    }
                    Toast.makeText(getContext(), "Отправлен запрос на отмену записи", Toast.LENGTH_LONG).show();
                    // A non-null result hides the cancel button; a null one keeps it and adds a
                    // second toast saying the cancellation was interrupted.
                    if (param != null) {
                        mbtnCancel.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getContext(), "Процесс отмены прерван", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Reloads only when the view model already has a records state, such as the one the
            // broadcast receiver sets before it starts loading.
            if( mViewModel.getUserRecordsViewModelState().getValue() != null )
                mViewModel.startRecordsLoading(getContext());
        }

        @Override
        public void onCancelled() {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        @Override
        public void onError(final Exception ex) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.INVISIBLE);
                    }
                    if (ex != null) {
                        Toast.makeText(getContext(), ex.toString(), Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            });
        }
    };


    /**
     * Follows the same pattern as the cancel listener, but with document-loading messages; a
     * non-null result also hides the cancel button and starts a reload when a state is set.
     */
    OnAsynchronousProcessingChangesListener onGetMedicalDataProcessingListener = new OnAsynchronousProcessingChangesListener() {
        @Override
        public void onPreExecute() {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(final Object param) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.INVISIBLE);
                    }
                    Toast.makeText(getContext(), "Отправлен запрос на загрузку документов", Toast.LENGTH_LONG).show();
                    if (param != null) {
                        mbtnCancel.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getContext(), "Процесс загрузки документов прерван", Toast.LENGTH_LONG).show();
                    }
                }
            });

            if( mViewModel.getUserRecordsViewModelState().getValue() != null )
                mViewModel.startRecordsLoading(getContext());
        }

        @Override
        public void onCancelled() {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        @Override
        public void onError(final Exception ex) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPb != null) {
                        mPb.setVisibility(View.INVISIBLE);
                    }
                    if (ex != null) {
                        Toast.makeText(getContext(), ex.toString(), Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            });
        }
    };


    /**
     * Catches the exception thrown when the receiver was never registered or was already removed;
     * the field is cleared only when removal succeeds.
     */
    public void unregisterBroadcastReceiver(Context context){
        try {
            context.unregisterReceiver(receiver);
            receiver = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any previous receiver is removed first, so repeated onResume calls never leave two receivers
     * registered.
     */
    private void registerBroadcastReceiver(Context context){
        if (receiver != null){
            unregisterBroadcastReceiver(context);
        }
        try {
            receiver = new NecessityUpdateRecordsBroadcastReceiver();
            context.registerReceiver(receiver, new IntentFilter(NecessityUpdateRecordsBroadcastReceiver.RECEPTION_RECORD_BROADCAST));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * An inner, non-static class, so it can reach this fragment's view model and selected record.
     */
    public class NecessityUpdateRecordsBroadcastReceiver extends BroadcastReceiver {
        public static final String RECEPTION_RECORD_BROADCAST = "ru.jalnezo.reception_record";

        @Override
        public void onReceive(Context context, Intent intent) {

            SLogger.e(TAG, "Сработал приёмник широковещательного сообщения на обновление данных!");
            // Needs both the view model and a shown record, because the record's clinic and branch
            // build the state used for the reload.
            if (mViewModel != null && selectedRecord != null){
                mViewModel.setUserRecordsViewModelState(ReceptionRecordsFragment.getViewModelState(context, selectedRecord.medorgId, selectedRecord.branchId));
                mViewModel.startRecordsLoading(context);
            }


        }
    }



    private NecessityUpdateRecordsBroadcastReceiver receiver;
    /**
     * Rounds through Double.toString, so BigDecimal sees the short printed digits rather than the
     * binary expansion; 2.675 becomes 2.68 with HALF_UP, and a negative places value throws
     * IllegalArgumentException.
     */
    private static double round(double value, int places) {
        if (places < 0)
            throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    enum workMode { //режим работы фрагмента
        OneLoadReception(1),//загрузка одного приёма
        MORELoadReception(2);//загрузка массива приёмов

        /**
         * Holds the number passed to each constant: 1 for a single record, 2 for the list.
         */
        final int typeId;

        workMode(int i) {
            typeId = i;
        }
    }
}
