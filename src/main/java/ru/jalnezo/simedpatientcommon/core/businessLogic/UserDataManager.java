/*
 * Holds the app's patient profiles in a process-wide singleton, mirroring the patients table into
 * a list and two LiveData values. LoadFromDB is the refresh point that most public methods call
 * first. It rereads all patients, publishes the one flagged as last selected as the current user,
 * and posts the list when it differs from the last one published. Switching profile writes the
 * selection to the database, reloads, and registers this device's Firebase messaging token for
 * that patient with the server. Lookups fall back to the first stored patient when no current user
 * is available.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.authorization.AuthorizationManager;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsHttpRepository;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsRepositoryManager;
import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.CheckActionsResponse;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.notifications.repository.RegisterDeviceHttp;
import ru.jalnezo.simedpatientcommon.notifications.service.FirebaseMessageService;

/**
 * Класс для управления справочником пользователей на уровне объектов.
 */
public class UserDataManager {

    /**
     * Database id of the main patient row; UserDataViewModel selects this id when it is created.
     */
    public static final int ID_MAIN_USER_IN_BD = 1;
    private static final String TAG = "UserDataManager";
    private static UserDataManager instance;
    private Context mContext;
    /**
     * The current user that the UI observes. It is updated from the last-selected row in
     * LoadFromDB, or posted by setCurrentUserAt.
     */
    private MutableLiveData<UserDataModel> mCurrentUser = new MutableLiveData<>();
    /**
     * Plain cache, replaced on every LoadFromDB. It is null before the first load, or when the
     * read returns null.
     */
    private List<UserDataModel> mUsers;
    private MutableLiveData<List<UserDataModel>> usersDataModels = new MutableLiveData<>();
    /**
     * Becomes true the first time a load returns at least one patient.
     */
    public boolean isAllUsersLoaded = false;
    private UserDataModel mainUser;

    private UserDataManager(){
    }

    private UserDataManager(Context context) {
        mContext = context;
    }

    /**
     * Stores the application context and swaps in a different one if a later caller brings it, so
     * no Activity is retained.
     */
    public static synchronized UserDataManager getInstance(Context context){
        if(instance == null){
            instance = new UserDataManager(context.getApplicationContext());
        }
        else if(instance.mContext != context.getApplicationContext()){
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Reloads from the database on every call. It prefers the LiveData value and otherwise falls
     * back to getMainUser.
     */
    public UserDataModel getCurrentUser(){
        LoadFromDB();
        if(mCurrentUser != null && mCurrentUser.getValue() != null){
            return mCurrentUser.getValue();
        }
        else return getMainUser();
    }
    /**
     * Запрос для подписки на изменения списка пользователей.
     */
    public LiveData<List<UserDataModel>> getUsersDataLD(){
        return usersDataModels;
    }

    public LiveData<UserDataModel> getLiveCurrentUser(){
        return mCurrentUser;
    }

    public String getBarcodeObserver(Context context, int clinicId, int patientId){
        return AuthorizationManager.getUserBarcode(context, clinicId, patientId);
    }

    public String getBarcodeObserver(int clinicId, int patientId){
        return AuthorizationManager.getUserBarcode(mContext, clinicId, patientId);
    }

    public List<UserDataModel> getUsers() {
        LoadFromDB();
        return mUsers;
    }

    /**
     * Reloads only when the cache is null or empty, and returns null when no patient has this id.
     */
    public UserDataModel getLocalUser(int userId){
        if(mUsers == null || mUsers.size() == 0)
            LoadFromDB();
        UserDataModel userDataModel = null;
        for (UserDataModel userDataModel1 : mUsers){
            if (userDataModel1.PatientId == userId){
                userDataModel = userDataModel1;
                break;
            }
        }
        return userDataModel;
    }

    /**
     * Возвращает основной профиль пользователя.
     */
    public UserDataModel getMainUser() {
        // The cached main user is checked on each call by findPatient, which reads the whole
        // patients table. When the check fails, the first cached user takes its place, with one
        // reload if the cache is empty. The user found after that reload is returned but not
        // stored in mainUser.
        if (mainUser == null || !mainUserIsCorrect()){
            UserDataModel firstUser = getFirstUser();
            if (firstUser != null){
                mainUser = firstUser;
                return firstUser;
            }
            else {
                LoadFromDB();
                return getFirstUser();
            }
        }
        else {
            return mainUser;
        }
    }

    /**
     * Проверяет, что основной пользователь есть в бд.
     */
    private boolean mainUserIsCorrect() {
        return mainUser != null
                && findPatient(mainUser
        );
    }

    /**
     * Возвращает первого в списке пользователя или null, если список пуст.
     */
    public UserDataModel getFirstUser(){
        // Returns element 0 of the cache in the order the database read gave. It does not reload.
        if (mUsers == null || mUsers.size() == 0){
            return null;
        }
        UserDataModel first = mUsers.get(0);
        int maxId = first.PatientId;
        for (UserDataModel user: mUsers){
            if(user.PatientId > maxId){
                maxId = user.PatientId;
            }
        }
        return first;
    }

    /**
     * Reloads, then deletes each patient's data one at a time. mUsers and the LiveData still hold
     * the deleted users until the next LoadFromDB.
     */
    public void DeleteAllUser(){
        DBHelper helpers = new DBHelper(mContext);
        List<UserDataModel> users = getUsers();
        for(UserDataModel user : users){
            helpers.DeletePatientData(user.PatientId);
        }
    }

    /**
     * An empty or null read leaves both LiveData values untouched, so observers keep the previous
     * current user and list. Returns this so calls can be chained.
     */
    public UserDataManager LoadFromDB(){
        DBHelper dbHelper = new DBHelper(mContext);
        mUsers = dbHelper.ReadPatients();
        if(mUsers != null && mUsers.size() > 0){
            isAllUsersLoaded = true;
            for(int i = 0; i<mUsers.size();i++)
            {
                if(mUsers.get(i).isLastSelected()) {
                    // Publishes only when the value differs by equals, to avoid extra
                    // notifications. setValue throws off the main thread, so postValue is the
                    // fallback there.
                    if(!Objects.equals(mCurrentUser.getValue(),mUsers.get(i))){
                        try {
                            mCurrentUser.setValue(mUsers.get(i));
                        }catch (Exception e){
                            // setValue недоступен вне главного потока
                            mCurrentUser.postValue(mUsers.get(i));
                        }
                    }
                    // Only the first row flagged as last selected is used.
                    break;
                }
            }

            // The list is posted rather than set, so observers receive it asynchronously, and
            // nothing is posted when it equals the last published list.
            if(!isEquallyList(mUsers)) {
                usersDataModels.postValue(mUsers);
            }
        }
        return this;
    }

    /**
     * Compares the new list with the one usersDataModels currently holds, and reports false when
     * either cast to ArrayList fails. Equal means the same size and, position by position,
     * matching equals, PatientId, Role, Phone and selection flag. Order therefore matters: the
     * same two users swapped report false.
     */
    private boolean isEquallyList(List<UserDataModel> users) {
        ArrayList<UserDataModel> usersOld;
        ArrayList<UserDataModel> userDataModels;
        try {
            usersOld = (ArrayList<UserDataModel>) usersDataModels.getValue();
            userDataModels = (ArrayList<UserDataModel>) users;
        }catch (Exception e){
            return false;
        }
        if(usersOld != null && userDataModels.size() > 0 && usersOld.size() != userDataModels.size()){
            if(userDataModels != null) {
                return false;
            }
        }
        if(usersOld == null || userDataModels == null || usersOld.size() != userDataModels.size()){
            return false;
        }
        for(int i=0 ; i < userDataModels.size();i++){
            UserDataModel newUser = userDataModels.get(i);
            UserDataModel oldUser = usersOld.get(i);
            if(!newUser.equals(oldUser) || newUser.PatientId != oldUser.PatientId
                    || !Objects.equals(newUser.Role, oldUser.Role) || !Objects.equals(newUser.Phone, oldUser.Phone)
                    || newUser.isLastSelected() != oldUser.isLastSelected()){
                return false;
            }
        }
        return true;
    }

    /**
     * On a new thread, asks the server about the locally stored actions, and deletes locally those
     * the response lists as not found.
     */
    private void deleteAction() {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                CheckActionsRequest actionsRequest = ActionsRepositoryManager.getCheckActionsRequestModel(mContext);
                CheckActionsResponse actionsResponse = ActionsHttpRepository.checkActionsRequest(mContext, actionsRequest);
                if (actionsResponse != null && actionsResponse.NotFoundedActions != null){
                    ActionsRepositoryManager.deleteAction(actionsResponse, mContext);
                }
            }
        };
        new Thread(action).start();

    }

    private void doubleAction(Integer action) {
    }

    /**
     * Closes the helper before reloading. It returns what AddPatient returned, not the entry from
     * the reloaded cache.
     */
    public UserDataModel AddToDB(UserDataModel userDataModel){
        DBHelper dbHelper = new DBHelper(mContext);
        UserDataModel user = dbHelper.AddPatient(userDataModel);
        dbHelper.close();
        LoadFromDB();
        return user;
    }

    /**
     * Reads the whole patients table on every call and matches with UserDataModel.equals.
     */
    public boolean findPatient(UserDataModel userDataModel){
        DBHelper dbHelper = new DBHelper(mContext);
        List<UserDataModel> patients = dbHelper.ReadPatients();
        for(UserDataModel patient : patients){
            if(patient.equals(userDataModel)) return true;
        }
        return false;
    }

    /**
     * Does not reload the cache or the LiveData after inserting. It returns the argument itself,
     * or null when an equal patient already exists.
     */
    public UserDataModel addPatientElseNotUser(UserDataModel userDataModel){
        DBHelper dbHelper = new DBHelper(mContext);
        if(!findPatient(userDataModel)){
            dbHelper.AddPatient(userDataModel);
            return userDataModel;
        }
        else
            return null;
    }

    /**
     * The reload runs before the selection is written, so other cached entries may keep their old
     * selection flags; only the chosen entry is replaced with the freshly read row. Returns false
     * when SelectUser reports failure or the row cannot be read, and the current user is posted,
     * so observers see it later.
     */
    public boolean setCurrentUserAt(int userId){
        DBHelper dbHelper = new DBHelper(mContext);
        UserDataModel selectUser;
        LoadFromDB();
        if(dbHelper.SelectUser(userId)){
            selectUser = dbHelper.ReadPatient(userId);
            if(selectUser != null){
                mCurrentUser.postValue(selectUser);
                if(mUsers != null){
                    for(int i = 0; i < mUsers.size(); i++){
                        if(mUsers.get(i).PatientId == userId){
                            mUsers.set(i, selectUser);
                            break;
                        }
                    }
                }
                registerFirebaseToken(mContext, userId);
                return true;
            }
        }
        return false;
    }

    /**
     * The clinic id comes from DataPathDefault's configuration, and the context parameter is used
     * only for that. Failures are logged and swallowed, so the profile switch that called this
     * still completes.
     */
    public void registerFirebaseToken(Context context, int userId){
        int clinicId = DataPathDefault.clinicIdLoadFromXml(context);
        try {
            new FirebaseMessageService();
            String token = FirebaseMessageService.getFirebaseToken(mContext);
            RegisterDeviceHttp device = new RegisterDeviceHttp();
            device.RegisterDevice(mContext, clinicId, userId, token);
            SLogger.i("Firebase ", "firebase token registered");
        }
        catch (Exception ex){
            SLogger.e("Firebase ", "firebase token : error");
            ex.printStackTrace();
        }
    }

    /**
     * Reads the database directly, without using the cache.
     */
    public List<UserDataModel> getPatientAtClinicId(int clinicId){
        DBHelper helper = new DBHelper(mContext);
        return helper.ReadPatientsAtClinicId(clinicId);
    }

    // используется при переключении текущего профиля.
    public void setCurrentUser(UserDataModel currUser) {
        // currUser must be non-null, because its FIO is logged. The SelectUser result is ignored,
        // and the current user is published through LoadFromDB's last-selected scan.
        Log.d(TAG, "Выбран пользователь " + currUser.FIO());
        DBHelper helper = new DBHelper(mContext);
        helper.SelectUser(currUser.PatientId);
        LoadFromDB();
        registerFirebaseToken(mContext, currUser.PatientId);
    }

    /**
     * @return TRUE - если в программе есть пользователи
     * FALSE - если в списке нет пользователей
     */
    public boolean IsUsersExists() {
        // Loads only while the cache is null, so an empty list does not trigger a reload.
        if(mUsers == null) LoadFromDB();
        if(mUsers == null) return false;
        return mUsers.size() > 0;
    }

    /**
     * Удаление пользователя на уровне списка профилей без удаления аккаунта.
     * @param clinicId идентификатор клиники
     * @param patientId идентификатор пациента
     */
    public void removeUserAndAuthorization(int clinicId, int patientId){
        // Deletes the profile row and the stored authorization for this clinic and patient, then
        // reloads and posts the list. mCurrentUser is not changed here.
        DBHelper dbHelper = new DBHelper(mContext);
        dbHelper.DeletePatientData(patientId);
        dbHelper.DeleteAuthenticationInformation(clinicId, patientId);
        List<UserDataModel> patients = getUsers();
        usersDataModels.postValue(patients);
    }

    public UserDataModel getUserFromBarcode(int clinicId, String barcode){
        // Scans the cache without reloading. A patient matches when the barcode stored for it at
        // this clinic equals the given one, and with no match the current user is returned, so
        // setUserFromBarcode then reselects the current user.
        for(UserDataModel user : mUsers){
            String itKey = getBarcodeObserver(mContext, clinicId, user.PatientId);
            if(itKey.equals(barcode)){
                return user;
            }
        }
        return getCurrentUser();
    }

    public void setUserFromBarcode(int clinicId, String barcode){
        setCurrentUser(getUserFromBarcode(clinicId, barcode));
    }

    public void removeAccount() {
        // setValue has to run on the main thread. Only the observed values are cleared here, and
        // the database is not touched.
        mCurrentUser.setValue(null);
        usersDataModels.setValue(new ArrayList<>());
    }
}
