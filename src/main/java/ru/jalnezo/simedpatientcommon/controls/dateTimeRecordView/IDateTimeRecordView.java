package ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView;

import java.util.List;

/**
 * Выбор даты и времени приёма: свободные даты, ячейки времени выбранной даты и их загрузка.
 */
public interface IDateTimeRecordView {
    void updateFreeDates(List<String> freeDates);

    void updateTimes(List<DateTimeRecordView.DateTimeReceptionRecordCell> times);

    void datesLoadingStateChanged(boolean isProcessing);

    void timesLoadingStateChanged(boolean isProcessing);
}
