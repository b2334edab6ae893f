/*
 * Holds typed references to five views of the fragment_about_clinic layout under a
 * ConstraintLayout root: two text views, a WebView, a LinearLayout and a plain View. inflate
 * builds the view tree and passes it to bind. bind looks up each child by id in a fixed order and
 * throws a NullPointerException that names the first one missing. A binding therefore exists only
 * when all five views were found.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentAboutClinicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView commClinicAboutBack;

  @NonNull
  public final TextView commClinicAboutTitle;

  @NonNull
  public final WebView commClinicAboutWebview;

  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * Typed as plain View, so whatever view class carries the view_line id is accepted without a
   * cast failure.
   */
  @NonNull
  public final View viewLine;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private FragmentAboutClinicBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView commClinicAboutBack, @NonNull TextView commClinicAboutTitle,
      @NonNull WebView commClinicAboutWebview, @NonNull LinearLayout linearLayout2,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.commClinicAboutBack = commClinicAboutBack;
    this.commClinicAboutTitle = commClinicAboutTitle;
    this.commClinicAboutWebview = commClinicAboutWebview;
    this.linearLayout2 = linearLayout2;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutClinicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the view is added to parent after inflation, so parent must then be
   * non-null.
   */
  @NonNull
  public static FragmentAboutClinicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about_clinic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutClinicBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before its lookup, so a break carries the failing id to the throw
    // below. For example, if comm_clinicAbout_back and comm_clinicAbout_title are found but
    // comm_clinic_about_webview is not, id equals R.id.comm_clinic_about_webview when the block is
    // left.
    missingId: {
      id = R.id.comm_clinicAbout_back;
      TextView commClinicAboutBack = ViewBindings.findChildViewById(rootView, id);
      if (commClinicAboutBack == null) {
        break missingId;
      }

      id = R.id.comm_clinicAbout_title;
      TextView commClinicAboutTitle = ViewBindings.findChildViewById(rootView, id);
      if (commClinicAboutTitle == null) {
        break missingId;
      }

      // The lookup's generic type makes the assignment throw ClassCastException if this id belongs
      // to a view that is not a WebView.
      id = R.id.comm_clinic_about_webview;
      WebView commClinicAboutWebview = ViewBindings.findChildViewById(rootView, id);
      if (commClinicAboutWebview == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root class throws ClassCastException here.
      return new FragmentAboutClinicBinding((ConstraintLayout) rootView, commClinicAboutBack,
          commClinicAboutTitle, commClinicAboutWebview, linearLayout2, viewLine);
    }
    // getResourceName gives the full name, such as package:id/comm_clinic_about_webview, which
    // makes the message point at the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
