/*
 * Binds fragment_clinic_doctors, whose root is a NestedScrollView, to fields for a search
 * EditText, a search ImageView, a RecyclerView, a FrameLayout and the root itself. Inflation
 * passes the root to bind, which looks up four children by ID in field order and throws on the
 * first one absent. The nestedscrollview field is not looked up: it is the root cast again, so it
 * and getRoot return the same object.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentClinicDoctorsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final EditText andromedaDoctorsEtSearch;

  @NonNull
  public final ImageView andromedaDoctorsIvSearch;

  @NonNull
  public final RecyclerView andromedaDoctorsRv;

  /**
   * Same object as rootView; bind fills it by casting rather than searching, because the child
   * lookup never examines the root view itself.
   */
  @NonNull
  public final NestedScrollView nestedscrollview;

  @NonNull
  public final FrameLayout searchList;

  private FragmentClinicDoctorsBinding(@NonNull NestedScrollView rootView,
      @NonNull EditText andromedaDoctorsEtSearch, @NonNull ImageView andromedaDoctorsIvSearch,
      @NonNull RecyclerView andromedaDoctorsRv, @NonNull NestedScrollView nestedscrollview,
      @NonNull FrameLayout searchList) {
    this.rootView = rootView;
    this.andromedaDoctorsEtSearch = andromedaDoctorsEtSearch;
    this.andromedaDoctorsIvSearch = andromedaDoctorsIvSearch;
    this.andromedaDoctorsRv = andromedaDoctorsRv;
    this.nestedscrollview = nestedscrollview;
    this.searchList = searchList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClinicDoctorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClinicDoctorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachment off so bind receives the layout root; when attachToParent is true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_clinic_doctors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClinicDoctorsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.andromeda_doctors_et_search;
      EditText andromedaDoctorsEtSearch = ViewBindings.findChildViewById(rootView, id);
      if (andromedaDoctorsEtSearch == null) {
        break missingId;
      }

      id = R.id.andromeda_doctors_iv_search;
      ImageView andromedaDoctorsIvSearch = ViewBindings.findChildViewById(rootView, id);
      if (andromedaDoctorsIvSearch == null) {
        break missingId;
      }

      id = R.id.andromeda_doctors_rv;
      RecyclerView andromedaDoctorsRv = ViewBindings.findChildViewById(rootView, id);
      if (andromedaDoctorsRv == null) {
        break missingId;
      }

      // rootView is non-null and a cast of a non-null value cannot yield null, so no check
      // follows. A root of another class throws ClassCastException here, before search_list is
      // checked.
      NestedScrollView nestedscrollview = (NestedScrollView) rootView;

      id = R.id.search_list;
      FrameLayout searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      return new FragmentClinicDoctorsBinding((NestedScrollView) rootView, andromedaDoctorsEtSearch,
          andromedaDoctorsIvSearch, andromedaDoctorsRv, nestedscrollview, searchList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
