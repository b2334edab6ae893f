package ru.jalnezo.simedpatientcommon.custom.selectUser;

/**
 * Данные пациентов изменились (добавлен или выбран пациент): экран обновляет их.
 */
public interface UpdateDataUserListener {
    void update();
}
