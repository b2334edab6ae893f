/*
 * Lists the patient action message types with their numeric codes. A static map filled when the
 * class loads turns a code back into its constant, and getSimpleActionType folds request/response
 * pairs into broader categories.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.util.HashMap;
import java.util.Map;

public enum PatientActionType {

    //Незвестно/не используется
    unknown(0),
    //Запрос авторизации
    authorization_request(1),
    //Ответ на запрос авторизации
    authorization_response(2),
    //Запрос отмены записи на приём
    cancel_record_request(5),
    //Ответ на запрос отмены записи на приём
    cancel_record_response(6),
    //Запрос медицинских карт
    get_medical_data_request(7),
    //Ответ на запрос медицинских карт
    get_medical_data_response(8),


    //Пользовательское action-сообщение (запрос)
    custom_action_request(1001),

    //Пользовательское action-сообщение (ответ)
    custom_action_response(1002);


    /**
     * Raw map keyed by the boxed int codes; the static block fills it once all constants exist.
     */
    private static Map map = new HashMap();
    private final int patientActionType;

    static {
        for (PatientActionType actionType : PatientActionType.values()) {
            map.put(actionType.patientActionType, actionType);
        }
    }

    /**
     * Overloads the enum's name-based valueOf; it returns null for codes not listed, e.g.
     * valueOf(6) gives cancel_record_response while valueOf(3) gives null.
     */
    public static PatientActionType valueOf(int actionType) {
        return (PatientActionType) map.get(actionType);
    }


    private PatientActionType(int actionType) {
        this.patientActionType = actionType;
    }


    public int getPatientActionTypeCode() {
        return patientActionType;
    }

    /**
     * Codes 5 and 6 map to cancel_record, and codes 7 and 8 map to custom_action. Every other
     * constant, including unknown, the authorization pair and the custom_action pair, throws
     * IllegalArgumentException.
     */
    public PatientSimpleActionType getSimpleActionType() {
        if (this.patientActionType == PatientActionType.cancel_record_request.getPatientActionTypeCode() || this.patientActionType == PatientActionType.cancel_record_response.getPatientActionTypeCode())
            return PatientSimpleActionType.cancel_record;

        if (this.patientActionType == PatientActionType.get_medical_data_request.getPatientActionTypeCode() || this.patientActionType == PatientActionType.get_medical_data_response.getPatientActionTypeCode())
            return PatientSimpleActionType.custom_action;

        throw new IllegalArgumentException("Отсутствует информация о PatientSimpleActionType");
    }

}
