/*
 * Binds the select-user layout, whose root is a CardView holding an active-state image and three
 * text views. inflate builds the tree from R.layout.fragment_select_user and passes it to bind,
 * which finds the four children by id or throws a NullPointerException naming the first one
 * missing.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentSelectUserBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView ivIsActive;

    @NonNull
    public final TextView tvFamilyDateBirthday;

    @NonNull
    public final TextView tvFamilyFio;

    @NonNull
    public final TextView tvFamilyRole;

    private FragmentSelectUserBinding(@NonNull CardView rootView, @NonNull ImageView ivIsActive,
            @NonNull TextView tvFamilyDateBirthday, @NonNull TextView tvFamilyFio, @NonNull TextView tvFamilyRole) {
        this.rootView = rootView;
        this.ivIsActive = ivIsActive;
        this.tvFamilyDateBirthday = tvFamilyDateBirthday;
        this.tvFamilyFio = tvFamilyFio;
        this.tvFamilyRole = tvFamilyRole;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        // Exposed as a CardView rather than a plain View, so card-specific calls need no cast.
        return rootView;
    }

    @NonNull
    public static FragmentSelectUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater gets the parent only for layout params. It is never told to attach, so the
        // root is returned rather than the parent.
        View root = inflater.inflate(R.layout.fragment_select_user, parent, false);
        // Asking to attach with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectUserBinding bind(@NonNull View rootView) {
        // Holds the id currently being searched, so the throw after the block can name it.
        int id;
        missingId: {
            id = R.id.iv_is_active;
            ImageView ivIsActive = ViewBindings.findChildViewById(rootView, id);
            if (ivIsActive == null) {
                break missingId;
            }

            id = R.id.tv_family_date_birthday;
            TextView tvFamilyDateBirthday = ViewBindings.findChildViewById(rootView, id);
            if (tvFamilyDateBirthday == null) {
                break missingId;
            }

            id = R.id.tv_family_fio;
            TextView tvFamilyFio = ViewBindings.findChildViewById(rootView, id);
            if (tvFamilyFio == null) {
                break missingId;
            }

            id = R.id.tv_family_role;
            TextView tvFamilyRole = ViewBindings.findChildViewById(rootView, id);
            if (tvFamilyRole == null) {
                break missingId;
            }

            // Runs only when all four lookups found a view.
            return new FragmentSelectUserBinding((CardView) rootView, ivIsActive, tvFamilyDateBirthday, tvFamilyFio,
                    tvFamilyRole);
        }
        // Only the first missing id in lookup order is reported, even if later ones are absent
        // too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
