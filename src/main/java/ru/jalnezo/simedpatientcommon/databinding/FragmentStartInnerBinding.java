/*
 * Binds the fragment_start_inner layout, whose LinearLayout root must hold two Buttons, a TextView
 * and a Spinner under the same ids FragmentStartBinding looks up, without imageView3. inflate
 * feeds the new root into bind, and bind calls the private constructor only after all four lookups
 * succeed.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentStartInnerBinding implements ViewBinding {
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

  /**
   * Reached only from bind, so none of the four children can be null here.
   */
  private FragmentStartInnerBinding(@NonNull LinearLayout rootView, @NonNull Button commStartEnter,
      @NonNull TextView commStartMiss, @NonNull Button commStartRegistration,
      @NonNull Spinner commStartSpinner) {
    this.rootView = rootView;
    this.commStartEnter = commStartEnter;
    this.commStartMiss = commStartMiss;
    this.commStartRegistration = commStartRegistration;
    this.commStartSpinner = commStartSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartInnerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate with a null parent and no attachment; the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartInnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, which would otherwise return the parent
    // instead of the layout root; attachToParent true with a null parent ends in a
    // NullPointerException from addView.
    View root = inflater.inflate(R.layout.fragment_start_inner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartInnerBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id for the error message.
    int id;
    // Once the first missing view breaks out, no later id is checked, so only one missing view is
    // reported even if several are absent.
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

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new FragmentStartInnerBinding((LinearLayout) rootView, commStartEnter, commStartMiss,
          commStartRegistration, commStartSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
