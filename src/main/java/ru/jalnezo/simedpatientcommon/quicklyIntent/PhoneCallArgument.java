package ru.jalnezo.simedpatientcommon.quicklyIntent;

/**
 * Implemented by a parent fragment so PhoneCallFragment can read its ids.
 */
public interface PhoneCallArgument {
    /**
     * id клиники
     */
    int getClinic();

    /**
     * id филиала
     */
    int getBranch();
}
