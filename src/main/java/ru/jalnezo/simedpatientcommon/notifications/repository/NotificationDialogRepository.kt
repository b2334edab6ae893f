package ru.jalnezo.simedpatientcommon.notifications.repository

import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest

/**
 * Отправка ответа пациента из диалога подтверждения записи.
 */
interface NotificationDialogRepository {
    fun sendConfirmRecord(model: ConfirmRecordRequest)
}
