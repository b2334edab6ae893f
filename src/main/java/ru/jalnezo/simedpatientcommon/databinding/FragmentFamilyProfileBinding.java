/*
 * Gives typed access to the fragment_family_profile layout, whose ScrollView root holds thirteen
 * required children: four EditTexts, six TextViews, an ImageView, a LinearLayout and a
 * ConstraintLayout. Creation runs one way: inflate builds the tree from the layout, and bind
 * resolves every child by id. bind returns a holder only when no child is absent; otherwise it
 * throws with the name of the first absent one. The holder's child fields are final and public, so
 * callers reach the views through it, while the ScrollView stays private behind getRoot.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentFamilyProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout commProfileClProfile;

  @NonNull
  public final ImageView commProfileIvLogout;

  @NonNull
  public final EditText commProfileTvBirthdate;

  @NonNull
  public final EditText commProfileTvName;

  @NonNull
  public final TextView commProfileTvNoUserData;

  @NonNull
  public final EditText commProfileTvPatronimyc;

  @NonNull
  public final EditText commProfileTvSurname;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView tvRole;

  private FragmentFamilyProfileBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout commProfileClProfile, @NonNull ImageView commProfileIvLogout,
      @NonNull EditText commProfileTvBirthdate, @NonNull EditText commProfileTvName,
      @NonNull TextView commProfileTvNoUserData, @NonNull EditText commProfileTvPatronimyc,
      @NonNull EditText commProfileTvSurname, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView textView5, @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull TextView textView8, @NonNull TextView tvRole) {
    this.rootView = rootView;
    this.commProfileClProfile = commProfileClProfile;
    this.commProfileIvLogout = commProfileIvLogout;
    this.commProfileTvBirthdate = commProfileTvBirthdate;
    this.commProfileTvName = commProfileTvName;
    this.commProfileTvNoUserData = commProfileTvNoUserData;
    this.commProfileTvPatronimyc = commProfileTvPatronimyc;
    this.commProfileTvSurname = commProfileTvSurname;
    this.constraintLayout = constraintLayout;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.tvRole = tvRole;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFamilyProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFamilyProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so a non-null parent only lends layout params. The
    // explicit addView then attaches, and it requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_family_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFamilyProfileBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block gives one exit for every failed lookup. id is reassigned before each
    // lookup, so at the moment of a break it always names the child being sought.
    missingId: {
      id = R.id.comm_profile_cl_profile;
      LinearLayout commProfileClProfile = ViewBindings.findChildViewById(rootView, id);
      if (commProfileClProfile == null) {
        break missingId;
      }

      id = R.id.comm_profile_iv_logout;
      ImageView commProfileIvLogout = ViewBindings.findChildViewById(rootView, id);
      if (commProfileIvLogout == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_birthdate;
      // Field types must match the view classes in the layout: findChildViewById is generic, so a
      // child of another class fails with ClassCastException at this assignment, not as a missing
      // view.
      EditText commProfileTvBirthdate = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvBirthdate == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_name;
      EditText commProfileTvName = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvName == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_no_user_data;
      TextView commProfileTvNoUserData = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvNoUserData == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_patronimyc;
      EditText commProfileTvPatronimyc = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvPatronimyc == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_surname;
      EditText commProfileTvSurname = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvSurname == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      // Checks run in this fixed order, so with textView5 and tvRole both absent, the exception
      // names textView5, the earlier of the two.
      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.tv_role;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      // Only reached when all thirteen children exist; the cast to ScrollView can still fail if
      // the inflated root is another class.
      return new FragmentFamilyProfileBinding((ScrollView) rootView, commProfileClProfile,
          commProfileIvLogout, commProfileTvBirthdate, commProfileTvName, commProfileTvNoUserData,
          commProfileTvPatronimyc, commProfileTvSurname, constraintLayout, textView5, textView6,
          textView7, textView8, tvRole);
    }
    // Yields a package:type/entry string, such as one ending in id/tv_role, which becomes the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
