/*
 * Binds the fragment_bottom_select_user layout, a LinearLayout root holding an add-user button and
 * a RecyclerView, and exposes both as fields. inflate loads the layout and hands its root to bind.
 * bind looks up the two children by ID, button first, and throws naming the first absent ID rather
 * than returning an incomplete object.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentBottomSelectUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBottomSelectAddUser;

  @NonNull
  public final RecyclerView rvUsers;

  private FragmentBottomSelectUserBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBottomSelectAddUser, @NonNull RecyclerView rvUsers) {
    this.rootView = rootView;
    this.btnBottomSelectAddUser = btnBottomSelectAddUser;
    this.rvUsers = rvUsers;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomSelectUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomSelectUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attachment, when requested, happens below with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_bottom_select_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomSelectUserBinding bind(@NonNull View rootView) {
    int id;
    // id is kept outside the block so the throw after it reports whichever lookup failed; for
    // example, if only rv_users is absent, the message names rv_users.
    missingId: {
      id = R.id.btn_bottom_select_add_user;
      Button btnBottomSelectAddUser = ViewBindings.findChildViewById(rootView, id);
      if (btnBottomSelectAddUser == null) {
        break missingId;
      }

      id = R.id.rv_users;
      RecyclerView rvUsers = ViewBindings.findChildViewById(rootView, id);
      if (rvUsers == null) {
        break missingId;
      }

      return new FragmentBottomSelectUserBinding((LinearLayout) rootView, btnBottomSelectAddUser,
          rvUsers);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
