// Стенд-ин Yandex MapKit (com.yandex.mapkit.MapKitFactory): настоящая библиотека здесь недоступна.
package com.yandex.mapkit;

/** Единственный экземпляр MapKit на процесс. */
public final class MapKitFactory {
    private static MapKit instance;

    private MapKitFactory() {
    }

    public static synchronized MapKit getInstance() {
        if (instance == null) {
            instance = new MapKit();
        }
        return instance;
    }
}
