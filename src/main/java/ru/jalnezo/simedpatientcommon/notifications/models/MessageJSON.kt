package ru.jalnezo.simedpatientcommon.notifications.models

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog

/**
 * Переписка диалога подтверждения записи, как она хранится на сервере.
 */
data class MessageJSON(
    val list: ArrayList<MessageDialog>?
)
