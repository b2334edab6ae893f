/*
 * Shows a bottom sheet listing the stored patient profiles, for picking one or adding a new one.
 * Creating the view reads the clinic id and observes the current user in the activity-scoped
 * UserDataViewModel; each change rebuilds the list from ApplicationDataManager. Tapping a patient
 * checks for that patient's barcode at this clinic. With no barcode the sheet closes and opens the
 * clinic authentication waiting sheet. With one, the patient is made current, the close listener
 * runs and, after a 500 ms check-mark animation, nextFragment starts and the sheet is dismissed.
 * The add button hands AddProfileFragment to the host, which must implement
 * IFragmentChangingObserver.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.authentication.ClinicBottomWaitingAuthenticationFragment;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.custom.selectUser.SelectorUserFragmentListener;
import ru.jalnezo.simedpatientcommon.custom.selectUser.UpdateDataUserListener;

public class SelectUserFragment extends BottomSheetDialogFragment implements AdapterView.OnItemClickListener {

    private UserDataViewModel userDataViewModel;
    private UserDataManager manager;

    /**
     * The list most recently given to the adapter; onItemClick indexes it by position, so it must
     * match what the adapter shows.
     */
    private List<UserDataModel> userDataModels;

    private RecyclerView rvUser;
    private MySelectUserRecyclerViewAdapter adapter;
    private IFragmentChangingObserver mListener;
    private Button btnAddUser;

    private static final String TAG = "SelectUserFragment";
    private NextFragment nextFragment;

    private SelectorUserFragmentListener closeListener;
    private int clinicId;

    public static final String checkMarkUserArg = "check_mark_user";
    /**
     * Stays false when the argument is missing, for instance when the no-argument constructor is
     * used directly.
     */
    private boolean checkMarkAdapter = false;

    public static SelectUserFragment newInstance(boolean checkMarkAdapter)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(checkMarkUserArg, checkMarkAdapter);

        SelectUserFragment fragment = new SelectUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public SelectUserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null)
        {
            if(getArguments().containsKey(checkMarkUserArg))
                checkMarkAdapter = getArguments().getBoolean(checkMarkUserArg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_bottom_select_user, container, false);
        rvUser = view.findViewById(R.id.rv_users);

        manager = UserDataManager.getInstance(getContext());
        // Scoped to the activity, so the current user is shared with other fragments of the same
        // activity.
        userDataViewModel = new ViewModelProvider(getActivity()).get(UserDataViewModel.class);

        clinicId = DataPathDefault.clinicIdLoadFromXml(view.getContext());

        // Must run after manager and userDataViewModel are set, since it uses both; if the current
        // user LiveData already holds a value, it is delivered once the view starts, which fills
        // the list.
        initObserver();

        btnAddUser = view.findViewById(R.id.btn_bottom_select_add_user);
        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddProfileFragment fragment = new AddProfileFragment();
                // Lets the add screen refresh this sheet's list by calling update.
                fragment.setUpdateDataUserListener(new UpdateDataUserListener() {
                    @Override
                    public void update() {
                        setAdapter();
                    }
                });
                mListener.ChangeFragment(fragment, "SelectUserFragment", true);
                // The sheet closes as soon as the add screen has been passed to the host.
                dismiss();
            }
        });

        return view;
    }

    private void initObserver()
    {
        userDataViewModel.getCurrentUser().observe(getViewLifecycleOwner(), new Observer<UserDataModel>() {
            @Override
            public void onChanged(UserDataModel userDataModel) {
                setAdapter();
            }
        });
        // Only logs; changes seen here do not refresh the list.
        manager.getLiveCurrentUser().observe(getViewLifecycleOwner(), new Observer<UserDataModel>() {
            @Override
            public void onChanged(UserDataModel userDataModel) {
                Log.i(TAG, "YYYYYYYYYYYY");

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach so the add button never finds mListener null.
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }

    private void setAdapter()
    {
        // Replacing the adapter each time also replaces the adapter field, so animationChangeUser
        // works on the one currently shown.
        userDataModels = ApplicationDataManager.getInstance(getContext()).getUserManager().getUsers();

        rvUser.setAdapter(getRVAdapter(userDataModels));
    }

    //Заполнение списка пациентов
    private RecyclerView.Adapter getRVAdapter(List<UserDataModel> userData)
    {
        adapter = new MySelectUserRecyclerViewAdapter(userData, checkMarkAdapter);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    public void setNextFragment(NextFragment nextFragment) {
        this.nextFragment = nextFragment;
    }

    public void setCloseListener(SelectorUserFragmentListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel fires on back or an outside tap, not on dismiss(), so a plain dismiss does not
        // reach the close listener from here.
        if(closeListener != null) closeListener.close();
    }

    //Нажатие на элемент
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Valid only after setAdapter has run, since userDataModels is filled there.
        UserDataModel model = userDataModels.get(position);
        onClickItem(model, position);
    }

    private void onClickItem(UserDataModel model, int position)
    {
        String barcode = manager.getBarcodeObserver(clinicId, model.PatientId);
        // A null or empty barcode means the patient has no barcode at this clinic yet, so
        // authentication is started instead of switching.
        if(barcode == null || barcode.equals(""))
        {
            dismiss();
            ClinicBottomWaitingAuthenticationFragment clinicBottomWaitingAuthenticationFragment = ClinicBottomWaitingAuthenticationFragment.newInstance(clinicId, model.PatientId);
            clinicBottomWaitingAuthenticationFragment.show(getActivity().getSupportFragmentManager(), "ClinicBottomWaitingAuthenticationFragment");
        }else {
            // Both the manager and the view model are updated so that code observing either one
            // sees the new current patient.
            manager.setCurrentUserAt(model.PatientId);
            userDataViewModel.SetCurrentUserAtID(getContext(), model.PatientId);
            if (closeListener != null) closeListener.close();
            animationChangeUser(position);
        }
    }

    private void animationChangeUser(int position)
    {
        adapter.checkMark = true;
        if(rvUser.getAdapter() != null) {
            rvUser.getAdapter().notifyItemChanged(position);
            // -1 skips the second redraw; otherwise the other item reported by the adapter is
            // redrawn as well.
            if(adapter.getSelectUserItem() != -1)
                adapter.notifyItemChanged(adapter.getSelectUserItem());
        }
        // The delay leaves time for the check mark to show before the sheet closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms the fragment may already be detached; then neither nextFragment nor
                // dismiss runs.
                if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(nextFragment != null) {
                                nextFragment.startNextFragment();
                            }
                            dismiss();
                        }
                    });
            }
        }, 500);
    }

}
