/*
 * Turns its inflated children into a single-choice button group. After inflation each child gets a
 * click handler, and the first child is selected without notifying. Later clicks, or
 * setStartCheck, select one child and report its tag to the listener. The selected child gets the
 * selected state, a primary-colour background and white text. The others get a transparent
 * background and primary-coloured text.
 */
package ru.jalnezo.simedpatientcommon.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Группа кнопок, из которых выбрана одна (как переключатель). Кнопки — дочерние TextView/Button из
 * разметки, имя кнопки — её android:tag. Сначала выбрана первая кнопка; нажатие выбирает кнопку и
 * сообщает её имя слушателю.
 */
public class GroupButtonView extends LinearLayout {

    public interface OnGroupBtnClickListener {
        void groupBtnClick(String name);
    }

    private OnGroupBtnClickListener listener;

    public GroupButtonView(Context context) {
        super(context);
    }

    public GroupButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Children added after inflation get no click handler.
            child.setOnClickListener(v -> check(v, true));
        }
        // The initial selection does not notify, so a listener set later hears nothing until a
        // click or setStartCheck.
        if (getChildCount() > 0)
            check(getChildAt(0), false);
    }

    public void setOnGroupBtnClickListener(OnGroupBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * true — выбрать первую кнопку, false — вторую; слушатель получает имя выбранной.
     */
    public void setStartCheck(boolean first) {
        int index = first ? 0 : 1;
        // With fewer than two children, passing false does nothing.
        if (index < getChildCount())
            check(getChildAt(index), true);
    }

    private void check(View button, boolean notify) {
        int primary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = child == button;
            child.setSelected(selected);
            // The tint list is cleared first so the plain background colour is not tinted.
            child.setBackgroundTintList(null);
            child.setBackgroundColor(selected ? primary : Color.TRANSPARENT);
            if (child instanceof TextView)
                ((TextView) child).setTextColor(ColorStateList.valueOf(selected ? Color.WHITE : primary));
        }
        if (notify && listener != null)
            listener.groupBtnClick(nameOf(button));
    }

    private static String nameOf(View view) {
        Object tag = view.getTag();
        // Untagged buttons report an empty name.
        return tag == null ? "" : tag.toString();
    }
}
