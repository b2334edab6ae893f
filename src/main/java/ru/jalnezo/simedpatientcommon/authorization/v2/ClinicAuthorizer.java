package ru.jalnezo.simedpatientcommon.authorization.v2;

import android.content.Context;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.AuthenticationDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationRequestModel;
import ru.jalnezo.simedpatientcommon.core.entities.RegistrationResponseModel;

/**
 * Класс отвечает за авторизации в рамках уже существующей клиники.
 */
public class ClinicAuthorizer {
    //main block
    private final String TAG = "ClinicAuthenticator";
    private final Context mContext;
    //endblock

    public ClinicAuthorizer(Context context){
        this.mContext = context;
    }

    /**
     * Отправляет запрос авторизации пользователя на сервер.
     * @param regM данные клиники, филиала и пациента
     * @param listener получатель результата запроса
     */
    public void startUserAuthorization(RegistrationRequestModel regM,OnAsynchronousProcessingChangesListener<RegistrationResponseModel> listener){
        // Only ClinicId, BranchId and Patient are copied into a fresh model, so other fields of
        // regM are never sent.
        RegistrationRequestModel m = new RegistrationRequestModel();
        m.ClinicId = regM.ClinicId;
        m.BranchId = regM.BranchId;
        m.Patient = regM.Patient;

        AuthorizationHttpInteractor.sendAuthorizationRequest(this.mContext, m, listener);
    }

    /**
     * Проверяет авторизационный токен на актуальность.
     * Для каждого незавершённого токена вызовется отдельный запрос на сервер.
     * Если проверять нечего, сразу вызывается onPostExecute(0)
     * @param listener
     */
    public void updateAuthorizationState(OnAsynchronousProcessingChangesListener<Integer> listener){
        //Получение авторизационых токенов из БД
        DBHelper helper = new DBHelper(this.mContext);
        List<AuthenticationDataModel> auths = helper.ReadAllAuthenticationData();
        //обновление идентификаций
        boolean hasUpdated = false;
        // Runs on every call, before any check and even when nothing needs checking.
        UserDataManager.getInstance(mContext).setCurrentUserAt(1);
        if(auths.size() >0) {
            // Each unfinished token gets its own request, so the listener can receive one result
            // per token with no aggregation.
            for (AuthenticationDataModel am : auths) {
                if (!am.isFinished) {
                    hasUpdated = true;
                    AuthorizationHttpInteractor.checkActualityAuthorizationInformation(this.mContext, listener,
                            am);
                }
            }
        }
        // Called synchronously on the caller's thread when no token is unfinished, including an
        // empty list. A null listener is tolerated only here.
        if(!hasUpdated && listener != null)
            listener.onPostExecute(0);
    }
}
