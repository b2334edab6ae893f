/*
 * Binds the fragment_clinic_menu layout: two link texts, a ViewPager, a TabLayout and a
 * clinic-name text, all under a ConstraintLayout root. inflate creates the tree, and bind resolves
 * all five children by id before the private constructor stores them in final fields. If any
 * lookup fails, no binding is returned and a NullPointerException names the resource that was not
 * found.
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

public final class FragmentClinicMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView commClinicmenuLinkAboutClinic;

  @NonNull
  public final TextView commClinicmenuLinkBackToClinicList;

  @NonNull
  public final ViewPager commClinicmenuPager;

  @NonNull
  public final TabLayout commClinicmenuTabs;

  @NonNull
  public final TextView commClinicmenuTextViewClinicName;

  /**
   * Private, so a binding can only come from bind, which guarantees that every argument was found
   * and non-null.
   */
  private FragmentClinicMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView commClinicmenuLinkAboutClinic,
      @NonNull TextView commClinicmenuLinkBackToClinicList,
      @NonNull ViewPager commClinicmenuPager, @NonNull TabLayout commClinicmenuTabs,
      @NonNull TextView commClinicmenuTextViewClinicName) {
    this.rootView = rootView;
    this.commClinicmenuLinkAboutClinic = commClinicmenuLinkAboutClinic;
    this.commClinicmenuLinkBackToClinicList = commClinicmenuLinkBackToClinicList;
    this.commClinicmenuPager = commClinicmenuPager;
    this.commClinicmenuTabs = commClinicmenuTabs;
    this.commClinicmenuTextViewClinicName = commClinicmenuTextViewClinicName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClinicMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the caller to add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClinicMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens separately below, after
    // inflation.
    View root = inflater.inflate(R.layout.fragment_clinic_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The order matters only for the message: with the pager and the tabs both absent, the error
    // reports comm_clinicmenu_pager, because the tabs are never looked up.
    missingId: {
      id = R.id.comm_clinicmenu_link_about_clinic;
      TextView commClinicmenuLinkAboutClinic = ViewBindings.findChildViewById(rootView, id);
      if (commClinicmenuLinkAboutClinic == null) {
        break missingId;
      }

      id = R.id.comm_clinicmenu_link_back_to_clinic_list;
      TextView commClinicmenuLinkBackToClinicList = ViewBindings.findChildViewById(rootView, id);
      if (commClinicmenuLinkBackToClinicList == null) {
        break missingId;
      }

      id = R.id.comm_clinicmenu_pager;
      ViewPager commClinicmenuPager = ViewBindings.findChildViewById(rootView, id);
      if (commClinicmenuPager == null) {
        break missingId;
      }

      id = R.id.comm_clinicmenu_tabs;
      TabLayout commClinicmenuTabs = ViewBindings.findChildViewById(rootView, id);
      if (commClinicmenuTabs == null) {
        break missingId;
      }

      // The id keeps its double underscore while the field name does not, so this lookup must
      // match the layout's id exactly or bind throws at this step.
      id = R.id.comm_clinicmenu__textViewClinicName;
      TextView commClinicmenuTextViewClinicName = ViewBindings.findChildViewById(rootView, id);
      if (commClinicmenuTextViewClinicName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; with another root type, this cast throws
      // ClassCastException even though all children were found.
      return new FragmentClinicMenuBinding((ConstraintLayout) rootView, commClinicmenuLinkAboutClinic,
          commClinicmenuLinkBackToClinicList, commClinicmenuPager, commClinicmenuTabs,
          commClinicmenuTextViewClinicName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
