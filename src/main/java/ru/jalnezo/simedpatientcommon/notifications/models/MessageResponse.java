package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Сообщение клиники в ответе сервера (в списке сообщений или одно сообщение с изображением).
 */
public class MessageResponse {
    public int remoteMessageId;
    public int clinicId;
    public String title;
    public String content;
    public String dateStart;
    public String dateEnd;
    public int objectType;
    public String objectId;
    public String userBarcode;
    public boolean allowRecord;
    public int recordObjectType;
    public int recordObjectID;
    public boolean isImageExist;
    /**
     * Имя NotificationType; неизвестное или пустое значение - обычное сообщение.
     */
    public String type;
    /**
     * Изображение в Base64; в списке не приходит, загружается отдельно.
     */
    public String image;
    /**
     * Сообщение уже прочитано этим пациентом.
     */
    public boolean isReaded;
}
