/*
 * Gives the profile screen its data access. Reading goes through the ApplicationDataManager
 * singleton's user manager, while storing the selected user goes straight to DBHelper.
 */
package ru.jalnezo.simedpatientcommon.profile;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class ProfileRepository {
    public List<UserDataModel> GetAllUsers(Context context){
        ApplicationDataManager manager = ApplicationDataManager.getInstance(context);
        UserDataManager userDataManager = manager.getUserManager();
        // Forces a reload from the database so the returned list reflects a selection just written
        // by SelectUser.
        userDataManager.LoadFromDB();
        return userDataManager.getUsers();
    }
    public void SelectUser(Context context, UserDataModel user){
        // A new DBHelper is built on each call, and the selection is keyed by PatientId alone.
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.SelectUser(user.PatientId);
    }
}
