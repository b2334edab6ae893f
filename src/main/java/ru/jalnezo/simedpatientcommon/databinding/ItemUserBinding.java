/*
 * Binds the item_user layout: a LinearLayout root with one RadioButton and two TextViews, all
 * required. inflate passes the new root to bind, which finds the three children by id and builds
 * the object only if all are present.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class ItemUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton commItemUserRb;

  @NonNull
  public final TextView commItemUserTvFioPatient;

  @NonNull
  public final TextView commItemUserTvPhonePatient;

  /**
   * Only bind calls this, after all three lookups succeed, so the public fields are never null.
   */
  private ItemUserBinding(@NonNull LinearLayout rootView, @NonNull RadioButton commItemUserRb,
      @NonNull TextView commItemUserTvFioPatient,
      @NonNull TextView commItemUserTvPhonePatient) {
    this.rootView = rootView;
    this.commItemUserRb = commItemUserRb;
    this.commItemUserTvFioPatient = commItemUserTvFioPatient;
    this.commItemUserTvPhonePatient = commItemUserTvPhonePatient;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches, so bind gets the item's root, not the parent; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id for the error message.
    int id;
    // The RadioButton is checked first; if it is missing, neither TextView is searched and the
    // error names comm_item_user_rb.
    missingId: {
      id = R.id.comm_item_user_rb;
      RadioButton commItemUserRb = ViewBindings.findChildViewById(rootView, id);
      if (commItemUserRb == null) {
        break missingId;
      }

      id = R.id.comm_item_user_tv_fioPatient;
      TextView commItemUserTvFioPatient = ViewBindings.findChildViewById(rootView, id);
      if (commItemUserTvFioPatient == null) {
        break missingId;
      }

      id = R.id.comm_item_user_tv_phonePatient;
      TextView commItemUserTvPhonePatient = ViewBindings.findChildViewById(rootView, id);
      if (commItemUserTvPhonePatient == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is a LinearLayout.
      return new ItemUserBinding((LinearLayout) rootView, commItemUserRb,
          commItemUserTvFioPatient, commItemUserTvPhonePatient);
    }
    // The id left by the break is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
