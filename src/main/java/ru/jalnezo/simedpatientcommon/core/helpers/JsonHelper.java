package ru.jalnezo.simedpatientcommon.core.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ru.jalnezo.simedpatientcommon.SLogger;

/**
 * Gson conversion of one model type; field names as the model spells them.
 */
public class JsonHelper<T> {
    private static final Gson GSON = new Gson();

    /**
     * Null for null or malformed JSON.
     */
    public T ImportFromJSON(String json, Class<T> modelClass) {
        if (json == null)
            return null;
        try {
            return GSON.fromJson(json, modelClass);
        } catch (JsonParseException ex) {
            SLogger.e("JsonHelper", "Не удалось разобрать JSON: " + ex.getMessage());
            return null;
        }
    }

    public String ExportToJSON(T model) {
        return GSON.toJson(model);
    }
}
