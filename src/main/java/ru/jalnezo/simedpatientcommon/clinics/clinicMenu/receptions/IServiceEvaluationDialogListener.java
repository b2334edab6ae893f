package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

/**
 * Оценка приёма сохранена в диалоге оценки.
 */
public interface IServiceEvaluationDialogListener extends ServiceEvaluationDialogFragment.IEvaluationNoticeDialogListener {
}
