/*
 * Drives the phone confirmation step of the authorization chain. The user enters a masked phone
 * number, requests a code, types it and sends it, while ConfirmationViewModel publishes its
 * progress as LiveData. initUI binds the buttons to view-model calls. initBindings mirrors the
 * view model's state, countdown, code and resend flag into the views. When the state is RESULT
 * with the phone confirmed, success is reported to the host's IChainManager once. The host must
 * implement IFragmentChangingObserver and IChainManager, and the Enter button also requires it to
 * be a StartActivity.
 */
package ru.jalnezo.simedpatientcommon.start.authorizationChain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.chain.IChainManager;
import ru.jalnezo.simedpatientcommon.start.StartActivity;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * Фрагмент отправки и ввода данных для подтверждения телефона.
 */
public class PhoneConfirmationFragment extends Fragment implements IChainManager.IChainElement {

    private IFragmentChangingObserver mListener;
    private IChainManager mChainManager;

    private EditText mEtPhone, mEtCode;
    private Button mBtnSite, mBtnPhoneSend, mBtnEnter, mBtnCodeSend;
    private LinearLayout mLLSend, mLLResend;
    private TextView mTvRemaining;
    private ContentLoadingProgressBar mPbLoading;

    private ConfirmationViewModel mConfirmationViewModel;
    /**
     * Lets resendButtonEnablingChange ignore the first value of the resend-enabling LiveData,
     * which LiveData hands over right after observe when it already holds one.
     */
    boolean firstInitialization = true;
    /**
     * Keeps successfulCompletion to one call, since both the state observer and the confirmation
     * observer can see RESULT with a confirmed phone.
     */
    boolean newProfileFragmentIsOpened = false;

    private String TAG = "PhoneConfirmationFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorization, container, false);
        // подлючаем вьюмодель
        mConfirmationViewModel = new ViewModelProvider(getActivity()).get(ConfirmationViewModel.class);
        // The view model belongs to the activity, so it can outlive this view and already be
        // initialized; Initialization runs only while the flag is false.
        if (!mConfirmationViewModel.IsInitialized)
            mConfirmationViewModel.Initialization();

        // initUI must run before initBindings, because the observers can fire as soon as they are
        // registered and write into the views initUI looks up.
        initUI(view);
        initBindings(view);

        return view;
    }

    private void initBindings(View view) {
        // синхронизация состояния
        mConfirmationViewModel.getState()
                .observe(getViewLifecycleOwner(), new Observer<ConfirmationViewModel.PhoneConfirmationState>() {
                    @Override
                    public void onChanged(ConfirmationViewModel.PhoneConfirmationState phoneConfirmationState) {
                        // Success needs both the RESULT state and a true confirmed flag; the same
                        // check in the next observer covers the flag changing after the state.
                        if(phoneConfirmationState == ConfirmationViewModel.PhoneConfirmationState.RESULT){
                            boolean isConfirmed = mConfirmationViewModel.getIsPhoneConfirmed().getValue();
                            if(isConfirmed){
                                if(!newProfileFragmentIsOpened)
                                    successfulCompletion(TAG, null);
                                newProfileFragmentIsOpened = true;
                            }

                        }


                        // While the phone or the code is being sent, the spinner shows and the
                        // code button is disabled against repeat sends; any other state hides the
                        // spinner and re-enables it.
                        if(phoneConfirmationState == ConfirmationViewModel.PhoneConfirmationState.PHONE_SHIPPED ||
                                phoneConfirmationState == ConfirmationViewModel.PhoneConfirmationState.CODE_SHIPPED){
                            mPbLoading.show();
                            mBtnCodeSend.setEnabled(false);
                            mBtnCodeSend.setEnabled(false);
                        }
                        else{
                            mPbLoading.hide();
                            mBtnCodeSend.setEnabled(true);
                            mBtnCodeSend.setEnabled(true);
                        }
                    }
                });

        mConfirmationViewModel.getIsPhoneConfirmed()
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isConfirmed) {

                        // Reads the current state directly because this observer fires on the flag
                        // change, which can come after the state has already become RESULT.
                        ConfirmationViewModel.PhoneConfirmationState phoneConfirmationState = mConfirmationViewModel.getState().getValue();

                        if(phoneConfirmationState == ConfirmationViewModel.PhoneConfirmationState.RESULT){
                            if(isConfirmed){
                                if(!newProfileFragmentIsOpened)
                                    successfulCompletion(TAG, null);
                                newProfileFragmentIsOpened = true;
                            }
                        }

                    }
                });
        // изменить состоние управления кнено "Повторная отправка кода"
        mConfirmationViewModel.getResetButtonEnabling()
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean s) {
                        // Delegates so that the first-delivery skip in resendButtonEnablingChange
                        // applies.
                        resendButtonEnablingChange(s);
                    }
                });
        // показать оставшиеся секунды
        mConfirmationViewModel.getSecondsRemaining()
                .observe(getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer seconds) {
                        // Updated on each countdown value the view model publishes.
                        mTvRemaining.setText("Отправка следующего кода возможна через " + seconds + " сек.");
                    }
                });
        // подтянуть напечатанный код из формы
        mConfirmationViewModel.getCode()
                .observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String code) {
                        // Pushes a code set by the view model into the field; the send-code button
                        // reads it back from the field, not from the view model.
                        mEtCode.setText(code);
                    }
                });
        // показ ошибки (но пока что только заглушка)
        mConfirmationViewModel.getError()
                .observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String error) {

                    }
                });
    }

    private void initUI(View view) {
        mBtnSite = view.findViewById(R.id.andromeda_authorization_btn_site);
        mBtnPhoneSend = view.findViewById(R.id.btn_getCode);
        mBtnEnter = view.findViewById(R.id.btn_enter);
        mBtnCodeSend = view.findViewById(R.id.btn_sendCode);
        mEtPhone = view.findViewById(R.id.et_phone);
        mEtCode = view.findViewById(R.id.et_code);
        mLLSend = view.findViewById(R.id.ll_send);
        mLLResend = view.findViewById(R.id.ll_resend);
        mTvRemaining = view.findViewById(R.id.tv_remaining);
        mPbLoading = view.findViewById(R.id.pb_phone_confirmation);

        // создаем маску для ввода телефона
        final MaskImpl mask = new MaskImpl(PredefinedSlots.RUS_PHONE_NUMBER, false);
        // installOnAndFill also writes the mask's fixed characters into the field, so getPhone
        // usually sees the formatted string and has to strip it.
        new MaskFormatWatcher(mask).installOnAndFill(mEtPhone);

        mBtnSite.setOnClickListener(onSiteButtonClickListener);

        // отправка телефона
        mBtnPhoneSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is set on the view model first, so it is in place before shipPhone is
                // called.
                String phone = getPhone();
                mConfirmationViewModel.setPhone(phone);
                mConfirmationViewModel.shipPhone(v.getContext());
            }
        });

        // вход в программу
        mBtnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the spinner shown before the switch, so a second tap
                // does nothing while the main activity starts.
                mBtnEnter.setEnabled(false);
                mPbLoading.show();
                // The main activity class comes from StartActivity; under any other host activity
                // this cast throws ClassCastException.
                Class mainClass = ((StartActivity)getActivity()).getMainActivityClass();
                ((StartActivity)getActivity()).StartActivity(mainClass, null);
                // Finishing the start activity removes the authorization screens from the back
                // stack.
                getActivity().finish();
            }
        });

        // отправка кода
        mBtnCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is in the code field, empty or not.
                mConfirmationViewModel.setCode(mEtCode.getText().toString());
                mConfirmationViewModel.shipCode(v.getContext());
            }
        });

    }

    /**
     * Считывание телефона из формы.
     */
    private String getPhone(){
        String result = mEtPhone.getText().toString();
        if(result.length() > 0){
            // A 10-character value is returned unchanged, whether or not it parses as a number.
            if(result.length() == 10){
                try {
                    int parce_value = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    // not a plain number, returned as typed
                }
            }
            else if(result.length() == 18){
                String[] sep =  result.split("-");
                // An 18-character masked value loses its dashes, parentheses, +7 prefix and spaces
                // in that order: +7 (900) 123-45-67 becomes 9001234567. Other non-empty lengths
                // are returned as typed.
                result = result.replace("-", "").replace("(", "").replace(")", "").replace("+7", "").replace(" ", "");
            }
        }
        else{
            result = "";
        }
        return result;
    }


    /**
     * Обработчик нажатия на кнопку "сайт".
     */
    View.OnClickListener onSiteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri address = Uri.parse("https://clinic.example/");
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
            // resolveActivity checks for an app that handles ACTION_VIEW first, so startActivity
            // does not throw ActivityNotFoundException when none is installed.
            if (openLinkIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(openLinkIntent);
            } else {
                Toast.makeText(v.getContext(), "Нечем открыть сайт", Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Изменение доступности кнопки повторной отправки кода.
     */
    private void resendButtonEnablingChange(boolean s) {
        if(firstInitialization){
            firstInitialization = false;
            return;
        }
        // A false flag means resending is not allowed yet: the resend row is shown and the phone
        // field and get-code button are locked; true unlocks them again.
        if(!s == true){
            mLLResend.setVisibility(View.VISIBLE);
            mBtnPhoneSend.setEnabled(false);
            mEtPhone.setEnabled(false);
        }
        else{
            mBtnPhoneSend.setEnabled(true);
            mEtPhone.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both host interfaces are mandatory: attaching to an activity that lacks either fails at
        // once with a RuntimeException rather than on first use.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
        if (context instanceof IChainManager) {
            mChainManager = (IChainManager) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IChainManager");
        }
    }


    @Override
    public void successfulCompletion(String className, HashMap<String, String> data) {
        if(mChainManager != null) {
            mChainManager.onSuccessfulCompletion(className, data);
        }
    }

    @Override
    public void failedCompleteon(String className, String errorMessage) {
        // Unlike successfulCompletion there is no null check; onAttach has already thrown if the
        // host is not an IChainManager.
        mChainManager.onFailedCompleteon(className, errorMessage);
    }
}
