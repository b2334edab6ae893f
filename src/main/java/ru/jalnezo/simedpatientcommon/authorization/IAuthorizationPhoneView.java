/*
 * Callbacks a phone authorization screen implements so the logic can drive it: loading state, the
 * start and end of each of the two steps, general and phone-field errors, the completed result and
 * the button press.
 */
package ru.jalnezo.simedpatientcommon.authorization;

import ru.jalnezo.simedpatientcommon.core.ILoadingView;
import ru.jalnezo.simedpatientcommon.core.entities.AuthorizationCompleteResponseModel;

/**
 * Экран авторизации в клинике по телефону: шаг 1 — отправка запроса, шаг 2 — ожидание ответа.
 */
public interface IAuthorizationPhoneView extends ILoadingView {
    void clearCompletion();

    void step1Started();

    void step1Completed();

    void step2Started();

    void step2Completed();

    void setError(String error);

    void setPhoneError(String error);

    void onAuthorizationComplete(AuthorizationCompleteResponseModel model);

    void onAuthorizationBtnClick();
}
