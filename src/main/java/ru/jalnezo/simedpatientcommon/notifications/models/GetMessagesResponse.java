package ru.jalnezo.simedpatientcommon.notifications.models;

/**
 * Ответ на запрос списка сообщений.
 */
public class GetMessagesResponse {
    public MessageResponse[] messages;
}
