// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.MapWindow): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

/** Окно карты: связывает вид карты с её состоянием. */
public class MapWindow {
    private final Map map;

    public MapWindow(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }
}
