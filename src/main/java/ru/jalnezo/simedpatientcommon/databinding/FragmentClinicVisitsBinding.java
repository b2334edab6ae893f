/*
 * Binds the fragment_clinic_visits layout: a ProgressBar and a RecyclerView inside a FrameLayout
 * root. inflate creates the tree and bind resolves both views by id in declaration order. If
 * either is missing, bind throws instead of returning a partial binding, so both public fields are
 * always set.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentClinicVisitsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar commClinicVisitsPb;

  @NonNull
  public final RecyclerView commClinicVisitsRecyclerview;

  private FragmentClinicVisitsBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar commClinicVisitsPb,
      @NonNull RecyclerView commClinicVisitsRecyclerview) {
    this.rootView = rootView;
    this.commClinicVisitsPb = commClinicVisitsPb;
    this.commClinicVisitsRecyclerview = commClinicVisitsRecyclerview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClinicVisitsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is returned unattached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClinicVisitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this point; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_clinic_visits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicVisitsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The progress bar is checked first: if only the RecyclerView is missing, the message names
    // comm_clinicVisits_recyclerview; if both are missing, it names comm_clinicVisits_pb.
    missingId: {
      id = R.id.comm_clinicVisits_pb;
      ProgressBar commClinicVisitsPb = ViewBindings.findChildViewById(rootView, id);
      if (commClinicVisitsPb == null) {
        break missingId;
      }

      id = R.id.comm_clinicVisits_recyclerview;
      RecyclerView commClinicVisitsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (commClinicVisitsRecyclerview == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new FragmentClinicVisitsBinding((FrameLayout) rootView, commClinicVisitsPb,
          commClinicVisitsRecyclerview);
    }
    // Only a break reaches this line, so id is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
