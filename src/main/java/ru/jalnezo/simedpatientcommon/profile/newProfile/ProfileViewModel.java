/*
 * Holds the profile form's user data and the privacy-policy checkbox state, so save can store them
 * and callers read them back after the screen is recreated.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import androidx.lifecycle.ViewModel;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Заполненная форма профиля: переживает пересоздание экрана.
 */
public class ProfileViewModel extends ViewModel {
    public UserDataModel userDataModel;
    public boolean checkPrivatePolitic;

    public void save(UserDataModel userDataModel, boolean checkPrivatePolitic) {
        this.userDataModel = userDataModel;
        this.checkPrivatePolitic = checkPrivatePolitic;
    }
}
