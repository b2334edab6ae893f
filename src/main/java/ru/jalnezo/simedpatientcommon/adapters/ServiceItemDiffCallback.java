/*
 * Tells RecyclerView's DiffUtil how to compare service rows: two rows are the same item when their
 * ids match, and their contents are unchanged when equals reports them equal.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;

public class ServiceItemDiffCallback extends DiffUtil.ItemCallback<ServiceModel> {
    @Override
    public boolean areItemsTheSame(@NonNull ServiceModel oldItem, @NonNull ServiceModel newItem) {
        return oldItem.id==newItem.id;
    }

    @Override
    public boolean areContentsTheSame(@NonNull ServiceModel oldItem, @NonNull ServiceModel newItem) {
        return oldItem.equals(newItem);
    }
}
