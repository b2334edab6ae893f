/*
 * Runs the two-step phone confirmation for one patient: onConfirmationStart asks the server to
 * send a code, and onConfirmButtonClick submits the typed code. Both steps share one listener,
 * mAsyncSendListener, which tells the replies apart by their runtime type and updates the view.
 * While the app waits for the code, a 60-second countdown runs and controls the resend button. The
 * phone number and organisation id are read once in the constructor, from the local patient
 * records and from DataPathDefault.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone;

import android.content.Context;
import android.os.CountDownTimer;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.PatientIdentificationModel;

public class ConfirmationPresenter {
    String TAG = "ConfirmationPresenter";
    IConfirmationView view;
    private CountDownTimer mTimer;
    /**
     * Set once a code reply arrives; after that no new countdown starts and the tick messages
     * stop.
     */
    private boolean isСodeReceived = false;
    private final Context mContext;
    ConfirmationRepository repository;
    private int patientId;
    private String mPhone;
    private final int medorgId;
    /**
     * Once true it stays true, and every later onPostExecute calls onConfirmationSuccess again.
     */
    private boolean isConfirmationSuccess;

    private ConfirmationPresenter(IConfirmationView view, Context context, int patientId) {
        this.view = view;
        mContext = context;
        repository = new ConfirmationRepository();
        setPatientId(patientId);
        // An unknown patient id yields an empty phone, which SendPhoneToConfirm then rejects with
        // a message.
        mPhone = repository.getPatientPhone(context, patientId);
        medorgId = DataPathDefault.clinicIdLoadFromXml(context);
    }

    public static ConfirmationPresenter NewInstance(IConfirmationView view, Context context, int patientId) {
        return new ConfirmationPresenter(view, context, patientId);
    }


    private void setPhone(String phone) {
        mPhone = phone;
    }

    private void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public void onResendButtonClick() {
        // Only logs; nothing is sent again.
        SLogger.d(TAG, "onResendButtonClick не реализован");

    }

    public void onConfirmButtonClick(String text) {

        if (repository != null) {
            // A non-null return means the input was rejected before any request, and the message
            // goes straight to the view.
            String responseString = ConfirmationRepository.SendCodeToConfirm(mContext, mAsyncSendListener, mPhone, text, medorgId);
            if (responseString != null) view.onConfirmationFailure(responseString);
        }
    }

    public void onConfirmationStart() {

        if (repository != null) {
            String responseString = ConfirmationRepository.SendPhoneToConfirm(mContext, mAsyncSendListener, mPhone, medorgId);
            if (responseString != null) view.onConfirmationFailure(responseString);
        }
    }

    /**
     * Receives callbacks from both AsyncPhoneSender and AsyncCodeSender; the pre- and post-execute
     * callbacks run on the UI thread, doInBackground on the worker thread.
     */
    OnAsynchronousProcessingChangesListener mAsyncSendListener = new OnAsynchronousProcessingChangesListener() {
        @Override
        public void onPreExecute() {
            view.onResendButtonEnabled(false);
            SLogger.w(TAG, "onPreExecute");
            if (!isСodeReceived) {
                if (mTimer != null) mTimer.cancel();
                // Counts 60000 ms in 1000 ms ticks. onTick shows l / 1000 with integer division,
                // so 59500 ms left reads as 59 seconds.
                mTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long l) {
                        if (!isСodeReceived) view.onMessageChange("seconds remaining: " + l / 1000);
                    }

                    @Override
                    public void onFinish() {
                        view.onResendButtonEnabled(true);
                    }
                }.start();
            }
        }

        @Override
        public void doInBackground() {
            SLogger.w(TAG, "doInBackground");
        }

        @Override
        public void onPostExecute(Object object) {
            if (object != null) {
                if (object instanceof PatientIdentificationModel.ConfirmationCode) {
                    PatientIdentificationModel.ConfirmationCode output = (PatientIdentificationModel.ConfirmationCode) object;
                    // A ConfirmationCode with status 0 is treated as no connection: the countdown
                    // stops and resend is offered.
                    if (output.httpCode == 0) {
                        if (mTimer != null) mTimer.cancel();
                        view.onResendButtonEnabled(true);
                        view.onConfirmationFailure("Ошибка. Проверьте подключение к интернету");
                    } else {
                        isСodeReceived = true;
                        String text = "";
                        // A null code in the reply leaves the field empty rather than setting
                        // null.
                        if (output.code != null) text = output.code;
                        view.setCode(text);
                        view.onMessageChange("Введите код из SMS сообщения");
                    }
                } else if (object instanceof PatientIdentificationModel.ConfirmationCodeResult) {
                    // AsyncCodeSender returns a non-null result only on HTTP 200, with result
                    // already set to true.
                    isConfirmationSuccess = ((PatientIdentificationModel.ConfirmationCodeResult) object).result;
                }
            } else {
                // Null arrives when the code check got a non-200 status, for example 400, or when
                // either request failed, so every such case shows the connection message.
                if (mTimer != null) mTimer.cancel();
                view.onResendButtonEnabled(true);
                view.onConfirmationFailure("Ошибка. Проверьте подключение к интернету");
            }
            // Checked after every callback, including replies to the phone request.
            if (isConfirmationSuccess) view.onConfirmationSuccess();
        }

        @Override
        public void onCancelled() {
            SLogger.w(TAG, "onCancelled");
            // Cancels the countdown started in onPreExecute, which is expected to exist by now.
            mTimer.cancel();
        }

        @Override
        public void onError(Exception e) {
            SLogger.w(TAG, e.toString());
            // Stops the countdown; onPostExecute still follows with null and shows the failure
            // message.
            mTimer.cancel();
        }
    };


    public void ConfirmUserPhone(boolean isConfirmed) {
        // Delegates to the repository, which also reloads the in-memory user data.
        repository.confirmPhone(mContext, isConfirmed, patientId);
    }
}
