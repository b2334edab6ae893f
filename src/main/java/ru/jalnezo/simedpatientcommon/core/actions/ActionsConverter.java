package ru.jalnezo.simedpatientcommon.core.actions;

import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;

/**
 * Перевод действий между формой обмена с сервером и строкой таблицы ACTION.
 */
public class ActionsConverter {

    //Направление действия: пришло с сервера (In) или отправлено приложением (Out)
    public enum SourceType {
        In,
        Out
    }

    /**
     * Строка ACTION для действия, отправленного на сервер: GUID выдал сервер, objectID — объект
     * действия (например, GUID записи на приём).
     */
    public static ActionEntity toOutActionEntity(int clinicPatientId, CreateActionRequest request, String actionGUID, String date, String objectID) {
        PatientActionType type = PatientActionType.valueOf(request.actionType);
        if (type == null)
            type = PatientActionType.unknown;
        return new ActionEntity(0, clinicPatientId, type, type.getSimpleActionType(), actionGUID,
                request.params, date, SourceType.Out.name(), true, objectID);
    }
}
