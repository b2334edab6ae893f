/*
 * Shows the app's stored users in a list, the current user's name and phone, and a header naming a
 * clinic, and reports the user's choice to the host activity through OnUserSelectionListener. The
 * clinic id comes in the argument bundle built by newInstance and is read in onCreate.
 * onCreateView finds the views in initUI, then builds a UserSelectionPresenter, whose constructor
 * calls back into setRVAdapter and into setCurrentUser or setCurrentUserNotFound, and finally
 * fills the header from the clinic the presenter loads.
 */
package ru.jalnezo.simedpatientcommon.userSelection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.adapters.UserDataRVAdapter;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class UserSelectionFragment extends Fragment implements AdapterView.OnItemClickListener, IUserSelectionView {
    private static final String ARG_CLINIC_ID = "clinic_id";

    private List<UserDataModel> mPatients;
    private RecyclerView mRecyclerView;
    private OnUserSelectionListener mListener;
    private TextView mPatientFIO;
    private TextView mPatientPhone;
    private TextView mHeaderText;
    private Button mAddCurrentUserButton;

    private ApplicationDataManager mManager;
    private UserSelectionPresenter mPresenter;
    private View view;
    private int mClinicId;


    public UserSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * The clinic id goes into the arguments rather than a field so that it survives when the
     * system recreates the fragment through the empty constructor.
     */
    public static UserSelectionFragment newInstance(int clinicId) {
        UserSelectionFragment fragment = new UserSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLINIC_ID, clinicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mClinicId stays 0, and that value is passed to LoadClinicData.
        if (getArguments() != null) {
            mClinicId = getArguments().getInt(ARG_CLINIC_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_user_selection, container, false);
        mManager = ApplicationDataManager.getInstance(view.getContext());
        // initUI must run before the presenter is built, because the presenter constructor at once
        // calls setRVAdapter and setCurrentUser, which use the views found here.
        initUI();
        mPresenter = new UserSelectionPresenter(this, getContext());
        setHeaderText();
        return view;
    }

    private void setHeaderText() {
        mPresenter.LoadClinicData(mClinicId, getContext());
        // A missing clinic gives an empty name, so the placeholder is removed rather than left
        // showing; for example, "No users in [clinic_name]" with Name "Central" becomes "No users
        // in Central".
        String clinicName = mPresenter.getClinic() != null ? mPresenter.getClinic().Name : "";

        String userDontExistText = mHeaderText.getText().toString().replace("[clinic_name]", clinicName);
        mHeaderText.setText(userDontExistText);
    }

    private void initUI() {
        mRecyclerView = view.findViewById(R.id.comm_rv_user_selection);

        // This list is read before the presenter reloads users from the database, and onItemClick
        // indexes into it.
        mPatients = mManager.getUserManager().getUsers();

        mPatientFIO = view.findViewById(R.id.comm_user_selection_tv_user_fio);
        mPatientPhone = view.findViewById(R.id.comm_user_selection_tv_user_phone);
        mHeaderText = view.findViewById(R.id.comm_user_selection_tv_header);

        mAddCurrentUserButton = view.findViewById(R.id.comm_user_selection_btn_add_current);

        // The views are already found at this point, so the presenter callbacks still work when
        // there is no user list; only the adapter and button handler are skipped.
        if (mPatients == null) {
            if (mListener != null) mListener.OnUserSelectionCanceled();
            return;
        }

        UserDataRVAdapter adapter = new UserDataRVAdapter(view.getContext(), mPatients);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        mAddCurrentUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataModel user = mManager.getUserManager().getCurrentUser();
                if (user == null) {
                    Toast.makeText(getContext(),
                            "Пользователь не задан. Операция невозможна",
                            Toast.LENGTH_LONG).show();
                } else {
                    mListener.OnChooseToCreateNewUser(user);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mListener is set before initUI or a click uses it;
        // a host without the interface fails here.
        if (context instanceof OnUserSelectionListener) {
            mListener = (OnUserSelectionListener) context;
        } else {
            throw new RuntimeException("Необходимо реализовать интерфейс OnUserSelectionListener у " +
                    String.valueOf(getActivity().getClass()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These references are dropped so the manager, host activity and list are not held after
        // the fragment is destroyed.
        mManager = null;
        mListener = null;
        mPatients = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is looked up in mPatients, not in the list passed to the adapter.
        UserDataModel patient = mPatients.get(position);
        if (mListener != null) {
            mListener.OnUserSelectionChanged(patient);
        }
    }

    @Override
    public void setRVAdapter(List<UserDataModel> patients) {
        UserDataRVAdapter adapter = new UserDataRVAdapter(getContext(), patients);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        // Each call adds another divider; the presenter calls this once per view creation.
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void setCurrentUserNotFound() {
        // INVISIBLE keeps the space the two fields take in the layout.
        mPatientFIO.setVisibility(View.INVISIBLE);
        mPatientPhone.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCurrentUser(UserDataModel user) {
        mPatientFIO.setVisibility(View.VISIBLE);
        mPatientPhone.setVisibility(View.VISIBLE);
        mPatientFIO.setText(user.FIO());
        mPatientPhone.setText(user.Phone);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnUserSelectionListener {
        void OnChooseToCreateNewUser(UserDataModel user);

        void OnUserSelectionChanged(UserDataModel user);

        void OnUserSelectionCanceled();
    }
}
