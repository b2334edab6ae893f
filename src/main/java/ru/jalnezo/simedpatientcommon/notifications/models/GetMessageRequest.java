package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Одно сообщение одного пользователя: загрузка изображения, удаление, отметка о прочтении.
 */
public class GetMessageRequest {
    public int medorgId;
    public String phone;
    public String barcode;
    /**
     * Идентификатор сообщения на сервере (remoteMessageId).
     */
    public int messageId;
}
