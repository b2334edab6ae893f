/*
 * Holds one service record as plain public fields and carries it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the eleven fields in the same
 * order and with the same types, because a Parcel stores no field names. CREATOR hands that
 * constructor to the framework. toInternetEntryModel turns the record into the request item used
 * when booking, clone makes a field-by-field copy, and equals and hashCode work over all eleven
 * fields.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.recordConfirmation.ReceptionRecordHTTPRequest;

public class ServiceModel implements Parcelable
{
    public int id;
    public int doct_id;
    public int serv_grp_id;
    public String name;
    public String code;
    public String description;
    public int duration;
    public String deadline;
    public double price;
    public int nds;
    public int serv_type_id;

    public ServiceModel()
    {
    }

    /**
     * Rebuilds the object from a Parcel. The reads mirror writeToParcel one for one, so adding or
     * reordering a field here without the same change there shifts every later value.
     */
    protected ServiceModel(Parcel in) {
        id = in.readInt();
        doct_id = in.readInt();
        serv_grp_id = in.readInt();
        name = in.readString();
        code = in.readString();
        description = in.readString();
        duration = in.readInt();
        deadline = in.readString();
        price = in.readDouble();
        nds = in.readInt();
        serv_type_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of writes defines the layout the Parcel constructor reads back: three ints,
        // three strings, an int, a string, a double, then two ints.
        dest.writeInt(id);
        dest.writeInt(doct_id);
        dest.writeInt(serv_grp_id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeInt(duration);
        dest.writeString(deadline);
        dest.writeDouble(price);
        dest.writeInt(nds);
        dest.writeInt(serv_type_id);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a booking request item from this service: price becomes cost and id becomes servId,
     * while number and count come from the caller. The same service can therefore appear with
     * different positions and quantities, and no other field is carried over.
     */
    public ReceptionRecordHTTPRequest.InternetRecordService toInternetEntryModel(int number, int count)
    {
        ReceptionRecordHTTPRequest.InternetRecordService service = new ReceptionRecordHTTPRequest.InternetRecordService();
        service.cost = price;
        service.count = count;
        service.number = number;
        service.servId = id;
        return service;
    }

    /**
     * Unparcelling code looks up this static field named CREATOR to recreate single objects and
     * arrays of this type.
     */
    public static final Creator<ServiceModel> CREATOR = new Creator<ServiceModel>() {
        @Override
        public ServiceModel createFromParcel(Parcel in) {
            return new ServiceModel(in);
        }

        @Override
        public ServiceModel[] newArray(int size) {
            return new ServiceModel[size];
        }
    };

    /**
     * Copies each field into a fresh object built with the no-argument constructor instead of
     * calling super.clone, so the class needs no Cloneable. Strings are shared by reference, and
     * being immutable they cannot change through either copy.
     */
    @Override
    public ServiceModel clone()
    {
        ServiceModel result = new ServiceModel();

        result.id = id;
        result.doct_id = doct_id;
        result.serv_grp_id = serv_grp_id;
        result.name = name;
        result.code = code;
        result.description = description;
        result.duration = duration;
        result.deadline = deadline;
        result.price = price;
        result.nds = nds;
        result.serv_type_id = serv_type_id;

        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceModel that = (ServiceModel) o;
        // Price is compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0. The
        // deadline check at the end treats two nulls as equal and otherwise uses String.equals,
        // which gives the same result as Objects.equals.
        return id == that.id &&
                doct_id == that.doct_id &&
                serv_grp_id == that.serv_grp_id &&
                duration == that.duration &&
                Double.compare(that.price, price) == 0 &&
                nds == that.nds &&
                serv_type_id == that.serv_type_id &&
                Objects.equals(name, that.name) &&
                Objects.equals(code, that.code) &&
                Objects.equals(description, that.description) &&
                (deadline == that.deadline ||
                (deadline != null &&that.deadline != null && deadline.equals(that.deadline)));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same eleven fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(id, doct_id, serv_grp_id, name, code, description, duration, deadline, price, nds, serv_type_id);
    }

    @Override
    public String toString()
    {
        return "ServiceModel{" +
                "id=" + id +
                ", doct_id=" + doct_id +
                ", serv_grp_id=" + serv_grp_id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", duration=" + duration +
                ", deadline='" + deadline + '\'' +
                ", price=" + price +
                ", nds=" + nds +
                ", serv_type_id=" + serv_type_id +
                '}';
    }
}
