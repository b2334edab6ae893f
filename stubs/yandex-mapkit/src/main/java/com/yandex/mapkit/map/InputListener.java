// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.InputListener): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

/** Касания карты вне объектов. */
public interface InputListener {
    void onMapTap(Map map, Point point);

    void onMapLongTap(Map map, Point point);
}
