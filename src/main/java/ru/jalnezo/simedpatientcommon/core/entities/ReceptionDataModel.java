package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.reception.MedorganizationRecordHistoryDataModel;

/**
 * Past visit (RECEPTION_RECORD_HISTORY table) with the patient's rating.
 */
public class ReceptionDataModel {
    public int id;
    public String date;
    public String time;
    public String worker;
    public String doctor;
    public int duration;
    public float evaluation;
    public String comment;
    public int clinic_id;
    public int branch_id;
    public int patient_id;
    public int originalId;
    public int is_sent;

    public static List<ReceptionDataModel> ConvertFromMedorganizationRecordHistoryDataModel(List<MedorganizationRecordHistoryDataModel> records) {
        List<ReceptionDataModel> result = new ArrayList<>();
        if (records == null)
            return result;
        for (MedorganizationRecordHistoryDataModel record : records) {
            ReceptionDataModel model = new ReceptionDataModel();
            model.id = record._id;
            model.date = record.Date;
            model.time = record.Time;
            model.worker = record.Worker;
            model.doctor = record.Doctor;
            model.duration = record.Duration;
            model.evaluation = record.evaluation;
            model.comment = record.comment;
            model.clinic_id = record.MedorgId;
            model.branch_id = record.BranchId;
            model.patient_id = record.PatientId;
            model.originalId = record.OriginalRecordId;
            model.is_sent = record.IsSentEvaluation ? 1 : 0;
            result.add(model);
        }
        return result;
    }
}
