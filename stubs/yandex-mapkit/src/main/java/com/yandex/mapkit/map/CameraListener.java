// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.CameraListener): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

public interface CameraListener {
    void onCameraPositionChanged(Map map, CameraPosition cameraPosition,
                                 CameraUpdateReason cameraUpdateReason, boolean finished);
}
