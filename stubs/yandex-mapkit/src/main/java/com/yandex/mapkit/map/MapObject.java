// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.MapObject): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

/** Объект на карте (база меток). */
public abstract class MapObject {
    MapObject() {
    }
}
