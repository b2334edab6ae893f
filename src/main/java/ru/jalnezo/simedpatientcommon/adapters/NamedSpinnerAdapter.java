package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Выпадающий список объектов с именем: строка (корень разметки — TextView) показывает getName().
 */
public abstract class NamedSpinnerAdapter<T> extends ArrayAdapter<T> {

    protected NamedSpinnerAdapter(Context context, int layout, T[] items) {
        super(context, layout, items);
    }

    /** Текст строки для элемента. */
    protected abstract String getName(T item);

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View view, int position) {
        T item = getItem(position);
        if (view instanceof TextView)
            ((TextView) view).setText(item == null ? "" : getName(item));
        return view;
    }
}
