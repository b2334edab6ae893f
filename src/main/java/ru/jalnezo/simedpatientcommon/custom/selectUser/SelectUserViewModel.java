package ru.jalnezo.simedpatientcommon.custom.selectUser;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Общий для экранов активности сигнал «выбран другой пациент» и просьба показать выбор пациента.
 */
public class SelectUserViewModel extends ViewModel {
    public MutableLiveData<Boolean> showSelectUser = new MutableLiveData<>(false);
    private final MutableLiveData<Void> updateCurrentUser = new MutableLiveData<>();

    /** Срабатывает при каждой смене текущего пациента. */
    public LiveData<Void> updateCurrentUserForListener() {
        return updateCurrentUser;
    }

    /** Сообщает подписчикам о смене пациента (с любого потока). */
    public void setUpdateUIFragment() {
        if (Looper.myLooper() == Looper.getMainLooper())
            updateCurrentUser.setValue(null);
        else
            updateCurrentUser.postValue(null);
    }
}
