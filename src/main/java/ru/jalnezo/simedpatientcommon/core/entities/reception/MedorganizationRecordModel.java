package ru.jalnezo.simedpatientcommon.core.entities.reception;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the visit history request; _patient_id is the patient the request was made for (set by
 * the app).
 */
public class MedorganizationRecordModel {
    public transient int _patient_id;
    public List<MedorganizationRecordHistoryDataModel> records;

    /**
     * The visits, each marked with the requested patient.
     */
    public List<MedorganizationRecordHistoryDataModel> convertToRecordHistoryList() {
        List<MedorganizationRecordHistoryDataModel> result = new ArrayList<>();
        if (records == null)
            return result;
        for (MedorganizationRecordHistoryDataModel record : records) {
            record.PatientId = _patient_id;
            result.add(record);
        }
        return result;
    }
}
