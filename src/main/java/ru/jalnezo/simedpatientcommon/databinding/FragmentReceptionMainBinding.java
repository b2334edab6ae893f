/*
 * Binds the reception main layout's three child views, a button, a FrameLayout and a RecyclerView,
 * to public fields. inflate builds R.layout.fragment_reception_main and passes its root to bind.
 * bind looks up each view by id before the private constructor stores them, and fails with a
 * NullPointerException naming the first id it cannot find.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentReceptionMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button commReceptionMainBtnNewReceptionRecord;

  @NonNull
  public final FrameLayout commReceptionMainLine1;

  /**
   * Only located, not configured: no adapter or layout manager is set by this class, so the code
   * using the binding must supply them.
   */
  @NonNull
  public final RecyclerView commReceptionMainRvHistoryRecords;

  private FragmentReceptionMainBinding(@NonNull FrameLayout rootView,
      @NonNull Button commReceptionMainBtnNewReceptionRecord,
      @NonNull FrameLayout commReceptionMainLine1,
      @NonNull RecyclerView commReceptionMainRvHistoryRecords) {
    this.rootView = rootView;
    this.commReceptionMainBtnNewReceptionRecord = commReceptionMainBtnNewReceptionRecord;
    this.commReceptionMainLine1 = commReceptionMainLine1;
    this.commReceptionMainRvHistoryRecords = commReceptionMainRvHistoryRecords;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceptionMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceptionMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root, then attaches it by
    // hand. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_reception_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceptionMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.comm_receptionMain_btn_newReceptionRecord;
      Button commReceptionMainBtnNewReceptionRecord = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionMainBtnNewReceptionRecord == null) {
        break missingId;
      }

      id = R.id.comm_receptionMain_line1;
      FrameLayout commReceptionMainLine1 = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionMainLine1 == null) {
        break missingId;
      }

      id = R.id.comm_receptionMain_rv_historyRecords;
      RecyclerView commReceptionMainRvHistoryRecords = ViewBindings.findChildViewById(rootView, id);
      if (commReceptionMainRvHistoryRecords == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; otherwise ClassCastException is
      // thrown after all three lookups pass.
      return new FragmentReceptionMainBinding((FrameLayout) rootView,
          commReceptionMainBtnNewReceptionRecord, commReceptionMainLine1,
          commReceptionMainRvHistoryRecords);
    }
    // Turns the failed id into a name for the message, for instance one ending in
    // id/comm_receptionMain_line1 when that container is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
