/*
 * Lists one doctor's services in a nested list. In each row it highlights the first filter match
 * in the name with HTML and shows the code and price. A tap reports the outer doctor index as the
 * position and the service index as the id, so one listener can serve every doctor's list.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.holder.ServiceHolder;
import ru.jalnezo.simedpatientcommon.core.entities.ServiceModel;

/**
 * Recycler View Adapter для списка услуг одного врача (строки item_service).
 * Совпадения с фильтром в названии выделяются; нажатие сообщает позицию врача и позицию услуги.
 */
public class ServiceInDoctorRVAdapter extends RecyclerView.Adapter<ServiceHolder> {

    private final Context context;
    /**
     * Index of this doctor in the outer list; it is fixed for each adapter instance and passed to
     * the listener on every tap.
     */
    private final int doctorPosition;
    private final String filter;
    private final List<ServiceModel> services;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ServiceInDoctorRVAdapter(Context context, int doctorPosition, String filter, List<ServiceModel> services) {
        this.context = context;
        this.doctorPosition = doctorPosition;
        // A null filter becomes empty, which turns highlighting off.
        this.filter = filter == null ? "" : filter;
        this.services = services;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new ServiceHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceHolder holder, int position) {
        ServiceModel service = services.get(position);
        String name = service.name == null ? "" : service.name;
        // Совпадение ищется без учёта регистра и выделяется цветом и жирным шрифтом.
        int start = filter.isEmpty() ? -1 : name.toLowerCase().indexOf(filter.toLowerCase());
        // Only the first match is marked. Filter "ray" in "X-Ray of ray" finds start 2 and end 5,
        // and the wrapped slice is taken from the original name, so it stays "Ray" in its own
        // case.
        if (start >= 0) {
            int end = start + filter.length();
            name = name.substring(0, start) + "<font color=\"" + context.getColor(R.color.colorPrimary) + "\"><b>"
                    + name.substring(start, end) + "</b></font>" + name.substring(end);
        }
        holder.getNameView().setText(Html.fromHtml(name));
        holder.getCodeView().setText(service.code == null ? "" : service.code);
        // A price of 0 leaves the label empty; any other price is shown after a "Стоимость" prefix
        // and followed by a ruble sign.
        holder.getPriceView().setText(service.price == 0 ? "" : "Стоимость " + service.price + " ₽");
        holder.getConstrainLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The service index goes into the listener's id argument, read from the holder
                    // at tap time, so callers must look for it there.
                    mOnItemClickListener.onItemClick(null, v, doctorPosition, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }
}
