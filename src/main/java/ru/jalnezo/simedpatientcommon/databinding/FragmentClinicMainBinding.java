/*
 * Wraps the fragment_clinic_main layout in an object with typed, non-null fields for its tab
 * layout, title text and ViewPager, under a ConstraintLayout root. Both inflate overloads build
 * the view tree and pass it to bind. bind finds each child by id and either returns a complete
 * binding or throws, naming the first id it could not find. A binding is therefore never built
 * with a view missing, so callers can use the public fields without null checks.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentClinicMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout commClinicMainTabLayout;

  @NonNull
  public final TextView commClinicMainTitle;

  @NonNull
  public final ViewPager mainClinicContainer;

  private FragmentClinicMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout commClinicMainTabLayout, @NonNull TextView commClinicMainTitle,
      @NonNull ViewPager mainClinicContainer) {
    this.rootView = rootView;
    this.commClinicMainTabLayout = commClinicMainTabLayout;
    this.commClinicMainTitle = commClinicMainTitle;
    this.mainClinicContainer = mainClinicContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_ attributes have no parent to be resolved against,
   * and the view is returned detached.
   */
  @NonNull
  public static FragmentClinicMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout params, then adds the root
   * itself when asked; parent must be non-null when attachToParent is true, or addView fails.
   */
  @NonNull
  public static FragmentClinicMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_clinic_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order and the first miss ends them: if both the tab layout and the
    // title are absent, only the tab layout's id reaches the message.
    missingId: {
      id = R.id.comm_clinic_main_tab_layout;
      TabLayout commClinicMainTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (commClinicMainTabLayout == null) {
        break missingId;
      }

      id = R.id.comm_clinic_main_title;
      TextView commClinicMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (commClinicMainTitle == null) {
        break missingId;
      }

      id = R.id.main_clinic_container;
      ViewPager mainClinicContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainClinicContainer == null) {
        break missingId;
      }

      return new FragmentClinicMainBinding((ConstraintLayout) rootView, commClinicMainTabLayout,
          commClinicMainTitle, mainClinicContainer);
    }
    // Reached only through a break, so id still holds the lookup that failed; getResourceName
    // gives that id in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
