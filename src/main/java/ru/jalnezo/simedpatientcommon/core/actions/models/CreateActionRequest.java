package ru.jalnezo.simedpatientcommon.core.actions.models;

/**
 * Запрос создания действия на сервере: кто (medorgId, barcode, phone), код PatientActionType и
 * параметры действия в JSON.
 */
public class CreateActionRequest {
    public int medorgId;
    public String barcode;
    public String phone;
    public int actionType;
    public String params;

    public CreateActionRequest(BaseActionRequestModel base, int actionType, String params) {
        this.medorgId = base.medorgId;
        this.barcode = base.barcode;
        this.phone = base.phone;
        this.actionType = actionType;
        this.params = params;
    }
}
