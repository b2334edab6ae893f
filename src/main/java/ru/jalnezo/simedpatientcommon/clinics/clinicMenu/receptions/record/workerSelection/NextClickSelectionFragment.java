package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

/**
 * Список, из которого кнопка «Далее» берёт выбранного специалиста (null — не выбран).
 */
public interface NextClickSelectionFragment {
    WorkersHTTPLoader.WORKER nextWorkerReceptionRecord();
}
