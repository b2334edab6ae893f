/*
 * Concrete registration fragment that supplies the layout and decides what happens after the base
 * class has saved the profile. With no listener attached it starts the application's main logic
 * flow from the host activity; otherwise it asks the attached listener to change the fragment.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import android.view.View;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Фрагмент для создания нового аккаунта пользователя
 */
public class NewProfileFragment extends BaseNewProfileFragment {

    /**
     * Интерфейс обработки событий:
     * OnNewProfileCreation нового пользователя
     * OnNewProfileCreationCancel пользователь предпочел не регистрировать еще пользователя
     */
    public interface INewProfileCreationListener {
        void OnNewProfileCreation(UserDataModel userDataModel);

        void OnNewProfileCreationCancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_profile;
    }

    @Override
    public void ProcessingButtonClicks() {
        SLogger.i("NewProfileFragment", "innerAuthenticationListener == null " + (innerAuthenticationListener == null));
        if (innerAuthenticationListener == null) {
            // The host activity must implement IFragmentChangingObserver, or this cast fails.
            manager.StartBusinessLogic((IFragmentChangingObserver) getActivity(), null, null, null);
        } else {
            // Resets the patient id both before and after the fragment change.
            innerAuthenticationListener.ResetPatientId();
            innerAuthenticationListener.onFragmentChangingTask();
            innerAuthenticationListener.ResetPatientId();
        }
    }

    /**
     * Left empty because the shared form needs no extra setup in this screen.
     */
    @Override
    public void initData(View view) {
    }
}
