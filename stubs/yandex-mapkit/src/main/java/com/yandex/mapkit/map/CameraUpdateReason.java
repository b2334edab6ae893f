// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.CameraUpdateReason): настоящая библиотека здесь недоступна.
package com.yandex.mapkit.map;

/** Причина перемещения камеры: жест пользователя или вызов приложения. */
public enum CameraUpdateReason { GESTURES, APPLICATION }
