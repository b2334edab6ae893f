/*
 * Exposes the fragment_user_selection layout as a FrameLayout root plus a RecyclerView, a Button
 * and three TextViews, each required. Either inflate overload creates the hierarchy and passes its
 * root to bind; bind may also be called on a view inflated elsewhere, and in both cases it checks
 * the five ids in order before building the object. Nothing here fills the RecyclerView or sets
 * text; the caller does that through the public fields.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentUserSelectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView commRvUserSelection;

  @NonNull
  public final Button commUserSelectionBtnAddCurrent;

  @NonNull
  public final TextView commUserSelectionTvHeader;

  @NonNull
  public final TextView commUserSelectionTvUserFio;

  @NonNull
  public final TextView commUserSelectionTvUserPhone;

  /**
   * Stores the already-found views; it does no lookups and no checks of its own.
   */
  private FragmentUserSelectionBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView commRvUserSelection, @NonNull Button commUserSelectionBtnAddCurrent,
      @NonNull TextView commUserSelectionTvHeader, @NonNull TextView commUserSelectionTvUserFio,
      @NonNull TextView commUserSelectionTvUserPhone) {
    this.rootView = rootView;
    this.commRvUserSelection = commRvUserSelection;
    this.commUserSelectionBtnAddCurrent = commUserSelectionBtnAddCurrent;
    this.commUserSelectionTvHeader = commUserSelectionTvHeader;
    this.commUserSelectionTvUserFio = commUserSelectionTvUserFio;
    this.commUserSelectionTvUserPhone = commUserSelectionTvUserPhone;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params here; since the inflater never attaches, the
    // root it returns is what bind inspects. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_user_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserSelectionBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id for the error message.
    int id;
    // The RecyclerView is checked first; if only comm_user_selection_tv_user_phone is absent, four
    // lookups succeed and the break comes at the last check.
    missingId: {
      id = R.id.comm_rv_user_selection;
      RecyclerView commRvUserSelection = ViewBindings.findChildViewById(rootView, id);
      if (commRvUserSelection == null) {
        break missingId;
      }

      id = R.id.comm_user_selection_btn_add_current;
      Button commUserSelectionBtnAddCurrent = ViewBindings.findChildViewById(rootView, id);
      if (commUserSelectionBtnAddCurrent == null) {
        break missingId;
      }

      id = R.id.comm_user_selection_tv_header;
      TextView commUserSelectionTvHeader = ViewBindings.findChildViewById(rootView, id);
      if (commUserSelectionTvHeader == null) {
        break missingId;
      }

      id = R.id.comm_user_selection_tv_user_fio;
      TextView commUserSelectionTvUserFio = ViewBindings.findChildViewById(rootView, id);
      if (commUserSelectionTvUserFio == null) {
        break missingId;
      }

      id = R.id.comm_user_selection_tv_user_phone;
      TextView commUserSelectionTvUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (commUserSelectionTvUserPhone == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentUserSelectionBinding((FrameLayout) rootView, commRvUserSelection,
          commUserSelectionBtnAddCurrent, commUserSelectionTvHeader, commUserSelectionTvUserFio,
          commUserSelectionTvUserPhone);
    }
    // The thrown message carries the resource name of the missing id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
