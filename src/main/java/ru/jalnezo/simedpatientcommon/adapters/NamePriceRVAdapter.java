/*
 * Shows a list of name and price pairs as item_name_price rows, one NamePriceModel per row, with
 * no click handling.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Recycler View Adapter.
 */
public class NamePriceRVAdapter extends RecyclerView.Adapter<NamePriceRVAdapter.ViewHolder>  {

    protected final String TAG="WorkerDataRVAdapter";
    private LayoutInflater inflater;

    private List<NamePriceModel> list;

    private final Context context;

    public NamePriceRVAdapter(Context context, List<NamePriceModel> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context=context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name_price, parent, false);
        return new ViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //отображаем название и цену
        NamePriceModel mWorker = list.get(position);
        // Rows are recycled, so both texts are set on every bind to overwrite the previous item's
        // values.
        holder.nameView.setText(mWorker.name);
        // String concatenation prints the double in Java's default form. A price of 1500 shows as
        // "1500.0", and 99.5 shows as "99.5".
        holder.priceView.setText(""+mWorker.price);

    }

    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list reference. The count follows that list, but later
        // changes to it reach the screen only after the adapter is notified.
        return list.size();
    }

    //Внутренний класс для представления названия и цены
    public class ViewHolder extends RecyclerView.ViewHolder{
        final TextView nameView, priceView;

        ViewHolder(View view, NamePriceRVAdapter adapter){
            super(view);
            nameView=(TextView)view.findViewById(R.id.tv_name);
            priceView=(TextView)view.findViewById(R.id.tv_price);

        }
    }

    //модель отображения
    public static class NamePriceModel{
        public String name;
        public double price;

        public NamePriceModel(String name, double price){
            this.name=name;
            this.price=price;
        }
    }
}
