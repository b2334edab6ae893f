package ru.jalnezo.simedpatientcommon.authorization.v2;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;

/**
 * Записи об авторизации пациента в клинике (таблица AUTHENTICATION_INFORMATION).
 */
public class AuthorizationDBInteractor {

    /**
     * Новая незавершённая авторизация: её опрашивает AuthorizationCheckerService.
     */
    public static void addNewAuthenticationInformation(Context context, String source, String guid,
                                                       int patientId, int clinicId, String phone) {
        DBHelper db = new DBHelper(context);
        db.AddAuthenticationInformation(source, patientId, clinicId, phone, false, false, guid, "");
    }
}
