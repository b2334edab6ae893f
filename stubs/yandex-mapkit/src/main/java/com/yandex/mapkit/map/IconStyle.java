// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.IconStyle): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

/** Стиль значка метки; пока задан только масштаб (null — 1). */
public class IconStyle {
    private Float scale;

    public IconStyle() {
    }

    public Float getScale() {
        return scale;
    }

    public IconStyle setScale(Float scale) {
        this.scale = scale;
        return this;
    }
}
