package ru.jalnezo.simedpatientcommon.core.entities;

import android.content.Context;

/**
 * Access token of the signed-in account, kept in the preferences named SharedPreferencesName.
 */
public class TokenModel {
    public static String SharedPreferencesName = "simed_token";

    public String userName;
    public String access_token;

    /**
     * Forgets the stored token (logout).
     */
    public static void remove(Context context) {
        context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
