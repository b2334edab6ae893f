/*
 * Wraps a row view inflated from the item_user_for_select layout and gives typed access to its two
 * image views, its two text views and its root LinearLayout. Callers either inflate a new row
 * through inflate, which always ends in bind, or pass an existing row straight to bind. bind
 * resolves every child by id once, so later code reads the public fields instead of searching the
 * view tree.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class ItemUserForSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemIvSelectUser;

  @NonNull
  public final TextView itemTvNameUser;

  @NonNull
  public final ImageView ivIsActive;

  /**
   * This is the same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final LinearLayout lvItemUserForSelect;

  @NonNull
  public final TextView tvChangeUser;

  private ItemUserForSelectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemIvSelectUser, @NonNull TextView itemTvNameUser,
      @NonNull ImageView ivIsActive, @NonNull LinearLayout lvItemUserForSelect,
      @NonNull TextView tvChangeUser) {
    this.rootView = rootView;
    this.itemIvSelectUser = itemIvSelectUser;
    this.itemTvNameUser = itemTvNameUser;
    this.ivIsActive = ivIsActive;
    this.lvItemUserForSelect = lvItemUserForSelect;
    this.tvChangeUser = tvChangeUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserForSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent set to false so the parent still supplies layout params, then
   * adds the view by hand. Passing true with a null parent fails at addView.
   */
  @NonNull
  public static ItemUserForSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_user_for_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in a fixed order. The first missing child leaves the labeled block with
   * id still holding its id, and that id's resource name goes into the NullPointerException
   * message. The root must be a LinearLayout, or the cast throws ClassCastException.
   */
  @NonNull
  public static ItemUserForSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.item_iv_select_user;
      ImageView itemIvSelectUser = ViewBindings.findChildViewById(rootView, id);
      if (itemIvSelectUser == null) {
        break missingId;
      }

      id = R.id.item_tv_name_user;
      TextView itemTvNameUser = ViewBindings.findChildViewById(rootView, id);
      if (itemTvNameUser == null) {
        break missingId;
      }

      id = R.id.iv_is_active;
      ImageView ivIsActive = ViewBindings.findChildViewById(rootView, id);
      if (ivIsActive == null) {
        break missingId;
      }

      LinearLayout lvItemUserForSelect = (LinearLayout) rootView;

      id = R.id.tv_change_user;
      TextView tvChangeUser = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeUser == null) {
        break missingId;
      }

      return new ItemUserForSelectBinding((LinearLayout) rootView, itemIvSelectUser, itemTvNameUser,
          ivIsActive, lvItemUserForSelect, tvChangeUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
