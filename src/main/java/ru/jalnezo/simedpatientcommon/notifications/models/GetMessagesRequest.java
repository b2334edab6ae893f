package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Запрос списка сообщений пользователя (поля уходят в JSON под теми же именами).
 */
public class GetMessagesRequest {
    /**
     * true - только ещё не прочитанные на сервере сообщения, false - все сообщения.
     */
    public boolean onlyNew;
    /**
     * Тип сообщений, 0 - все типы.
     */
    public int messageType;
    public String phone;
    public int medorgId;
    public String barcode;
}
