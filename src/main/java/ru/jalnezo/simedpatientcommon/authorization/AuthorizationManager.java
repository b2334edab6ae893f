package ru.jalnezo.simedpatientcommon.authorization;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicAuthenticationPresenter;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class AuthorizationManager {
    private static final String TAG = "AuthorizationManager";

    //region Проверка аутентификации

    /**
     * Узнать, создан ли пользователь?
     */
    public static boolean userIsCreated(Context context) {
        // Users are loaded from the database on first use, so the current-user check below sees
        // stored data.
        if (!ApplicationDataManager.getInstance(context).getUserManager().isAllUsersLoaded)
            ApplicationDataManager.getInstance(context).getUserManager().LoadFromDB();

        UserDataModel patient = ApplicationDataManager.getInstance(context).getUserManager().getCurrentUser();
        return patient != null;
    }

    /**
     * Считываем из БД штрихкод пациента в клинике
     *
     * @param context   контекст
     * @param clinicId  Id клиники
     * @param patientId Id пациента
     * @return штрихкод или пустая строка, если он не найден
     */
    public static String getUserBarcode(Context context, int clinicId, int patientId) {
        String barcode = "";
        try {
            // загрузка пользователей из БД, если они ещё не загружены
            if (!UserDataManager.getInstance(context).isAllUsersLoaded)
                UserDataManager.getInstance(context).LoadFromDB();
            DBHelper db = new DBHelper(context);
            List<Clinic_PatientDataModel> clinic_patientDataModels = db.ReadClinic_Patients(clinicId);
            for (Clinic_PatientDataModel clinic_patientDataModel : clinic_patientDataModels) {
                if (clinic_patientDataModel.PatientId == patientId){
                    barcode = clinic_patientDataModel.Barcode;
                    return barcode;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return barcode;
    }



    /**
     * Проверяем пользователей клиники на подходящий PatientId
     *
     * @param context   контекст
     * @param clinicId  Id клиники которой проверяем
     * @param patientId Id пациента
     */
    public static boolean isRegisteredInClinic(Context context, int clinicId, int patientId) {
        DBHelper db = new DBHelper(context);
        List<UserDataModel> users = db.ReadPatientsAtClinicId(clinicId);
        for (UserDataModel user : users) {
            if (user.PatientId == patientId)
                return true;
        }
        return false;
    }

    /**
     * Проверяем существует ли пользователь текущей клиники по текущему Id из БД
     * @param context контекст
     */
    public static boolean isRegisteredInClinic(Context context) {
        UserDataModel currentUser = ApplicationDataManager.getInstance(context).getUserManager().getCurrentUser();
        // A clinic id of -1 from clinicIdLoadFromXml is replaced by 0 before the lookup.
        int clinicId = DataPathDefault.clinicIdLoadFromXml(context);
        return isRegisteredInClinic(context, clinicId == -1 ? 0 : clinicId, currentUser.PatientId);
    }
    //endregion

    public RegistrationRequestModel getRegistrationRequestModel(Context context){
        // Same mapping of -1 to 0 as in isRegisteredInClinic.
        int clinicId = DataPathDefault.clinicIdLoadFromXml(context);
        return ClinicAuthenticationPresenter.getRegistrationRequestModel(context, clinicId == -1 ? 0 : clinicId);
    }
}
