/*
 * Holds the views of the item_reception_record layout: a LinearLayout root with seven TextViews,
 * one ImageButton and one ImageView, all required. Both inflate overloads inflate the layout
 * without attaching it, optionally add it to the parent, and hand the root to bind. bind looks up
 * the nine children in a fixed order, stops at the first missing one and throws, and otherwise
 * calls the private constructor, so a returned binding always has every field set. The class only
 * holds references; setting text, images or click handlers is left to whoever receives the
 * binding.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class ItemReceptionRecordBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot typed as LinearLayout, so callers get the concrete layout
   * type without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commReceptionHistoryBranchAddress;

  @NonNull
  public final ImageButton commReceptionHistoryBtnValuation;

  @NonNull
  public final TextView commReceptionHistoryDate;

  @NonNull
  public final TextView commReceptionHistoryDoctor;

  @NonNull
  public final ImageView commReceptionHistoryIvValuationImageTime;

  @NonNull
  public final TextView commReceptionHistoryMedorg;

  @NonNull
  public final TextView commReceptionHistoryTime;

  @NonNull
  public final TextView commReceptionHistoryTvValuation;

  @NonNull
  public final TextView commReceptionHistoryWorker;

  /**
   * Takes the nine children in the same order as the fields and the lookups in bind; it stores
   * them without checking, relying on bind to pass non-null views.
   */
  private ItemReceptionRecordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commReceptionHistoryBranchAddress,
      @NonNull ImageButton commReceptionHistoryBtnValuation,
      @NonNull TextView commReceptionHistoryDate, @NonNull TextView commReceptionHistoryDoctor,
      @NonNull ImageView commReceptionHistoryIvValuationImageTime,
      @NonNull TextView commReceptionHistoryMedorg, @NonNull TextView commReceptionHistoryTime,
      @NonNull TextView commReceptionHistoryTvValuation,
      @NonNull TextView commReceptionHistoryWorker) {
    this.rootView = rootView;
    this.commReceptionHistoryBranchAddress = commReceptionHistoryBranchAddress;
    this.commReceptionHistoryBtnValuation = commReceptionHistoryBtnValuation;
    this.commReceptionHistoryDate = commReceptionHistoryDate;
    this.commReceptionHistoryDoctor = commReceptionHistoryDoctor;
    this.commReceptionHistoryIvValuationImageTime = commReceptionHistoryIvValuationImageTime;
    this.commReceptionHistoryMedorg = commReceptionHistoryMedorg;
    this.commReceptionHistoryTime = commReceptionHistoryTime;
    this.commReceptionHistoryTvValuation = commReceptionHistoryTvValuation;
    this.commReceptionHistoryWorker = commReceptionHistoryWorker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReceptionRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReceptionRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the inflater returns the record's own root, which bind
    // must receive; a true attachToParent then adds that root to parent, which must be non-null.
    View root = inflater.inflate(R.layout.item_reception_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReceptionRecordBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id for the error message.
    int id;
    // Nine lookups run in order; for example, if only comm_reception_history_medorg is absent, the
    // first five succeed, id is set to its value, and the break skips the last three.
    missingId: {
      id = R.id.comm_reception_history_branch_address;
      TextView commReceptionHistoryBranchAddress = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryBranchAddress == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_btn_valuation;
      ImageButton commReceptionHistoryBtnValuation = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryBtnValuation == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_date;
      TextView commReceptionHistoryDate = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryDate == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_doctor;
      TextView commReceptionHistoryDoctor = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryDoctor == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_iv_valuation_image_time;
      // The ImageView and the ImageButton above go through the same generic lookup, so a view with
      // a matching id but a different class would fail with ClassCastException, not with the
      // missing-view error.
      ImageView commReceptionHistoryIvValuationImageTime = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryIvValuationImageTime == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_medorg;
      TextView commReceptionHistoryMedorg = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryMedorg == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_time;
      TextView commReceptionHistoryTime = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryTime == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_tv_valuation;
      TextView commReceptionHistoryTvValuation = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryTvValuation == null) {
        break missingId;
      }

      id = R.id.comm_reception_history_worker;
      TextView commReceptionHistoryWorker = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionHistoryWorker == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a LinearLayout.
      return new ItemReceptionRecordBinding((LinearLayout) rootView,
          commReceptionHistoryBranchAddress, commReceptionHistoryBtnValuation,
          commReceptionHistoryDate, commReceptionHistoryDoctor,
          commReceptionHistoryIvValuationImageTime, commReceptionHistoryMedorg,
          commReceptionHistoryTime, commReceptionHistoryTvValuation, commReceptionHistoryWorker);
    }
    // The message gives the resource name rather than the number, so the missing child can be
    // matched to its id in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
