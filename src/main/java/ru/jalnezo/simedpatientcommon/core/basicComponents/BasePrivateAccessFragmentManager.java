/*
 * Holds the state shared by subclasses that decide what the private area shows: context, database
 * helper, target fragment, clinic and patient ids, and the started and canceled flags. Subclasses
 * supply GetNecessaryFragment. The no-argument onFragmentChangingTask asks it for a fragment and
 * forwards that fragment to the single change listener.
 */
package ru.jalnezo.simedpatientcommon.core.basicComponents;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;

/**
 * Менеджер приватной информации: выбирает, какой фрагмент показать в PrivateFragment
 * (шаги авторизации или целевой фрагмент), и передаёт смену фрагмента слушателю.
 */
public abstract class BasePrivateAccessFragmentManager implements ApplicationDataManager.PrivateFragmentChangeListener {

    protected Context context;
    /** Фрагмент, который показывается, когда все шаги пройдены. */
    protected Fragment targetFragment;
    protected DBHelper db;
    protected int clinicId;
    protected int patientId;
    /** Авторизация отменена пользователем. */
    protected boolean isCanceled = false;
    /** Авторизация запущена. */
    protected boolean isStarted = false;

    private ApplicationDataManager.PrivateFragmentChangeListener changeListener;

    public BasePrivateAccessFragmentManager(Context context, Fragment targetFragment) {
        this.context = context;
        this.targetFragment = targetFragment;
        // One DBHelper is opened per manager and kept for subclasses.
        this.db = new DBHelper(context);
    }

    /**
     * Фрагмент, который нужно показать сейчас.
     */
    public abstract Fragment GetNecessaryFragment();

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public void SetAuthenticationFragmentChangeListener(ApplicationDataManager.PrivateFragmentChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void onFragmentChangingTask() {
        // The fragment is recomputed on each call, so changed flags or ids take effect.
        onFragmentChangingTask(GetNecessaryFragment());
    }

    @Override
    public void onFragmentChangingTask(Fragment fragment) {
        if (changeListener != null)
            changeListener.onFragmentChangingTask(fragment);
    }

    @Override
    public void CancelAuthentication() {
        isCanceled = true;
    }

    @Override
    public void ResetPatientId() {
        // Returns the id to 0, its value before any setPatientId call.
        patientId = 0;
    }

    @Override
    public void StartAuthentication() {
        isStarted = true;
        // Starting again clears a previous cancellation.
        isCanceled = false;
    }
}
