package ru.jalnezo.simedpatientcommon.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Группа кнопок, из которых выбрана одна. Ключи и подписи кнопок задаются атрибутами
 * app:gbv_keys и app:gbv_titles через "|" (по умолчанию пол: "M|W", "Мужской|Женский").
 * Выбор кнопки сообщается слушателю ключом кнопки.
 */
public class GroupButtonView extends LinearLayout {

    public interface OnGroupBtnClickListener {
        void groupBtnClick(String key);
    }

    private final List<Button> buttons = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private OnGroupBtnClickListener listener;
    private int checkedIndex = 0;

    public GroupButtonView(Context context) {
        this(context, null);
    }

    public GroupButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String keysText = null;
        String titlesText = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupButtonView);
            keysText = a.getString(R.styleable.GroupButtonView_gbv_keys);
            titlesText = a.getString(R.styleable.GroupButtonView_gbv_titles);
            a.recycle();
        }
        if (keysText == null) {
            keysText = "M|W";
            titlesText = context.getString(R.string.gbv_gender_titles);
        }
        String[] keyArray = keysText.split("\\|");
        String[] titleArray = titlesText == null ? keyArray : titlesText.split("\\|");
        for (int i = 0; i < keyArray.length; i++) {
            final int index = i;
            Button button = new Button(context);
            button.setText(i < titleArray.length ? titleArray[i] : keyArray[i]);
            button.setAllCaps(false);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> check(index, true));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons.add(button);
            keys.add(keyArray[i]);
        }
        check(0, false);
    }

    public void setOnGroupBtnClickListener(OnGroupBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Выбирает первую кнопку (true) или вторую (false) и сообщает о выборе слушателю.
     */
    public void setStartCheck(boolean first) {
        check(first ? 0 : Math.min(1, buttons.size() - 1), true);
    }

    public String getCheckedKey() {
        return keys.get(checkedIndex);
    }

    private void check(int index, boolean notify) {
        checkedIndex = index;
        int primary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            boolean checked = i == index;
            button.setSelected(checked);
            button.setBackgroundColor(checked ? primary : Color.TRANSPARENT);
            button.setTextColor(checked ? Color.WHITE : primary);
        }
        if (notify && listener != null)
            listener.groupBtnClick(keys.get(index));
    }
}
