package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models

/**
 * Откуда пришло действие сервера: тип источника и его идентификатор.
 */
data class ActionSourceData(
    var SourceType: String? = null,
    var ObjectID: String? = null
)
