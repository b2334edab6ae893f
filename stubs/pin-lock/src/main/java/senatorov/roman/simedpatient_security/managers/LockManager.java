// Stand-in for the maker's PIN-lock library (senatorov.roman.simedpatient_security), which is not
// published: a small working lock written from the app's calls.
package senatorov.roman.simedpatient_security.managers;

import android.content.Context;

/**
 * Точка доступа к блокировке приложения. getAppLock() создаёт блокировку при первом обращении
 * (контекст приложения запоминают PinCompatActivity и AppLockActivity в onCreate).
 *
 * @param <T> экран блокировки приложения
 */
public class LockManager<T extends AppLockActivity> {

    private static LockManager<?> instance;
    private static Context applicationContext;

    private static AppLock appLock;

    private LockManager() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends AppLockActivity> LockManager<T> getInstance() {
        if (instance == null)
            instance = new LockManager<>();
        return (LockManager<T>) instance;
    }

    static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (applicationContext != application) {
            // новое приложение (процесс): блокировка читается заново из его настроек
            applicationContext = application;
            appLock = null;
        }
    }

    /**
     * Включает блокировку: экраны PinCompatActivity будут просить ПИН-код у activityClass.
     */
    public void enableAppLock(Context context, Class<T> activityClass) {
        init(context);
        getAppLock().setLockActivity(activityClass);
    }

    public AppLock getAppLock() {
        synchronized (LockManager.class) {
            if (appLock == null) {
                if (applicationContext == null)
                    throw new IllegalStateException("LockManager: no context yet (open a PinCompatActivity first)");
                appLock = new AppLock(applicationContext);
            }
            return appLock;
        }
    }
}
