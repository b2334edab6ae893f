// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.PlacemarkMapObject): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

/** Метка: точка, значок и слушатели касания. */
public class PlacemarkMapObject extends MapObject {
    private final Point geometry;
    final ImageProvider icon;
    final IconStyle style;
    final List<MapObjectTapListener> tapListeners = new ArrayList<>();

    PlacemarkMapObject(Point geometry, ImageProvider icon, IconStyle style) {
        this.geometry = geometry;
        this.icon = icon;
        this.style = style;
    }

    public Point getGeometry() {
        return geometry;
    }

    public void addTapListener(MapObjectTapListener tapListener) {
        tapListeners.add(tapListener);
    }

    /** Передаёт касание слушателям по очереди, пока кто-то его не обработает. */
    boolean tap(Point point) {
        for (MapObjectTapListener listener : new ArrayList<>(tapListeners)) {
            if (listener.onMapObjectTap(this, point)) {
                return true;
            }
        }
        return false;
    }
}
