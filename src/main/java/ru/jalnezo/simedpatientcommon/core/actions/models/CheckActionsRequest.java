package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Проверка незавершённых действий пациента: GUID-ы, по которым ждём ответ сервера.
 */
public class CheckActionsRequest {
    public int medorgId;
    public String phone;
    public String barcode;
    public List<String> GUIDs = new ArrayList<>();
}
