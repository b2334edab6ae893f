/*
 * Bottom sheet that follows a patient's authorization with one clinic, for the clinic and patient
 * ids passed to newInstance. When the view is built, it shows any stored message. Unless the
 * stored records rule it out, it then sends a new authorization request through ClinicAuthorizer.
 * On a reply it records the result with AuthorizationDBInteractor and starts
 * AuthorizationCheckerService. Between onStart and onStop, a broadcast receiver keyed by patient
 * id rereads the stored authentication records on each result and updates the text and buttons. A
 * finished success closes the sheet after a short delay, and a finished failure offers to remove
 * the profile; the host activity must implement IFragmentChangingObserver for that navigation.
 */
package ru.jalnezo.simedpatientcommon.clinics.authentication;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationBroadcastReceiver;
import ru.jalnezo.simedpatientcommon.authorization.v2.AuthorizationCheckerService;
import ru.jalnezo.simedpatientcommon.authorization.v2.AuthorizationDBInteractor;
import ru.jalnezo.simedpatientcommon.authorization.v2.AuthorizationHttpInteractor;
import ru.jalnezo.simedpatientcommon.authorization.v2.ClinicAuthorizer;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.helpers.ServiceHelper;
import ru.jalnezo.simedpatientcommon.custom.selectUser.UpdateDataUserListener;
import ru.jalnezo.simedpatientcommon.log.AddToLogAsync;
import ru.jalnezo.simedpatientcommon.profile.newProfile.AddProfileFragment;

/**
 * Fragment для пользователей списка пользователей Аутентификация прошла для другого пользователя, а в  профиле авторизация
 */
public class ClinicBottomWaitingAuthenticationFragment extends BottomSheetDialogFragment
{
    /**
     * Created once with the fragment, then registered and unregistered with the activity as the
     * fragment starts and stops.
     */
    private AuthorizationBroadcastReceiver receiver=new AuthorizationBroadcastReceiver();
    public static final String ARG_ON_START = "on_start";
    private ProgressBar pbRegistration;
    private TextView tvMessage,  tvDetailProblemInfo, tvTitleMessage;
    private static final String ARG_CLINIC_ID = "arg_clinicId";
    private static final String ARG_PATIENT_ID = "arg_patient_id";
    private static final String TAG = "ClinicAuthFragment";
    /**
     * Both ids stay 0 when no arguments were set; a negative patient id makes initData throw.
     */
    private int mClinicId, mPatientId;
    private ImageView ivClose;
    private Button btnRemoveProfile, btnRemovePhoneAndProfile;
    private UpdateDataUserListener updateDataUserListener;
    private IFragmentChangingObserver mListener;

    public ClinicBottomWaitingAuthenticationFragment()
    {}

    /**
     * Use this factory rather than the constructor, because onCreate reads both ids only from the
     * arguments bundle.
     */
    public static ClinicBottomWaitingAuthenticationFragment newInstance(int clinicId, int patientId)
    {
        ClinicBottomWaitingAuthenticationFragment bottomSheet = new ClinicBottomWaitingAuthenticationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        args.putInt(ARG_PATIENT_ID, patientId);
        bottomSheet.setArguments(args);
        return bottomSheet;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
            mPatientId = getArguments().getInt( ARG_PATIENT_ID);
        }
    }
    /**
     * Ignores the broadcast's extras and rereads the stored records instead.
     */
    AuthorizationBroadcastReceiver.OnReceive onAuthorizationReceive=new AuthorizationBroadcastReceiver.OnReceive() {
        @Override
        public void onReceive(Bundle b) {
            updateStartMessage();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Встроенный (не диалогом) фрагмент окна не имеет.
        if (getDialog() == null)
            return;
        // Forces the sheet fully open with a peek height of 0, so it has no half-shown collapsed
        // state.
        View view = (View) getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) view);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // initUI must run before initData, which writes into the views that initUI looks up.
        View view = inflater.inflate(R.layout.clinic_waiting_authentication_for_ather_user, container, false);
        initUI(view);
        initData(view);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails at attach time, because the remove-profile button navigates through this host.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    private void initUI(View view)
    {
        //region Attach to UI
        tvMessage = view.findViewById(R.id.message);
        tvDetailProblemInfo = view.findViewById(R.id.detailProblemInfo);
        tvTitleMessage = view.findViewById(R.id.title_message);
        ivClose = view.findViewById(R.id.iv_close);
        pbRegistration = view.findViewById(R.id.comm_registration_progress_bar);
        btnRemoveProfile = view.findViewById(R.id.btn_remove_profile);
        btnRemovePhoneAndProfile = view.findViewById(R.id.btn_remove_phone);
        // Stops the checker service before deleting the user, so the service is not left running
        // for a removed profile; it then dismisses and opens AddProfileFragment through the host.
        btnRemoveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceHelper.StopService(getContext(),AuthorizationCheckerService.class);
                removeUser();
                //заводим новый профиль пользователя
                dismiss();
                AddProfileFragment addProfileFragment = new AddProfileFragment();
                mListener.ChangeFragment(addProfileFragment, "AddProfileFragment", true);


            }
        });
        // Removes the user and closes, leaving any running checker service as it is.
        btnRemovePhoneAndProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeUser();
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The detail text and both remove buttons stay hidden until updateStartMessage finds a
        // message in progress or a finished failure.
        tvDetailProblemInfo.setVisibility(View.INVISIBLE);
        btnRemoveProfile.setVisibility(View.INVISIBLE);
        btnRemovePhoneAndProfile.setVisibility(View.INVISIBLE);

        //endregion
    }

    public void setUpdateDataUserListener(UpdateDataUserListener listener)
    {
        this.updateDataUserListener = listener;
    }

    private void initData(View view)
    {
        AddToLogAsync.addToLog(requireContext(),AddToLogAsync.WARNING,TAG+"initData 190","clinicId-"+mClinicId+" patientId-"+mPatientId );
        // A patient id of 0 passes this check, including when no arguments were given.
        if(mPatientId<0){
            throw new RuntimeException("ClinicWaitingAuthenticationFragment patinetId = " + mPatientId);
        }
        pbRegistration.setVisibility(View.VISIBLE);
        ClinicDataModel clinic = ApplicationDataManager
                .getInstance(view.getContext())
                .getClinicManager()
                .getLocalClinic(mClinicId);
        if (clinic != null) {
            // The layout's title text carries a {CLINIC_NAME} placeholder, which is filled in only
            // when the clinic is stored locally; otherwise the raw text stays.
            String clinicName = tvTitleMessage.getText().toString().replace("{CLINIC_NAME}", clinic.getName());
            tvTitleMessage.setText(clinicName);
        }
        findBdStartMessage();
        // A new request is sent unless stored records exist for this patient and none of them for
        // this clinic is still open; see onlyFinishedAuthorizationAndNotEmpty.
        if(!onlyFinishedAuthorizationAndNotEmpty(view.getContext(),mClinicId,mPatientId)){
            RegistrationRequestModel requestModel = ClinicAuthenticationPresenter.getRegistrationRequestModel(getContext(), mClinicId, mPatientId);
            String mpc=UserDataManager.getInstance(getContext()).getBarcodeObserver(DataPathDefault.clinicIdLoadFromXml(view.getContext()),1);
            // getLocalUser must find the patient, since Patient is used without a null check; its
            // code is replaced by the barcode observer value for the clinic configured in XML.
            requestModel.Patient.MainPatientCode=mpc;
            final Context context=view.getContext();
            AddToLogAsync.addToLog(requireContext(),AddToLogAsync.WARNING,TAG+" model for request ",requestModel.toString());
            new ClinicAuthorizer(context).startUserAuthorization(requestModel,  new OnSimpleProcessingChangesListener<RegistrationResponseModel>() {
                @Override
                public void onPostExecute(RegistrationResponseModel responseModel) {
                    // The stored record keeps the ActionGUID with the patient, clinic and phone
                    // from the request; the service is then started with data built from both the
                    // request and the response.
                    if(responseModel!=null && context!=null){
                        AuthorizationDBInteractor.addNewAuthenticationInformation(
                                context,
                                "AuthorizationCheckerService",
                                responseModel.ActionGUID, requestModel.Patient.PatientId,
                                requestModel.ClinicId, requestModel.Patient.Phone);
                        Map<String,String> serviceData = AuthorizationHttpInteractor.getServiceCheckerInitializationData(context, requestModel, responseModel);
                        ServiceHelper.StartService(context, AuthorizationCheckerService.class, serviceData);
                    }else{
                        // A null response is handled like a cancelled or failed request: a toast,
                        // the message in the sheet, then dismissal.
                        setMessageOnMainThread(context,"Не удалось отправить запрос на авторизацию. Зайдите в приложение позднее");
                    }

                }

                @Override
                public void onCancelled() {
                    setMessageOnMainThread(context,"Не удалось отправить запрос на авторизацию. Зайдите в приложение позднее");

                }

                @Override
                public void onError(Exception ex) {
                    // The exception's localized message is appended on a new line after the fixed
                    // text.
                    setMessageOnMainThread(context,"Не удалось отправить запрос на авторизацию. Зайдите в приложение позднее. \n"+ ex.getLocalizedMessage());

                }
            });
        }
        // Runs whether or not a request was sent, so results already stored appear at once.
        updateStartMessage();
    }
    /**
     * When several records match, the last one's message wins; the progress bar is hidden as soon
     * as any stored message is found.
     */
    private void findBdStartMessage() {
        List<AuthenticationDataModel> models = new DBHelper(getContext()).ReadAllAuthenticationData();
        for (AuthenticationDataModel model : models) {
            if (model.clinicId == mClinicId && model.patientId == mPatientId && model.message!=null && !model.message.equals("")) {
                tvMessage.setText(model.message);
                pbRegistration.setVisibility(View.GONE);

            }
        }
    }
    /**
     * Joins every non-empty message for this clinic and patient, each followed by a newline, into
     * the message field of the last matching record it returns. For example, messages "sent" then
     * "waiting" give "sent\nwaiting\n". It returns null when nothing matches.
     */
    private AuthenticationDataModel findAuthenticationMessage() {

        AuthenticationDataModel res = null;
        List<AuthenticationDataModel> models = new DBHelper(getContext()).ReadAllAuthenticationData();
        if (models.size() > 0) {
            String message = "";
            for (AuthenticationDataModel model : models) {
                if (!TextUtils.isEmpty( model.message) && mClinicId == model.clinicId && mPatientId == model.patientId) {
                    message += model.message+"\n";
                    res = model;
                    pbRegistration.setVisibility(View.GONE);

                }
            }
            if(res!=null){
                res.message=message;
            }
        }
        return res;
    }
    /**
     * A finished success closes after a delay, a finished failure shows both remove buttons, and
     * otherwise the joined message is shown together with the detail hint.
     */
    private void updateStartMessage() {
        AuthenticationDataModel model = findAuthenticationMessage();
        if (model == null)
            return;
        if (model.isFinished) {
            tvMessage.setText("Процесс авторизации завершен. \n" + model.message);
            tvDetailProblemInfo.setVisibility(View.GONE);
            if (model.isSuccess)
                close();
            else {
                btnRemoveProfile.setVisibility(View.VISIBLE);
                btnRemovePhoneAndProfile.setVisibility(View.VISIBLE);
            }

        } else {
            tvMessage.setText(model.message);
            if (model.message.length() > 0)
                tvDetailProblemInfo.setVisibility(View.VISIBLE);
        }
        // The listener is told after every update that found a record, whatever that record's
        // state.
        if (updateDataUserListener != null)
            updateDataUserListener.update();
    }

    /**
     * Waits 1500 ms on a background thread, keeping the main thread free, then posts dismiss to
     * the main looper.
     */
    private void close() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1500);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Posts to the context's main looper, so the toast, the text change and the dismissal run on
     * the UI thread whichever thread the callback arrived on.
     */
    private void setMessageOnMainThread(Context context, String message)
    {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastMaster.Message(context, message);
                tvMessage.setText(message);
                dismiss();
            }
        });
    }
    /**
     * An open record for this clinic and patient gives false at once, wherever it sits in the
     * list; otherwise the result is true if any record has this patient id, for any clinic. For
     * example, records (clinic 3, patient 7, finished) and (clinic 5, patient 7, open) give true
     * for clinicId 3 and false for clinicId 5.
     */
    private boolean onlyFinishedAuthorizationAndNotEmpty(Context context,int clinicId, int patientId)
    {
        boolean res=false;
        List<AuthenticationDataModel> models = new DBHelper(context).ReadAllAuthenticationData();
        for (AuthenticationDataModel model : models) {
            if (clinicId == model.clinicId && patientId == model.patientId && !model.isFinished) {
                res=false;
                break;

            }
            if(model.patientId==patientId){
                res=true;
            }
        }
        return res;
    }
    @Override
    public void onStart() {
        super.onStart();
        // unregisterReceiver throws for a receiver that is not registered, so this call and the
        // one in onStop must stay paired.
        registerBroadcastReceiver(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceiver(null);
    }
    public void registerBroadcastReceiver(View view) {
        // The action ends with the patient id, so only results for this patient reach the
        // receiver.
        String intentAction= "ru.jalnezo.simedpatientcommon.clinics.authentication.AUTHORIZATION_RESULR"+mPatientId;
        SLogger.d(TAG,"register "+intentAction);
        receiver.setListener(onAuthorizationReceive);
        getActivity().registerReceiver(receiver, new IntentFilter(intentAction));
        ToastMaster.Debug(getContext(),"Приёмник включен");
        AddToLogAsync.addToLog(requireContext(),AddToLogAsync.WARNING,TAG+"registerBroadcastReceiver 401","clinicId-"+mClinicId+" patientId-"+mPatientId);
    }
    public void unregisterBroadcastReceiver(View view) {
        receiver.removeListener();
        getActivity().unregisterReceiver(receiver);
        ToastMaster.Debug(getContext(),"Приёмник выключён");

    }

    /**
     * Deletes the user together with its authorization data for this clinic and patient.
     */
    private void removeUser() {
        UserDataManager.getInstance(getContext()).removeUserAndAuthorization(mClinicId, mPatientId);
    }

}
