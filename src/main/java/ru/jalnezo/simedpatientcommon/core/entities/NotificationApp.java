/*
 * A clinic message that can be passed between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR connects
 * the two. Some fields (userBarcode, isImageExist, image) are not set by the long constructor but
 * still travel through the parcel.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ru.jalnezo.simedpatientcommon.core.helpers.ImageHelper;

/**
 * Message of the clinic to the patient (NOTIFICATION table). remoteMessageId is the server's id,
 * notificationId the local row; objectType/objectId name what the message leads to.
 */
public class NotificationApp implements Parcelable {
    public int notificationId;
    public int clinicId;
    public int remoteMessageId;
    public String title;
    public String content;
    public String dateStart;
    public String dateEnd;
    public boolean isShown;
    public boolean isNeedPush;
    public NotificationType type;
    public String memorandumValue;
    public int objectType;
    public String objectId;
    public String userBarcode;
    public boolean isImageExist;
    public String image;
    public boolean allowRecord;
    public int recordObjectType;
    public int recordObjectID;

    public NotificationApp() {
    }

    public NotificationApp(int clinicId, int remoteMessageId, String title, String content, String dateStart, String dateEnd,
                           boolean isShown, boolean isNeedPush, NotificationType type, String memorandumValue,
                           int notificationId, int objectType, String objectId, boolean allowRecord,
                           int recordObjectType, int recordObjectID) {
        this.clinicId = clinicId;
        this.remoteMessageId = remoteMessageId;
        this.title = title;
        this.content = content;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.isShown = isShown;
        this.isNeedPush = isNeedPush;
        this.type = type;
        this.memorandumValue = memorandumValue;
        this.notificationId = notificationId;
        this.objectType = objectType;
        this.objectId = objectId;
        this.allowRecord = allowRecord;
        this.recordObjectType = recordObjectType;
        this.recordObjectID = recordObjectID;
    }

    /**
     * The message's picture, null when there is none.
     */
    public Bitmap getImage() {
        // Decodes image only when isImageExist is true. With the flag false, a stored image string
        // is ignored and null is returned.
        return isImageExist ? ImageHelper.Base64ToBitmap(image) : null;
    }

    /**
     * Each read must mirror the matching write in writeToParcel, in both order and kind. One field
     * out of step shifts every later field and corrupts the result.
     */
    protected NotificationApp(Parcel in) {
        notificationId = in.readInt();
        clinicId = in.readInt();
        remoteMessageId = in.readInt();
        title = in.readString();
        content = in.readString();
        dateStart = in.readString();
        dateEnd = in.readString();
        isShown = in.readByte() != 0;
        isNeedPush = in.readByte() != 0;
        // The type travels by its constant name, and null stands for a missing type. For example,
        // ReceptionRecord is written as "ReceptionRecord" and read back through valueOf, which
        // throws IllegalArgumentException for a name that is not a constant.
        String typeName = in.readString();
        type = typeName == null ? null : NotificationType.valueOf(typeName);
        memorandumValue = in.readString();
        objectType = in.readInt();
        objectId = in.readString();
        userBarcode = in.readString();
        isImageExist = in.readByte() != 0;
        image = in.readString();
        allowRecord = in.readByte() != 0;
        recordObjectType = in.readInt();
        recordObjectID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeInt(clinicId);
        dest.writeInt(remoteMessageId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(dateStart);
        dest.writeString(dateEnd);
        // Booleans are written as one byte each, 1 or 0. The reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (isShown ? 1 : 0));
        dest.writeByte((byte) (isNeedPush ? 1 : 0));
        dest.writeString(type == null ? null : type.name());
        dest.writeString(memorandumValue);
        dest.writeInt(objectType);
        dest.writeString(objectId);
        dest.writeString(userBarcode);
        dest.writeByte((byte) (isImageExist ? 1 : 0));
        dest.writeString(image);
        dest.writeByte((byte) (allowRecord ? 1 : 0));
        dest.writeInt(recordObjectType);
        dest.writeInt(recordObjectID);
    }

    @Override
    public int describeContents() {
        // The parcel holds only primitives and strings, and no file descriptors, so 0 is returned.
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, and is also used by
     * NotificationAppViewModel when it reads its nested notification.
     */
    public static final Creator<NotificationApp> CREATOR = new Creator<NotificationApp>() {
        @Override
        public NotificationApp createFromParcel(Parcel in) {
            return new NotificationApp(in);
        }

        @Override
        public NotificationApp[] newArray(int size) {
            return new NotificationApp[size];
        }
    };

    @Override
    public String toString() {
        // Prints the ids, title, content, start date, type, object link and shown flag. The end
        // date, image and record fields are left out.
        return "NotificationApp{id=" + notificationId + ", clinicId=" + clinicId + ", remoteId=" + remoteMessageId
                + ", title=" + title + ", content=" + content + ", date=" + dateStart + ", type=" + type
                + ", objectType=" + objectType + ", objectId=" + objectId + ", shown=" + isShown + "}";
    }
}
