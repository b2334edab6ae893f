// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.MapObjectCollection): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

/** Объекты карты в порядке добавления (последний рисуется сверху и первым получает касание). */
public class MapObjectCollection extends MapObject {
    private final Map map;
    final List<PlacemarkMapObject> placemarks = new ArrayList<>();

    MapObjectCollection(Map map) {
        this.map = map;
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image, IconStyle style) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point, image, style);
        placemarks.add(placemark);
        map.invalidate();
        return placemark;
    }
}
