/*
 * GetNecessaryFragment picks the next screen of the start chain. It returns phone confirmation
 * while the phone is not confirmed, the first-profile form while the database holds no users, and
 * otherwise the target fragment. The confirmation check can itself add the account once, using the
 * phone and password held in the ConfirmationViewModel. It then sets the token flag there, so
 * later calls do not add the account again.
 */
package ru.jalnezo.simedpatientcommon.start.authorizationChain;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountUtils;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences;
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneConfirmationFragment;
import ru.jalnezo.simedpatientcommon.confirmationPhone.ConfirmationViewModel;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BasePrivateAccessFragmentManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;

/**
 * Цепочка старта приложения: подтверждение телефона → создание первого профиля → целевой
 * фрагмент (приветствие). Телефон считается подтверждённым, если он подтверждён кодом в этом
 * запуске (ConfirmationViewModel) или учётная запись уже сохранена.
 */
public class AndromedaPrivateAccessFragmentManager extends BasePrivateAccessFragmentManager {

    private static final String TAG = "AndromedaPrivateAccess";

    /**
     * Its LiveData values carry the phone, password and confirmation flags; isPhoneConfirmed reads
     * them and writes the token flag.
     */
    private final ConfirmationViewModel confirmationViewModel;

    public AndromedaPrivateAccessFragmentManager(Context context, Fragment targetFragment,
                                                 ConfirmationViewModel confirmationViewModel) {
        super(context, targetFragment);
        this.confirmationViewModel = confirmationViewModel;
    }

    @Override
    public Fragment GetNecessaryFragment() {
        if (!isPhoneConfirmed()) {
            return new CommonPhoneConfirmationFragment();
        }

        UserDataManager userManager = ApplicationDataManager.getInstance(context).getUserManager();
        // Users are reloaded from the database before counting, so the check uses what is stored
        // now.
        userManager.LoadFromDB();
        if (userManager.getUsers().size() <= 0) {
            // Телефон новый для сервера — анкета начинается с чистого листа.
            boolean accountExist = Boolean.TRUE.equals(confirmationViewModel.getIsAccountExist().getValue());
            return AuthorizationFragment.newInstance(!accountExist);
        }
        return targetFragment;
    }

    /**
     * Телефон подтверждён кодом только что (тогда учётная запись сохраняется и запрашивается
     * токен) или ранее (учётная запись уже есть).
     */
    private boolean isPhoneConfirmed() {
        AuthPreferences preferences = new AuthPreferences(context);
        boolean confirmedNow = Boolean.TRUE.equals(confirmationViewModel.getIsPhoneConfirmed().getValue());
        String phone = confirmationViewModel.getPhone().getValue();
        // The account is added only when the code was just confirmed, a non-empty phone is known
        // and the token flag is not yet true. Setting the flag afterwards makes repeat calls skip
        // this block.
        if (confirmedNow && phone != null && !phone.isEmpty()
                && !Boolean.TRUE.equals(confirmationViewModel.getIsTokenObtained().getValue())) {
            SLogger.i(TAG, "Телефон подтверждён, сохраняется учётная запись");
            AccountUtils.getInstance(context).addAccount(context, phone, confirmationViewModel.getPasswordTest().getValue());
            confirmationViewModel.getIsTokenObtained().setValue(true);
        }
        // A confirmation in this run counts even if no account was added because the phone was
        // empty. With no confirmation and an empty stored account name, false is returned and the
        // confirmation screen comes back.
        return confirmedNow || !preferences.getAccountName().isEmpty();
    }
}
