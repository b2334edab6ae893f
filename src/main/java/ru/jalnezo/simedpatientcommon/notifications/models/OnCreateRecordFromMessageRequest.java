package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Запись на приём, созданная из сообщения.
 */
public class OnCreateRecordFromMessageRequest extends OnGoToRecordFromMessage {
    /**
     * Идентификатор созданной записи.
     */
    public int idr;
}
