package ru.jalnezo.simedpatientcommon.start;

import android.os.Bundle;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.StartAction;
import ru.jalnezo.simedpatientcommon.core.basicComponents.BaseSplashActivity;

/**
 * Заставка приложения (MAIN/LAUNCHER): загружает клиники, настройки и состояние авторизаций,
 * затем открывает StartActivity.
 */
public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // справочники (специалисты, услуги, врачи) загружаются в БД в фоне
        new StartAction(this).startRepositoryLoader();
    }

    @Override
    protected Class getStartActivityClass() {
        return StartActivity.class;
    }

    @Override
    protected int getLayoutSplashActivity() {
        return R.layout.activity_splash;
    }
}
