/*
 * Shows a list of users in rows with their full name, initials, a selection mark and an activity
 * icon, and reports taps to a listener set from outside. Each ViewHolder keeps a reference back to
 * the adapter and forwards clicks to it, and the adapter passes the row's adapter position to the
 * AdapterView.OnItemClickListener. Binding reads the current user and barcode data from
 * UserDataManager, which is looked up when view holders are created. The checkMark flag and
 * nextFragment decide which row gets the selection mark, and that row's position is kept in
 * selectUserItem.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * {@link RecyclerView.Adapter} для выбора пользователя из списка {@link UserDataModel}.
 */
public class MySelectUserRecyclerViewAdapter extends RecyclerView.Adapter<MySelectUserRecyclerViewAdapter.ViewHolder> {

    private final List<UserDataModel> users;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private NextFragment nextFragment;
    /**
     * Chooses between the two selection rules applied in onBindViewHolder.
     */
    public Boolean checkMark = true;
    /**
     * -1 means no row has been marked yet.
     */
    private int selectUserItem;
    private int clinicId;
    private UserDataManager manager;

    public MySelectUserRecyclerViewAdapter(List<UserDataModel> items, boolean checkMark) {
        users = items;
        this.checkMark = checkMark;
        selectUserItem = -1;
    }

    public int getSelectUserItem() {
        return selectUserItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_for_select, parent, false);
        // Set here rather than in the constructor because a Context first becomes available
        // through the parent; binding always follows creation, so it is set before
        // onBindViewHolder uses it.
        manager = UserDataManager.getInstance(parent.getContext());
        clinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UserDataModel user = users.get(position);
        holder.tvName.setText(user.FIO());

        // The mark is shown in check-mark mode on the current user's row while no next fragment is
        // set, or outside that mode on rows other than an already recorded selection. Either way
        // the row's position becomes the new selectUserItem.
        if ((checkMark && manager.getCurrentUser().PatientId == user.PatientId && nextFragment == null) ||
                (selectUserItem != position && selectUserItem != -1 && !checkMark)) {
            // Fades the mark in only when the row was not already the recorded selection, so
            // rebinding the same row does not replay the animation.
            if (selectUserItem != position) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                holder.ivSelectUser.startAnimation(alphaAnimation);
            }
            holder.ivSelectUser.setVisibility(ImageView.VISIBLE);
            selectUserItem = position;
        } else
            holder.ivSelectUser.setVisibility(ImageView.INVISIBLE);

        // Shows initials from the first letters of the surname and first name; both must be
        // non-empty.
        holder.customImageUser.setText("" + user.Surname.charAt(0) + user.Name.charAt(0));

        // The activity icon is hidden when the user has a non-empty barcode for this clinic, and
        // shown otherwise.
        if (manager.getBarcodeObserver(clinicId, user.PatientId) != null
                && !manager.getBarcodeObserver(clinicId, user.PatientId).equals(""))
            holder.ivIsActive.setVisibility(ImageView.INVISIBLE);
        else
            holder.ivIsActive.setVisibility(ImageView.VISIBLE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Passes null for the parent view and uses getAdapterPosition, so the listener receives the
     * row's position at the moment of the tap.
     */
    private void onItemHolderClick(ViewHolder itemHolder) {
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(null, itemHolder.itemView,
                    itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

    /**
     * Once set, the check-mark rule no longer marks the current user's row.
     */
    public void setNextFragment(NextFragment nextFragment) {
        this.nextFragment = nextFragment;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Clicks go to the row container lvItem only, not to the whole item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView tvName;
        public final TextView customImageUser;
        public final ImageView ivIsActive;
        public final ImageView ivSelectUser;
        public final LinearLayout lvItem;

        MySelectUserRecyclerViewAdapter mAdapter;

        public ViewHolder(View view, MySelectUserRecyclerViewAdapter adapter) {
            super(view);
            lvItem = (LinearLayout) view.findViewById(R.id.lv_item_user_for_select);
            tvName = (TextView) view.findViewById(R.id.item_tv_name_user);
            ivIsActive = (ImageView) view.findViewById(R.id.iv_is_active);
            customImageUser = (TextView) view.findViewById(R.id.tv_change_user);
            ivSelectUser = (ImageView) view.findViewById(R.id.item_iv_select_user);
            mAdapter = adapter;
            lvItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }
}
