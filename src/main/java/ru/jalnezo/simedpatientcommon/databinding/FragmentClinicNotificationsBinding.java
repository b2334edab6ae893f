/*
 * Binds the fragment_clinic_notifications layout: a FrameLayout root with one required
 * RecyclerView. Either inflate overload creates the tree and calls bind. bind returns a binding
 * holding both views, or throws a NullPointerException naming notifications_reciclerView when that
 * id is not found.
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

public final class FragmentClinicNotificationsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView notificationsReciclerView;

  private FragmentClinicNotificationsBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView notificationsReciclerView) {
    this.rootView = rootView;
    this.notificationsReciclerView = notificationsReciclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClinicNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach; the caller is responsible for placing getRoot() in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClinicNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when a parent is given, so the attach step below is the only
    // place the view joins parent.
    View root = inflater.inflate(R.layout.fragment_clinic_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicNotificationsBinding bind(@NonNull View rootView) {
    // The id is looked up below the root, so a root view that itself carried this id would not
    // satisfy the check.
    int id = R.id.notifications_reciclerView;
    RecyclerView notificationsReciclerView = ViewBindings.findChildViewById(rootView, id);
    if (notificationsReciclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Requires a FrameLayout root; another root type throws ClassCastException here.
    return new FragmentClinicNotificationsBinding((FrameLayout) rootView, notificationsReciclerView);
  }
}
