/*
 * Shows a title and message with "yes" and "cancel" buttons. The text travels in the fragment
 * arguments, so the system keeps it when it recreates the fragment. The "yes" listener is a plain
 * field set after newInstance and is not restored on recreation. Pressing "yes" calls the listener
 * if one is set, and "cancel" dismisses the dialog.
 */
package ru.jalnezo.simedpatientcommon.custom.alertDialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Диалог подтверждения: заголовок, текст, кнопки «Да» и «Отмена». «Да» вызывает слушателя.
 */
public class ConfirmationDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Kept only in memory, so after the fragment is recreated it stays null until set again, and
     * "yes" then only closes the dialog.
     */
    private CustomDialogListener listenerOk;

    /**
     * The empty public constructor lets the framework recreate the fragment; callers use
     * newInstance so the arguments are present.
     */
    public ConfirmationDialog() {
    }

    public static ConfirmationDialog newInstance(String title, String message) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListenerOk(CustomDialogListener listenerOk) {
        this.listenerOk = listenerOk;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments give an empty bundle, so the title and message come out null instead
        // of failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(R.string.confirmation_yes, (dialog, which) -> {
                    if (listenerOk != null)
                        listenerOk.onClickOk();
                })
                .setNegativeButton(R.string.confirmation_cancel, (dialog, which) -> dismiss())
                .create();
    }
}
