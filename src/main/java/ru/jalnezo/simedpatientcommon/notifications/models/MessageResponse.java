package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Сообщение клиники в ответе сервера (список сообщений или одно сообщение с изображением).
 */
public class MessageResponse {
    public int messageId;
    public int medorgId;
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
    public boolean imageExists;
    /**
     * Изображение в Base64; в списке может быть пустым, тогда оно грузится отдельно.
     */
    public String image;
    /**
     * Сообщение уже прочитано на сервере.
     */
    public boolean readed;
}
