/*
 * Plain holder for one stored clinic setting: row id, owning clinic id, name, value and a system
 * flag. The empty constructor leaves every field at its default.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Stored clinic setting (CLINIC_SETTINGS table).
 */
public class MobileSettingsEntity {
    public int id;
    public int clinicId;
    public String name;
    public String value;
    public boolean system;

    public MobileSettingsEntity() {
    }

    public MobileSettingsEntity(int id, int clinicId, String name, String value, boolean system) {
        this.id = id;
        this.clinicId = clinicId;
        this.name = name;
        this.value = value;
        this.system = system;
    }
}
