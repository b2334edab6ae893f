/*
 * Lists patients as item_user rows, each showing the full name, the phone and a radio button
 * checked for the patient marked as last selected. A click anywhere on a row goes through its
 * ViewHolder to onItemHolderClick, which forwards the row's view, adapter position and id to the
 * listener set with setOnItemClickListener. The radio button only reflects the model, and the
 * adapter does not change it on click.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

/**
 * Recycler View Adapter.
 */
public class UserDataRVAdapter extends RecyclerView.Adapter<UserDataRVAdapter.ViewHolder>  {

    protected final String TAG="ClinicDataRVAdapter";
    private LayoutInflater inflater;
    private List<UserDataModel> patients;

    private AdapterView.OnItemClickListener mOnItemClickListener;


    public UserDataRVAdapter(Context context, List<UserDataModel> patients) {
        this.patients = patients;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new ViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The name parts are joined with single spaces, and only the ends are trimmed. Surname
        // "Smith" with a null Name and Patronymic gives "Smith". A null middle part leaves two
        // spaces inside the name.
        UserDataModel mPatient = patients.get(position);

        // A null name part is rendered as empty text, so the displayed name never contains
        // the word "null".
        String fio = ((mPatient.Surname!=null?mPatient.Surname:"") + " "+(mPatient.Name!=null?mPatient.Name:"")+" "+(mPatient.Patronymic!=null?mPatient.Patronymic:"")).trim();
        String phone = mPatient.Phone;

        // Every bind sets the phone text, using empty text for null, because a recycled row would
        // otherwise keep the previous patient's number.
        if (phone!=null){
            holder.phoneView.setText(phone);
        } else {
            holder.phoneView.setText("");
        }

        holder.fioView.setText(fio);
        // The patient id is kept on the holder and refreshed on every bind, along with the texts.
        holder.patientId=mPatient.PatientId;
        boolean isLastSelected=mPatient.isLastSelected();
        // The radio button is set to false as well as true, so a recycled row does not keep a
        // previous check.
        holder.rbView.setChecked(isLastSelected);
    }

    // Setters
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener=onItemClickListener;
    }

    /**
     * Обработчик кликов по элементам ViewHolder
     * @param holder View Holder для текущего item в recyclerView
     */
    private void onItemHolderClick(ViewHolder holder) {
        if(this.mOnItemClickListener!=null)
        {
            // The parent is always null. The position is -1 (NO_POSITION) if the row was removed
            // before the click is handled, and the id is -1 unless stable ids are enabled.
            this.mOnItemClickListener.onItemClick(null, holder.itemView,holder.getAdapterPosition(), holder.getItemId());
        }
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    //Внутренний класс обсервер для адаптера
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final TextView phoneView, fioView;

        private final RadioButton rbView;

        private int patientId;

        UserDataRVAdapter mAdapter;

        ViewHolder(View view, UserDataRVAdapter adapter){
            super(view);

            // The whole row is clickable. The listener is read at click time, so a listener set
            // after the rows are created still receives clicks.
            view.setOnClickListener(this);

            fioView=(TextView)view.findViewById(R.id.comm_item_user_tv_fioPatient);
            phoneView=(TextView)view.findViewById(R.id.comm_item_user_tv_phonePatient);
            rbView=(RadioButton)view.findViewById(R.id.comm_item_user_rb);
            mAdapter=adapter;
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }
}
