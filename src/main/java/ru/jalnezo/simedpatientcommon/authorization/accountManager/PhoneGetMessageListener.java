/*
 * Single-method callback that is handed a string when next is clicked.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager;

public interface PhoneGetMessageListener {
    void onNextClick(String ctn);
}
