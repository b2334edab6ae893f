/*
 * Shows the users currently held in memory by the application's user manager in a vertical list,
 * and offers a button to add another user. onCreateView builds the list without reloading from the
 * database. It also wires the button to ask the host to switch to StartInnerFragment. The host
 * context has to implement IFragmentChangingObserver, because it is cast to that type when the
 * button is pressed.
 */
package ru.jalnezo.simedpatientcommon.profile.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.start.StartInnerFragment;

public class SelectUserFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    RecyclerView recyclerView;
    Button button;
    private IFragmentChangingObserver mListener;

    public static String TAG = "SelectUserFragment";
    /**
     * An empty public constructor lets the framework recreate the fragment.
     */
    public SelectUserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_user_list, container, false);
        Context context = view.getContext();
        button = (Button) view.findViewById(R.id.btn_add_user);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // LinearLayoutManager lays the rows out in a single vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Taken as it stands from the user manager, without calling LoadFromDB, so it shows the
        // last list loaded elsewhere.
        List<UserDataModel> items = ApplicationDataManager.getInstance(view.getContext()).getUserManager().getUsers();
        recyclerView.setAdapter(new SelectUserAdapter(items));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast happens at click time, so a host that does not implement
                // IFragmentChangingObserver fails with ClassCastException only when the button is
                // pressed.
                mListener = (IFragmentChangingObserver) context;
                // Passes this fragment's TAG along with the new fragment, and the host decides how
                // to use the boolean flag.
                mListener.ChangeFragment(new StartInnerFragment(), SelectUserFragment.TAG, true);
            }

        });

        return view;
    }

}
