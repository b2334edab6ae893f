package ru.jalnezo.simedpatientcommon.authorization.accountManager;

import android.content.Context;

/**
 * Учётная запись приложения на устройстве: телефон, подтверждённый кодом,
 * и пароль, выданный сервером при подтверждении.
 */
public class AccountAuthenticator {

    private final AuthPreferences preferences;

    public AccountAuthenticator(Context context) {
        preferences = new AuthPreferences(context);
    }

    public void addAccount(String phone, String password) {
        preferences.setUsername(phone);
        preferences.setPassword(password == null ? "" : password);
    }

    /**
     * Удаляет учётную запись вместе с токеном.
     */
    public void removeAccount() {
        preferences.setUsername("");
        preferences.setPassword("");
        preferences.setAuthToken("");
        AccountUtils.forget();
    }
}
