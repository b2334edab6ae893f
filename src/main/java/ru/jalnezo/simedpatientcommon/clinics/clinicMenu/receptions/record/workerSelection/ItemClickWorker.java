package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

/**
 * Кнопки строки специалиста: записаться и подробнее.
 */
public interface ItemClickWorker {
    void clickRecord(WorkersHTTPLoader.WORKER worker);

    void clickInfo(WorkersHTTPLoader.WORKER worker);
}
