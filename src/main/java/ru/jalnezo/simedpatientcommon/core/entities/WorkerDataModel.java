package ru.jalnezo.simedpatientcommon.core.entities;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;

/**
 * Specialist of the clinic (WORKER table; doctors in WORKER_DOCTOR, branches in WORKER_BRANCH).
 * workerId is the server's id, id the local row.
 */
public class WorkerDataModel {
    public int id;
    public int workerId;
    public int medorgId;
    public String surname;
    public String name;
    public String patronimic;
    public String photo;
    public String description;
    public String specialization;
    public String qualification;
    public String services;
    public String workWith;
    public String workWithPediatricianFrom;
    public String workWithPediatricianTo;
    public boolean workWithAdult;
    public boolean workWithPediatrician;
    public boolean recordPrepaidOnly;
    public List<DoctorModel> doctors = new ArrayList<>();
    public List<Integer> branchIDs = new ArrayList<>();
    public String freeDay;

    /**
     * Answer of the workers list request.
     */
    public static class WorkerListModel {
        public List<WorkerDataModel> workers;
    }

    public String getFreeDay() {
        return freeDay;
    }

    public String GetFIO() {
        StringBuilder fio = new StringBuilder();
        for (String part : new String[]{surname, name, patronimic}) {
            if (part != null && !part.trim().isEmpty()) {
                if (fio.length() > 0)
                    fio.append(' ');
                fio.append(part.trim());
            }
        }
        return fio.toString();
    }

    /**
     * The photo, null when there is none: full size, or scaled for a list item.
     */
    public Bitmap GetLogoNotDefault(Context context, boolean fullSize) {
        if (fullSize)
            return ImageHelper.Base64ToBitmap(photo);
        return ImageHelper.getResizedBitmapFromBase64(context, photo, 96, 96);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WorkerDataModel that = (WorkerDataModel) o;
        return workerId == that.workerId && medorgId == that.medorgId
                && workWithAdult == that.workWithAdult && workWithPediatrician == that.workWithPediatrician
                && recordPrepaidOnly == that.recordPrepaidOnly
                && Objects.equals(surname, that.surname) && Objects.equals(name, that.name)
                && Objects.equals(patronimic, that.patronimic) && Objects.equals(photo, that.photo)
                && Objects.equals(description, that.description) && Objects.equals(specialization, that.specialization)
                && Objects.equals(qualification, that.qualification) && Objects.equals(services, that.services)
                && Objects.equals(workWith, that.workWith)
                && Objects.equals(workWithPediatricianFrom, that.workWithPediatricianFrom)
                && Objects.equals(workWithPediatricianTo, that.workWithPediatricianTo)
                && Objects.equals(doctors, that.doctors) && Objects.equals(branchIDs, that.branchIDs)
                && Objects.equals(freeDay, that.freeDay);
    }

    @Override
    public int hashCode() {
        return Objects.hash(workerId, medorgId, surname, name, patronimic);
    }
}
