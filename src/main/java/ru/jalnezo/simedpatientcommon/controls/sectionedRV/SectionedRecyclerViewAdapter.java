/*
 * Lays several Section objects end to end in one RecyclerView. Positions are mapped by walking the
 * sections and summing getSectionItemsTotal, so hidden sections take no positions. The view type
 * encodes the section index and whether the row is a header. onCreateViewHolder decodes it to
 * inflate that section's layout and holder.
 */
package ru.jalnezo.simedpatientcommon.controls.sectionedRV;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Список из разделов (Section) подряд: у каждого раздела заголовок и его строки.
 * Вид позиции: 2 * номер раздела для заголовка, 2 * номер раздела + 1 для строки.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Section> sections = new ArrayList<>();

    public SectionedRecyclerViewAdapter() {
    }

    public void addSection(Section section) {
        sections.add(section);
        // Rebinds the whole list; a later setVisible on a section triggers no notify here.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections)
            count += section.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                boolean header = section.hasHeader() && position == start;
                // Example: section A has a header and 2 rows and section B has no header; position
                // 3 is B's first row, giving type 2*1+1 = 3.
                return 2 * i + (header ? 0 : 1);
            }
            start += total;
        }
        // Reached for positions at or past the total item count.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        // Even types are headers and odd types are rows, matching getItemViewType.
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.getHeaderLayoutId() : section.getItemLayoutId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int inSection = position - start;
                if (section.hasHeader()) {
                    if (inSection == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    // Shifts past the header so row positions start at 0 within the section.
                    inSection--;
                }
                section.onBindItemViewHolder(holder, inSection);
                return;
            }
            start += total;
        }
    }
}
