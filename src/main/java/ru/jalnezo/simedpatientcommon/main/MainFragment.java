/*
 * Hosts a screen with a bottom navigation bar and a frame container into which child fragments are
 * placed. The layout is inflated in onCreateView. Only after the activity is created are the views
 * looked up and the selection listener attached, followed by fetching the MainViewModel. Only the
 * messages tab swaps content, putting the notifications fragment into the container through the
 * child fragment manager. The host activity must implement IFragmentChangingObserver, and onAttach
 * checks this before any view exists.
 */
package ru.jalnezo.simedpatientcommon.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;

public class MainFragment extends Fragment {
    private BottomNavigationView mTabLayout;
    private View mMainContainer;

    private MainViewModel mViewModel;
    private static final String TAG="MainFragment";

    private IFragmentChangingObserver mListener;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SLogger.w(TAG,"____________________onCreateView");
        return inflater.inflate(R.layout.fragment_main, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the view model is fetched. initUI relies on getView, which is non-null here
        // because onCreateView returned the inflated layout.
        initUI();

        mViewModel = new ViewModelProvider(this).get(MainViewModel.class);

    }

    private void initUI() {
        mTabLayout = (BottomNavigationView) getView().findViewById(R.id.comm_main_fragment_tab_layout);

        mMainContainer = (FrameLayout) getView().findViewById(R.id.comm_main_fragment_container);

        mTabLayout.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Returning true marks the tapped tab as selected. Profile and visits do so without changing
     * content, and clinics is accepted by the final comparison. Any other id returns false, so
     * that selection is refused.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            int itemId = item.getItemId();

            if (itemId == R.id.navigation_profile) {
                return true;
            }

            if (itemId == R.id.navigation_messages) {
                Fragment fragment = ApplicationDataManager.CommonApplicationFragments.GetNotificationsFragment();
                // replace removes whatever fragment the container held, so repeated taps leave a
                // single notifications fragment in it.
                getChildFragmentManager().beginTransaction().replace(R.id.comm_main_fragment_container, fragment).commit();
                return true;
            }

            if (itemId == R.id.navigation_visits) {
                return true;
            }

            return itemId == R.id.navigation_clinics;


        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentChangingObserver) {
            mListener = (IFragmentChangingObserver) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentChangingObserver");
        }
    }
}
