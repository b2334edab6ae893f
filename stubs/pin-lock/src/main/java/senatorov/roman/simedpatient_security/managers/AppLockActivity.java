// Stand-in for the maker's PIN-lock library (senatorov.roman.simedpatient_security), which is not
// published: a small working lock written from the app's calls.
package senatorov.roman.simedpatient_security.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Экран ПИН-кода. Режим в extra {@link AppLock#EXTRA_TYPE}:
 * {@link AppLock#ENABLE_PINLOCK} — ввод и повтор нового ПИН-кода (несовпадение отклоняется),
 * {@link AppLock#UNLOCK_PIN} — проверка ПИН-кода (неверный отклоняется).
 * Наследник задаёт длину ПИН-кода и реакцию на успех и ошибку.
 */
public abstract class AppLockActivity extends AppCompatActivity {

    protected int type;
    protected TextView titleView;
    protected EditText pinView;
    private String firstPin;
    private int attempts = 1;

    /** Длина ПИН-кода. */
    public abstract int getPinLength();

    /** ПИН-код создан или введён верно. */
    public abstract void onPinSuccess(int attempts);

    /** ПИН-коды не совпали (создание) или ПИН-код неверный (разблокировка). */
    public abstract void onPinFailure(int attempts);

    public static void register(Context context) {
        LockManager.init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register(this);
        type = getIntent().getIntExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        root.addView(titleView);

        pinView = new EditText(this);
        pinView.setGravity(Gravity.CENTER);
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getPinLength())});
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == getPinLength()) {
                    String pin = s.toString();
                    s.clear();
                    onPinEntered(pin);
                }
            }
        });
        root.addView(pinView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        titleView.setText(getStepTitle(false));
    }

    /**
     * Заголовок шага: создание (ввод или повтор) или разблокировка.
     */
    protected String getStepTitle(boolean repeat) {
        if (type == AppLock.ENABLE_PINLOCK)
            return repeat ? "Повторите ПИН-код" : "Придумайте ПИН-код";
        return "Введите ПИН-код";
    }

    protected void onPinEntered(String pin) {
        AppLock appLock = LockManager.getInstance().getAppLock();
        if (type == AppLock.ENABLE_PINLOCK) {
            if (firstPin == null) {
                firstPin = pin;
                titleView.setText(getStepTitle(true));
            } else if (firstPin.equals(pin)) {
                appLock.setPasscode(pin);
                appLock.onUnlocked();
                setResult(Activity.RESULT_OK);
                onPinSuccess(attempts);
                finish();
            } else {
                firstPin = null;
                titleView.setText(getStepTitle(false));
                onPinFailure(attempts++);
            }
        } else {
            if (appLock.checkPasscode(pin)) {
                appLock.onUnlocked();
                setResult(Activity.RESULT_OK);
                onPinSuccess(attempts);
                finish();
            } else {
                onPinFailure(attempts++);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LockManager.getInstance().getAppLock().onLockClosed();
    }

    @Override
    public void onBackPressed() {
        if (type == AppLock.UNLOCK_PIN) {
            // без ПИН-кода в приложение не попасть: уводим задачу в фон
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
