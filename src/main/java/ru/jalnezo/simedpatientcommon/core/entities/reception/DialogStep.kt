/*
 * Holds one numbered dialog step: a question, label, action text and next-step number for each of
 * three buttons, plus flags for the final step and free user input.
 */
package ru.jalnezo.simedpatientcommon.core.entities.reception

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor; unset texts
 * stay null, and unset step numbers are 0.
 */
data class DialogStep(
    var stepNumber: Int = 0,

    var questionText: String? = null,

    var leftButtonText: String? = null,

    var middleButtonText: String? = null,

    var rightButtonText: String? = null,

    var leftButtonActionText: String? = null,

    var middleButtonActionText: String? = null,

    var rightButtonActionText: String? = null,

    var leftButtonNextStep: Int = 0,

    var middleButtonNextStep: Int = 0,

    var rightButtonNextStep: Int = 0,

    var lastStep: Boolean = false,

    var allowUserInput: Boolean = false,

    var userInputFieldPlaceholder: String? = null,
)
