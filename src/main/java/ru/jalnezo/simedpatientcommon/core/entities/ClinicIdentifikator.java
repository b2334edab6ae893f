package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Request naming a clinic.
 */
public class ClinicIdentifikator {
    public int medorgId;
}
