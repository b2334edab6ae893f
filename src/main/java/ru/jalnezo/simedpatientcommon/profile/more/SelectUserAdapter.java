/*
 * Binds each UserDataModel in a list to a row that shows the name, role, formatted birth date and
 * an alert icon, and reports row taps to an AdapterView.OnItemClickListener. The helpers (user
 * manager, clinic id, role labels) are set in onCreateViewHolder and read in onBindViewHolder,
 * which relies on RecyclerView creating a holder before binding it. A tap goes from the row's
 * click lambda in ViewHolder to the private setItemClickListener overload, which calls the
 * registered listener with the holder's position. With no listener registered, taps are dropped.
 */
package ru.jalnezo.simedpatientcommon.profile.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.profile.RolePatientAdapter;
import ru.jalnezo.simedpatientcommon.profile.more.placeholder.PlaceholderContent;

public class SelectUserAdapter extends RecyclerView.Adapter<SelectUserAdapter.ViewHolder> {

    /**
     * Kept by reference; getItemCount and binding read it directly, so changes to the caller's
     * list show up on the next bind.
     */
    private final List<UserDataModel> usersList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private RolePatientAdapter rolePatientAdapter;
    UserDataManager userDataManager;
    /**
     * Read from XML each time a holder is created, and used as the key for the per-patient
     * observer barcode lookup.
     */
    public int clinicId;

    /**
     * Output pattern for birth dates, turning the stored year-month-day form into day.month.year.
     */
    SimpleDateFormat df;

    public SelectUserAdapter(List<UserDataModel> items) {
        usersList = items;
        df = new SimpleDateFormat("dd.MM.yyyy");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_select_user, parent, false);
        // These three fields are reassigned on every holder creation, and binding needs them to be
        // set first.
        userDataManager = UserDataManager.getInstance(parent.getContext());
        clinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());
        rolePatientAdapter = new RolePatientAdapter(parent.getContext());

        return new SelectUserAdapter.ViewHolder(view, this);

    }



    @Override
    public void onBindViewHolder(SelectUserAdapter.ViewHolder holder, int position) {
        UserDataModel user = usersList.get(position);
        holder.mContentView.setText(user.FIO());
        // The role label is shown only for a non-null role above zero; a null role or one of zero
        // or below hides it with GONE, so the row collapses.
        if(user.Role != null)
        {
            if(user.Role > 0)
            {
                holder.tvRole.setVisibility(View.VISIBLE);
                holder.tvRole.setText(rolePatientAdapter.getRole(user.Role));
            }
            else
            {
                holder.tvRole.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.tvRole.setVisibility(View.GONE);
        }
        // The English locale keeps this digit-only pattern independent of the device locale. A
        // string that fails to parse is shown as stored.
        SimpleDateFormat inputParser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date date1 = inputParser.parse(user.Birthdate);
            holder.tvDate.setText(df.format(date1));
        } catch (ParseException e) {
            holder.tvDate.setText(user.Birthdate);
            e.printStackTrace();
        }
        // The alert is shown while the patient has no observer barcode for this clinic
        String barcodeObserver = userDataManager.getBarcodeObserver(clinicId, user.PatientId);
        if( barcodeObserver == null || barcodeObserver.equals("")) {
            holder.ivAlert.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            holder.ivAlert.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Public setter; the private overload below takes a ViewHolder and fires this listener.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener){
        mOnItemClickListener = itemClickListener;
    };

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView mContentView;
        public final TextView tvRole;
        public final TextView tvDate;

        public PlaceholderContent.PlaceholderItem mItem;
        private SelectUserAdapter adapter;
        private ImageView ivAlert;

        public ViewHolder(View view, SelectUserAdapter ssl) {
            super(view);
            // Inside the holder, this is a ViewHolder, so the call resolves to the adapter's
            // private overload that takes a holder, not to the public listener setter.
            view.setOnClickListener((view1)-> {
                ssl.setItemClickListener(this);
            });

            mContentView = (TextView) view.findViewById(R.id.tv_family_fio);
            tvRole = (TextView) view.findViewById(R.id.tv_family_role);
            tvDate = (TextView) view.findViewById(R.id.tv_family_date_birthday);
            ivAlert = (ImageView) view.findViewById(R.id.iv_is_active);
            adapter = ssl;
        }

        @Override
        public void onClick(View v) {
            // Does the same forwarding as the click lambda, but the lambda is what is registered
            // on the row view.
            adapter.setItemClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

    // Forwards a click on a row to the registered item click listener
    private void setItemClickListener(SelectUserAdapter.ViewHolder holder) {
        if (mOnItemClickListener != null) {
            // The parent argument is null, so listeners have to rely on the position and view.
            // getAdapterPosition returns NO_POSITION while the row is being removed.
            mOnItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }
}
