package ru.jalnezo.simedpatientcommon.clinics.authentication;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.jalnezo.simedpatientcommon.authorization.AuthorizationManager;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BasePrivateAccessFragmentManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.ServiceHelper;

/**
 * Менеджер приватной информации по умолчанию.
 */
public class CommonPrivateAccessFragmentManager extends BasePrivateAccessFragmentManager
{
    public CommonPrivateAccessFragmentManager(Context context, Fragment targetFragment)
    {
        super(context, targetFragment);
    }

    /**
     * Chooses the child to show. A user registered in the clinic gets targetFragment. If
     * authentication was cancelled or not started, the user gets the primary authentication
     * screen. Once started, patientId <= 0 leads to profile creation when no users are stored,
     * otherwise to the start menu. A positive patientId leads to phone confirmation or
     * authentication, depending on whether the phone is confirmed.
     */
    @Override
    public Fragment GetNecessaryFragment()
    {
        // Целевой фрагмент.
        Fragment fragment = null;

        new ServiceHelper();

        // Проверка существования данных пользователей на устройстве.
        if(!ApplicationDataManager.getInstance(context).getUserManager().isAllUsersLoaded) {
            // Loads stored users before any branch, so the user count checked below includes users
            // saved on the device. This is skipped while isAllUsersLoaded is true.
            ApplicationDataManager.getInstance(context).getUserManager().LoadFromDB();
        }

        // Проверка регистрации пользователя в клинике.
        if(!AuthorizationManager.isRegisteredInClinic(context))
        {
            // Проверка наличия признака отмены авторизации.
            if(isCanceled)
            {
                // Clearing both flags sends the flow back to its beginning: later calls see
                // isStarted false and keep returning the primary screen until authentication is
                // started again.
                isCanceled = false;
                isStarted = false;
                // Фрагмент начального представления системы.
                fragment = ApplicationDataManager.CommonApplicationFragments.GetPrimaryAuthenticationFragment(clinicId, patientId, this);
            }
            else
            {
                // Проверка режима авторизации.
                // Если авторизация еще не запускалась.
                if (!isStarted)
                {
                    // Фрагмент начального представления системы.
                    fragment = ApplicationDataManager.CommonApplicationFragments.GetPrimaryAuthenticationFragment(clinicId, patientId, this);

                }
                // Если авторизация тормознулась где-нибудь на середине.
                else
                {
                    // Если в БД не был найден пациент с указанным ИД.
                    if (patientId <= 0) {
                        // Если это первый вход.
                        if(ApplicationDataManager.getInstance(context).getUserManager().getUsers().size() <= 0) {
                            // Фрагмент создания профиля.
                            fragment = ApplicationDataManager.CommonApplicationFragments.GetNewProfileFragment(this);
                        } else {
                            // Фрагмент стартового меню.
                            fragment = ApplicationDataManager.CommonApplicationFragments.GetStartInnerFragment(this);
                        }

                    }
                    // Если пациент с таким ИД уже зарегистрирован.
                    else {
                        // Проверка подтверждения телефона пациента.
                        if(!isPhoneConfirmed()) {
                            // Фрагмент подтверждения телефона пациента.
                            fragment = ApplicationDataManager.CommonApplicationFragments.GetPhoneConfirmationFragment(patientId, this);
                        } else {
                            // Фрагмент авторизации в мобильном приложении.
                            fragment = ApplicationDataManager.CommonApplicationFragments.GetAuthenticationFragment(clinicId, patientId, this);
                        }
                    }
                }
            }
        }
        else
        {
            // Конечный фрагмент.
            fragment = targetFragment;
        }
        return fragment;
    }

    /**
     * Проверка подтверждения телефона пациента.
     *
     * @return Результат проверки.
     */
    private boolean isPhoneConfirmed()
    {
        // Результат проверки.
        boolean result = false;

        // Все пользователи на устройстве.
        List<UserDataModel> users = db.ReadPatients();

        // Проверка всеми пользователями на устройстве.
        for (UserDataModel user: users)
        {
            // Проверка пользователя на совпадение.
            if (patientId == user.PatientId) {
                // A matching user without a confirmed phone does not end the search. If several
                // users share this PatientId, one confirmed record is enough.
                if (user.isPhoneConfirmed()) {
                    result = true;
                    break;
                }
            }
        }
        // False when no user matches or the list is empty.
        return result;
    }
}
