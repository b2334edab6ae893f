package ru.jalnezo.simedpatientcommon.custom.alertDialog;

/**
 * Нажата кнопка подтверждения диалога.
 */
public interface CustomDialogListener {
    void onClickOk();
}
