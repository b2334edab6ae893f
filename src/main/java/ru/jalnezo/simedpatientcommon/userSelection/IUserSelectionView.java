/*
 * The patient picker screen receives the saved patients for its list, and either the current
 * patient or a not-found signal.
 */
package ru.jalnezo.simedpatientcommon.userSelection;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Выбор пациента из сохранённых на устройстве.
 */
public interface IUserSelectionView {
    void setRVAdapter(List<UserDataModel> patients);

    void setCurrentUserNotFound();

    void setCurrentUser(UserDataModel user);
}
