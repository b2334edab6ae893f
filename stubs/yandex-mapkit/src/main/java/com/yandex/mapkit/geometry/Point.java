// Стенд-ин Yandex MapKit (com.yandex.mapkit.geometry.Point): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.geometry;

/** Географическая точка: широта и долгота в градусах. */
public class Point {
    private final double latitude;
    private final double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
