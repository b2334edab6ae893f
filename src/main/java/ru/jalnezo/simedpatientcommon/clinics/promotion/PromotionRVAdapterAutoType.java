/*
 * Binds Promotion items to banner blocks in a RecyclerView and reports taps through an
 * AdapterView-style listener. Each holder passes its click to the adapter, which calls the
 * registered OnItemClickListener with the holder's adapter position; with no listener registered,
 * taps do nothing.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.StaticMethods;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.Promotion;

public class PromotionRVAdapterAutoType extends RecyclerView.Adapter<PromotionRVAdapterAutoType.ViewHolder> {

    private final Context context;
    private ArrayList<Promotion> promotions;

    public PromotionRVAdapterAutoType(ArrayList<Promotion> promotions, Context context) {
        this.context = context;
        this.promotions = promotions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_block, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The fallback banner is decoded from resources on every bind and used both for null items
        // and as the base passed to StaticMethods.getLogo.
        Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.promotion_background);
        // A null list entry still gets a row with empty text and the default image, so a recycled
        // view does not keep old content.
        if (promotions.get(position) == null) {
            holder.textView.setText("");
            holder.imageView.setImageBitmap(defaultImage);
            return;
        }
        holder.textView.setText(promotions.get(position).bannerText);
        // When bannerImage is null the image view shows the default image.
        if(promotions.get(position).bannerImage != null){
            Bitmap blockBackgroundImage = StaticMethods.getLogo(defaultImage, promotions.get(position).bannerImage);
            holder.imageView.setImageBitmap(blockBackgroundImage);
        } else {
            holder.imageView.setImageBitmap(defaultImage);
        }
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageView imageView;

        PromotionRVAdapterAutoType adapter;

        public ViewHolder(@NonNull View itemView, PromotionRVAdapterAutoType adapter) {
            super(itemView);
            itemView.setOnClickListener(this::onClick);
            textView = itemView.findViewById(R.id.advertising_block_text);
            imageView = itemView.findViewById(R.id.advertising_block_image);
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            // ViewHolder is not an AdapterView.OnItemClickListener, so this call resolves to the
            // private overload that forwards the click, not to the public setter.
            adapter.setItemClickListener(this);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Replaces any earlier listener; passing null turns tap reporting off.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    /* forwards the item click to the registered listener */
    private void setItemClickListener(ViewHolder viewHolder) {
        // The parent argument is always null here, so listeners must not rely on it; the position
        // can be RecyclerView.NO_POSITION if the holder was removed before the click is handled.
        if (mOnItemClickListener != null ) {
            mOnItemClickListener.onItemClick(null, viewHolder.itemView, viewHolder.getAdapterPosition(), viewHolder.getItemId());
        }
    }
}
