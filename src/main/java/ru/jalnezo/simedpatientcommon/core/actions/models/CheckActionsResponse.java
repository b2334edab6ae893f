package ru.jalnezo.simedpatientcommon.core.actions.models;

import java.util.List;

/**
 * Ответ на проверку действий: готовые ответы сервера и GUID-ы, которых сервер не знает.
 */
public class CheckActionsResponse {
    public List<ServerActionModel> Actions;
    public List<String> NotFoundedActions;
}
