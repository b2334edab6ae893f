package ru.jalnezo.simedpatientcommon.core;

import android.view.View;

/**
 * Stages of filling a screen: before loading, loading, after loading.
 */
public interface IPreviewLoader {
    void onPreLoadingView(View view);

    void doLoadingUI(View view);

    void onPostLoadingView(View view);
}
