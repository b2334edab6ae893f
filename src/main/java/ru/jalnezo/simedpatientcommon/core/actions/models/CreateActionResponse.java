package ru.jalnezo.simedpatientcommon.core.actions.models;

/**
 * Ответ сервера на создание действия: GUID, под которым сервер будет отвечать, и дата создания.
 */
public class CreateActionResponse {
    public String ActionGUID;
    public String Date;
}
