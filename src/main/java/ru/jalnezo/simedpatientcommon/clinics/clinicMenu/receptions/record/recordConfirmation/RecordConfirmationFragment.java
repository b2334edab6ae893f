/*
 * Shows the last screen of a reception booking, where the chosen record is created, confirmed and,
 * if needed, paid for through server calls. initData reads the earlier choices once from the
 * activity-scoped ReceptionRecordViewModel, shows them, and asks BasketInformationPresenter for
 * prices; its answer replaces the price and service text. A button click sends a
 * ReceptionRecordHTTPRequest, and an id returned by the server is stored back in the view model,
 * because the confirmation GET, the statistics calls and payment all need it. The flag
 * mOnlinePayClick is set before confirmation. It decides whether a confirmation answer of "1" ends
 * the chain at once or first starts OrderPaymentInteractor, whose start callback ends it the same
 * way: records reload, the view model resets, and the app returns to the main fragment.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.visitsAdapters.v2.UserRecordsSection;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationManager;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.ReceptionRecordsViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.UserRecordsVMState;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.BaseRecordFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.BranchReceptionRecordModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.OrderPaymentInteractor;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.InternetEntryBasketService;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.PrepareInternetEntryBasketRequest;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.models.PrepareInternetEntryBasketRequestResponse;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.clinics.promotion.RecordImpl;
import ru.jalnezo.simedpatientcommon.clinics.promotion.request.StatisticPromotion;
import ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView.DateTimeRecordView;
import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;
import ru.jalnezo.simedpatientcommon.custom.selectUser.CustomButtonSelectUser;
import ru.jalnezo.simedpatientcommon.custom.selectUser.SelectUserViewModel;
import ru.jalnezo.simedpatientcommon.notifications.ui.StatisticNotification;

/**
 * Receives basket results from BasketInformationPresenter through IBasketInformationView, and
 * payment progress from OrderPaymentInteractor through IPaymentView.
 */
public class RecordConfirmationFragment extends BaseRecordFragment implements IBasketInformationView, OrderPaymentInteractor.IPaymentView {
    /**
     * Passed as the source argument to onRecordChainSuccess when the chain finishes.
     */
    protected static String TAG = "RecordConfirmationF";

    private TextView mTvBack;
    private Button mBtnConfirmation;
    private Button mBtnPay;
    private Button mBtnClinicPay;
    private Button mBtnPrepaidPay;
    private LinearLayout mLlPay;
    private TextView mTvMessage;
    private TextView mTvTotalPrice;
    private TextView mTvWorker;
    private TextView mTvService;
    private TextView mTvDate;
    private TextView mTvClinic;
    private TextView mTvDoctor;
    private TextView mTvOnlyPrepaid;
    private TextView mTvRecordWithoutTime;
    private ProgressBar mPbRequest;
    private ConstraintLayout mClContentElements;
    private ProgressBar mPbLoadingContent;

    /**
     * Card barcode of the patient being booked. It starts empty and is filled by the current-user
     * observer and by the direct read in initData. It is sent as the basket barcode and as the
     * record's clientCardNumber.
     */
    private String clientBarcode = "";
    private String MainBarcode = "";
    /**
     * Copied from the selected doctor. When true, a successful record request is confirmed
     * straight away as clinic payment, and the Next click does not hide the panel itself.
     */
    private boolean recordWithoutTime;


    //ViewModel params
    private ReceptionRecordViewModel mReceptionRecordVM;
    private SelectUserViewModel selectUserViewModel;
    private Integer branchId;
    private DoctorModel doctor;
    private WorkersHTTPLoader.WORKER worker;
    private String selectedDate;
    private List<ServiceModel> services;
    private Integer medorgId;
    private Integer doctorId;
    private BranchReceptionRecordModel branch;
    /**
     * initData reads element 0 without a size check, so at least one time slot must already be
     * selected.
     */
    private List<DateTimeRecordView.DateTimeReceptionRecordCell> selectedTimeList;
    private UserDataModel mCurrentUser;

    /**
     * Created in initData; it calls back into updateBasketinformation with the discounted basket.
     */
    private BasketInformationPresenter mBasketPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_confirmation;
    }

    @Override
    protected void initUI(View view) {

        mTvBack = view.findViewById(R.id.tv_back);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnConfirmation = view.findViewById(R.id.btn_confirmation);
        mBtnPay = view.findViewById(R.id.btn_pay);
        mBtnClinicPay = view.findViewById(R.id.btn_clinic_pay);
        mPbRequest = view.findViewById(R.id.pb_request);
        mBtnPrepaidPay = view.findViewById(R.id.btn_prepaid_pay);
        mLlPay = view.findViewById(R.id.ll_price);
        // The payment panel stays hidden until a record exists, the worker is prepaid-only, or a
        // request fails and the choice is offered again.
        mLlPay.setVisibility(View.GONE);
        mTvMessage = view.findViewById(R.id.tv_message);
        // INVISIBLE rather than GONE keeps the message's space in the layout until a request
        // reports.
        mTvMessage.setVisibility(View.INVISIBLE);
        mTvTotalPrice = view.findViewById(R.id.tv_total_ptice);
        mTvWorker = view.findViewById(R.id.tv_worker);
        mTvService = view.findViewById(R.id.tv_service);
        mTvDate = view.findViewById(R.id.tv_date);
        mTvClinic = view.findViewById(R.id.tv_clinic);
        mTvDoctor = view.findViewById(R.id.tv_doctor);
        mTvOnlyPrepaid = view.findViewById(R.id.tv_only_prepaid);
        mTvRecordWithoutTime = view.findViewById(R.id.tv_record_without_time);
        mPbLoadingContent = view.findViewById(R.id.pb_loading);
        mPbLoadingContent.setVisibility(View.INVISIBLE);
        mClContentElements = view.findViewById(R.id.cl_content);

        // Each of the four buttons starts a different branch of the record and confirmation chain;
        // their listeners are fields declared further down.
        mBtnConfirmation.setOnClickListener(onNextBtnClick);
        mBtnPay.setOnClickListener(onPayBtnClick);
        mBtnClinicPay.setOnClickListener(onClinicPayBtnClick);
        mBtnPrepaidPay.setOnClickListener(onPrepaidBtnClick);

        // Used only by sendStatistic, and only for a booking that came from a promotion or
        // notification.
        statisticPromotion = new StatisticPromotion(getContext());
        statisticNotification = new StatisticNotification(getContext());

        // The user picker is added in initUI, before initData reads the chosen user.
        startCustomButton();
    }

    @Override
    protected void initData(View view) {
        // All booking choices are read once with getValue(), so later changes in the view model do
        // not reach this screen. worker, branch, doctor and services are dereferenced below
        // without null checks.
        mReceptionRecordVM = new ViewModelProvider(getActivity()).get(ReceptionRecordViewModel.class);
        branchId = mReceptionRecordVM.getBranchId().getValue();
        medorgId = (Integer) mReceptionRecordVM.getMedorganizationId().getValue();
        doctorId = mReceptionRecordVM.getDoctorId().getValue();
        services = mReceptionRecordVM.getSelectedServices().getValue();
        branch = mReceptionRecordVM.getSelectedBranch().getValue();
        doctor = mReceptionRecordVM.getSelectedDoctor().getValue();
        worker = mReceptionRecordVM.getSelectedWorker().getValue();
        selectedDate = mReceptionRecordVM.getSelectedReceptionRecordDate().getValue();
        selectedTimeList = mReceptionRecordVM.getSelectedReceptionRecordTime().getValue();
        // Without a selected doctor, recordWithoutTime keeps its default of false.
        if(mReceptionRecordVM.getSelectedDoctor().getValue() != null){
            recordWithoutTime = mReceptionRecordVM.getSelectedDoctor().getValue().recordWithoutTime;
        }

        selectUserViewModel = new ViewModelProvider(getActivity()).get(SelectUserViewModel.class);
        // Each change reported by the user picker re-reads the current user and the main-card
        // barcode.
        selectUserViewModel.updateCurrentUserForListener().observe(getViewLifecycleOwner(), new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                setUserAndBarcode(view);
            }
        });

        UserDataViewModel mUserDataModel = new ViewModelProvider(getActivity()).get(UserDataViewModel.class);
        // Recomputes the barcode for the chosen patient within this organisation each time the
        // current user changes.
        mUserDataModel.getCurrentUser().observe(getViewLifecycleOwner(), new Observer<UserDataModel>() {
            @Override
            public void onChanged(UserDataModel userDataModel) {
                clientBarcode = UserDataManager.getInstance(getContext()).getBarcodeObserver(medorgId, userDataModel.PatientId);
            }
        });

        // A positive promotionId or messageId later makes checkSendStatisticType report the record
        // to that source.
        if (mReceptionRecordVM.getPredefinedValues() != null) {
            promotionId = mReceptionRecordVM.getPredefinedValues().promotionId;
            messageId = mReceptionRecordVM.getPredefinedValues().messageId;
        }

        // Reads the user directly as well as through the observers, so the basket request built
        // below already has a barcode and phone.
        mCurrentUser = ApplicationDataManager.getInstance(view.getContext()).getUserManager().getCurrentUser();
        if (mCurrentUser != null) {
            clientBarcode = ApplicationDataManager.getInstance(view.getContext()).getUserManager().getBarcodeObserver(view.getContext(), medorgId, mCurrentUser.PatientId);
        }

        // The picker is hidden while a record request is running and shown again on error and in
        // onDestroy.
        selectUserViewModel.showSelectUser.postValue(true);
        mTvWorker.setText(worker.name);
        mTvClinic.setText(branch.name);
        mTvDoctor.setText(doctor.name);
        // Joins the slot start times, so "10:00" and "10:30" on a date are shown as "date 10:00;
        // 10:30".
        StringBuilder sbTime = new StringBuilder(selectedTimeList.get(0).time_start);
        for(int i = 1; i < selectedTimeList.size(); i++){
            sbTime.append("; ").append(selectedTimeList.get(i).time_start);
        }
        mTvDate.setText(selectedDate + " " + sbTime);
        StringBuilder sbSrv = new StringBuilder();
        boolean first = true;
        double total = 0;
        // Writes one "name - price ₽" line per service, joined by newlines, and sums the prices.
        // For example, 1500 and 500 give a total of 2000.
        for (ServiceModel service: services) {
            if (!first) {
                sbSrv.append("\n");
            } else {
                first = false;
            }
            sbSrv.append(service.name);
            sbSrv.append(" - ");
            sbSrv.append(service.price);

            sbSrv.append(" \u20BD");

            total += service.price;
        }
        mTvService.setText(sbSrv);
        // A zero total, for example an empty service list, hides the total line entirely.
        if (total > 0) {
            mTvTotalPrice.setVisibility(View.VISIBLE);
            // Appends after the label text the view already holds; the sum is rounded to two
            // decimal places.
            mTvTotalPrice.append(" " + UserRecordsSection.round(total, 2) + " \u20BD");
        } else {
            mTvTotalPrice.setVisibility(View.GONE);
        }

        setUserAndBarcode(view);

        // Sent with the barcode and services gathered above. The answer arrives in
        // updateBasketinformation and overwrites the total and service text set here.
        mBasketPresenter = new BasketInformationPresenter(this);
        mBasketPresenter.startPreparingBasketInformation(view.getContext(), getPrepareInternetEntryBasketModel());
        // A prepaid-only worker gets only the prepaid button and the note, with the panel visible
        // at once. Other workers get the confirmation and clinic-pay buttons.
        if(worker.onlyPrepaid){
            mBtnClinicPay.setVisibility(View.GONE);
            mTvRecordWithoutTime.setVisibility(View.GONE);
            mTvOnlyPrepaid.setVisibility(View.VISIBLE);
            mBtnPrepaidPay.setVisibility(View.VISIBLE);
            mBtnConfirmation.setVisibility(View.GONE);
            mBtnPay.setVisibility(View.GONE);
            mLlPay.setVisibility(View.VISIBLE);
        } else {
            mBtnClinicPay.setVisibility(View.VISIBLE);
            mTvRecordWithoutTime.setVisibility(View.VISIBLE);
            mTvOnlyPrepaid.setVisibility(View.GONE);
            mBtnPrepaidPay.setVisibility(View.GONE);
            mBtnConfirmation.setVisibility(View.VISIBLE);
        }
        // Runs after the worker branch, so the doctor's recordWithoutTime flag has the final say
        // on the no-time note.
        if(mReceptionRecordVM != null && mReceptionRecordVM.getSelectedDoctor().getValue().recordWithoutTime) {
            mTvRecordWithoutTime.setVisibility(View.VISIBLE);
        } else {
            mTvRecordWithoutTime.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a new user picker, created with false, into map_fragment_container of the parent
     * fragment manager, replacing whatever that container held.
     */
    private void startCustomButton(){
        CustomButtonSelectUser customButton = CustomButtonSelectUser.newInstance(false);
        getParentFragmentManager().beginTransaction().replace(R.id.map_fragment_container,customButton).commit();
    }

    /**
     * With UseMainPatientCard on (the default is true) and a current user, fetches the barcode for
     * patient id 1. Otherwise MainBarcode keeps its previous value.
     */
    private void setUserAndBarcode(View view) {
        mCurrentUser = ApplicationDataManager.getInstance(view.getContext()).getUserManager().getCurrentUser();
        boolean useMainPatientCard = SettingsManager.getBooleanOption(getContext(), medorgId,
                                                                      SettingsManager.SettingType.UseMainPatientCard.toString(),
                                                                      true);
        if (mCurrentUser != null && useMainPatientCard) {
            MainBarcode = ApplicationDataManager.getInstance(view.getContext()).getUserManager().getBarcodeObserver(view.getContext(), medorgId, 1);
        }
    }

    /**
     * Shows the picker again because the record request hides it, and leaving mid-request would
     * otherwise keep it hidden.
     */
    @Override
    public void onDestroy() {
        selectUserViewModel.showSelectUser.postValue(true);
        super.onDestroy();
    }

    /**
     * Creates the record with mOnlinePayClick false. For a prepaid-only worker, onPostExecute then
     * switches it to true and starts payment itself.
     */
    View.OnClickListener onPrepaidBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RecordConfirmationFragment.this.mOnlinePayClick = false;
            ReceptionRecordHTTPRequest.InternetRecordModel model = createModelForRecord();
            new ReceptionRecordHTTPRequest(view.getContext(), onReceptionRecordRequestListener, model).execute();
            mLlPay.setVisibility(View.INVISIBLE);
            mBtnConfirmation.setVisibility(View.GONE);
        }
    };

    /**
     * Creates the record. Confirmation or the payment choice follows in
     * onReceptionRecordRequestListener.onPostExecute.
     */
    View.OnClickListener onNextBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecordConfirmationFragment.this.mOnlinePayClick = false;
            ReceptionRecordHTTPRequest.InternetRecordModel model = createModelForRecord();
            new ReceptionRecordHTTPRequest(v.getContext(), onReceptionRecordRequestListener, model).execute();
            // A no-time doctor's record is confirmed automatically after creation, so only the
            // other case hides the panel here.
            if(!recordWithoutTime) {
                mLlPay.setVisibility(View.INVISIBLE);
                mBtnConfirmation.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reached from the payment panel, which is shown only after the record exists. The panel
     * therefore supplies the id that confirmationMobileRecord needs.
     */
    View.OnClickListener onPayBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean paymentAllowed = SettingsManager.getBooleanOption(v.getContext(), medorgId,
                    SettingsManager.SettingType.AllowOnlinePayment.toString(), true);
            if (!paymentAllowed) {
                Toast.makeText(getContext(), "Сервис оплаты времено не доступен!", Toast.LENGTH_SHORT).show();
                return;
            }
            // sendStatistic sends nothing until the record request has stored an id (see
            // onPostExecute).
            checkSendStatisticType();
            // Set before confirming, so a "1" reply starts online payment instead of finishing the
            // chain.
            mOnlinePayClick = true;
            confirmationMobileRecord();
        }
    };

    /**
     * Pays at the clinic: reports statistics, then confirms with mOnlinePayClick false.
     */
    View.OnClickListener onClinicPayBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecordConfirmationFragment.this.checkSendStatisticType();
            RecordConfirmationFragment.this.clinicPayBtnClick();
        }
    };

    /**
     * Handles the reply to the record-creation request; its result is the new record id as text.
     */
    OnAsynchronousProcessingChangesListener onReceptionRecordRequestListener = new OnAsynchronousProcessingChangesListener() {
        @Override
        public void onPreExecute() {
            mPbRequest.setVisibility(View.VISIBLE);
            mLlPay.setVisibility(View.INVISIBLE);
            mBtnConfirmation.setVisibility(View.GONE);
            // Hides the user picker so the patient cannot be changed while the record is being
            // created.
            selectUserViewModel.showSelectUser.postValue(false);
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(Object o) {
            if (o != null) {
                mTvMessage.setVisibility(View.VISIBLE);
                String msg = o.toString();

                // Empty, "-1" and "0" mean no record. For example, "12345" counts as created and
                // is stored as the id.
                boolean recordCreated = !TextUtils.isEmpty(msg) && !msg.equals("-1") && !msg.equals("0");
                boolean confirmationSent = false;
                if (recordCreated) {
                    // Stored before any branch below, because confirmation, statistics and payment
                    // all read the id from the view model.
                    mReceptionRecordVM.setInternetReceptinRecordId(msg);

                    // With the no-services flag set and a worker that is not prepaid-only,
                    // confirmation is sent straight away and the payment panel is not shown.
                    if (!worker.onlyPrepaid && (mReceptionRecordVM.getNoServicesFlag() != null
                            && mReceptionRecordVM.getNoServicesFlag().getValue() != null
                            && mReceptionRecordVM.getNoServicesFlag().getValue()))
                    {
                        mBtnConfirmation.setVisibility(View.GONE);
                        confirmationMobileRecord();
                        confirmationSent = true;
                    } else {
                        mLlPay.setVisibility(View.VISIBLE); //методы оплаты
                    }

                    // Prepaid-only goes straight to payment; confirmationMobileRecord routes to
                    // onlinePayProcessing for such workers.
                    if(worker.onlyPrepaid){
                        mOnlinePayClick = true;
                        confirmationMobileRecord();
                    }
                }
                mPbRequest.setVisibility(View.INVISIBLE);
                mBtnConfirmation.setVisibility(View.GONE);
                // A no-time booking is confirmed as clinic payment without waiting for a click.
                // confirmationSent stops a second confirmation after the no-services branch has
                // already sent one.
                if(recordCreated && recordWithoutTime && !worker.onlyPrepaid && !confirmationSent){
                    clinicPayBtnClick();
                }
            } else {
                // A null reply leaves no record, so the payment panel is shown again and a toast
                // asks the user to check the connection.
                mPbRequest.setVisibility(View.INVISIBLE);
                mLlPay.setVisibility(View.VISIBLE); //методы оплаты
                mBtnConfirmation.setVisibility(View.INVISIBLE);

                ToastMaster.Message(getContext(), "Не получен результат. Проверьте подключение к интернету.");
            }
        }

        @Override
        public void onError(Exception e) {
            // Puts back the panel and the user picker that onPreExecute hid, and shows the
            // exception message.
            mTvMessage.setVisibility(View.VISIBLE);
            mLlPay.setVisibility(View.VISIBLE);
            mPbRequest.setVisibility(View.INVISIBLE);
            selectUserViewModel.showSelectUser.postValue(true);
            String text = "Ошибка  - " + e.getMessage();
            mTvMessage.setText(text);
        }

        @Override
        public void onCancelled() {

        }
    };
    /**
     * Read by the confirmation listener: false finishes the chain after a "1" reply, true starts
     * online payment.
     */
    private boolean mOnlinePayClick = false;
    /**
     * Filled from the view model's predefined values; 0 means the booking came from no promotion
     * or message.
     */
    private int promotionId = 0;
    private int messageId = 0;
    private StatisticPromotion statisticPromotion;
    private StatisticNotification statisticNotification;

    /**
     * Handles the reply to the confirmation GET sent by confirmationMobileRecord.
     */
    OnAsynchronousProcessingChangesListener onReceptionRecordConfirmationListener = new OnAsynchronousProcessingChangesListener() {
        @Override
        public void onPreExecute() {
            mPbRequest.setVisibility(View.VISIBLE);
            mLlPay.setVisibility(View.INVISIBLE);
            mBtnConfirmation.setVisibility(View.GONE);
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onPostExecute(Object o) {
            if (o != null) {
                mTvMessage.setVisibility(View.VISIBLE);
                // The reply is appended to the current message text after " - ", whether or not it
                // means success.
                String msg = mTvMessage.getText().toString() + " - " + o;
                // Only "1" counts as a confirmed record. Any other reply leaves the screen open
                // with the panel hidden.
                if (o.toString().equals("1")) {
                    if (!mOnlinePayClick){
                        RecordConfirmationFragment.this.onRecordChainSuccess(TAG);
                    } else {
                        onlinePayProcessing();
                    }
                }
                mTvMessage.setText(msg);
                mPbRequest.setVisibility(View.INVISIBLE);
                mBtnConfirmation.setVisibility(View.GONE);
                mLlPay.setVisibility(View.INVISIBLE);
            } else {
                // A null reply restores the payment panel so the user can try again.
                mPbRequest.setVisibility(View.INVISIBLE);
                mLlPay.setVisibility(View.VISIBLE);
                ToastMaster.Message(getContext(), "Не удалось отправить запрос. Проверьте подключение к интернету");
            }
        }

        @Override
        public void onError(Exception e) {
            mTvMessage.setVisibility(View.VISIBLE);
            mPbRequest.setVisibility(View.INVISIBLE);
            mLlPay.setVisibility(View.VISIBLE);
            String text = "Ошибка  - " + e.getMessage();
            mTvMessage.setText(text);
        }

        @Override
        public void onCancelled() {

        }
    };

    @Override
    public void updateBasketinformation(PrepareInternetEntryBasketRequestResponse data) {
        if(data != null) {
            mTvTotalPrice.setText(UserRecordsSection.round(data.sumDiscount, 2) + " \u20BD");
            if (data.sum > data.sumDiscount) {
                mTvTotalPrice.append(" (c\u043a\u0438\u0434\u043a\u0430 " + UserRecordsSection.round(data.sum - data.sumDiscount, 2) + " \u20BD)");
            }
            // The service text is rebuilt from the answer. Each line shows the local service name
            // with price times count.
            mTvService.setText("");
            if (data.services != null) {
                boolean first = true;
                for (InternetEntryBasketService service : data.services) {
                    if (!first) {
                        mTvService.append("\n");
                    } else {
                        first = false;
                    }
                    // Basket entries are matched to the selected services by id. An unmatched
                    // entry adds its line break but no text.
                    ServiceModel srv = findServiceModel(service.servId);
                    if (srv == null) {
                        continue;
                    }
                    mTvService.append(srv.name + " - " + service.price * service.count + "\u20BD");
                }
            }
        }
    }

    /**
     * Linear search over the selected services by id, returning null when none match. A null list
     * is first replaced by an empty one.
     */
    private ServiceModel findServiceModel(int servId) {
        if (services == null) {
            services = new ArrayList<>();
        }
        for (ServiceModel s : services) {
            if (s.id == servId) {
                return s;
            }
        }
        return null;
    }

    /**
     * Builds the basket request for the presenter. mCurrentUser must be non-null here, and each
     * service is sent with count 1 at its listed price.
     */
    private PrepareInternetEntryBasketRequest getPrepareInternetEntryBasketModel() {
        PrepareInternetEntryBasketRequest model = new PrepareInternetEntryBasketRequest();
        model.barcode = clientBarcode;
        model.branchId = branchId;
        model.date = selectedDate;
        model.doctorId = doctorId;
        model.medorgId = medorgId;
        model.phone = mCurrentUser.Phone;
        model.remote = false;
        model.workerId = worker.id;
        model.services = new ArrayList<>();
        for (ServiceModel s : services) {
            InternetEntryBasketService srv = new InternetEntryBasketService();
            srv.servId = s.id;
            srv.count = 1;
            srv.price = s.price;
            model.services.add(srv);
        }

        return model;
    }

    /**
     * Converts each selected service using its 1-based position in the list and a count of 1.
     */
    private List<ReceptionRecordHTTPRequest.InternetRecordService> getInternetRecordServices() {
        List<ReceptionRecordHTTPRequest.InternetRecordService> result = new ArrayList<>();
        for (int i = 0; i < services.size(); i++) {
            ServiceModel service = services.get(i);
            result.add(service.toInternetEntryModel(i + 1, 1));
        }
        return result;
    }

    /**
     * Builds the record request. Two slots give a timeInterval like "10:00-10:30; 10:30-11:00; ",
     * with a trailing separator after each slot.
     */
    ReceptionRecordHTTPRequest.InternetRecordModel createModelForRecord() {
        StringBuffer stringBuffer = new StringBuffer();
        for (DateTimeRecordView.DateTimeReceptionRecordCell time : selectedTimeList) {
            stringBuffer.append(time.time_start).append("-").append(time.time_end).append("; ");
        }
        List<ReceptionRecordHTTPRequest.InternetRecordService> services = getInternetRecordServices();
        double totalPrice = calculateTotalPrice(services);

        // Unboxed directly, so the remote flag must hold a value before the record is created.
        boolean remote = mReceptionRecordVM.getRemoteFlag().getValue();

        boolean useMainPatientCard = SettingsManager.getBooleanOption(getContext(), medorgId,
                SettingsManager.SettingType.UseMainPatientCard.toString(),
                true);

        ReceptionRecordHTTPRequest.InternetRecordModel model = new ReceptionRecordHTTPRequest.InternetRecordModel();
        model.BRA_ID = branchId;
        model.clientCardNumber = clientBarcode;
        model.Date = selectedDate;
        model.DOCT_ID = doctorId;
        model.MEDORG_ID = medorgId;
        model.Name = mCurrentUser.FIO();
        model.Phone = mCurrentUser.Phone;
        model.remote = remote;
        model.WORK_ID = worker.id;
        model.timeInterval = stringBuffer.toString();
        model.services = services;
        model.orderSum = totalPrice;
        // With the main-card setting on (default true), the parent card is the barcode for patient
        // id 1; otherwise an empty string is sent.
        if (useMainPatientCard) {
            model.parentCardNumber = UserDataManager.getInstance(getContext()).getBarcodeObserver(medorgId, 1);
        } else {
            model.parentCardNumber = "";
        }
        return model;
    }

    /**
     * Sums cost times count for each service. For example, 1500×1 and 500×1 give an orderSum of
     * 2000.
     */
    private double calculateTotalPrice(List<ReceptionRecordHTTPRequest.InternetRecordService> services) {
        double totalPrice = 0;
        for (ReceptionRecordHTTPRequest.InternetRecordService service : services) {
            totalPrice += service.cost * service.count;
        }
        return totalPrice;
    }

    /**
     * Both checks are independent, so a booking with both ids reports to both sources.
     */
    private void checkSendStatisticType() {
        if (promotionId > 0) {
            sendStatistic(RecordImpl.OutRecord.PROMOTION);
        }
        if (messageId > 0) {
            sendStatistic(RecordImpl.OutRecord.NOTIFICATION);
        }
    }

    /**
     * Both branches need getInternetReceptionRecordId to hold a numeric string. Only a successful
     * record request sets it; before that nothing is sent.
     */
    private void sendStatistic(RecordImpl.OutRecord eType) {
        if (TextUtils.isEmpty(mReceptionRecordVM.getInternetReceptionRecordId().getValue())) {
            return;
        }
        if (eType == RecordImpl.OutRecord.PROMOTION) {
            // The stored id is parsed as a decimal integer before being sent with the promotion
            // id.
            int recordId = Integer.parseInt(mReceptionRecordVM.getInternetReceptionRecordId().getValue());
            statisticPromotion.startHttpCreateRecordFromPromotion(getContext(), medorgId, promotionId, recordId);
        } else if (eType == RecordImpl.OutRecord.NOTIFICATION) {
            int recordId = Integer.parseInt(mReceptionRecordVM.getInternetReceptionRecordId().getValue());
            statisticNotification.createRecordHTTP(getContext(), medorgId, messageId, recordId);
        }
    }

    /**
     * Confirms as clinic payment: mOnlinePayClick false means a "1" reply finishes the chain.
     */
    private void clinicPayBtnClick(){
        RecordConfirmationFragment.this.mOnlinePayClick = false;
        //если false обычный процессинг
        RecordConfirmationFragment.this.confirmationMobileRecord();
    }

    /**
     * Prepaid-only workers skip the confirmation GET and go straight to payment. Others need the
     * stored record id, and a toast is shown when it is empty.
     */
    private void confirmationMobileRecord(){
        if(worker.onlyPrepaid){
            onlinePayProcessing();
            return;
        }
        String idr = mReceptionRecordVM.getInternetReceptionRecordId().getValue();
        if (TextUtils.isEmpty(idr)) {
            ToastMaster.Message(getContext(), "Не получен результат. Проверьте подключение к интернету.");
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(DataPathDefault.getServerUrl(getContext()));
        sb.append(getContext().getResources().getString(R.string.reception_record_confirmation_mobile));
        // Fills the placeholders in the URL template. For example, medorgId 7 and id "12345"
        // become 7 and 12345 in place of {MEDORG_ID} and {IDR}.
        String url = sb.toString().replace("{MEDORG_ID}", "" + medorgId).replace("{IDR}", idr);
        // Sends an asynchronous GET whose text reply goes to
        // onReceptionRecordConfirmationListener.
        new HttpAsyncHelper<String>(url.toString(), onReceptionRecordConfirmationListener).get(String.class);
    }

    /**
     * Builds a payment order for the stored record id from the current user's name, birth date and
     * sex, then hands it to a new OrderPaymentInteractor with this fragment as the view.
     */
    private void onlinePayProcessing() {
        UserDataManager udm = ApplicationDataManager.getInstance(getContext()).getUserManager();
        UserDataModel userData = udm.getCurrentUser();
        udm.getBarcodeObserver(getContext(), medorgId, userData.PatientId);
        OrderPaymentInteractor.CreateOrderIdrRequest request = new OrderPaymentInteractor.CreateOrderIdrRequest();
        request.medorgId = medorgId;
        request.idr = mReceptionRecordVM.getInternetReceptionRecordId().getValue();
        request.name = userData.Name;
        request.surname = userData.Surname;
        request.patronimic = userData.Patronymic;
        request.bornDate = userData.Birthdate;
        request.sex = userData.Gender;
        OrderPaymentInteractor interactor = new OrderPaymentInteractor();
        interactor.payOrder(this, request);
    }

    /**
     * Ends the booking: it sets the records list state, starts loading it, clears the booking view
     * model with init() and navigates to the main fragment. It does nothing when the fragment has
     * no activity or main activity.
     */
    @Override
    public void onRecordChainSuccess(String source) {
        if (mMainActivity == null) return;
        if(getActivity() == null) return;
        ReceptionRecordsViewModel userVM = new ViewModelProvider(getActivity()).get(ReceptionRecordsViewModel.class);
        UserRecordsVMState vmState = getViewModelState(this.getContext());
        userVM.setUserRecordsViewModelState(vmState);
        userVM.startRecordsLoading(getContext());
        mReceptionRecordVM.init();
        mMainActivity.goToMainFragment();
    }

    /**
     * Builds the state for reloading the records list. A medorgId of 0 is replaced from the XML
     * clinic setting first. Without a current user, an empty state is returned.
     */
    private UserRecordsVMState getViewModelState(Context context) {
        if (medorgId == 0) {
            medorgId = DataPathDefault.clinicIdLoadFromXml(getContext());
        }

        if (mCurrentUser != null) {
            String barcode = AuthorizationManager.getUserBarcode(context, medorgId, mCurrentUser.PatientId);
            UserRecordsVMState vmState = new UserRecordsVMState();
            vmState.medorgId = medorgId;
            vmState.branchId = branchId;
            vmState.userId = mCurrentUser.PatientId;
            vmState.phone = mCurrentUser.Phone;
            vmState.barcode = barcode;
            return vmState;
        }
        return new UserRecordsVMState();
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread so the presenter or interactor can call this from a background
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPbLoadingContent.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoading() {
        // Also posted to the UI thread, matching showLoading.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPbLoadingContent.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this.getContext();
    }

    @Override
    public FragmentManager getViewFragmentManager() {
        // Gives the payment view this fragment's child manager rather than the parent's.
        return getChildFragmentManager();
    }

    @Override
    public void onPaymentStart() {
        // Payment start is treated as the end of the booking chain, but only while the fragment is
        // still attached.
        if(getActivity() != null)
            onRecordChainSuccess(TAG);
    }

    @Override
    public void onPaymentError(String message) {
        // Runs on the UI thread. It shows the payment error and brings back the payment panel so
        // another method can be chosen.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordConfirmationFragment.this.mTvMessage.setText(message);
                mPbRequest.setVisibility(View.INVISIBLE);
                mBtnConfirmation.setVisibility(View.GONE);
                RecordConfirmationFragment.this.mLlPay.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadingBasketInformation() {
    }

    /**
     * Returns this fragment, so loading calls made through this view toggle pb_loading via
     * showLoading and hideLoading.
     */
    @Override
    public ILoadingView getloadingView() {
        return this;
    }
}
