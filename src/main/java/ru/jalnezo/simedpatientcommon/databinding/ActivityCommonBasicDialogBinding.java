/*
 * Holds typed references to the views of the activity_common_basic_dialog layout: a
 * ConstraintLayout root and the FrameLayout commonBasicActivityContainer inside it. Callers either
 * inflate the layout here or pass an already inflated view to bind. Both paths end in bind, which
 * finds the container by id and throws if it is absent.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class ActivityCommonBasicDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout commonBasicActivityContainer;

  private ActivityCommonBasicDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout commonBasicActivityContainer) {
    this.rootView = rootView;
    this.commonBasicActivityContainer = commonBasicActivityContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommonBasicDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false, so the parent only supplies layout parameters, then adds the
   * view itself; attachToParent true therefore needs a non-null parent.
   */
  @NonNull
  public static ActivityCommonBasicDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_common_basic_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommonBasicDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break leaves this block and skips the constructor, landing on the throw with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.common_basic_activity_container;
      FrameLayout commonBasicActivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (commonBasicActivityContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
      return new ActivityCommonBasicDialogBinding((ConstraintLayout) rootView,
          commonBasicActivityContainer);
    }
    // getResourceName gives the full name, for example package:id/common_basic_activity_container,
    // and that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
