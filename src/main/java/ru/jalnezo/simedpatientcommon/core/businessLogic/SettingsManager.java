/*
 * Fetches per-clinic mobile settings from the server, stores them in a local settings table, and
 * answers typed lookups against that table. A server request runs on a new thread and reports
 * through the listener's pre-execute, then its error, post-execute or cancelled callback.
 * loadingSettingsAndSaveInDb chains the request to saveSettingsInDb, either for one clinic or for
 * every locally stored clinic. After each save, every registered ListenerSettingManager is told to
 * save and then removed, so each one fires once. The typed readers return the caller's default
 * when a setting is missing, empty or unparsable.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.chain.ListenerSettingManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.database.SettingsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicIdentifikator;
import ru.jalnezo.simedpatientcommon.core.entities.ConfirmationRecordDialogStructure;
import ru.jalnezo.simedpatientcommon.core.entities.MobileSetting;
import ru.jalnezo.simedpatientcommon.core.entities.MobileSettingsEntity;
import ru.jalnezo.simedpatientcommon.core.entities.SettingsResponse;
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class SettingsManager {
    public enum SettingType{
        AllowRecordWithoutServices,
        ConferenceLinkIntervalAvailability,
        AllowRecordForAllClinic,
        AllowOnlinePayment,
        UseMedicalRecords,
        PhoneValidationMode,
        UseMainPatientCard,
        BannerLinearListCellType,
        ConfirmationRecordDialogStructure2,
    }

    /**
     * Returns at once. onPreExecute and the final callback both run on the new thread rather than
     * the caller's, and the request body carries only the clinic id.
     */
    public static void loadingMedorgSettingsFromServer(final Context context, final int medorgID, final OnAsynchronousProcessingChangesListener<SettingsResponse> listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onPreExecute();
                ClinicIdentifikator identifikator = new ClinicIdentifikator();
                identifikator.medorgId = medorgID;
                String fullUrl = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.system_settings);
                HttpHelper helpers = new HttpHelper<SettingsResponse>();
                helpers.setContext(context);
                ResponseModel result = helpers.SendPost(fullUrl, identifikator, SettingsResponse.class);
                // An exception takes priority over data, and a response with neither is reported
                // as cancelled.
                if(result.exception != null){
                    listener.onError(result.exception);
                } else if (result.data != null) {
                    listener.onPostExecute((SettingsResponse) result.data);
                }
                else {
                    listener.onCancelled();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * One-shot listeners shared across threads; adding to the list and draining it both hold the
     * class lock.
     */
    private static ArrayList <ListenerSettingManager> listenerSettingManagers = new ArrayList<>();

    public static synchronized void addListener(ListenerSettingManager listenerSettingManager){
        listenerSettingManagers.add(listenerSettingManager);
    }

    /**
     * Calls saveSetting on each listener in the order they were added, then clears the list, so a
     * listener added afterwards waits for the next save.
     */
    public static synchronized void getDeleteListener(){
        for (ListenerSettingManager listenerSettingManager : listenerSettingManagers){
            listenerSettingManager.saveSetting();
        }
        listenerSettingManagers.clear();
    }

    /**
     * A null response is ignored. Null options become an empty list, so no rows change but the
     * listeners still fire. Existing names are read once, then each option is inserted if its name
     * is absent and updated otherwise, with isReplace passed through.
     */
    public static void saveSettingsInDb(Context context, SettingsResponse settingsResponse, boolean isReplace){
        if(settingsResponse == null){
            return;
        }
        if (settingsResponse.options == null){
            settingsResponse.options = new ArrayList<>();
        }
        int medorgId = settingsResponse.medorgId;
        SettingsDBHelper settingsDBHelper = new SettingsDBHelper(context);

        List<MobileSettingsEntity> clinicSettings = settingsDBHelper.readClinicSettings(medorgId);
        for(MobileSetting setting : settingsResponse.options){
            // clinicSettings is read before the loop, so two options with the same name in one
            // response both take the write path.
            if(!containsInList(setting.name, clinicSettings)){
                settingsDBHelper.writeSetting(setting, medorgId, isReplace);
            }
            else {
                settingsDBHelper.updateSetting(setting, medorgId, isReplace);
            }
        }

        SettingsManager.getDeleteListener();
    }

    /**
     * The name match is exact and case-sensitive.
     */
    private static boolean containsInList(String name, List<MobileSettingsEntity> clinicSettings) {
        for(MobileSettingsEntity entity : clinicSettings){
            if(entity.name.equals(name)){
                return true;
            }
        }
        return false;
    }

    public static void loadingSettingsAndSaveInDb(final Context context, final int clinicId){
        // Only onPostExecute is overridden here, and its save always passes isReplace as true.
        loadingMedorgSettingsFromServer(context, clinicId, new OnSimpleProcessingChangesListener<SettingsResponse>(){
            @Override
            public void onPostExecute(SettingsResponse result) {
                saveSettingsInDb(context, result, true);
            }
        });
    }

    /**
     * Reads the clinic list and closes the helper before any request starts. Then one background
     * request starts per clinic, and they can finish in any order.
     */
    public static void loadingSettingsAndSaveInDb(final Context context) {
        DBHelper dbHelper = new DBHelper(context);
        List<ClinicDataModel> clinics = dbHelper.ReadClinics();
        dbHelper.close();
        if (clinics == null){
            return;
        }
        for (ClinicDataModel clinic : clinics){
            loadingSettingsAndSaveInDb(context, clinic.ClinicId);
        }
    }

    /**
     * Any exception returns the literal text "error" instead of throwing.
     */
    public static String getClinicSettingsToString(Context context, int clinicId){
        String out;
        try{
            SettingsDBHelper settingsDBHelper = new SettingsDBHelper(context);
            out = settingsDBHelper.readClinicSettingsToString(clinicId);
        }
        catch (Exception e){
            out = "error";
        }
        return out;
    }

    /**
     * Returns the default for a missing row, an empty value or non-numeric text: "12" gives 12,
     * while "12a" throws inside the try and gives the default.
     */
    public static int getIntOption(Context context, int clinicId, String settingName, int defaultValue){
        try
        {
            SettingsDBHelper settingsDBHelper = new SettingsDBHelper(context);
            MobileSettingsEntity entity = settingsDBHelper.readClinicSettingsAtName(clinicId, settingName);
            if(entity == null || TextUtils.isEmpty(entity.value)){
                return defaultValue;
            }
            else
            {
                return Integer.parseInt(entity.value);
            }
        }
        catch (Exception ex){
            return defaultValue;
        }
    }

    /**
     * Boolean.parseBoolean does not throw, so any non-empty value other than "true", in any letter
     * case, gives false rather than the default: "1" gives false.
     */
    public static boolean getBooleanOption(Context context, int clinicId, String settingName, boolean defaultValue){
        try
        {
            SettingsDBHelper settingsDBHelper = new SettingsDBHelper(context);
            MobileSettingsEntity entity = settingsDBHelper.readClinicSettingsAtName(clinicId, settingName);
            if(entity == null || TextUtils.isEmpty(entity.value)){
                return defaultValue;
            }
            else
            {
                return Boolean.parseBoolean(entity.value);
            }
        }
        catch (Exception ex){
            return defaultValue;
        }
    }

    /**
     * Returns null when the row is missing. Unlike the typed getters, exceptions are not caught
     * here, and the stored value goes straight to the JSON import.
     */
    public static ConfirmationRecordDialogStructure getConfirmationRecordDialogStructure(Context context, int clinic) {
        SettingsDBHelper settingsDBHelper = new SettingsDBHelper(context);
        MobileSettingsEntity entity = settingsDBHelper.readClinicSettingsAtName(clinic, "ConfirmationRecordDialogStructure");
        if (entity == null) {
            return null;
        }
        JsonHelper<ConfirmationRecordDialogStructure> jsonHelper = new JsonHelper<>();
        return (ConfirmationRecordDialogStructure) jsonHelper.ImportFromJSON(entity.value, ConfirmationRecordDialogStructure.class);
    }
}
