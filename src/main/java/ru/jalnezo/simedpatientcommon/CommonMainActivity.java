/*
 * Hosts the main screen of the patient cabinet. It has a TabLayout with three tabs, and each tab
 * swaps a fragment from ApplicationDataManager.CommonApplicationFragments into one FrameLayout
 * container. As an IFragmentChangingObserver, it also lets those fragments replace the shown
 * content, start other activities with String extras and show dialogs. initUI inflates the layout
 * and selects the second tab, which loads the Clinics fragment through the tab listener. All of
 * this happens before onCreate fetches the ApplicationDataManager instance.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Iterator;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.core.IFragmentChangingObserver;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;

/**
 * Основное активити для реализации клиенского кабинета
 */
public class CommonMainActivity extends AppCompatActivity implements IFragmentChangingObserver {
    /**
     * This is the log tag. The tab listener also passes it to ChangeFragment as the back stack
     * name.
     */
    private String TAG="____________________CommonMainActivity";
    private ApplicationDataManager manager;
    private TabLayout mTabs;
    private FrameLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();

        manager = ApplicationDataManager.getInstance(this);

    }

    private void initUI()
    {
        setContentView(R.layout.activity_common_main);

        this.mTabs=(TabLayout)findViewById(R.id.common_mainActivity_tabs);
        this.mContainer=(FrameLayout)findViewById(R.id.comm_main_activity_frameContainer);
        // The listener is registered before the selection below, so selecting tab 1 goes through
        // onTabSelected and fills the empty container with the Clinics fragment.
        this.mTabs.addOnTabSelectedListener(onTabSelectedListener);
        // getTabAt returns null when the layout declares fewer than two tabs. In that case nothing
        // is selected here, and the container stays empty until the user picks a tab.
        TabLayout.Tab tab=mTabs.getTabAt(1);
        if (tab!=null){
            tab.select();
        }
    }

    @Override
    public void ChangeFragment(Fragment fragment,String tag, boolean isForwardStep) {
        // Delegates to replaceMainFragment. The tag only matters for forward steps, where it names
        // the back stack entry.
        replaceMainFragment(fragment,tag,isForwardStep);
    }

    @Override
    public void StartActivity(Class activityClass, Map<String, String> extras) {
        Intent intent = new Intent(CommonMainActivity.this, activityClass);
        // Each map entry becomes a String extra under its own key. A null map starts the activity
        // with no extras.
        if (extras!=null){
            Iterator entries = extras.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                intent.putExtra(key,value);
            }
        }
        startActivity(intent);
    }

    @Override
    public void ShowDialog(DialogFragment fragment, String Tag) {
            // The support fragment manager holds the dialog under this tag, so findFragmentByTag
            // can look it up later.
            fragment.show(this.getSupportFragmentManager(),Tag);
    }

    /**
     * A forward step is also pushed on the back stack under the given name, so Back returns to the
     * previous fragment. Other steps replace the fragment with no history. A failed commit, such
     * as one made after the state is saved, is caught and logged, and the current fragment stays
     * in place.
     */
    protected void replaceMainFragment(Fragment fragment, String TAG,boolean isForwardStep) {
        try {
            if (!isForwardStep) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.comm_main_activity_frameContainer, fragment)
                        .commit();

            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.comm_main_activity_frameContainer, fragment)
                        .addToBackStack(TAG)
                        .commit();
            }
        } catch (Exception ex) {
            Log.e(this.TAG, "Fragment transaction failed", ex);
        }
    }

    /**
     * Обработчик events for selected tab in tab layout
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int pos=tab.getPosition();
            // All three tabs replace the content with isForwardStep false, so switching tabs adds
            // no back stack entries. Positions other than 0 to 2 do nothing.
            switch (pos)
            {
                //Уведомления
                case 0:
                    //Вставляем фрагмент с уведомлениями
                    ChangeFragment(ApplicationDataManager.CommonApplicationFragments.GetNotificationsFragment(),TAG,false);
                    break;
                //Клиники
                case 1:
                    ChangeFragment(ApplicationDataManager.CommonApplicationFragments.GetClinicsFragment(),TAG,false);
                    break;
                //Мои данные
                case 2:
                    ChangeFragment(ApplicationDataManager.CommonApplicationFragments.GetProfileFragment(),TAG,false);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Leaving a tab needs no cleanup here, because the next onTabSelected replaces its
            // fragment.
            int pos=tab.getPosition();
            switch (pos)
            {
                //Уведомлени
                case 0:
                    break;
                //Клиники
                case 1:
                    break;
                //Мои данные
                case 2:
                    break;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the current tab again does nothing, so its fragment is not rebuilt.
            int pos=tab.getPosition();
            switch (pos)
            {
                //Уведомления
                case 0:
                    break;
            }
        }
    };
}
