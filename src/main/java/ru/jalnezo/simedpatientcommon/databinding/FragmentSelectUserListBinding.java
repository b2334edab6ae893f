/*
 * Binds the select-user list layout, a ScrollView holding a button, a RecyclerView and a role
 * label. Inflation from R.layout.fragment_select_user_list feeds bind, which finds the three
 * children by id and builds the object, or throws a NullPointerException naming the first missing
 * id.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentSelectUserListBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnAddUser;

    /**
     * Bound as found. No adapter or layout manager is set on it here, so that is left to the
     * caller.
     */
    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView tvRole;

    private FragmentSelectUserListBinding(@NonNull ScrollView rootView, @NonNull Button btnAddUser,
            @NonNull RecyclerView list, @NonNull TextView tvRole) {
        this.rootView = rootView;
        this.btnAddUser = btnAddUser;
        this.list = list;
        this.tvRole = tvRole;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectUserListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectUserListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with the parent for layout params but without attaching. Attachment is handled
        // explicitly below, so the returned view is the root.
        View root = inflater.inflate(R.layout.fragment_select_user_list, parent, false);
        // A null parent together with attachToParent true throws a NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectUserListBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup leaves this block by break, skips the constructor call and reaches the
        // throw with id still set.
        missingId: {
            id = R.id.btn_add_user;
            Button btnAddUser = ViewBindings.findChildViewById(rootView, id);
            if (btnAddUser == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.tv_role;
            TextView tvRole = ViewBindings.findChildViewById(rootView, id);
            if (tvRole == null) {
                break missingId;
            }

            // Reached only after all three lookups succeed. A non-ScrollView root fails the cast
            // with a ClassCastException.
            return new FragmentSelectUserListBinding((ScrollView) rootView, btnAddUser, list, tvRole);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
