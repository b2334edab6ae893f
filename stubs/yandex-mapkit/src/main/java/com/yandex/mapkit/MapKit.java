// Стенд-ин Yandex MapKit (com.yandex.mapkit.MapKit): настоящая библиотека здесь недоступна.
package com.yandex.mapkit;

import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.user_location.UserLocationLayer;

/**
 * Точка входа MapKit. onStart/onStop считают запущенные экраны карты: пока ни один не запущен,
 * слой местоположения пользователя не отдаёт позицию (как настоящий MapKit без обновлений
 * местоположения).
 */
public class MapKit {
    private int startedCount;

    MapKit() {
    }

    public void onStart() {
        startedCount++;
    }

    public void onStop() {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    /** true, пока хотя бы один экран вызвал onStart и ещё не вызвал onStop. */
    public boolean isStarted() {
        return startedCount > 0;
    }

    public UserLocationLayer createUserLocationLayer(MapWindow mapWindow) {
        return new UserLocationLayer(this, mapWindow);
    }
}
