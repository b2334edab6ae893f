/*
 * Shows or hides a loading indicator on the implementing screen.
 */
package ru.jalnezo.simedpatientcommon.core;

public interface ILoadingView {
    void showLoading();

    void hideLoading();
}
