package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

/**
 * Шаг записи на приём завершён: хозяин цепочки открывает следующий шаг.
 */
public interface IRecordChainListener {
    void onRecordChainSuccess(String tag);
}
