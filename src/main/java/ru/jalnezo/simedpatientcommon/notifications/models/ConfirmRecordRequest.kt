/*
 * The patient's answer to a record confirmation dialog; state holds the id of one
 * ConfirmationState as a plain number.
 */
package ru.jalnezo.simedpatientcommon.notifications.models

/**
 * Ответ пациента в диалоге подтверждения записи.
 */
data class ConfirmRecordRequest(
    val clinicId: Int,
    val userBarcode: String?,
    val userId: String?,
    val logId: String?,
    val state: Int,
    val userAnswer: String?
) {
    /**
     * The ids 1, 2 and 3 are the values put into state.
     */
    enum class ConfirmationState(val id: Int) {
        Agree(1),
        Disagree(2),
        NeedOperatorHelp(3)
    }
}
