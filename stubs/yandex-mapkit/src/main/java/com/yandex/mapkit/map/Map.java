// Стенд-ин Yandex MapKit (com.yandex.mapkit.map.Map): настоящая библиотека здесь недоступна.
// Хранит камеру, метки и слушателей; проекция — веб-Меркатор (256 dp на мир при масштабе 0).
// Методы onDraw/onTap/onLongTap/onDrag вызывает стенд-ин MapView.
package com.yandex.mapkit.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class Map {

    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private static final float WORLD_DP = 256f;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapObjectCollection mapObjects = new MapObjectCollection(this);
    private final List<InputListener> inputListeners = new ArrayList<>();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    /** Номер последнего перемещения: более новое прерывает анимацию прежнего. */
    private int moveNumber;
    private CameraCallback pendingCallback;

    public Map(View view) {
        this.view = view;
    }

    public Context getContext() {
        return view.getContext();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public void addInputListener(InputListener listener) {
        inputListeners.add(listener);
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    /** Мгновенное перемещение; слушатели камеры узнают о нём после возврата из вызова. */
    public void move(CameraPosition position) {
        interruptMove();
        cameraPosition = position;
        invalidate();
        notifyCamera(position, CameraUpdateReason.APPLICATION, true, null);
    }

    /** Анимированное перемещение: камера приходит в position через animation.getDuration() секунд. */
    public void move(final CameraPosition position, Animation animation, CameraCallback callback) {
        interruptMove();
        final int number = moveNumber;
        pendingCallback = callback;
        notifyCamera(cameraPosition, CameraUpdateReason.APPLICATION, false, null);
        // The camera does not move during the delay and then jumps straight to position, and the
        // animation type is never read; MapKit instead moves the camera gradually over the
        // duration, following the SMOOTH or LINEAR curve.
        long delay = animation == null ? 0 : (long) (animation.getDuration() * 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (number != moveNumber) {
                    return;
                }
                CameraCallback finished = pendingCallback;
                pendingCallback = null;
                cameraPosition = position;
                invalidate();
                notifyCamera(position, CameraUpdateReason.APPLICATION, true, finished);
            }
        }, delay);
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    /**
     * Only the scroll flag is checked, in onDrag. The zoom, rotate and tilt flags are just stored
     * because this stub has no pinch, rotate or tilt gestures, whereas in MapKit these flags turn
     * those gestures on or off.
     */
    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    // --- вызовы стенд-ина MapView ---

    /** Касание экрана в точке (x, y): верхняя метка под пальцем, иначе слушатели карты. */
    public void onTap(float x, float y) {
        Point point = toWorld(x, y);
        for (int i = mapObjects.placemarks.size() - 1; i >= 0; i--) {
            PlacemarkMapObject placemark = mapObjects.placemarks.get(i);
            if (iconRect(placemark).contains(x, y) && placemark.tap(point)) {
                return;
            }
        }
        for (InputListener listener : new ArrayList<>(inputListeners)) {
            listener.onMapTap(this, point);
        }
    }

    public void onLongTap(float x, float y) {
        Point point = toWorld(x, y);
        for (InputListener listener : new ArrayList<>(inputListeners)) {
            listener.onMapLongTap(this, point);
        }
    }

    /** Сдвиг карты пальцем на (dx, dy) пикселей; finished — палец отпущен. */
    public void onDrag(float dx, float dy, boolean finished) {
        if (!scrollGesturesEnabled) {
            return;
        }
        interruptMove();
        if (dx != 0 || dy != 0) {
            double scale = worldSize();
            double[] center = project(cameraPosition.getTarget(), scale);
            cameraPosition = new CameraPosition(unproject(center[0] + dx, center[1] + dy, scale),
                    cameraPosition.getZoom(), cameraPosition.getAzimuth(), cameraPosition.getTilt());
            invalidate();
        }
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, cameraPosition, CameraUpdateReason.GESTURES, finished);
        }
    }

    /**
     * Draws only a flat background, a 64 dp grid that shifts with the camera, and the placemarks,
     * with a red dot for any placemark without an image. MapKit renders real map tiles here.
     */
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
        float density = view.getResources().getDisplayMetrics().density;
        paint.setColor(Color.rgb(0xD6, 0xD2, 0xC8));
        paint.setStrokeWidth(density);
        float step = 64 * density;
        double[] center = project(cameraPosition.getTarget(), worldSize());
        float offX = (float) (-(center[0] - view.getWidth() / 2.0) % step);
        float offY = (float) (-(center[1] - view.getHeight() / 2.0) % step);
        for (float x = offX - step; x < view.getWidth(); x += step) {
            canvas.drawLine(x, 0, x, view.getHeight(), paint);
        }
        for (float y = offY - step; y < view.getHeight(); y += step) {
            canvas.drawLine(0, y, view.getWidth(), y, paint);
        }
        for (PlacemarkMapObject placemark : mapObjects.placemarks) {
            Bitmap image = placemark.icon == null ? null : placemark.icon.getImage();
            RectF rect = iconRect(placemark);
            if (image != null) {
                canvas.drawBitmap(image, null, rect, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
            }
        }
    }

    // --- внутреннее ---

    void invalidate() {
        view.postInvalidate();
    }

    private void interruptMove() {
        moveNumber++;
        final CameraCallback interrupted = pendingCallback;
        pendingCallback = null;
        if (interrupted != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    interrupted.onMoveFinished(false);
                }
            });
        }
    }

    private void notifyCamera(final CameraPosition position, final CameraUpdateReason reason,
                              final boolean finished, final CameraCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(cameraListeners)) {
                    listener.onCameraPositionChanged(Map.this, position, reason, finished);
                }
                if (callback != null) {
                    callback.onMoveFinished(true);
                }
            }
        });
    }

    /** Прямоугольник значка на экране: по центру точки, размер картинки × масштаб стиля. */
    private RectF iconRect(PlacemarkMapObject placemark) {
        float density = view.getResources().getDisplayMetrics().density;
        Bitmap image = placemark.icon == null ? null : placemark.icon.getImage();
        float scale = placemark.style == null || placemark.style.getScale() == null ? 1f : placemark.style.getScale();
        float w = (image == null ? 24 * density : image.getWidth()) * scale;
        float h = (image == null ? 24 * density : image.getHeight()) * scale;
        float[] xy = toScreen(placemark.getGeometry());
        return new RectF(xy[0] - w / 2, xy[1] - h / 2, xy[0] + w / 2, xy[1] + h / 2);
    }

    private double worldSize() {
        float density = view.getResources().getDisplayMetrics().density;
        return WORLD_DP * density * Math.pow(2, cameraPosition.getZoom());
    }

    /**
     * Azimuth and tilt never enter the projection, so screen and world points agree only for a
     * flat, north-up view. MapKit rotates and tilts the map according to the camera.
     */
    private float[] toScreen(Point point) {
        double scale = worldSize();
        double[] p = project(point, scale);
        double[] c = project(cameraPosition.getTarget(), scale);
        return new float[]{(float) (p[0] - c[0] + view.getWidth() / 2.0), (float) (p[1] - c[1] + view.getHeight() / 2.0)};
    }

    private Point toWorld(float x, float y) {
        double scale = worldSize();
        double[] c = project(cameraPosition.getTarget(), scale);
        return unproject(c[0] + x - view.getWidth() / 2.0, c[1] + y - view.getHeight() / 2.0, scale);
    }

    private static double[] project(Point point, double scale) {
        double x = (point.getLongitude() + 180) / 360 * scale;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.getLatitude()))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[]{x, y};
    }

    private static Point unproject(double x, double y, double scale) {
        double lon = x / scale * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new Point(lat, lon);
    }
}
