/*
 * Stores the account's user name, password and token as strings in the private "auth"
 * SharedPreferences file. Both getters fall back to an empty string, so callers check isEmpty
 * rather than null.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Учётная запись приложения в настройках: имя (подтверждённый телефон), пароль,
 * выданный сервером при подтверждении телефона, и текущий токен доступа.
 */
public class AuthPreferences {

    private static final String PREFERENCES_NAME = "auth";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTH_TOKEN = "auth_token";

    private final SharedPreferences preferences;

    public AuthPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setUsername(String username) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the call already sees the new value.
        preferences.edit().putString(KEY_USERNAME, username).apply();
    }

    /**
     * Телефон учётной записи (10 цифр без +7) или "" если учётной записи нет.
     */
    public String getAccountName() {
        return preferences.getString(KEY_USERNAME, "");
    }

    public void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void setAuthToken(String authToken) {
        preferences.edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    /**
     * Clears every key in the file at once: user name, password and token together.
     */
    public void removePreferences(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
