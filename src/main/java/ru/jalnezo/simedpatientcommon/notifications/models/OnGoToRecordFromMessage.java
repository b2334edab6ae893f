package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Статистика: пользователь перешёл к записи из сообщения.
 */
public class OnGoToRecordFromMessage {
    public int messageId;
    public int medorgId;
    public String barcode;
    public String phone;
}
