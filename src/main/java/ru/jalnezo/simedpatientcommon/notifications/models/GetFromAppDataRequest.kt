package ru.jalnezo.simedpatientcommon.notifications.models

/**
 * Чтение данных приложения с сервера по ключу udp.
 */
data class GetFromAppDataRequest(
    val clinicId: Int,
    val barcode: String?,
    val phone: String?,
    val udp: String,
    val type: Int
)
