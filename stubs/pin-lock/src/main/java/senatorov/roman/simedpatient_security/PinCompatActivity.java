// Stand-in for the maker's PIN-lock library (senatorov.roman.simedpatient_security), which is not
// published: a small working lock written from the app's calls.
package senatorov.roman.simedpatient_security;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import senatorov.roman.simedpatient_security.managers.AppLock;
import senatorov.roman.simedpatient_security.managers.AppLockActivity;
import senatorov.roman.simedpatient_security.managers.LockManager;

/**
 * Активити под защитой ПИН-кода: при запуске приложения и после долгого пребывания в фоне
 * открывает экран разблокировки (если блокировка включена и ПИН-код задан).
 */
public class PinCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLockActivity.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (appLock.shouldLock()) {
            Intent intent = new Intent(this, appLock.getLockActivity());
            intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
            appLock.onLockShown();
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LockManager.getInstance().getAppLock().setLastActiveMillis();
    }
}
