package ru.jalnezo.simedpatientcommon.core.entities.reception;

import android.graphics.Bitmap;

/**
 * Visit of a patient at a clinic's branch, as the server lists it and the history table keeps it.
 */
public class MedorganizationRecordHistoryDataModel {
    public int _id;
    public int MedorgId;
    public int BranchId;
    public int PatientId;
    public String Date;
    public String Time;
    public String Doctor;
    public String Worker;
    public int Duration;
    public int OriginalRecordId;
    public String comment;
    public float evaluation;
    public boolean IsSentEvaluation;
    public String MedorganizationName;
    public String BranchName;
    private transient Bitmap image;

    public void setDateAndTime(String date, String time) {
        Date = date;
        Time = time;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
