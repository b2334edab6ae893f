/*
 * Holds a single clinic id under the name medorg_id.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

public class ClinicIdentificationModel {
    public int medorg_id;
}
