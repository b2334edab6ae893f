/*
 * Binds a caller-owned list of branches to item_clinic rows, filling four views for each row, and
 * reports row taps through an AdapterView-style listener. The list is kept by reference, so
 * changes the caller makes show up only after the usual notify calls.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.StringHelper;

/**
 * Список филиалов клиник: логотип и название клиники, название, адрес и город филиала. Нажатие на
 * строку передаётся слушателю с позицией строки.
 */
public class ClinicDataRVAdapter extends RecyclerView.Adapter<ClinicDataRVAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private final List<BranchDataModel> branches;
    /**
     * Optional. It can be set or replaced at any time, because the click handler reads it when the
     * tap happens.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ClinicDataRVAdapter(Context context, List<BranchDataModel> branches) {
        this.inflater = LayoutInflater.from(context);
        this.branches = branches;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_clinic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BranchDataModel branch = branches.get(position);
        // A null or blank clinic or branch name is shown as a dash instead of an empty field.
        holder.clinicName.setText(StringHelper.IsNullOrWhiteSpace(branch.clinicName) ? "-" : branch.clinicName);
        holder.branchName.setText(StringHelper.IsNullOrWhiteSpace(branch.name) ? "-" : branch.name);
        // Town and street are each optional. Town "Omsk" with address "Main St 5" gives "Omsk,
        // Main St 5". A town alone gives "Omsk, " with the trailing separator. Neither gives an
        // empty string.
        String address = StringHelper.IsNullOrWhiteSpace(branch.town) ? "" : branch.town + ", ";
        address += StringHelper.IsNullOrWhiteSpace(branch.address) ? "" : branch.address;
        holder.address.setText(address);
        // Both branches set the image explicitly, so a recycled row never keeps the previous
        // branch's logo.
        if (branch.logo != null) {
            holder.logo.setImageBitmap(branch.logo);
        } else {
            holder.logo.setImageResource(R.drawable.ic_clinic_logo);
        }
    }

    @Override
    public int getItemCount() {
        return branches.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView clinicName;
        final TextView branchName;
        final TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.comm_clinicitem_iv_logo);
            clinicName = itemView.findViewById(R.id.comm_clinicitem_tv_clinic);
            branchName = itemView.findViewById(R.id.comm_clinicitem_tv_branch);
            address = itemView.findViewById(R.id.comm_clinicitem_tv_address);
            // The listener gets a null parent, the tapped row view, the row's current adapter
            // position and the holder's item id.
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, itemView, getAdapterPosition(), getItemId());
                }
            });
        }
    }
}
