/*
 * Wraps the fragment_start layout: a LinearLayout root with two Buttons, a TextView, a Spinner and
 * an ImageView, all required. inflate builds the hierarchy and hands its root to bind, which finds
 * each child by id, so a binding exists only when all five were found.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentStartBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button commStartEnter;

  @NonNull
  public final TextView commStartMiss;

  @NonNull
  public final Button commStartRegistration;

  @NonNull
  public final Spinner commStartSpinner;

  @NonNull
  public final ImageView imageView3;

  private FragmentStartBinding(@NonNull LinearLayout rootView, @NonNull Button commStartEnter,
      @NonNull TextView commStartMiss, @NonNull Button commStartRegistration,
      @NonNull Spinner commStartSpinner, @NonNull ImageView imageView3) {
    this.rootView = rootView;
    this.commStartEnter = commStartEnter;
    this.commStartMiss = commStartMiss;
    this.commStartRegistration = commStartRegistration;
    this.commStartSpinner = commStartSpinner;
    this.imageView3 = imageView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is left unattached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attachToRoot false, so it returns the layout root, which bind
    // needs; addView then attaches it when asked. parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id for the error message.
    int id;
    // Children are searched in declaration order; if comm_start_spinner is the first missing one,
    // the three views before it are found and discarded, and the error names comm_start_spinner.
    missingId: {
      id = R.id.comm_start_enter;
      Button commStartEnter = ViewBindings.findChildViewById(rootView, id);
      if (commStartEnter == null) {
        break missingId;
      }

      id = R.id.comm_start_miss;
      TextView commStartMiss = ViewBindings.findChildViewById(rootView, id);
      if (commStartMiss == null) {
        break missingId;
      }

      id = R.id.comm_start_registration;
      Button commStartRegistration = ViewBindings.findChildViewById(rootView, id);
      if (commStartRegistration == null) {
        break missingId;
      }

      id = R.id.comm_start_spinner;
      Spinner commStartSpinner = ViewBindings.findChildViewById(rootView, id);
      if (commStartSpinner == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if rootView is some other kind of view, such as one
      // of its own children.
      return new FragmentStartBinding((LinearLayout) rootView, commStartEnter, commStartMiss,
          commStartRegistration, commStartSpinner, imageView3);
    }
    // Resolves the stored numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
