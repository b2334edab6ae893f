package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * One clinic setting as the server sends it.
 */
public class MobileSetting {
    public String name;
    public String value;
}
