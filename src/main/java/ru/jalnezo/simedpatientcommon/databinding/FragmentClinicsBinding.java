/*
 * Binds the fragment_clinics layout: a GroupButtonView, a RecyclerView and a Spinner under a
 * LinearLayout root. Both inflate overloads produce the tree and hand it to bind, which finds each
 * child by id and builds the binding only when all three are present. Otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.controls.GroupButtonView;

public final class FragmentClinicsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GroupButtonView clinicsGbv;

  @NonNull
  public final RecyclerView clinicsRvList;

  @NonNull
  public final Spinner clinicsSpinner;

  private FragmentClinicsBinding(@NonNull LinearLayout rootView,
      @NonNull GroupButtonView clinicsGbv, @NonNull RecyclerView clinicsRvList,
      @NonNull Spinner clinicsSpinner) {
    this.rootView = rootView;
    this.clinicsGbv = clinicsGbv;
    this.clinicsRvList = clinicsRvList;
    this.clinicsSpinner = clinicsSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClinicsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the returned root is detached and the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClinicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when attachToParent is true, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_clinics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.clinics_gbv;
      // The result is assigned to GroupButtonView, so the view with this id must be that class or
      // a subclass; any other class throws ClassCastException here rather than a missing-view
      // error.
      GroupButtonView clinicsGbv = ViewBindings.findChildViewById(rootView, id);
      if (clinicsGbv == null) {
        break missingId;
      }

      id = R.id.clinics_rv_list;
      RecyclerView clinicsRvList = ViewBindings.findChildViewById(rootView, id);
      if (clinicsRvList == null) {
        break missingId;
      }

      // The spinner is checked last, so it is reported only when the other two views were found.
      id = R.id.clinics_spinner;
      Spinner clinicsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (clinicsSpinner == null) {
        break missingId;
      }

      // A LinearLayout root is required; another root type fails this cast.
      return new FragmentClinicsBinding((LinearLayout) rootView, clinicsGbv, clinicsRvList,
          clinicsSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
