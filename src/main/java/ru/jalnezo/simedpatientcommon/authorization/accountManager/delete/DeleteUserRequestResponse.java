package ru.jalnezo.simedpatientcommon.authorization.accountManager.delete;

/**
 * Ответ на delete_user: код (сервер возвращает его только в отладке).
 */
public class DeleteUserRequestResponse {
    public String code;
}
