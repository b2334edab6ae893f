package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Request naming a client session by its GUID.
 */
public class ClientGUID {
    public String GUID;
}
