/*
 * Gives typed access to the fragment_doctors layout, whose LinearLayout root holds a ProgressBar
 * and a RecyclerView. inflate builds the tree and hands it to bind, which finds both children by
 * id or throws, naming the missing one. getRoot returns the root for the fragment to display.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentDoctorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar commWorkersPb;

  @NonNull
  public final RecyclerView commWorkersRv;

  private FragmentDoctorsBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar commWorkersPb,
      @NonNull RecyclerView commWorkersRv) {
    this.rootView = rootView;
    this.commWorkersPb = commWorkersPb;
    this.commWorkersRv = commWorkersRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDoctorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDoctorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and only added to parent when asked, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_doctors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDoctorsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order, so if both children are absent, the progress bar's id is the one
    // reported, since it is checked first.
    missingId: {
      id = R.id.comm_workers_pb;
      ProgressBar commWorkersPb = ViewBindings.findChildViewById(rootView, id);
      if (commWorkersPb == null) {
        break missingId;
      }

      id = R.id.comm_workers_rv;
      RecyclerView commWorkersRv = ViewBindings.findChildViewById(rootView, id);
      if (commWorkersRv == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after both lookups
      // have passed.
      return new FragmentDoctorsBinding((LinearLayout) rootView, commWorkersPb, commWorkersRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
