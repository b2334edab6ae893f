/*
 * Gives typed access to the views of the fragment_date_time_selection layout: a ConstraintLayout
 * root holding a button, a DateTimeRecordView, a LinearLayout and two TextViews. Both inflate
 * overloads build the view tree and pass its root to bind. bind looks up each child by id, then
 * either returns a holder with all of them or throws, naming the first one absent. Every field is
 * final, so a holder always refers to the views it was built from.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.controls.dateTimeRecordView.DateTimeRecordView;

public final class FragmentDateTimeSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final DateTimeRecordView dateTimeRecordView;

  @NonNull
  public final LinearLayout line1;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so a holder exists only after bind has found all five children non-null.
   */
  private FragmentDateTimeSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNext, @NonNull DateTimeRecordView dateTimeRecordView,
      @NonNull LinearLayout line1, @NonNull TextView tvBack, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.dateTimeRecordView = dateTimeRecordView;
    this.line1 = line1;
    this.tvBack = tvBack;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDateTimeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDateTimeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; a given parent still supplies layout
    // params, and attaching is done by addView just below. A true attachToParent with a null
    // parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_date_time_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDateTimeSelectionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Reaching the return means all five lookups succeeded; any break leaves id set to the child
    // that was missing.
    missingId: {
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.dateTimeRecordView;
      DateTimeRecordView dateTimeRecordView = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeRecordView == null) {
        break missingId;
      }

      id = R.id.line1;
      LinearLayout line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentDateTimeSelectionBinding((ConstraintLayout) rootView, btnNext,
          dateTimeRecordView, line1, tvBack, tvTitle);
    }
    // Turns the id into its package:type/entry name, so a missing tvTitle yields a message ending
    // in id/tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
