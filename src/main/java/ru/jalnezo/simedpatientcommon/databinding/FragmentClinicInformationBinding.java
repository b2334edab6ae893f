/*
 * Wraps the fragment_clinic_information layout and holds only its FrameLayout root, since no child
 * views are referenced; inflate loads the layout, and bind checks and casts the root.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentClinicInformationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentClinicInformationBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClinicInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClinicInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_clinic_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicInformationBinding bind(@NonNull View rootView) {
    // Explicit guard because casting null would not fail; without it a null root would be kept and
    // later returned by getRoot.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new FragmentClinicInformationBinding((FrameLayout) rootView);
  }
}
