/*
 * Base class for a phone-confirmation screen that shares a ConfirmationViewModel with its activity
 * and reports to the activity as an element of a chain. onCreateView inflates the subclass layout,
 * gives the view model the clinic id from DataPathDefault, and initializes the view model once. It
 * then calls initUI, initData and initBindings in that order, so bindings find the views already
 * assigned. getPhone reduces the masked input to digits, and resendButtonEnablingChange opens a
 * code-entry dialog when resending is disabled. The host activity must implement both
 * IFragmentChangingObserver and IChainManager.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.businessLogic.chain.IChainManager;

public abstract class BasePhoneConfirmationFragment extends BaseFragment implements IChainManager.IChainElement {

    private String TAG = "PhoneConfirmationFragment";

    IFragmentChangingObserver mListener;

    IChainManager mChainManager;

    ConfirmationViewModel mConfirmationViewModel;

    /**
     * Makes resendButtonEnablingChange ignore the first value it receives.
     */
    boolean firstInitialization=true;
    /**
     * Set once success has been reported, so subclasses advance the chain only one time.
     */
    boolean newProfileFragmentIsOpened=false;

    EditText mEtPhone;
    EditText mEtCode;

    Button mBtnPhoneSend;

    Button mBtnCodeSend;
    Button mBtnEnter;

    LinearLayout mLLSend;
    LinearLayout mLLResend;

    TextView mTvRemaining;
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =inflater.inflate(getLayoutId(),container,false);
        // Scoped to the activity, so the view model and its IsInitialized flag outlive this
        // fragment's view and are shared with the activity's other fragments.
        mConfirmationViewModel = new ViewModelProvider(getActivity()).get(ConfirmationViewModel.class);

        // The numeric clinic id is stored as a string.
        mConfirmationViewModel.setMedorgId(DataPathDefault.clinicIdLoadFromXml(view.getContext())+"");

        if(!mConfirmationViewModel.IsInitialized){
            mConfirmationViewModel.Initialization();
        }
        initUI(view);
        initData(view);
        initBindings(view);
        return view;
    }


    protected abstract void initUI(View view);

    protected abstract void initBindings(View view);

    /**
     *
     * @return нормальный номер телефона
     */
    protected String getPhone(){
        String input = mEtPhone.getText().toString();
        if (input.length() > 0 ){
            if(input.length()==10){
                try {
                    Long.parseLong(input);
                } catch (NumberFormatException ignored) {
                }
                return input;
            }
            else if (input.length() == 18) {
                input.split("-");
                input = input.replace("-", "").replace("(", "").replace(")", "").replace("+7", "").replace(" ", "");
                return input;
            }
              return input;
        }
        return "";
    }

    /**
     * Включение и отключение кнопки отпраки кода
     * @param enable
     */
    protected void resendButtonEnablingChange(boolean enable){
        // The first call only clears the flag and changes nothing.
        if(firstInitialization) {
            firstInitialization = false;
            return;
        }
        if(!enable){
            CommonPhoneGetMessageFragment dialog = CommonPhoneGetMessageFragment.newInstanceConformPhone();
            dialog.setPhoneGetMessageListener(new PhoneGetMessageListener() {
                @Override
                public void onNextClick(String phone) {
                    mConfirmationViewModel.setCode(phone);
                    mConfirmationViewModel.shipCode(getContext());
                }
            });
            dialog.showNow(getActivity().getSupportFragmentManager(), getTag());
            mBtnPhoneSend.setEnabled(false);
            mEtPhone.setEnabled(false);
        }
        else {
            mBtnPhoneSend.setEnabled(true);
            mEtPhone.setEnabled(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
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
    public void successfulCompletion(String tag, HashMap<String, String> outMap) {
        if(mChainManager!=null)
            mChainManager.onSuccessfulCompletion(tag, outMap);
    }

    @Override
    public void failedCompleteon(String tag, String errorMess) {
        // Forwards to the chain manager assigned in onAttach.
        mChainManager.onFailedCompleteon(tag, errorMess);
    }

}
