package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.List;

/**
 * Answer of system_settings: the clinic's settings.
 */
public class SettingsResponse {
    public int medorgId;
    public List<MobileSetting> options;
}
