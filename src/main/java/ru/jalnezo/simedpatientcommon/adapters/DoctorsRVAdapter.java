/*
 * Binds a list of DoctorModel items to item_doctor rows. Each name is shown with the search filter
 * text highlighted as bold, upper-case HTML in the primary colour. A click on a row goes through
 * the ViewHolder to onItemHolderClick, which forwards it to the listener given to
 * setOnItemClickListener. The adapter also implements AdapterView.OnItemClickListener itself,
 * registers itself on a ServiceInDoctorRVAdapter for each doctor that has services, and relays
 * such clicks to the same listener.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;

/**
 * Recycler View Adapter для списка врачей
 */
@Deprecated
public class DoctorsRVAdapter extends RecyclerView.Adapter<DoctorsRVAdapter.ViewHolder>  implements AdapterView.OnItemClickListener{

    protected final String TAG="DoctorsRVAdapter";
    private LayoutInflater inflater;
    private List<DoctorModel> doctors;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private Context context;

    private LinearLayoutManager linearLayoutManager;

    /**
     * This is the search text to highlight. onBindViewHolder reads its length, so it is expected
     * to be non-null.
     */
    String filter;

    public DoctorsRVAdapter(Context context, String filter, List<DoctorModel> doctors) {
        this.doctors = doctors;
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.filter = filter;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor, parent, false);
        return new ViewHolder(view,this);
    }

    public List<DoctorModel> getDoctors()
    {
        return this.doctors;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoctorModel mDoctor = doctors.get(position);

        String doctorName = mDoctor.name;

        int color = context.getColor(R.color.colorPrimary);

        // First the filter is matched with its first letter upper-cased. For example, filter "ann"
        // becomes "Ann", and in "Anna Annison" both matches are replaced by the highlighted "ANN".
        // A one-character filter skips this step.
        if (filter.length()>1) {
            String sub2Upper = filter.substring(0, 1);
            String subPart2 = filter.substring(1);
            sub2Upper = sub2Upper.toUpperCase();
            String filter2 = sub2Upper + subPart2;
            doctorName = doctorName.replace(filter2, "<font color=\"" + color + "\"><b>" + filter2.toUpperCase() + "</b></font>");
        }
        // If the name is still unchanged, either because the capitalised form matched nothing or
        // because it was skipped, the filter is tried as typed. For example, "ton" is highlighted
        // inside "Ashton".
        if (doctorName.equals(mDoctor.name)) {
            doctorName = doctorName.replace(filter, "<font color=\"" + color + "\"><b>" + filter.toUpperCase() + "</b></font>");
        }
        // Html.fromHtml turns the inserted font and b tags into styled spans. The match appears in
        // upper case because the upper-cased filter is what was inserted.
        holder.nameView.setText(Html.fromHtml(doctorName));

        //отобразить список услуг

        List<ServiceModel> mServices=mDoctor.service;
        // A doctor with a null service list gets no service adapter.
        if (mServices!=null){
            ServiceInDoctorRVAdapter serviceAdapter=new ServiceInDoctorRVAdapter(context,position,filter, mServices);
            serviceAdapter.setOnItemClickListener(this);
        }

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
            // The parent is always null. The position comes from getAdapterPosition, which is -1
            // (NO_POSITION) if the row is no longer bound. The id is -1 unless stable ids are
            // enabled.
            this.mOnItemClickListener.onItemClick(null, holder.itemView,holder.getAdapterPosition(), holder.getItemId());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (doctors==null){
            return 0;
        }
        return doctors.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relays a click from a nested adapter with only its position. Parent and view are null
        // and the id is 0, so the receiver gets no view or id.
        if(this.mOnItemClickListener!=null)
        {
            this.mOnItemClickListener.onItemClick(null, null,position, 0);
        }
    }

    //Внутренний класс обсервер для адаптера
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final LinearLayout layoutClick;
        final TextView nameView;

        DoctorsRVAdapter mAdapter;

        ViewHolder(View view, DoctorsRVAdapter adapter){
            super(view);

            // The whole row is the click target. The click is routed through the owning adapter,
            // which reads its listener at click time, so a listener set later still applies.
            view.setOnClickListener(this);

            layoutClick=(LinearLayout)view.findViewById(R.id.layout_click);

            nameView=(TextView)view.findViewById(R.id.comm_doctoritem_tv_text);

            linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

            mAdapter=adapter;
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }
}
