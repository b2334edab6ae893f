package ru.jalnezo.simedpatientcommon.notifications.models

/**
 * Сохранение данных приложения на сервере по ключу udp (например, переписки диалога).
 */
data class AddToAppDataRequest(
    val clinicId: Int,
    val barcode: String?,
    val phone: String?,
    val udp: String,
    val type: Int,
    val content: String
)
