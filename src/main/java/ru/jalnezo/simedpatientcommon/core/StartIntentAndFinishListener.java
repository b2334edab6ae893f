package ru.jalnezo.simedpatientcommon.core;

/**
 * Starts the given activity and finishes the current one.
 */
public interface StartIntentAndFinishListener {
    void startActivityFinish(Class activityClass);
}
