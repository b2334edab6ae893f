/*
 * Shows a bottom sheet where the user enters a verification code for one of three flows: password
 * reset, phone confirmation or account deletion. A static factory puts the flow name into the
 * arguments, onCreateDialog rejects any other value, and onCreateView builds the UI and attaches
 * the observers for that flow. Observers on an activity-scoped ViewModel fill in the code, clear
 * it on failure and dismiss the sheet on success. Every code submission goes through nextClick to
 * the PhoneGetMessageListener, so setPhoneGetMessageListener must be called before a code can be
 * submitted.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.delete.UserDeleteViewModel;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.businessLogic.SettingsManager;
import android.text.TextUtils;

public class CommonPhoneGetMessageFragment extends BottomSheetDialogFragment {
    /**
     * Argument key under which each factory stores one of the three mode strings; onCreateDialog
     * reads it back.
     */
    public static final String argWorkMode = "work_mode";
    private static String RESET_PASSWORD = "reset_password";
    private static String DELETE_PROFILE = "delete_profile";
    private static String CONFORM_PHONE = "conform_prone";
    private ConfirmationViewModel mConfirmationViewModel;
    private UserDeleteViewModel userDeleteViewModel;
    /**
     * Set in onCreateDialog, which a DialogFragment runs before onCreateView, so changeMode can
     * rely on it being non-null.
     */
    private String workingMode;
    /**
     * Filled by codeOrColl from clinic settings; 1 selects the SMS title and 2 selects the
     * incoming-call title.
     */
    private int phoneValidationMode;
    private PhoneGetMessageListener phoneGetMessageListener;
    private Button mBtNext;
    private PinEntryEditText mEtCode;
    private TextView tvErrorCode;
    private TextView title;
    private ImageView mIvClose;
    /**
     * Taken from DataPathDefault.getIsDebug; when it equals 3, the code observers in the reset and
     * confirm flows submit the code as soon as it arrives.
     */
    private int globalWorkMode;

    /**
     * Each factory differs only in the mode string it stores, so the fragment's flow is fixed for
     * as long as its arguments exist.
     */
    public static CommonPhoneGetMessageFragment newInstanceResetPassword(){
        Bundle bundle = new Bundle();
        CommonPhoneGetMessageFragment fragment = new CommonPhoneGetMessageFragment();
        bundle.putString(CommonPhoneGetMessageFragment.argWorkMode, RESET_PASSWORD);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CommonPhoneGetMessageFragment newInstanceConformPhone(){
        Bundle bundle = new Bundle();
        CommonPhoneGetMessageFragment fragment = new CommonPhoneGetMessageFragment();
        bundle.putString(CommonPhoneGetMessageFragment.argWorkMode, CONFORM_PHONE);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CommonPhoneGetMessageFragment newInstanceDeleteAccount(){
        Bundle bundle = new Bundle();
        CommonPhoneGetMessageFragment fragment = new CommonPhoneGetMessageFragment();
        bundle.putString(CommonPhoneGetMessageFragment.argWorkMode, DELETE_PROFILE);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forces the sheet fully expanded with a peek height of 0, so it opens at full height rather
     * than partly visible.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A missing or unknown mode throws here, before any view exists; the empty branch is the
        // accepted case.
        Bundle bundleWorkingMode = getArguments();
        workingMode = bundleWorkingMode.getString(argWorkMode);
        if (workingMode == null) {
            throw new RuntimeException("working mode = null");
        } else if (workingMode.equals(RESET_PASSWORD) || workingMode.equals(CONFORM_PHONE)
                || workingMode.equals(DELETE_PROFILE)) {

        } else {
            throw new RuntimeException("working mode not know. mode = " + workingMode);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_phone_get_message, container, false);
        // Scoped to the activity, so the code, error and state values are shared with anything
        // else in the activity that uses this ViewModel.
        mConfirmationViewModel = new ViewModelProvider(requireActivity()).get(ConfirmationViewModel.class);
        globalWorkMode = DataPathDefault.getIsDebug(requireContext());
        initUI(view);
        return view;
    }

    private void initUI(@NonNull View view) {
        mIvClose = view.findViewById(R.id.iv_close);
        mBtNext = view.findViewById(R.id.andromeda_authorization_btn_getCode);
        mEtCode = view.findViewById(R.id.andromeda_authorization_et_code);
        tvErrorCode = view.findViewById(R.id.andromeda_authorization_tv_error);
        mIvClose.setOnClickListener(closeListener);
        mBtNext.setOnClickListener(nextListener);
        title = view.findViewById(R.id.textTitle);
        // Must run before the switch, because it sets phoneValidationMode; any value other than 1
        // or 2 leaves the layout's own title text.
        codeOrColl();
        switch (phoneValidationMode) {
            case 1:
                title.setText("Укажите код из СМС-сообщения");
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                break;
            case 2:
                title.setText("Ожидайте входящего телефонного звонка,в котором Вам будет сообщен проверочный код");
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
        }
        // Hidden by default; only an isDebug value of true passed to debugMode makes the button
        // visible again.
        mBtNext.setVisibility(View.GONE);
        // Runs after all view fields are assigned, because the observers it registers read and
        // write mEtCode and call dismiss.
        changeMode(view);
        setKeyboard();

    }

    private void setKeyboard() {
        mEtCode.requestFocus();
        // SHOW_FORCED opens the soft keyboard right away for the focused code field.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Reads the PhoneValidationMode option for the clinic id from XML, with 1 as the fallback when
     * the option is unset.
     */
    private void codeOrColl() {
        int ID = DataPathDefault.clinicIdLoadFromXml(getContext());
        Context context = getContext();
        phoneValidationMode = SettingsManager.getIntOption(context, ID, SettingsManager.SettingType.PhoneValidationMode.toString(), 1);
    }
    /**
     * With a debug value of true the button is shown for manual submission; with false, input is
     * submitted automatically through the pin listener instead.
     */
    private void debugMode(Boolean isDegbug){
        if (isDegbug){
            mBtNext.setVisibility(View.VISIBLE);
        }else{
            notDebugMode();
        }
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonPhoneGetMessageFragment.this.dismiss();
        }
    };
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextClick();
        }
    };
    /**
     * Submits only once exactly four characters are entered: "12" does nothing, while "1234" calls
     * nextClick. The button is hidden again in case debug mode had shown it.
     */
    private void notDebugMode(){
        mEtCode.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                if (str.length() == 4){
                    nextClick();
                }
            }
        });
        mBtNext.setVisibility(View.GONE);
    }
    /**
     * Only the delete flow creates a UserDeleteViewModel; the reset and confirm flows use
     * mConfirmationViewModel from onCreateView.
     */
    private void changeMode(@NonNull View view){
        if (workingMode.equals(RESET_PASSWORD)){
            settingObserverForPassword(view);
        }else if (workingMode.equals(CONFORM_PHONE)){
            settingObserverForConform(view);
        } else if (workingMode.equals(DELETE_PROFILE)) {
            userDeleteViewModel = new ViewModelProvider(requireActivity()).get(UserDeleteViewModel.class);
            settingObserverDeleteUser();
        }
    }

    private void settingObserverForConform(@NonNull View view) {
        mConfirmationViewModel.getIsDebug().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDebug) {
                debugMode(isDebug);
            }
        });
        // Skips the update when the field already holds the code, which avoids rewriting the field
        // and submitting twice. For example, when "5821" arrives and globalWorkMode is 3, the
        // field is set to it and nextClick runs at once.
        mConfirmationViewModel.getCode().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String code) {
                if (code.equals(mEtCode.getText().toString())) return;
                mEtCode.setText(code);
                if (globalWorkMode == 3 && code.length() > 0){
                    nextClick();
                }
            }
        });
        // A null or empty error is ignored; any other error clears the field and shows a
        // wrong-code toast.
        mConfirmationViewModel.getError().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String error) {
                if (!TextUtils.isEmpty(error)){
                    mEtCode.setText("");
                    ToastMaster.Message(view.getContext(), "Введён неверный код");
                }
            }
        });
        // Only true dismisses the sheet; false leaves it open for another attempt.
        mConfirmationViewModel.getIsPhoneConfirmed().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPhoneConfirmed) {
                if (isPhoneConfirmed) {
                    CommonPhoneGetMessageFragment.this.dismiss();
                }
            }
        });
    }

    private void settingObserverForPassword(@NonNull View view) {
        mConfirmationViewModel.getIsDebug().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDebug) {
                debugMode(isDebug);
            }
        });
        // Works like the confirm flow's code observer, but for the forgot-password code.
        mConfirmationViewModel.getForgotPasswordCode().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s.equals(mEtCode.getText().toString())) return;
                mEtCode.setText(s);
                if (globalWorkMode == 3 && s.length() > 0){
                    nextClick();
                }
            }
        });
        // SUCCESS closes the sheet and FAILURE clears the field for a new entry; any other state
        // changes nothing here.
        mConfirmationViewModel.getForgotPasswordState().observe(getViewLifecycleOwner(), new Observer<ConfirmationViewModel.ForgotPasswordState>() {
            @Override
            public void onChanged(ConfirmationViewModel.ForgotPasswordState forgotPasswordState) {
                if (forgotPasswordState.equals(ConfirmationViewModel.ForgotPasswordState.SUCCESS)) {
                    CommonPhoneGetMessageFragment.this.dismiss();
                }else if (forgotPasswordState.equals(ConfirmationViewModel.ForgotPasswordState.FAILURE)){
                    mEtCode.setText("");
                }
            }
        });
    }

    private void settingObserverDeleteUser(){
        // The request starts before the observers are attached, and it starts again each time the
        // view is recreated, because this runs from onCreateView through initUI and changeMode.
        userDeleteViewModel.startDeleteUserHttpRequest();
        userDeleteViewModel.getIsDebug().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDebug) {
                debugMode(isDebug);
            }
        });
        // In this flow the code only fills the field; unlike the other two flows, it never submits
        // automatically.
        userDeleteViewModel.getCode().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!Objects.requireNonNull(mEtCode.getText()).toString().equals(s)) {
                    mEtCode.setText(s);
                }
            }
        });
        userDeleteViewModel.getState().observe(getViewLifecycleOwner(), new Observer<UserDeleteViewModel.State>() {
            @Override
            public void onChanged(UserDeleteViewModel.State state) {
                // FAILURE_CLEAR empties the field and then calls setErrorState on the ViewModel;
                // SUCCESS dismisses the sheet.
                if (state.equals(UserDeleteViewModel.State.FAILURE_CLEAR)){
                    mEtCode.setText("");
                    userDeleteViewModel.setErrorState();
                }else if (state.equals(UserDeleteViewModel.State.SUCCESS)){
                    CommonPhoneGetMessageFragment.this.dismiss();
                }
            }
        });
    }

    /**
     * The button, the four-character pin callback and the automatic submit all meet here, so the
     * listener sees every code, whichever path it came through.
     */
    private void nextClick(){
        String code = mEtCode.getText().toString();
        if (code != null){
            phoneGetMessageListener.onNextClick(code);
        }
    }

    /**
     * Stores the callback that receives each submitted code; it must be set before the user or an
     * observer can trigger nextClick.
     */
    public void setPhoneGetMessageListener(PhoneGetMessageListener listener){
        this.phoneGetMessageListener = listener;
    }
}
