package ru.jalnezo.simedpatientcommon.core.businessLogic.chain;

/**
 * Слушатель SettingsManager: вызывается один раз после сохранения настроек клиники в БД.
 */
public interface ListenerSettingManager {
    void saveSetting();
}
