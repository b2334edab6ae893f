/*
 * Callbacks that drive the visit history screen: one fills the list of records, one switches the
 * loading indicator, one shows an error message.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordHistoryDataModel;

/**
 * Экран прежней истории посещений (ReceptionMainFragment).
 */
public interface IReceptionMainView {
    void setRVData(List<MedorganizationRecordHistoryDataModel> records);

    void LoadingView(boolean isLoading);

    void LoadingError(String message);
}
