/*
 * Callbacks that drive a phone confirmation screen: message text, resend button state, success,
 * failure with a reason, and filling in the code.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone;

/**
 * Экран подтверждения телефона кодом из СМС.
 */
public interface IConfirmationView {
    void onMessageChange(String text);

    void onResendButtonEnabled(boolean isEnabled);

    void onConfirmationSuccess();

    void onConfirmationFailure(String reason);

    void setCode(String code);
}
