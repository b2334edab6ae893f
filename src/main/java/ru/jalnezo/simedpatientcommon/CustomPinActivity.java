/*
 * Supplies the PIN screen's length, step titles and result handling to its base activity, and
 * branches each of them on type: AppLock.ENABLE_PINLOCK means create, and any other value means
 * unlock. Only a successful create registers this activity class with the LockManager singleton,
 * as the screen that asks for the PIN.
 */
package ru.jalnezo.simedpatientcommon;

import android.widget.Toast;

import senatorov.roman.simedpatient_security.managers.AppLock;
import senatorov.roman.simedpatient_security.managers.AppLockActivity;
import senatorov.roman.simedpatient_security.managers.LockManager;

/**
 * Экран ПИН-кода приложения. Extra "type": 0 — создание ПИН-кода (ввод и повтор),
 * иначе — разблокировка.
 */
public class CustomPinActivity extends AppLockActivity {

    @Override
    public int getPinLength() {
        // The length comes from the pin_length integer resource, so it can be set per resource
        // configuration without touching code.
        return getResources().getInteger(R.integer.pin_length);
    }

    @Override
    protected String getStepTitle(boolean repeat) {
        if (type == AppLock.ENABLE_PINLOCK)
            return getString(repeat ? R.string.pin_repeat : R.string.pin_create);
        return getString(R.string.pin_enter);
    }

    @Override
    public void onPinSuccess(int attempts) {
        if (type == AppLock.ENABLE_PINLOCK) {
            // с этого момента экраны PinCompatActivity просят ПИН-код
            LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
            lockManager.enableAppLock(this, CustomPinActivity.class);
            Toast.makeText(this, R.string.pin_created, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPinFailure(int attempts) {
        Toast.makeText(this, type == AppLock.ENABLE_PINLOCK ? R.string.pin_mismatch : R.string.pin_wrong,
                Toast.LENGTH_SHORT).show();
    }
}
