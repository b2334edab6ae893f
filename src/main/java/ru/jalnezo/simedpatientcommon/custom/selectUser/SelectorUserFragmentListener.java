package ru.jalnezo.simedpatientcommon.custom.selectUser;

/**
 * Окно выбора пациента закрыто.
 */
public interface SelectorUserFragmentListener {
    void close();
}
