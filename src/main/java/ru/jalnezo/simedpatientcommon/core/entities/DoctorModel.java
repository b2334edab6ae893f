/*
 * A speciality with its list of services. It supports a deep copy and value equality that includes
 * the services.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Speciality ("doctor" in the server's words) with its services (DOCTOR table).
 */
public class DoctorModel {
    public int id;
    public String name;
    public boolean recordWithoutTime;
    public List<ServiceModel> service;

    public DoctorModel(int id, String name, boolean recordWithoutTime) {
        this.id = id;
        this.name = name;
        this.recordWithoutTime = recordWithoutTime;
    }

    /**
     * Copy with copies of the services.
     */
    @Override
    public DoctorModel clone() {
        // Starts from a copy without services. A null service list stays null in the copy, and
        // otherwise each ServiceModel is cloned into a new list, so changes to the copy do not
        // reach this object's services.
        DoctorModel copy = cloneNoService();
        if (service != null) {
            copy.service = new ArrayList<>();
            for (ServiceModel item : service)
                copy.service.add(item.clone());
        }
        return copy;
    }

    public DoctorModel cloneNoService() {
        return new DoctorModel(id, name, recordWithoutTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DoctorModel that = (DoctorModel) o;
        // The services are compared list against list, element by element, through
        // ServiceModel.equals, and two null lists count as equal.
        return id == that.id && recordWithoutTime == that.recordWithoutTime
                && Objects.equals(name, that.name) && Objects.equals(service, that.service);
    }

    @Override
    public int hashCode() {
        // Leaves service out of the hash. This still agrees with equals, because objects that
        // equals accepts share id, name and recordWithoutTime.
        return Objects.hash(id, name, recordWithoutTime);
    }
}
