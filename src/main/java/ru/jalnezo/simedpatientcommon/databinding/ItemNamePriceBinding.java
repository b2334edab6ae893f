/*
 * Wraps the item_name_price layout: a ConstraintLayout root holding three required TextViews.
 * inflate and bind share one path, with bind finding tv_name, tv_price and tv_v in that order and
 * building the object only when all three exist.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class ItemNamePriceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvV;

  /**
   * Private, so only bind creates instances and the three TextView fields are non-null.
   */
  private ItemNamePriceBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvName,
      @NonNull TextView tvPrice, @NonNull TextView tvV) {
    this.rootView = rootView;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
    this.tvV = tvV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNamePriceBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a root with no parent and no layout params from one; the three-argument overload
    // accepts a container for that.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNamePriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind sees the ConstraintLayout root; attachToParent true needs
    // a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_name_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNamePriceBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id for the error message.
    int id;
    // If tv_price is missing, tv_name is found first, then id holds R.id.tv_price when the break
    // fires, and tv_v is never searched.
    missingId: {
      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_v;
      TextView tvV = ViewBindings.findChildViewById(rootView, id);
      if (tvV == null) {
        break missingId;
      }

      return new ItemNamePriceBinding((ConstraintLayout) rootView, tvName, tvPrice, tvV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
