package ru.jalnezo.simedpatientcommon.authorization.accountManager;

/**
 * Receives the ctn when the next action is taken.
 */
interface PhoneGetMessageFragment {
    void onNextClick(String ctn);
}
