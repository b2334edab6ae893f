/*
 * Base for spinner adapters: ArrayAdapter creates or recycles each row, and its text is then
 * overwritten with the name the subclass returns. This happens both for the closed spinner and for
 * its drop-down.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Выпадающий список, строка которого показывает имя элемента. Разметка строки — TextView (или
 * содержит android.R.id.text1).
 */
public abstract class NamedItemSpinnerAdapter<T> extends ArrayAdapter<T> {

    protected NamedItemSpinnerAdapter(Context context, int resource, T[] items) {
        super(context, resource, items);
    }

    /** Имя элемента; null показывается пустой строкой. */
    protected abstract String nameOf(T item);

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super.getView has already filled the row with the item's toString text, and bind
        // replaces that text.
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View view, int position) {
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        T item = getItem(position);
        // A null array element never reaches nameOf, so subclasses may read the item's fields
        // without a null check.
        String name = item == null ? null : nameOf(item);
        text.setText(name == null ? "" : name);
        return view;
    }
}
