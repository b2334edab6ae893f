/*
 * Dialog telling the user that a remote appointment needs a video-conferencing app, whose package
 * name comes from a string resource. The positive button opens that package's page in the store
 * app. If no store app is installed, it opens the store's web page instead. Cancel only closes the
 * dialog.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Подсказка: для дистанционного приёма нужно приложение видеосвязи; «Установить» открывает его
 * страницу в магазине приложений.
 */
public class AnotherAutorizationInfoFragment extends DialogFragment {

    public AnotherAutorizationInfoFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The package name is read once, when the dialog is built, and the click handler uses it
        // later.
        final String app = getString(R.string.conferenceApp);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.conference_app_title)
                .setMessage(R.string.conference_app_message)
                .setPositiveButton(R.string.conference_app_install, (dialog, which) -> openStore(app))
                .setNegativeButton(R.string.confirmation_cancel, null)
                .create();
    }

    private void openStore(String app) {
        try {
            // The market: scheme needs a store app. When no activity handles it, the code falls
            // back to the web address. If that also fails, the click does nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
            } catch (ActivityNotFoundException ignored) {
                // нет ни магазина, ни браузера
            }
        }
    }
}
