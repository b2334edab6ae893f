package ru.jalnezo.simedpatientcommon.clinics.clinicServices;

/**
 * Обновление экрана после фоновой обработки действий сервера (CheckActionWorker).
 * Вызывается в рабочем потоке: реализация сама переносит работу в главный поток.
 */
public interface OnUpdateUI {
    void update();
}
