/*
 * Lists the broad action categories with numeric codes and, like PatientActionType, keeps a static
 * code-to-constant map for lookup by number.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.util.HashMap;
import java.util.Map;

public enum PatientSimpleActionType {
    //Незвестно/не используется
    unknown(0),
    //Авторизация
    authorization(1),
    //Запись на прием
    cancel_record(3),

    //Пользовательска обработка action
    custom_action(100);

    private static Map map = new HashMap();
    private final int simpleActionType;

    static {
        for (PatientSimpleActionType actionType : PatientSimpleActionType.values()) {
            map.put(actionType.simpleActionType, actionType);
        }
    }

    /**
     * Returns null for codes not listed, e.g. valueOf(2) gives null and valueOf(3) gives
     * cancel_record.
     */
    public static PatientSimpleActionType valueOf(int simpleActionType) {
        return (PatientSimpleActionType) map.get(simpleActionType);
    }

    private PatientSimpleActionType(int simpleActionType) {
        this.simpleActionType = simpleActionType;
    }

    /**
     * Returns the category's numeric code, the key used in the lookup map.
     */
    public int getSimpleActionTypeCode() {
        return simpleActionType;
    }

}
