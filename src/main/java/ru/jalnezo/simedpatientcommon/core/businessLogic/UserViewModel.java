/*
 * Keeps the selected user in a ViewModel as LiveData that observers watch for changes.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class UserViewModel extends ViewModel {

    private MutableLiveData<UserDataModel> selectUser = new MutableLiveData<>();

    public MutableLiveData<UserDataModel> getSelectUser()
    {
        if (selectUser == null)
            selectUser = new MutableLiveData<>();
        return selectUser;
    }

    public void setSelectUser(UserDataModel data)
    {
        // postValue hands the value to the main thread later, so any thread may call this.
        selectUser.postValue(data);
    }
}
