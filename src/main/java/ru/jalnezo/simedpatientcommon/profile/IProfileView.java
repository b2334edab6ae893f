package ru.jalnezo.simedpatientcommon.profile;

import android.view.View;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Экран профиля: список пользователей и данные текущего пользователя.
 */
public interface IProfileView {
    void initUI(View view);

    void updateRV(List<UserDataModel> users);

    void setNO_CURRENT_USER_DATA();

    void setCurrentUserData(UserDataModel user);
}
