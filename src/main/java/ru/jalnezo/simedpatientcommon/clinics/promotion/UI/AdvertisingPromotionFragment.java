/*
 * Shows one advertising promotion: it reads the clinic and promotion ids from the arguments, finds
 * that promotion in the activity-scoped PromotionViewModel and fills the header, text and record
 * button from its first content item. It also starts an HTTP load of that item's full content. The
 * loader's result is posted into the view model's content-item LiveData, and the observer set up
 * in initData shows or hides the image. The record button hands the located promotion to the
 * inherited record flow.
 */
package ru.jalnezo.simedpatientcommon.clinics.promotion.UI;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.StaticMethods;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.Promotion;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.PromotionContentItem;
import ru.jalnezo.simedpatientcommon.clinics.promotion.model.PromotionViewModel;
import ru.jalnezo.simedpatientcommon.clinics.promotion.request.PromotionItemHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

public class AdvertisingPromotionFragment extends BasePromotionRecordFragment {
    public static final String TAG = "AdvertisingPromotionFragment";

    private static final String ARG_PARAM_ID = "promotionID";
    private static final String ARG_CLINIC_ID = "clinicId";
    private int promotionId;
    private int clinicId;
    private TextView tvTitle;
    private TextView tvMessageText;
    private ImageView imMessageImg;
    private PromotionViewModel pvm;
    private Button btnRecord;
    private Promotion promotion;


    /**
     * Packs both ids into the argument bundle so that onCreate can restore them when the system
     * recreates the fragment.
     */
    public static AdvertisingPromotionFragment newInstance(int clinicId, int promotionId) {
        AdvertisingPromotionFragment fragment = new AdvertisingPromotionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_ID, promotionId);
        args.putInt(ARG_CLINIC_ID, clinicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The clinic id is copied into the inherited clinic_id field because the base class's
        // record flow reads that field, not this class's clinicId.
        if (getArguments() != null) {
            promotionId = (getArguments().getInt(ARG_PARAM_ID));
            clinicId = (getArguments().getInt(ARG_CLINIC_ID));
            clinic_id = clinicId;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_advertising_promotion;
    }

    @Override
    protected void initUI(View mFragmentUI) {
        tvTitle = mFragmentUI.findViewById(R.id.tv_header);
        tvMessageText = mFragmentUI.findViewById(R.id.comm_message_text);
        imMessageImg = mFragmentUI.findViewById(R.id.comm_iv);

        btnRecord = mFragmentUI.findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record(promotion);
            }
        });
    }

    @Override
    protected void initData(View mFragmentUI) {
        // Scoped to the activity, so the promotion list loaded by other screens is visible here.
        pvm = new ViewModelProvider(getActivity()).get(PromotionViewModel.class);
        if (pvm.getPromotionContentItem() != null) {
            // The shared content item may still hold the previous screen's value. Clearing it
            // before observing stops that stale item from being drawn, and the observer ignores
            // the null.
            pvm.getPromotionContentItem().setValue(null);
            pvm.getPromotionContentItem().observe(getViewLifecycleOwner(), new Observer<PromotionContentItem>() {
                @Override
                public void onChanged(PromotionContentItem pci) {
                    if (pci == null) return;
                    // The image view is hidden both when the item reports no image and when
                    // StaticMethods.getLogo returns no bitmap.
                    if (!pci.hazImage) imMessageImg.setVisibility(View.GONE);
                    Bitmap bmL = StaticMethods.getLogo(pci.image);
                    if (bmL != null && imMessageImg != null) imMessageImg.setImageBitmap(bmL);
                    else imMessageImg.setVisibility(View.GONE);
                }
            });
        }
        if (pvm.getPromotions().getValue() != null) {
            setViewPromotions(pvm.getPromotions().getValue());
        }
    }

    /**
     * The loop reads the view model's current list rather than the argument, and stops at the
     * first promotion whose id matches promotionId.
     */
    private void setViewPromotions(List<Promotion> promotions) {
        for (Promotion p : pvm.getPromotions().getValue()) {
            if (p.id != promotionId) continue;
            promotion = p;
            // Only the first content item is loaded; its result arrives through
            // loadContentItemListener.
            PromotionItemHTTPLoader pv = new PromotionItemHTTPLoader(getContext(), clinicId, p.Items.get(0).itemId, loadContentItemListener);
            pv.execute();

            if (p.allowRecord) {
                btnRecord.setVisibility(View.VISIBLE);
            } else {
                btnRecord.setVisibility(View.GONE);
            }

            // The header and text come from the list entry straight away, while the image waits
            // for the HTTP result.
            tvTitle.setText(p.Items.get(0).header);
            tvMessageText.setText(p.Items.get(0).text);
            // Applied after setText so that the link handling works on the final text.
            StaticMethods.setUiLinkText(tvMessageText,getContext());
            break;
        }
    }


    /**
     * Only onPostExecute acts; errors and cancellation leave the screen as it is. postValue hands
     * the item to the main thread whatever thread calls it.
     */
    OnAsynchronousProcessingChangesListener<PromotionContentItem> loadContentItemListener = new OnAsynchronousProcessingChangesListener<PromotionContentItem>() {


        @Override
        public void onPostExecute(PromotionContentItem promotionContentItem) {
            pvm.getPromotionContentItem().postValue(promotionContentItem);
        }

        @Override
        public void doInBackground() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(Exception ex) {
        }

        @Override
        public void onPreExecute() {
        }
    };

}
