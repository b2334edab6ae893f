/*
 * Drives a phone-confirmation screen and a forgot-password flow, exposing every result to the UI
 * as LiveData. Calling shipPhone sends the entered phone, then a one-minute timer gates the resend
 * button. After the code is entered, shipCode sends phone and code and publishes the confirmation,
 * account and password results. startResetPassword asks for a reset code, and
 * startConfirmForgotPassword then sends that code back for a password. Four listener objects
 * receive the network callbacks and post their results into the shared LiveData fields, which the
 * constructor creates before any of them are used.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.net.UnknownHostException;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.Decode;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.PatientIdentificationModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

public class ConfirmationViewModel extends ViewModel {

    /**
     * Becomes true only at the end of Initialization, after every LiveData field has been created.
     */
    public boolean IsInitialized = false;
    MutableLiveData<String> mCode;
    MutableLiveData<String> mError;
    MutableLiveData<PhoneConfirmationState> state;
    MutableLiveData<String> mPhone;
    MutableLiveData<Boolean> mIsPhoneConfirmed;
    MutableLiveData<Boolean> mIsTokenObtained;
    MutableLiveData<Boolean> mIsAccountExist;
    MutableLiveData<String> mPasswordTest;
    MutableLiveData<Boolean> mResendButtonEnabled;
    MutableLiveData<Integer> mSecondsRemaining;
    MutableLiveData<Boolean> mIsDebug;
    MutableLiveData<ForgotPasswordState> mForgotPasswordState;
    MutableLiveData<String> mForgotPasswordCode;
    private CountDownTimer mTimer;
    /**
     * Lifetime of the resend countdown in milliseconds, one minute.
     */
    private int millisInFuture = 60000;
    /**
     * Stays at -1 until setMedorgId is called, and every request built here sends it as it is.
     */
    public int medorgId = -1;
    /**
     * Receives the callbacks for the phone-sending request that
     * ConfirmationRepository.SendPhoneToConfirm starts.
     */
    OnAsynchronousProcessingChangesListener<PatientIdentificationModel.ConfirmationCode> onPhoneSendingListener = new OnAsynchronousProcessingChangesListener<PatientIdentificationModel.ConfirmationCode>() {
        @Override
        public void onPreExecute() {
            // Clears any earlier error and code so the screen starts fresh for each send.
            mError.postValue("");
            mCode.postValue("");
            state.postValue(PhoneConfirmationState.PHONE_SHIPPED);
            // A resend replaces the running countdown, so only one timer ever posts seconds.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, rounded down; for example 59999 ms posts 59.
                    mSecondsRemaining.postValue((int)(millisUntilFinished/1000));
                }

                @Override
                public void onFinish() {
                    // The resend button is enabled again only after the full minute, or by the
                    // failure branches below.
                    mResendButtonEnabled.postValue(true);
                }
            }.start();
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(PatientIdentificationModel.ConfirmationCode confirmationCode) {
            // Success needs both a non-null response and HTTP 200; anything else counts as a send
            // failure.
            if(confirmationCode!=null&&confirmationCode.httpCode==200){

                // A non-blank code in the response is prefilled for the user, and the debug flag
                // records that the server returned it.
                if(!StringHelper.IsNullOrWhiteSpace( confirmationCode.code)){
                    mCode.postValue(confirmationCode.code);
                    mIsDebug.postValue(true);
                }
                else
                    mIsDebug.postValue(false);
                state.postValue(PhoneConfirmationState.PHONE_SHIPPING_FINISHED);
                // Resend stays disabled while the countdown from onPreExecute is running.
                mResendButtonEnabled.postValue(false);
            } else{
                mError.postValue("");
                mError.postValue("Код не отправлен");
                mResendButtonEnabled.postValue(true);
            }
        }

        @Override
        public void onCancelled() {
            mError.postValue("Отменено");
        }

        @Override
        public void onError(Exception e) {
            // Отсуствует инет должно быть UnknownHostException
            if(e instanceof UnknownHostException) {
                mError.postValue("");
                mError.postValue("Ошибка при отправке номера телефона. Проверьте подключение к интернету");
                mResendButtonEnabled.postValue(true);
            }
            else {
                mError.postValue("");
                mError.postValue("Ошибка при отправке номера телефона");
            }
        }
    };
    /**
     * Receives the callbacks for the code check that ConfirmationRepository.SendCodeToConfirm
     * starts.
     */
    OnAsynchronousProcessingChangesListener<PatientIdentificationModel.ConfirmationCodeResult> onCodeSendingListener = new OnAsynchronousProcessingChangesListener<PatientIdentificationModel.ConfirmationCodeResult>() {
        @Override
        public void onPreExecute() {
            mError.postValue("");
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(PatientIdentificationModel.ConfirmationCodeResult codeResult) {
            // Clears the password first so a stale value from an earlier attempt is not shown when
            // this check fails.
            mPasswordTest.postValue("");
            // A null result posts nothing more, so the state stays where it was and no error is
            // set.
            if(codeResult!=null) {
                state.postValue(PhoneConfirmationState.CODE_SHIPPED);
                // A rejected code still reaches RESULT, and mIsPhoneConfirmed keeps its previous
                // value because it is only ever set to true here.
                if (codeResult.result) {
                    mIsPhoneConfirmed.postValue(true);
                    mIsAccountExist.postValue(codeResult.accountExist);
                    if(!StringHelper.IsNullOrWhiteSpace(codeResult.password_test))
                    {
                        mPasswordTest.postValue(codeResult.password_test);
                    }
                }
                state.postValue(PhoneConfirmationState.RESULT);
            }
        }

        @Override
        public void onCancelled() {
            mError.postValue("Отменено");
        }

        @Override
        public void onError(Exception e) {
            mError.postValue("");
            mError.postValue("Ошибка при отправке кода");
        }
    };

    /**
     * Receives the callbacks for the reset-code request made by startResetPassword.
     */
    OnAsynchronousProcessingChangesListener<FogotPasswordRequestResposne> onForgotPasswordInitStateChangingListener = new OnAsynchronousProcessingChangesListener<FogotPasswordRequestResposne>() {
        @Override
        public void onPreExecute() {
            mForgotPasswordState.postValue(ForgotPasswordState.STARTED);
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(FogotPasswordRequestResposne fogotPasswordRequestResposne) {
            // The code is prefilled only when the server returns a non-empty one, which also sets
            // the debug flag.
            if(fogotPasswordRequestResposne!=null&&!TextUtils.isEmpty(fogotPasswordRequestResposne.code)) {
                mForgotPasswordCode.postValue(fogotPasswordRequestResposne.code);
                mIsDebug.postValue(true);
            }
            // Success, cancel and error all end in CODE_RECEIVED, so the UI moves on to code entry
            // in each case.
            mForgotPasswordState.postValue(ForgotPasswordState.CODE_RECEIVED);
        }

        @Override
        public void onCancelled() {
            mForgotPasswordState.postValue(ForgotPasswordState.CODE_RECEIVED);
        }

        @Override
        public void onError(Exception e) {
            mForgotPasswordState.postValue(ForgotPasswordState.CODE_RECEIVED);
        }
    };

    /**
     * Receives the callbacks for the code confirmation made by startConfirmForgotPassword.
     */
    OnAsynchronousProcessingChangesListener<ConfirmFogotPasswordRequestResponse> onForgotPasswordConfirmationStateChangingListener = new OnAsynchronousProcessingChangesListener<ConfirmFogotPasswordRequestResponse>() {
        @Override
        public void onPreExecute() {
            mForgotPasswordState.postValue(ForgotPasswordState.CODE_CONFIRMATION_STARTED);
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(ConfirmFogotPasswordRequestResponse confirmFogotPasswordRequestResponse) {
            // A null response, a response with success false, a cancel or an error all end in
            // FAILURE.
            if(confirmFogotPasswordRequestResponse==null)
                mForgotPasswordState.postValue(ForgotPasswordState.FAILURE);
            else
            {
                if(confirmFogotPasswordRequestResponse.success)
                {
                    mForgotPasswordState.postValue(ForgotPasswordState.SUCCESS);
                    // A missing password is posted as an empty string, so observers receive a
                    // non-null value.
                    String pass = "";
                    if(!TextUtils.isEmpty(confirmFogotPasswordRequestResponse.password))
                        pass = confirmFogotPasswordRequestResponse.password;
                    mPasswordTest.postValue(pass);
                }
                else
                    mForgotPasswordState.postValue(ForgotPasswordState.FAILURE);
            }
        }

        @Override
        public void onCancelled() {
            mForgotPasswordState.postValue(ForgotPasswordState.FAILURE);
        }

        @Override
        public void onError(Exception e) {
            mForgotPasswordState.postValue(ForgotPasswordState.FAILURE);
        }
    };

    public ConfirmationViewModel(){
        Initialization();
    }

    @Override
    protected void onCleared() {
        // Stops the countdown so it does not keep posting into a ViewModel that is being
        // discarded.
        if (mTimer != null)
            mTimer.cancel();
        super.onCleared();
    }

    /**
     * Creates all LiveData fields and their starting values, so the getters' null branches do not
     * create them during normal use.
     */
    public void Initialization(){
        mForgotPasswordCode = new MutableLiveData<>();
        mForgotPasswordState = new MutableLiveData<>();
        state = new MutableLiveData<>();
        mError = new MutableLiveData<>();
        mPhone = new MutableLiveData<>();
        mCode = new MutableLiveData<>();
        mSecondsRemaining = new MutableLiveData<>();
        mResendButtonEnabled = new MutableLiveData<>();
        mIsPhoneConfirmed = new MutableLiveData<>();
        mIsTokenObtained = new MutableLiveData<>();
        mIsAccountExist = new MutableLiveData<>();
        mPasswordTest = new MutableLiveData<>();
        // postValue delivers later on the main thread, so getState().getValue() returns null until
        // that happens.
        state.postValue(PhoneConfirmationState.NONE);
        // setValue stores these flags at once, so getters read false right after construction.
        mIsPhoneConfirmed.setValue(false);
        mIsTokenObtained.setValue(false);
        mIsAccountExist.setValue(false);

        mIsDebug = new MutableLiveData<>();
        mIsDebug.postValue(false);
        mResendButtonEnabled.postValue(true);
        mSecondsRemaining.postValue(0);

        IsInitialized = true;
    }

    /**
     * States of the phone flow: PHONE_ENTERED and CODE_ENTERED come from the setters, and the rest
     * come from the listeners in send order.
     */
    public enum PhoneConfirmationState {
        NONE,
        PHONE_ENTERED,
        PHONE_SHIPPED,
        PHONE_SHIPPING_FINISHED,
        CODE_ENTERED,
        CODE_SHIPPED,
        RESULT;
    }

    /**
     * NONE is never posted by this class; only setForgotPasswordState can set it.
     */
    public enum ForgotPasswordState {
        NONE,
        STARTED,
        CODE_RECEIVED,
        CODE_CONFIRMATION_STARTED,
        SUCCESS,
        FAILURE
    }

    /**
     * Each getter creates its LiveData if it is missing and returns the same object on every later
     * call, so observers stay attached to one instance.
     */
    public LiveData<String> getPhone(){
        if(mPhone==null){
            mPhone = new MutableLiveData<>();
        }
        return mPhone;
    }

    public LiveData<ForgotPasswordState> getForgotPasswordState(){
        if(mForgotPasswordState==null){
            mForgotPasswordState = new MutableLiveData<>();
        }
        return mForgotPasswordState;
    }

    public LiveData<String> getForgotPasswordCode(){
        if(mForgotPasswordCode==null){
            mForgotPasswordCode = new MutableLiveData<>();
        }
        return mForgotPasswordCode;
    }

    public LiveData<String> getCode(){
        if(mCode==null){
            mCode = new MutableLiveData<>();
        }
        return mCode;
    }
    /**
     * Returned as MutableLiveData, so callers can write the debug flag directly.
     */
    public MutableLiveData<Boolean> getIsDebug(){
        if(mIsDebug==null){
            mIsDebug = new MutableLiveData<>();
        }
        return mIsDebug;
    }

    public LiveData<String> getError(){
        if(mError==null){
            mError = new MutableLiveData<>();
        }
        return mError;
    }

    public LiveData<PhoneConfirmationState> getState(){
        if(state==null){
            state = new MutableLiveData<>();
        }
        return state;
    }

    public LiveData<Boolean> getIsPhoneConfirmed(){
        if(mIsPhoneConfirmed==null){
            mIsPhoneConfirmed = new MutableLiveData<>();
            mIsPhoneConfirmed.setValue(false);
        }
        return mIsPhoneConfirmed;
    }
    /**
     * Returned as MutableLiveData; the token flag is written only by callers, because nothing in
     * this class sets it after initialization.
     */
    public MutableLiveData<Boolean>  getIsTokenObtained(){
        if(mIsTokenObtained==null){
            mIsTokenObtained = new MutableLiveData<>();
            mIsTokenObtained.setValue(false);
        }
        return mIsTokenObtained;
    }

    public LiveData<String> getPasswordTest(){
        if(mPasswordTest==null){
            mPasswordTest = new MutableLiveData<>();
        }
        return mPasswordTest;
    }

    public LiveData<Boolean> getIsAccountExist(){
        if(mIsAccountExist==null){
            mIsAccountExist = new MutableLiveData<>();
            mIsAccountExist.setValue(false);
        }
        return mIsAccountExist;
    }

    /**
     * Reports whether the resend button is enabled, not a reset action.
     */
    public LiveData<Boolean> getResetButtonEnabling(){
        if(mResendButtonEnabled==null){
            mResendButtonEnabled = new MutableLiveData<>();
        }
        return mResendButtonEnabled;
    }

    public LiveData<Integer> getSecondsRemaining(){
        if(mSecondsRemaining==null){
            mSecondsRemaining = new MutableLiveData<>();
        }
        return mSecondsRemaining;
    }

    public void setMedorgId(String medorgId){
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, and medorgId
        // keeps its old value.
        this.medorgId = Integer.parseInt(medorgId);
    }

    /**
     * Returns false without sending when the phone is blank, or when the repository returns a
     * non-blank string; true means the request was handed to the repository.
     */
    public boolean shipPhone(Context context) {
        if(StringHelper.IsNullOrWhiteSpace(getPhone().getValue()))
            return false;
        else{
            String result = ConfirmationRepository.SendPhoneToConfirm(context, onPhoneSendingListener, getPhone().getValue(), medorgId);
            if(!StringHelper.IsNullOrWhiteSpace(result)){
                return false;
            }
            return true;
        }
    }

    /**
     * Both code and phone must be non-blank before anything is sent; the listener later reports
     * the server's answer.
     */
    public boolean shipCode(Context context){
        if(StringHelper.IsNullOrWhiteSpace(getCode().getValue()))
            return false;
        else if(StringHelper.IsNullOrWhiteSpace(getPhone().getValue()))
            return false;
        else{
            String result = ConfirmationRepository.SendCodeToConfirm(context, onCodeSendingListener, getPhone().getValue(), getCode().getValue(), medorgId);
            if(!StringHelper.IsNullOrWhiteSpace(result)){
                return false;
            }
            return true;
        }
    }

    public void setForgotPasswordState(ForgotPasswordState forgotPasswordState)
    {
        if(mForgotPasswordState==null){
            mForgotPasswordState = new MutableLiveData<>();
        }
        mForgotPasswordState.setValue(forgotPasswordState);
    }

    /**
     * Writes only when the value differs from the current one, so an equal code does not re-notify
     * observers; a null current value is always overwritten.
     */
    public void setForgotPasswordCode(String forgotPasswordCode){
        if(mForgotPasswordCode==null){
            mForgotPasswordCode = new MutableLiveData<>();
        }

        if(mForgotPasswordCode.getValue()==null||
                (mForgotPasswordCode.getValue()!=null&&!mForgotPasswordCode.getValue().equals(forgotPasswordCode)))
            mForgotPasswordCode.setValue(forgotPasswordCode);
    }

    /**
     * Uses setValue, so it must run on the main thread; setPhoneValue below behaves the same way.
     */
    public void setPhone(String phone){
        mPhone.setValue(phone);
        state.setValue(PhoneConfirmationState.PHONE_ENTERED);
    }

    public void setIsPhoneConfirmed(boolean isConfirmed)
    {
        this.mIsPhoneConfirmed.setValue(isConfirmed);
        // The flag changes at once, but the RESULT state arrives later through postValue.
        if(isConfirmed)
            state.postValue(PhoneConfirmationState.RESULT);
    }

    public void setPhoneValue(String phone){
        mPhone.setValue(phone);
        state.setValue(PhoneConfirmationState.PHONE_ENTERED);
    }

    public void setCode(String code){
        mCode.setValue(code);
        state.setValue(PhoneConfirmationState.CODE_ENTERED);
    }

    public void setError(String error){
        if(mError==null){
            mError = new MutableLiveData<>();
        }
        // Uses postValue, so it can be called from any thread and observers see the error on the
        // main thread.
        mError.postValue(error);
    }

    /**
     * Sends the phone, medorg id and domain prefix with a guid computed as MD5(phone +
     * keyForPhoneConfirmation), so the request can be tied to this phone and key.
     */
    public void startResetPassword(Context context){
        FogotPasswordRequest resetRequest = new FogotPasswordRequest();
        resetRequest.medorgId = medorgId;
        resetRequest.phone = this.getPhone().getValue();
        String phoneConfirmationKey = context.getString(R.string.keyForPhoneConfirmation);
        String phoneConfirmationKeyMD5 = Decode.MD5(resetRequest.phone+ phoneConfirmationKey);
        resetRequest.guid = phoneConfirmationKeyMD5;
        resetRequest.medorgDomain = context.getString(R.string.phone_prefix_for_token);


        String serverUrl = DataPathDefault.getServerUrl(context);
        String forgotPassword = context.getResources().getString(R.string.forgot_password);

        // The response is parsed as FogotPasswordRequestResposne and handed to
        // onForgotPasswordInitStateChangingListener.
        new HttpAsyncHelper<FogotPasswordRequestResposne>(serverUrl+forgotPassword, onForgotPasswordInitStateChangingListener)
                .post(resetRequest, FogotPasswordRequestResposne.class);
    }

    /**
     * Sends back the code held in mForgotPasswordCode, which was filled either from the reset
     * response or by setForgotPasswordCode.
     */
    public void startConfirmForgotPassword(Context context){
        ConfirmFogotPasswordRequest confirmFogotPasswordRequest = new ConfirmFogotPasswordRequest();
        confirmFogotPasswordRequest.medorgId = medorgId;
        confirmFogotPasswordRequest.phone = this.getPhone().getValue();
        // Reads the field directly instead of through the getter; the constructor has already
        // created it.
        confirmFogotPasswordRequest.code = this.mForgotPasswordCode.getValue();
        confirmFogotPasswordRequest.medorgDomain = context.getResources().getString(R.string.phone_prefix_for_token);

        String serverUrl = DataPathDefault.getServerUrl(context);
        String confirmForgotPassword = context.getResources().getString(R.string.confirm_forgot_password);

        new HttpAsyncHelper<ConfirmFogotPasswordRequestResponse>(serverUrl+confirmForgotPassword, onForgotPasswordConfirmationStateChangingListener)
                .post(confirmFogotPasswordRequest, ConfirmFogotPasswordRequestResponse.class);
    }
    /**
     * Request body posted by startResetPassword.
     */
    public class FogotPasswordRequest {
        public String phone;
        public String guid;
        public String medorgDomain;
        public int medorgId;
    }
    /**
     * Response to the reset request; this class reads only code.
     */
    public class FogotPasswordRequestResposne{
        public boolean success;
        public String code;
    }

    /**
     * Request body posted by startConfirmForgotPassword.
     */
    public class ConfirmFogotPasswordRequest{
        public String phone;
        public String code;
        public int medorgId;
        public String medorgDomain;
    }

    /**
     * Response to the confirmation; on success, password is published through getPasswordTest.
     */
    public class ConfirmFogotPasswordRequestResponse{
        public boolean success;
        public String password;
    }


}
