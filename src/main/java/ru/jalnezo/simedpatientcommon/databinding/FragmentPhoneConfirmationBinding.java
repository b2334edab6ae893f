/*
 * Wraps the fragment_phone_confirmation layout, whose FrameLayout root is the only view it keeps;
 * bind looks up no children, so no missing-view error can arise.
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

public final class FragmentPhoneConfirmationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentPhoneConfirmationBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_phone_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneConfirmationBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this explicit check is what rejects a null rootView; a root that is
    // not a FrameLayout still fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentPhoneConfirmationBinding((FrameLayout) rootView);
  }
}
