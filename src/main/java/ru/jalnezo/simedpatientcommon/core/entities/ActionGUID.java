package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Request naming a server action by its GUID.
 */
public class ActionGUID {
    public String GUID;

    public ActionGUID() {
    }

    public ActionGUID(String guid) {
        GUID = guid;
    }
}
