package ru.jalnezo.simedpatientcommon.core.helpers;

public class StringHelper {
    /**
     * True for null, an empty string or a string of whitespace only.
     */
    public static boolean IsNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }
}
