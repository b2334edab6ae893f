package ru.jalnezo.simedpatientcommon.core;

/**
 * Kind of the screen a push or a message leads to. The server sends it as a number
 * (objectType / target_type).
 */
public enum ApplicationNotificationType {
    notification(101),
    reception_record(102),
    emr_documents(103),
    ReceptionRecordReminder(104),
    DocumentForReviewAdvanced(105),
    DocumentForReview(106),
    SiMedMobileProblem(107);

    private final int code;

    ApplicationNotificationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null for an unknown code.
     */
    public static ApplicationNotificationType getValue(int code) {
        for (ApplicationNotificationType type : values())
            if (type.code == code)
                return type;
        return null;
    }

    /**
     * Takes the numeric code or the name; null for anything else.
     */
    public static ApplicationNotificationType getValue(String value) {
        if (value == null)
            return null;
        try {
            return getValue(Integer.parseInt(value.trim()));
        } catch (NumberFormatException ex) {
            for (ApplicationNotificationType type : values())
                if (type.name().equals(value))
                    return type;
            return null;
        }
    }
}
