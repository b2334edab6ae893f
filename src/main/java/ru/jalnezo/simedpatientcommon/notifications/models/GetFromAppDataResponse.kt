package ru.jalnezo.simedpatientcommon.notifications.models

/**
 * Сохранённые данные; null, если по ключу ничего нет.
 */
data class GetFromAppDataResponse(
    val content: String? = null
)
