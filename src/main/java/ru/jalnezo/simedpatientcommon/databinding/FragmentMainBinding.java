/*
 * Gives typed access to the fragment_main layout: a ConstraintLayout root with a FrameLayout and a
 * Material BottomNavigationView below it. inflate produces the tree, and bind resolves both
 * children by id. The resulting holder keeps them in final fields, with the root exposed through
 * getRoot. A layout lacking either child makes bind throw NullPointerException naming that child's
 * id.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout commMainFragmentContainer;

  @NonNull
  public final BottomNavigationView commMainFragmentTabLayout;

  private FragmentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout commMainFragmentContainer,
      @NonNull BottomNavigationView commMainFragmentTabLayout) {
    this.rootView = rootView;
    this.commMainFragmentContainer = commMainFragmentContainer;
    this.commMainFragmentTabLayout = commMainFragmentTabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is left detached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since the attach happens through
    // parent.addView rather than inside the inflater.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.comm_main_fragment_container;
      FrameLayout commMainFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (commMainFragmentContainer == null) {
        break missingId;
      }

      id = R.id.comm_main_fragment_tab_layout;
      BottomNavigationView commMainFragmentTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (commMainFragmentTabLayout == null) {
        break missingId;
      }

      // Both children were found; the root must be a ConstraintLayout or this cast throws
      // ClassCastException.
      return new FragmentMainBinding((ConstraintLayout) rootView, commMainFragmentContainer,
          commMainFragmentTabLayout);
    }
    // If the BottomNavigationView was the one absent, the name ends in
    // id/comm_main_fragment_tab_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
