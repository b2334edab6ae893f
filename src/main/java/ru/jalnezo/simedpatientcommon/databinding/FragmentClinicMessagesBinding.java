/*
 * Binds the fragment_clinic_messages layout, whose FrameLayout root holds one required
 * RecyclerView. inflate builds the tree and bind either wraps the root with that list or throws
 * when the list's id is absent.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentClinicMessagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView commClinicMessagesReciclerView;

  private FragmentClinicMessagesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView commClinicMessagesReciclerView) {
    this.rootView = rootView;
    this.commClinicMessagesReciclerView = commClinicMessagesReciclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClinicMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClinicMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_clinic_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicMessagesBinding bind(@NonNull View rootView) {
    // With a single required view, a miss throws straight away instead of breaking out of a
    // labeled block as the multi-view bindings do.
    int id = R.id.comm_clinicMessages_reciclerView;
    RecyclerView commClinicMessagesReciclerView = ViewBindings.findChildViewById(rootView, id);
    if (commClinicMessagesReciclerView == null) {
      // getResourceName turns the numeric id into its package:type/entry name, so the message
      // shows the layout id rather than a number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout, or this cast throws ClassCastException after the lookup has
    // succeeded.
    return new FragmentClinicMessagesBinding((FrameLayout) rootView,
        commClinicMessagesReciclerView);
  }
}
