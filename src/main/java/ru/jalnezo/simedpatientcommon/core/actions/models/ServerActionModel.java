package ru.jalnezo.simedpatientcommon.core.actions.models;

/**
 * Действие, пришедшее с сервера: GUID исходного запроса, код PatientActionType ответа и его
 * параметры в JSON.
 */
public class ServerActionModel {
    public String ActionGUID;
    public int actionType;
    public String params;
}
