/*
 * Binds the fixed_center_crop layout, whose root is itself a FixedCenterCrop view. No child lookup
 * is needed, so bind only checks the root for null and casts it.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.jalnezo.simedpatientcommon.FixedCenterCrop;
import ru.jalnezo.simedpatientcommon.R;

public final class FixedCenterCropBinding implements ViewBinding {
  @NonNull
  private final FixedCenterCrop rootView;

  @NonNull
  public final FixedCenterCrop imgLoginBackground;

  private FixedCenterCropBinding(@NonNull FixedCenterCrop rootView,
      @NonNull FixedCenterCrop imgLoginBackground) {
    this.rootView = rootView;
    this.imgLoginBackground = imgLoginBackground;
  }

  @Override
  @NonNull
  public FixedCenterCrop getRoot() {
    return rootView;
  }

  @NonNull
  public static FixedCenterCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FixedCenterCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fixed_center_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FixedCenterCropBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null view fails here instead of yielding a
    // binding that holds null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the view exposed as imgLoginBackground, so getRoot() and this field
    // return the same object.
    FixedCenterCrop imgLoginBackground = (FixedCenterCrop) rootView;

    // A root of any other class throws ClassCastException at these casts.
    return new FixedCenterCropBinding((FixedCenterCrop) rootView, imgLoginBackground);
  }
}
