package ru.jalnezo.simedpatientcommon.profile.newProfile;

/**
 * Что открыть после выбора пациента.
 */
public interface NextFragment {
    void startNextFragment();
}
