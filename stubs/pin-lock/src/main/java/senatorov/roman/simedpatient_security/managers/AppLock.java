// Stand-in for the maker's PIN-lock library (senatorov.roman.simedpatient_security), which is not
// published: a small working lock written from the app's calls. The PIN is kept hashed (salted
// SHA-256) in the app's SharedPreferences.
package senatorov.roman.simedpatient_security.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Блокировка приложения ПИН-кодом: хранит хеш ПИН-кода, проверяет введённый
 * и решает, когда экран блокировки нужно показать снова.
 */
public class AppLock {

    /** Extra с режимом экрана блокировки. */
    public static final String EXTRA_TYPE = "type";
    /** Создание ПИН-кода: ввод и повтор. */
    public static final int ENABLE_PINLOCK = 0;
    /** Разблокировка: ввод и проверка. */
    public static final int UNLOCK_PIN = 4;

    /** Через сколько мс в фоне приложение снова просит ПИН-код. */
    public static final long DEFAULT_TIMEOUT = 10_000L;

    static final String PREFERENCES_NAME = "simedpatient_security_pin_lock";
    private static final String KEY_HASH = "pin_hash";
    private static final String KEY_SALT = "pin_salt";
    private static final String KEY_LOCK_ACTIVITY = "lock_activity";

    private final SharedPreferences preferences;
    /** По часам с загрузки (elapsedRealtime); 0 — приложение ещё не было активно в этом процессе (холодный старт). */
    private long lastActiveMillis = 0;
    private boolean unlocking = false;

    AppLock(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPasscodeSet() {
        return preferences.contains(KEY_HASH);
    }

    /**
     * Сохраняет хеш ПИН-кода; null удаляет ПИН-код.
     */
    public void setPasscode(String passcode) {
        if (passcode == null) {
            preferences.edit().remove(KEY_HASH).remove(KEY_SALT).apply();
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        preferences.edit()
                .putString(KEY_SALT, saltText)
                .putString(KEY_HASH, hash(saltText, passcode))
                .apply();
    }

    public boolean checkPasscode(String passcode) {
        String stored = preferences.getString(KEY_HASH, null);
        if (stored == null || passcode == null)
            return false;
        return MessageDigest.isEqual(
                stored.getBytes(StandardCharsets.UTF_8),
                hash(preferences.getString(KEY_SALT, ""), passcode).getBytes(StandardCharsets.UTF_8));
    }

    void setLockActivity(Class<?> activityClass) {
        preferences.edit().putString(KEY_LOCK_ACTIVITY, activityClass.getName()).apply();
    }

    /**
     * Класс экрана блокировки, заданный в enableAppLock, или null.
     */
    public Class<?> getLockActivity() {
        String name = preferences.getString(KEY_LOCK_ACTIVITY, null);
        if (name == null)
            return null;
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Приложение только что было активно (или успешно разблокировано). */
    public void setLastActiveMillis() {
        if (!unlocking)
            lastActiveMillis = SystemClock.elapsedRealtime();
    }

    void onUnlocked() {
        unlocking = false;
        lastActiveMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Нужно ли показать экран разблокировки: блокировка включена, ПИН-код задан, и приложение
     * только запущено или было в фоне дольше DEFAULT_TIMEOUT.
     */
    public boolean shouldLock() {
        if (unlocking || !isPasscodeSet() || getLockActivity() == null)
            return false;
        return lastActiveMillis == 0
                || SystemClock.elapsedRealtime() - lastActiveMillis > DEFAULT_TIMEOUT;
    }

    /** Экран разблокировки открыт: до успешного ввода время активности не обновляется. */
    public void onLockShown() {
        unlocking = true;
    }

    /** Экран разблокировки закрыт: без верного ПИН-кода время активности осталось прежним, и блокировка в силе. */
    void onLockClosed() {
        unlocking = false;
    }

    private static String hash(String salt, String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            byte[] bytes = digest.digest(passcode.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
