package ru.jalnezo.simedpatientcommon.core.actions.models;

/**
 * Параметры ответа сервера на отмену записи (cancel_record_response): удалось ли, текст ошибки и
 * GUID записи.
 */
public class CancelRecordResponseData {
    public boolean success;
    public String error;
    public String guid;
}
