/*
 * Shows the current user's initials next to a button that opens a user-selection dialog, inside a
 * fragment placed on other screens. The button's enabled state travels in the argument Bundle
 * built by newInstance and is read back in onCreate, before any view exists. onCreateView first
 * fills the text from the activity-scoped UserDataViewModel. It then keeps the text current by
 * observing UserDataManager's live current user for as long as the view lives. Closing the
 * selection dialog makes the view model reload the user from the database.
 */
package ru.jalnezo.simedpatientcommon.custom.selectUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;

public class CustomButtonSelectUser extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate; if a Bundle lacks it, getBoolean returns
     * false.
     */
    private static final String ARG_ENABLE = "button_enable";

    /**
     * Stays true when the fragment has no arguments, because onCreate overwrites it only when a
     * Bundle is present.
     */
    private boolean customButtonEnable = true;
    private TextView mText;
    private Button changeUser;

    private UserDataViewModel userDataViewModel;


    /**
     * The flag goes through setArguments, so it is restored when the framework recreates the
     * fragment, for example after a configuration change.
     */
    public static CustomButtonSelectUser newInstance(boolean buttonEnabled) {
        CustomButtonSelectUser fragment = new CustomButtonSelectUser();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE, buttonEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            customButtonEnable = getArguments().getBoolean(ARG_ENABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.button_select_user, container, false);

        // Scoped to the activity, so every fragment of that activity that asks for
        // UserDataViewModel gets the same instance and the same current user.
        userDataViewModel = new ViewModelProvider(getActivity()).get(UserDataViewModel.class);

        changeUser = view.findViewById(R.id.change_user);
        mText = view.findViewById(R.id.tv_change_user);

        // Seeds the text from the value the view model already holds; a null value leaves the text
        // unchanged until the observer below delivers a user.
        updateText(userDataViewModel.getCurrentUser().getValue());


        // Reloads the current user from the database once the selection dialog is closed
        SelectorUserFragmentListener selectorUserFragmentListener = new SelectorUserFragmentListener() {
            @Override
            public void close() {
                // The reload is passed getContext(), which returns null once the fragment is
                // detached from its activity.
                if (mText != null) {
                    CustomButtonSelectUser.this.userDataViewModel.UpdateFromDB(getContext());
                }
            }
        };

        // Every emission calls setUpdateUIFragment, even a null user, but only a non-null user
        // changes the initials.
        SelectUserViewModel selectUserViewModel = new ViewModelProvider(getActivity()).get(SelectUserViewModel.class);
        UserDataManager.getInstance(getContext())
                .getLiveCurrentUser()
                .observe(getViewLifecycleOwner(), (Observer<UserDataModel>) userData -> {
                    if (userData != null)
                        updateText(userData);
                    selectUserViewModel.setUpdateUIFragment();
                });


        changeUser.setEnabled(customButtonEnable);
        changeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click builds a new dialog and attaches the close listener before showNow
                // adds it synchronously through the activity's fragment manager.
                SelectUserFragment selectUserFragment = SelectUserFragment.newInstance(true);
                selectUserFragment.setCloseListener(selectorUserFragmentListener);
                selectUserFragment.showNow(getActivity().getSupportFragmentManager(), selectUserFragment.getTag());
            }
        });
        return view;
    }

    /**
     * A null user is ignored, so the previous initials stay on screen.
     */
    public void updateText(UserDataModel userData) {
        if (userData != null) {
            this.mText.setText(getInitials(userData));
        }
    }

    /**
     * Takes the first character of Name and of Surname, so both must be non-empty; Name "Olga"
     * with Surname "Smirnova" gives "OS".
     */
    private String getInitials(UserDataModel userData) {
        return userData.Name.substring(0, 1) + userData.Surname.charAt(0);
    }
}
