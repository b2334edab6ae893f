/*
 * Inflates the subclass layout without attaching it to the container, then calls initUI and
 * initData on the new view in that order before returning it.
 */
package ru.jalnezo.simedpatientcommon.core.basicComponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Базовый фрагмент: разметка из getLayoutId(), затем initUI (поиск представлений)
 * и initData (данные и подписки).
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initUI(View view);

    protected abstract void initData(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // initUI runs first so that initData can use the views it found.
        initUI(view);
        initData(view);
        return view;
    }
}
