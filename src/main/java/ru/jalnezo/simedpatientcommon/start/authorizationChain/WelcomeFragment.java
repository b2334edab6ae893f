/*
 * Shows an animated welcome greeting with the current user's name, then asks the host to open the
 * next activity after a short pause or at once. initData starts the animation and observes the
 * user from the activity-scoped UserDataViewModel. onResume schedules the switch on a
 * java.util.Timer, and onPause cancels it. The delay depends on when the screen was last viewed, a
 * time kept in shared preferences by setViewingTime and read by getViewingTime.
 */
package ru.jalnezo.simedpatientcommon.start.authorizationChain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.Timer;
import java.util.TimerTask;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseFragment;
import ru.jalnezo.simedpatientcommon.core.basicComponents.IInnerActivityConductor;
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.TokenModel;
import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;

public class WelcomeFragment extends BaseFragment {


    private LinearLayout mLlContent;
    private IInnerActivityConductor mListener;
    private TextView mTvWelcomeText;

    private Timer mTimer;
    private ActivityShowerTimerTask mTimerTask;
    private static final String ARG_VIEWING_TIME = "viewing_time";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome;
    }

    @Override
    protected void initUI(View view) {
        mTvWelcomeText = view.findViewById(R.id.message);
        mLlContent = view.findViewById(R.id.content);
    }

    @Override
    protected void initData(View view) {

        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.welcome_animation);
        mLlContent.startAnimation(animation);

        UserDataViewModel userDataViewModel = new ViewModelProvider(getActivity()).get(UserDataViewModel.class);
        userDataViewModel.getCurrentUser().observe(this, new Observer<UserDataModel>() {
            @Override
            public void onChanged(UserDataModel userDataModel) {
                // Without a user, the placeholder and its comma are removed, leaving the bare
                // greeting; otherwise the placeholder becomes the user's name.
                if(userDataModel == null)
                    mTvWelcomeText.setText("Добро пожаловать, {USERNAME}".replace(", {USERNAME}", ""));
                else
                    mTvWelcomeText.setText("Добро пожаловать, {USERNAME}".replace("{USERNAME}", userDataModel.Name));
            }
        });
        // Observation is set up first, then the user is reloaded from the database into the view
        // model.
        userDataViewModel.UpdateFromDB(view.getContext());
    }


    @Override
    public void onResume() {
        super.onResume();
        // A cancelled Timer or TimerTask cannot be scheduled again, so each resume drops the old
        // ones and creates new ones.
        if(mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();

        if(mTimerTask != null)
            mTimerTask.cancel();
        mTimerTask = new ActivityShowerTimerTask();
        DateTimeHelper dateTimeHelperLastView = getViewingTime(getContext());
        DateTimeHelper dateTimeHelperNow = new DateTimeHelper();
        // The current time is stored only after the previous value was read, so the comparison
        // uses the last visit, not this one.
        setViewingTime(getContext());
        // Last seen 30 s ago gives 30000 ms, which is under the limit, so the switch runs at once;
        // an older or missing visit waits 1100 ms.
        if(dateTimeHelperNow.getTimeInMillis() - dateTimeHelperLastView.getTimeInMillis() >  100000L) { // 100 секунд не заходил - покажем задержку
            mTimer.schedule(mTimerTask, 1100);
        }
        else
        {
            mTimer.schedule(mTimerTask, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Пока поверх открыт другой экран (создание ПИН-кода), главный экран не открываем:
        // onResume запланирует переход заново.
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * Runs on the Timer's background thread, not the main thread, and calls the host directly from
     * there.
     */
    class ActivityShowerTimerTask extends TimerTask {
        @Override
        public void run() {
            mListener.showAnotherActivity();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The timer task calls mListener without a null check, so the host must implement the
        // interface.
        if (context instanceof IInnerActivityConductor) {
            mListener = (IInnerActivityConductor) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IInnerActivityConductor");
        }
    }

    /**
     * Stores the current time as a string from getFullDateForSending, which getViewingTime parses
     * back with Parce.
     */
    public static void setViewingTime(Context cntext){        //записываем время последнего просмотра страницы
        SharedPreferences preferences = cntext.getSharedPreferences(TokenModel.SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ARG_VIEWING_TIME, new DateTimeHelper().getFullDateForSending());
        editor.apply();
    }
    public static DateTimeHelper getViewingTime(Context context) {
        DateTimeHelper dateTimeHelperViewing;
        try {
            SharedPreferences preferences = context.getSharedPreferences(TokenModel.SharedPreferencesName, Context.MODE_PRIVATE);
            String viewingtime = preferences.getString(ARG_VIEWING_TIME, "");
            // No stored time counts as a visit one day ago, well past the 100-second limit, so the
            // first visit gets the delay.
            if (TextUtils.isEmpty(viewingtime)) {
                dateTimeHelperViewing = new DateTimeHelper().addDays(-1);
            } else {
                dateTimeHelperViewing = new DateTimeHelper();
                dateTimeHelperViewing.Parce(viewingtime);
            }
        } catch (Exception ex){
            // Any read or parse failure falls back to the same one-day-old time.
            dateTimeHelperViewing = new DateTimeHelper().addDays(-1);
        }
        return dateTimeHelperViewing;
    }

}
