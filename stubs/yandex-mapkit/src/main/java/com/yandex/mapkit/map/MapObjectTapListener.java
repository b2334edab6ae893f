// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.MapObjectTapListener): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

/** Касание объекта карты; true — касание обработано и дальше не передаётся. */
public interface MapObjectTapListener {
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
