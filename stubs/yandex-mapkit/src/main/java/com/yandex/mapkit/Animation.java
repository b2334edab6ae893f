// Стенд-ин Yandex MapKit (com.yandex.mapkit.Animation): настоящая библиотека здесь недоступна.
package com.yandex.mapkit;

/** Анимация перемещения камеры: тип и длительность в секундах. */
public class Animation {
    public enum Type { SMOOTH, LINEAR }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }

    public Type getType() {
        return type;
    }

    public float getDuration() {
        return duration;
    }
}
