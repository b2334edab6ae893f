/*
 * Pairs a message with its clinic for display lists. It travels as a Parcelable that carries the
 * nested NotificationApp and only two clinic fields, and it sorts with newer start dates first and
 * the higher local id breaking ties.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

/**
 * Message with its clinic, for the message lists. Lists sort newest first.
 */
public class NotificationAppViewModel implements Parcelable, Comparable<NotificationAppViewModel> {
    public NotificationApp notificationData;
    public ClinicDataModel clinicData;

    public NotificationAppViewModel() {
    }

    protected NotificationAppViewModel(Parcel in) {
        notificationData = in.readParcelable(NotificationApp.class.getClassLoader());
        // A leading byte tells whether a clinic follows. Only ClinicId and Name are restored, so
        // every other ClinicDataModel field keeps its default after unparcelling.
        if (in.readByte() != 0) {
            clinicData = new ClinicDataModel();
            clinicData.ClinicId = in.readInt();
            clinicData.Name = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(notificationData, flags);
        dest.writeByte((byte) (clinicData != null ? 1 : 0));
        if (clinicData != null) {
            dest.writeInt(clinicData.ClinicId);
            dest.writeString(clinicData.Name);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationAppViewModel> CREATOR = new Creator<NotificationAppViewModel>() {
        @Override
        public NotificationAppViewModel createFromParcel(Parcel in) {
            return new NotificationAppViewModel(in);
        }

        @Override
        public NotificationAppViewModel[] newArray(int size) {
            return new NotificationAppViewModel[size];
        }
    };

    /**
     * Newer messages first (by dateStart), then by the local id, higher first.
     */
    @Override
    public int compareTo(NotificationAppViewModel other) {
        // The arguments are swapped so that later dates sort first. If A starts after B, then
        // time(B) is less than time(A), the comparison is negative, and A comes before B.
        int byDate = Long.compare(time(other), time(this));
        if (byDate != 0)
            return byDate;
        return Integer.compare(id(other), id(this));
    }

    private static long time(NotificationAppViewModel model) {
        // A missing or empty dateStart gives 0, which places the message after every dated one. 0
        // is also returned when Parce leaves calendar null.
        if (model.notificationData == null || model.notificationData.dateStart == null || model.notificationData.dateStart.isEmpty())
            return 0;
        DateTimeHelper helper = new DateTimeHelper();
        helper.Parce(model.notificationData.dateStart);
        return helper.calendar == null ? 0 : helper.getTimeInMillis();
    }

    private static int id(NotificationAppViewModel model) {
        return model.notificationData == null ? 0 : model.notificationData.notificationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotificationAppViewModel that = (NotificationAppViewModel) o;
        // Requires the same local id and the same remoteMessageId. A missing notificationData
        // counts as id 0 with a null remote id.
        return id(this) == id(that)
                && Objects.equals(notificationData == null ? null : notificationData.remoteMessageId,
                that.notificationData == null ? null : that.notificationData.remoteMessageId);
    }

    @Override
    public int hashCode() {
        // Hashes only the local id, which equals always compares, so equal objects get equal
        // hashes.
        return Objects.hash(id(this));
    }
}
