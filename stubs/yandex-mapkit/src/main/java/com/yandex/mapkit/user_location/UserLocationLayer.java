// Стенд-ин Yandex MapKit (com.yandex.mapkit.user_location.UserLocationLayer): настоящая библиотека здесь недоступна.
// Местоположение берётся из последнего известного положения LocationManager.
package com.yandex.mapkit.user_location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.yandex.mapkit.MapKit;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.MapWindow;

public class UserLocationLayer {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final MapKit mapKit;
    private final MapWindow mapWindow;
    private boolean visible;
    private boolean headingEnabled;

    public UserLocationLayer(MapKit mapKit, MapWindow mapWindow) {
        this.mapKit = mapKit;
        this.mapWindow = mapWindow;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // The flag is only stored and nothing draws the user's position on the map, whereas MapKit
        // shows a location icon while the layer is visible.
        this.visible = visible;
    }

    public boolean isHeadingEnabled() {
        return headingEnabled;
    }

    public void setHeadingEnabled(boolean headingEnabled) {
        this.headingEnabled = headingEnabled;
    }

    /** Камера здесь не следует за пользователем сама: отвязывать нечего. */
    public void resetAnchor() {
    }

    /**
     * Положение камеры над пользователем при текущем масштабе карты; null, пока MapKit не запущен,
     * слой скрыт или положение неизвестно.
     */
    public CameraPosition cameraPosition() {
        if (!mapKit.isStarted() || !visible) {
            return null;
        }
        // Each call reads the newest cached fix and never requests updates, so the position may be
        // stale or missing. MapKit tracks the location continuously.
        Location location = lastKnownLocation(mapWindow.getMap().getContext());
        if (location == null) {
            return null;
        }
        float azimuth = headingEnabled && location.hasBearing() ? location.getBearing() : 0f;
        return new CameraPosition(new Point(location.getLatitude(), location.getLongitude()),
                mapWindow.getMap().getCameraPosition().getZoom(), azimuth, 0f);
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // нет разрешения или поставщика — пробуем следующий
            }
        }
        return best;
    }
}
