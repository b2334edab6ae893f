/*
 * Runs a two-step account deletion for the main user. At construction it reads the clinic id,
 * phone and barcode once. `startDeleteUserHttpRequest` posts them to the server, starts a
 * 60-second countdown and publishes the returned code. `startConfirmDeleteUser` then posts the
 * same identifiers with the entered code and maps the returned HTTP status onto `State`. Request
 * failures from either step go to `errorConf`, and the timer feeds `second` and `isRunTimer` for
 * the UI.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager.delete;

import android.app.Application;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

public class UserDeleteViewModel extends AndroidViewModel {
    //region Код
    private MutableLiveData<String> code;

    public LiveData<String> getCode() {
        return code;
    }
    //endregion

    //region Новый поход
    MutableLiveData<Boolean> mIsDebug;

    /**
     * Разрешение на ввод кода
     */
    public LiveData<Boolean> getIsDebug() {
        return mIsDebug;
    }
    //endregion

    //region Состояние проверки данных

    /**
     * Состояние удаления пользователя
     */
    public enum State {NONE,SUCCESS, FAILURE, FAILURE_CLEAR}

    /**
     * Receives exceptions from both request listeners and from `setException`; because `postValue`
     * is used, several posts before the main thread runs deliver only the last one.
     */
    private final MutableLiveData<Exception> errorConf = new MutableLiveData<>();
    MutableLiveData<State> state;

    public LiveData<State> getState() {
        return state;
    }

    public LiveData<Exception> getErrorConf() {
        return errorConf;
    }

    public void setException(Exception error) {
        this.errorConf.postValue(error);
    }

    public void setErrorState() {
        this.state.postValue(State.FAILURE);
    }

    //endregion

    //region Таймер
    private CountDownTimer mTimer;
    private MutableLiveData<Long> second;
    private MutableLiveData<Boolean> isRunTimer;

    public LiveData<Long> getSecond() {
        return second;
    }

    public LiveData<Boolean> getIsRunTimer() {
        return isRunTimer;
    }

    //endregion


    public UserDeleteViewModel(Application app) {
        super(app);
        // `application` must be set before `initArgHTTP`, which reads it to reach
        // `UserDataManager`, the clinic id and the server resources.
        application = app;
        Initialization();
        initArgHTTP();
    }

    private void Initialization() { //инициализация переменных
        this.code = new MutableLiveData<>();
        this.state = new MutableLiveData<>();
        // `postValue` delivers `NONE` later on the main thread, so `getState().getValue()` returns
        // null until then.
        state.postValue(State.NONE);
        this.second = new MutableLiveData<>();
        this.isRunTimer = new MutableLiveData<>();
        mIsDebug = new MutableLiveData<>();
        mIsDebug.postValue(true);


        //инициализация таймера
        initTimer();
    }

    private void initTimer() {
        // 60000 ms in total, with a tick every 1000 ms. `onTick` gets the remaining milliseconds,
        // and integer division truncates them, e.g. 42700 becomes 42 seconds.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                //оисвание кол - во секунд таймера
                second.postValue(l / 1000);
            }

            @Override
            public void onFinish() {
                isRunTimer.postValue(false);
            }
        };
    }

    @Override
    protected void onCleared() {
        // Stops the countdown so its callbacks no longer post into `LiveData` after the ViewModel
        // is cleared.
        mTimer.cancel();
        super.onCleared();
    }

    //region Http
    private int medorgId;
    private String phone;
    private String barcode;

    private void initArgHTTP() {
        // The identifiers are captured once here, so later changes to the main user or clinic are
        // not seen by either request. The barcode is looked up by clinic id and patient id.
        UserDataManager userDataManager = UserDataManager.getInstance(application);
        UserDataModel user = userDataManager.getMainUser();
        medorgId = DataPathDefault.clinicIdLoadFromXml(application.getBaseContext());
        phone = user.Phone;
        barcode = userDataManager.getBarcodeObserver(medorgId, user.PatientId);
    }

    OnAsynchronousProcessingChangesListener<DeleteUserRequestResponse> deleteUserListener = new OnAsynchronousProcessingChangesListener<DeleteUserRequestResponse>() {
        @Override
        public void onPreExecute() {
            // The countdown begins when the request is sent, not when the response arrives.
            mTimer.start();
            isRunTimer.postValue(true);
        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(DeleteUserRequestResponse tokenModel) {
            // A null response leaves `code` unchanged. A non-null response publishes its code even
            // when that code is null.
            if (tokenModel != null) {
                code.postValue(tokenModel.code);
                if (tokenModel.code != null) {
                    //Для отладки
                    mIsDebug.postValue(true);
                }
            }
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception exception) {
            // On a failed request, the countdown stops and the running flag drops so the UI is no
            // longer waiting on the timer.
            mTimer.cancel();
            isRunTimer.postValue(false);
            errorConf.postValue(exception);
        }
    };
    OnAsynchronousProcessingChangesListener<Integer> confirmDeleteUserListener = new OnAsynchronousProcessingChangesListener<Integer>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(Integer tokenModel) {
            System.out.println(tokenModel);
            if (tokenModel != null) {
                // Status mapping: 200 sets `SUCCESS`; 401 or 403 sets `FAILURE_CLEAR` at once and
                // `FAILURE` afterwards; any other non-null status only shows a toast and leaves
                // the state as it was; null does nothing.
                if(tokenModel == 200){
                    //пользователь удален
                    state.postValue(State.SUCCESS);
                }
                else if (tokenModel==403 || tokenModel == 401){
                    //не удалось удалить (setValue: a second postValue would replace it unseen)
                    state.setValue(State.FAILURE_CLEAR);
                    state.postValue(State.FAILURE);


                }else {
                    //Ошибка
                    Toast.makeText(application,"Ошибка",Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onError(Exception exception) {
            // Unlike a 401 or 403 response, a request error ends at `FAILURE_CLEAR` and does not
            // follow it with `FAILURE`.
            state.postValue(State.FAILURE_CLEAR);
            errorConf.postValue(exception);
        }
    };

    /**
     * Builds the URL from the server base plus the `delete_user` resource string, and parses the
     * reply into `DeleteUserRequestResponse` for `deleteUserListener`.
     */
    public void startDeleteUserHttpRequest() {

        DeleteUserRequest d = new DeleteUserRequest(
                medorgId,
                phone,
                barcode
        );
        String path = DataPathDefault.getServerUrl(application) +
                application.getResources().getString(R.string.delete_user);
        HttpAsyncHelper<DeleteUserRequestResponse> http = new HttpAsyncHelper<>(path, deleteUserListener);
        http.post(d, DeleteUserRequestResponse.class);

    }
    /**
     * `code` is the value the user entered. It is sent along with the identifiers captured at
     * construction, and the reply is parsed as an `Integer` status for
     * `confirmDeleteUserListener`.
     */
    public void startConfirmDeleteUser(String code){
        ConfirmDeleteUserRequest c = new ConfirmDeleteUserRequest(medorgId,phone,barcode,code);
        String path =  DataPathDefault.getServerUrl(application) +
                application.getResources().getString(R.string.confirm_delete_user);
        HttpAsyncHelper<Integer> http = new HttpAsyncHelper<>(path, confirmDeleteUserListener);
        http.post(c, Integer.class);
    }
    //endregion

    private final Application application;

    class UserDeleteResponse{
        public String Message;
    }
}
