/*
 * Exposes the patient list, the current patient and a flag saying whether one is selected as
 * LiveData for the UI. All three are rebuilt from the patients table by UpdateFromDB. Creating the
 * model selects the main patient id in the database and then reloads, so the flagged patient
 * becomes current. Every update uses postValue, so the methods can run off the main thread, and
 * observers receive the values later.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class UserDataViewModel extends AndroidViewModel {

    /**
     * Created by initialize, and also lazily by each getter.
     */
    private MutableLiveData<Boolean> mIsCurrentUserExists;
    private MutableLiveData<UserDataModel> mCurrentUser;
    private MutableLiveData<List<UserDataModel>> mAllUsers;
// todo после добавления профиля нужно переключиться на главную страничку, или оставаться на тойже.

    private String TAG = "UserDataVM";

    public UserDataViewModel(Application application) {
        super(application);
        initialize();
        // Posted before the posts in UpdateFromDB. postValue delivers only the latest pending
        // value, so a true posted there for a selected user replaces this false.
        mIsCurrentUserExists.postValue(false);
        SetCurrentUserAtID(application, UserDataManager.ID_MAIN_USER_IN_BD); // при создании модели должна проверяться основная запись с ID = 1
    }

    private void initialize() {
        if(mIsCurrentUserExists == null)
            mIsCurrentUserExists = new MutableLiveData<>();
        if(mCurrentUser == null)
            mCurrentUser = new MutableLiveData<>();
        if(mAllUsers == null)
            mAllUsers = new MutableLiveData<>();
    }

    public LiveData<List<UserDataModel>> getAllUsers(){
        if(mAllUsers == null) mAllUsers = new MutableLiveData<>();
        return mAllUsers;
    }

    public LiveData<UserDataModel> getCurrentUser(){
        if(mCurrentUser == null){
            mCurrentUser = new MutableLiveData<>();
        }
        return mCurrentUser;
    }

    public LiveData<Boolean> getCurrentUserExistenceInformation(){
        if(mIsCurrentUserExists == null){
            mIsCurrentUserExists = new MutableLiveData<>();
        }
        return mIsCurrentUserExists;
    }

    /**
     * The first patient flagged as last selected becomes current. If none is flagged, the flag
     * goes false and the current user goes null. With no patients only an empty list is posted,
     * and the flag and the current user keep their earlier values.
     */
    public void UpdateFromDB(Context context){
        DBHelper dbHelper = new DBHelper(context);
        List<UserDataModel> users = dbHelper.ReadPatients();

        initialize();
        if(users != null && users.size() > 0){
            mAllUsers.postValue(users);
            SLogger.i(TAG, "Загружен список пользователей. Количество: " + users.size());
            boolean isFind = false;
            for(int i = 0; i<users.size();i++)
            {
                SLogger.d(TAG, i + "---" +users.get(i).toString());
                if(users.get(i).isLastSelected()) {
                    mCurrentUser.postValue(users.get(i));
                    mIsCurrentUserExists.postValue(true);
                    isFind = true;
                    break;
                }
            }
            if(!isFind) {
                mIsCurrentUserExists.postValue(false);
                mCurrentUser.postValue(null);
            }
        }
        else {
            mAllUsers.postValue(new ArrayList<>());
        }
    }

    /**
     * The SelectUser result is ignored, and the reload runs whatever it returned.
     */
    public void SetCurrentUserAtID(Context context, int userId){
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.SelectUser(userId);
        UpdateFromDB(context);
    }

    /**
     * Closes the helper before the reload publishes the updated table.
     */
    public void AddToDB(Context context, UserDataModel currentUser){
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.AddPatient(currentUser);
        dbHelper.close();
        UpdateFromDB(context);
    }
}
