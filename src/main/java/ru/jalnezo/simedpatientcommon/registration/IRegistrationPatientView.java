/*
 * The contract between the registration logic and its screen: the screen supplies a context, shows
 * a patient's data, takes an error text per field or for the whole registration, and receives the
 * server's registration response.
 */
package ru.jalnezo.simedpatientcommon.registration;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Анкета регистрации пациента в клинике.
 */
public interface IRegistrationPatientView extends ILoadingView {
    Context getContext();

    void setData(UserDataModel patient);

    void setPhoneError(String error);

    void setSurnameError(String error);

    void setPatronymicError(String error);

    void setBirthdateError(String error);

    void setRegistrationError(String error);

    void onRegistrationButtonClick();

    void onRegistrationRequestComplete(RegistrationResponseModel model);
}
