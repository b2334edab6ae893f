/*
 * Plain holder for one ACTION row. ActionsDBHelper.readActions builds it from cursor columns, and
 * writeAction stores its fields and then writes the new row id back into id.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType;

/**
 * Server action of a patient at a clinic (ACTION table): its type, GUID, JSON parameters, date,
 * direction (sourceType) and the object it concerns.
 */
public class ActionEntity {
    public int id;
    public int clinicPatientId;
    public PatientActionType actionType;
    public PatientSimpleActionType simpleActionType;
    public String guid;
    public String params;
    public String date;
    public String sourceType;
    public boolean pushed;
    public String objectID;

    /**
     * The parameter order is the column order readActions passes, index 0 through 9. Reordering
     * the parameters means changing that call as well.
     */
    public ActionEntity(int id, int clinicPatientId, PatientActionType actionType, PatientSimpleActionType simpleActionType,
                        String guid, String params, String date, String sourceType, boolean pushed, String objectID) {
        this.id = id;
        this.clinicPatientId = clinicPatientId;
        this.actionType = actionType;
        this.simpleActionType = simpleActionType;
        this.guid = guid;
        this.params = params;
        this.date = date;
        this.sourceType = sourceType;
        this.pushed = pushed;
        this.objectID = objectID;
    }
}
