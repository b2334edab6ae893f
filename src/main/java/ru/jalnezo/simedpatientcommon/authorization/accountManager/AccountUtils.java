/*
 * Keeps one process-wide holder of the account's access token as LiveData. It is rebuilt when a
 * different application context arrives or after the account is removed. refresuToken reads phone
 * and password from AuthPreferences and posts the request to the authorization server. It always
 * ends by posting a TokenModel and isUpdate=false, whether the call succeeds, fails or is
 * cancelled, and also when there is no account.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

/**
 * Токен доступа учётной записи приложения. refresuToken запрашивает новый токен по телефону
 * и паролю учётной записи; getTokenModel всегда получает непустой TokenModel (без учётной
 * записи или без связи — с пустым access_token), чтобы цепочка старта могла продолжиться.
 */
public class AccountUtils {

    private static final String TAG = "AccountUtils";
    /**
     * Reset to null by forget, so the next getInstance builds a fresh object whose LiveData holds
     * no earlier token.
     */
    private static AccountUtils instance;

    private final Context appContext;
    /**
     * Both values are set with postValue, so callbacks running off the main thread may update
     * them, and observers receive the values on the main thread.
     */
    private final MutableLiveData<TokenModel> tokenModel = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isUpdate = new MutableLiveData<>();

    /** Запрос токена (account_refresh_token). */
    public static class RefreshTokenRequest {
        public String phone;
        public String password;
        public int medorgId;
        public String medorgDomain;
    }

    private AccountUtils(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized AccountUtils getInstance(Context context) {
        // Comparing application contexts rebuilds the instance when the process gets a different
        // Application object; otherwise every caller shares one instance.
        if (instance == null || instance.appContext != context.getApplicationContext())
            instance = new AccountUtils(context);
        return instance;
    }

    /** Учётная запись удалена: её последний токен не должен дойти до следующего старта. */
    static synchronized void forget() {
        instance = null;
    }

    public LiveData<TokenModel> getTokenModel() {
        return tokenModel;
    }

    /** true, пока идёт запрос токена. */
    public LiveData<Boolean> getIsUpdate() {
        return isUpdate;
    }

    /**
     * Сохраняет учётную запись (телефон, подтверждённый кодом, и пароль от сервера)
     * и запрашивает для неё токен.
     */
    public void addAccount(Context context, String phone, String password) {
        new AccountAuthenticator(context).addAccount(phone, password);
        // Runs after the credentials are written, so the refresh reads the new phone and password.
        refresuToken(context);
    }

    /**
     * Асинхронно обновляет токен. Без учётной записи сразу выдаёт пустой токен.
     */
    public void refresuToken(Context context) {
        AuthPreferences preferences = new AuthPreferences(context);
        final String phone = preferences.getAccountName();
        // No stored phone means no account: an empty token with user name "" is posted at once,
        // with no network call.
        if (phone.isEmpty()) {
            isUpdate.postValue(false);
            tokenModel.postValue(emptyToken(""));
            return;
        }
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.phone = phone;
        request.password = preferences.getPassword();
        request.medorgId = DataPathDefault.clinicIdLoadFromXml(context);
        request.medorgDomain = context.getString(R.string.phone_prefix_for_token);
        String url = DataPathDefault.getServerAuthorizationUrl(context) + context.getString(R.string.account_refresh_token);
        new HttpAsyncHelper<TokenModel>(url, new OnAsynchronousProcessingChangesListener<TokenModel>() {
            @Override
            public void onPreExecute() {
                isUpdate.postValue(true);
            }

            @Override
            public void doInBackground() {
            }

            @Override
            public void onPostExecute(TokenModel result) {
                // A reply without access_token counts as a failure and becomes an empty token for
                // this phone; a reply missing only userName gets the phone filled in, so observers
                // always see a user name.
                if (result == null || result.access_token == null) {
                    SLogger.w(TAG, "Токен не получен");
                    result = emptyToken(phone);
                } else if (result.userName == null) {
                    result.userName = phone;
                }
                tokenModel.postValue(result);
                isUpdate.postValue(false);
            }

            // Cancellation and errors post the same empty token, so observers waiting for a token
            // always receive one.
            @Override
            public void onCancelled() {
                tokenModel.postValue(emptyToken(phone));
                isUpdate.postValue(false);
            }

            @Override
            public void onError(Exception exception) {
                SLogger.w(TAG, "Ошибка получения токена: " + exception);
                tokenModel.postValue(emptyToken(phone));
                isUpdate.postValue(false);
            }
        }).post(request, TokenModel.class);
    }

    /**
     * Builds a non-null model with access_token set to "", so observers check for an empty string
     * rather than null.
     */
    private static TokenModel emptyToken(String userName) {
        TokenModel token = new TokenModel();
        token.userName = userName;
        token.access_token = "";
        return token;
    }
}
