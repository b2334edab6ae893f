/*
 * Wraps the local patient database and the two network tasks the presenter uses. The static send
 * methods check their input first. They then either start a task and return null, or return an
 * error message without starting anything.
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class ConfirmationRepository {

    public String getPatientPhone(Context context, int patientId) {
        DBHelper dbHelper = new DBHelper(context);
        List<UserDataModel> patients = dbHelper.ReadPatients();
        // Returns the phone of the first patient with a matching id; with no match the result is
        // the empty string, not null.
        for (UserDataModel item : patients) {
            if (item.PatientId == patientId) return item.Phone;
        }
        return "";

    }

    public void confirmPhone(Context context, boolean isConfirmation, int patientId) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.close();
        UserDataModel model = dbHelper.ReadPatient(patientId);
        // Updates the patient record when one is found, then reloads users from the database so
        // the in-memory manager sees the change.
        if (model != null) model.ConfirmPhone(context, isConfirmation);
        ApplicationDataManager.getInstance(context).getUserManager().LoadFromDB();
    }

    public static String SendCodeToConfirm(Context context, OnAsynchronousProcessingChangesListener listener, String phone, String codeToConfirm, int medorgId) {
        // A null or empty code is rejected before any request is made.
        if (codeToConfirm == null || codeToConfirm.isEmpty()) return "Неверно введен код";
        AsyncCodeSender sender = new AsyncCodeSender(context, phone, codeToConfirm, medorgId);
        sender.setListener(listener);
        sender.execute();

        return null;
    }

    public static String SendPhoneToConfirm(Context context, OnAsynchronousProcessingChangesListener listener, String phone, int medorgId) {
        // Numbers shorter than eight characters are rejected: "1234567" fails and "12345678"
        // passes.
        if (phone == null || phone.isEmpty()|| phone.length()<8) return "Неверно задан номер телефона";
        AsyncPhoneSender sender = new AsyncPhoneSender(context, phone, medorgId);
        sender.setListener(listener);
        // execute starts the task without waiting; the outcome arrives only through the listener.
        sender.execute();
        return null;
    }
}
