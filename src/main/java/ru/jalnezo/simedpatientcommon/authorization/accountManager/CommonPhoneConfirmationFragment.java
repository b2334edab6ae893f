/*
 * Concrete phone-confirmation screen. The user types a masked Russian phone number and requests a
 * code, and the fragment reports success to the chain manager once the view model is both in the
 * RESULT state and marked confirmed. The button and hint texts follow a per-clinic phone
 * validation mode: 1 shows SMS wording and 2 shows incoming-call wording. initData starts loading
 * settings from SettingsManager and registers this fragment, whose saveSetting later posts the
 * stored mode into phoneValidationMode. initBindings observes the view model's state, confirmation
 * flag, resend enabling, countdown and error LiveData to drive the progress bar, the countdown
 * text and toasts.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.chain.ListenerSettingManager;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * Фрагмент подтверждения телефона
 */
public class CommonPhoneConfirmationFragment extends BasePhoneConfirmationFragment implements ListenerSettingManager  {
    public static final String TAG = "PhoneConfirmation";
    /**
     * Starts without a value, so its observer first runs when saveSetting posts a mode.
     */
    private MutableLiveData<Integer> phoneValidationMode=new MutableLiveData<>();
    private TextView mTvCode;
    private TextView mTvPrivacyPolicy;
    private ProgressBar mPbContentLoading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_phone_confirmation;
    }

    @Override
    protected void initUI(View view) {
        mBtnPhoneSend=(Button)view.findViewById(R.id.btn_getCode);
        mBtnEnter=(Button)view.findViewById(R.id.btn_enter);
        mBtnCodeSend=(Button)view.findViewById(R.id.btn_sendCode);
        mEtPhone=(EditText)view.findViewById(R.id.et_phone);
        mEtCode=(EditText)view.findViewById(R.id.et_code);
        mLLSend=(LinearLayout)view.findViewById(R.id.ll_send);
        mLLResend=(LinearLayout)view.findViewById(R.id.ll_resend);
        mTvRemaining=(TextView)view.findViewById(R.id.tv_remaining);
        mTvCode = (TextView)view.findViewById(R.id.tv_code);

        mPbContentLoading = (ProgressBar) view.findViewById(R.id.pb_phone_confirmation);
        mPbContentLoading.setVisibility(View.GONE);

        mTvPrivacyPolicy = (TextView)view.findViewById(R.id.tv_privacyPolicy);

        // Formats typed digits as a Russian phone number, which getPhone later reduces back to
        // digits.
        MaskImpl mask = new MaskImpl(PredefinedSlots.RUS_PHONE_NUMBER, false);
        MaskFormatWatcher maskFormatWatcher = new MaskFormatWatcher(mask);
        maskFormatWatcher.installOnAndFill(mEtPhone);
        // Runs after the mask is installed so the debug number is formatted before it is sent.
        autoInput();

        mBtnPhoneSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhone();
            }
        });

        mBtnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completion requires the view model's confirmation flag to be true; a null or
                // false value ignores the click.
                if(mConfirmationViewModel.getIsPhoneConfirmed().getValue()!=null && mConfirmationViewModel.getIsPhoneConfirmed().getValue()==true)
                    successfulCompletion(TAG,null);
            }
        });

        mBtnCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW );
                browserIntent.setData(Uri.parse(getString(R.string.privacyPolicy_url)));
                startActivity(browserIntent);
            }
        });
        // Observed with the view lifecycle owner, as in initBindings.
        phoneValidationMode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Values other than 1 or 2 fall to default, which rereads the stored mode.
                switch (integer) {
                    case 1:
                        mBtnPhoneSend.setText("Получить код в СМС");
                        mTvCode.setText("Код из СМС");
                        break;
                    case 2:
                        mBtnPhoneSend.setText("Запросить проверочный код");
                        mTvCode.setText("Ожидайте входящего телефонного звонка,в котором Вам будет сообщен проверочный код");
                    break;
                    default:
                        // Loads the mode for the clinic, defaulting to 1. setValue calls this
                        // observer again only when the loaded value is 1 or 2.
                        int mode = SettingsManager.getIntOption(view.getContext(),mConfirmationViewModel.medorgId,
                                SettingsManager.SettingType.PhoneValidationMode.toString(),1);
                        if (mode == 1 || mode == 2)
                            phoneValidationMode.setValue(mode);
                         break;
                }
            }
        });
    }

    /**
     * отправка полученного с Edit'а номера телефона
     */
    private void sendPhone(){
        // The digits-only phone is stored in the view model before shipPhone sends it.
        mConfirmationViewModel.setPhone(getPhone());
        mConfirmationViewModel.shipPhone(requireContext());
    }

    /**
     * Автовставка номера телефона для дебага
     */
    private void autoInput(){
        // Only debug level 3 fills in the phone from resources and sends it at once.
        if(DataPathDefault.getIsDebug(requireContext())==3) {
            mEtPhone.setText(getResources().getString(R.string.phone));
            sendPhone();
        }
    }

    @Override
    protected void initBindings(View view) {
        mConfirmationViewModel.getState().observe(getViewLifecycleOwner(), new Observer<ConfirmationViewModel.PhoneConfirmationState>() {
            @Override
            public void onChanged(ConfirmationViewModel.PhoneConfirmationState state) {
                SLogger.d(TAG, state.toString());
                // Completion on RESULT happens only while the phone is confirmed; the progress
                // bar follows every state.
                boolean isPhoneConfirmed = mConfirmationViewModel.getIsPhoneConfirmed().getValue() != null && mConfirmationViewModel.getIsPhoneConfirmed().getValue() == true;
                // Both PHONE_SHIPPED and CODE_SHIPPED show the progress bar while a request is
                // pending; RESULT and every other state hide it.
                switch (state) {
                    case RESULT:
                        if (isPhoneConfirmed) {
                            if(!newProfileFragmentIsOpened)
                                successfulCompletion(TAG,null);
                            // The flag is set even when it was already true, so a repeated RESULT
                            // cannot complete again.
                            newProfileFragmentIsOpened=true;
                        }
                        mPbContentLoading.setVisibility(View.INVISIBLE);
                        break;
                    case PHONE_SHIPPED: {
                        mPbContentLoading.setVisibility(View.VISIBLE);
                    }
                    break;
                    case CODE_SHIPPED: {
                        mPbContentLoading.setVisibility(View.VISIBLE);
                    }
                    break;
                    default: {
                        mPbContentLoading.setVisibility(View.INVISIBLE);
                    }
                    break;
                    }
            }
        });

        // Covers confirmation arriving after the state has reached RESULT, while the state
        // observer covers the opposite order; the shared flag keeps the two from completing twice.
        mConfirmationViewModel.getIsPhoneConfirmed().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPhoneConfirmed) {
                if(mConfirmationViewModel.getState().getValue() == ConfirmationViewModel.PhoneConfirmationState.RESULT && isPhoneConfirmed) {
                    if(!newProfileFragmentIsOpened)
                        successfulCompletion(TAG,null);
                    newProfileFragmentIsOpened = true;
                }
            }
        });

        // The view model's boolean decides whether the phone input is unlocked or the code dialog
        // is shown.
        mConfirmationViewModel.getResetButtonEnabling().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                resendButtonEnablingChange(aBoolean);
            }
        });
        mConfirmationViewModel.getSecondsRemaining().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer seconds) {
                // For 30 the label reads "…через 30 сек." and is visible; at 0 it is hidden,
                // though its text is still updated.
                if(seconds>0)
                    mTvRemaining.setVisibility(View.VISIBLE);
                else
                    mTvRemaining.setVisibility(View.GONE);
                mTvRemaining.setText("Отправка следующего кода возможна через "+seconds+" сек.");
            }
        });

        mConfirmationViewModel.getError().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String errorText) {
                // Null or empty errors are ignored; others stop the spinner and show a toast.
                if(!TextUtils.isEmpty(errorText))
                {
                    mPbContentLoading.setVisibility(View.INVISIBLE);
                    ToastMaster.Message(view.getContext(),errorText);
                }
            }
        });
    }

    @Override
    protected void initData(View view) {
        //тут проверяем есть ли у нас настройки клинники чтобы взять, какой вид подтверждения  показывать
        SettingsManager.loadingSettingsAndSaveInDb(getContext()); // подтягиваем все настройки
        SettingsManager.addListener(this); // подключаемся к случателю

    }

    @Override
    public void saveSetting() {
        phoneValidationMode.postValue(SettingsManager.getIntOption(getContext(), mConfirmationViewModel.medorgId,
                SettingsManager.SettingType.PhoneValidationMode.toString(), 1));
    }
}
