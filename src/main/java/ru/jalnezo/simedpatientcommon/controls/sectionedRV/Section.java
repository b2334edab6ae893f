package ru.jalnezo.simedpatientcommon.controls.sectionedRV;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Раздел списка SectionedRecyclerViewAdapter: необязательный заголовок и строки одного вида.
 * Заголовок показывается, если getHeaderLayoutId() не 0.
 */
public abstract class Section {
    private boolean visible = true;

    /** Разметка строки. */
    public abstract int getItemLayoutId();

    /** Разметка заголовка; 0 — без заголовка. */
    public int getHeaderLayoutId() {
        return 0;
    }

    /** Число строк раздела (без заголовка). */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public boolean hasHeader() {
        return getHeaderLayoutId() != 0;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Число позиций раздела в списке: заголовок и строки; скрытый раздел — 0. */
    public final int getSectionItemsTotal() {
        if (!visible)
            return 0;
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }
}
