// Стенд-ин Yandex MapKit (com.yandex.mapkit.mapview.MapView): настоящая библиотека здесь недоступна.
// Простой вид вместо отрисовщика карт: рисует фон, сетку и метки, передаёт касания и сдвиг карте.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

public class MapView extends View {
    private final Map map;
    private final MapWindow mapWindow;
    private final GestureDetector gestures;
    private boolean started;
    private boolean scrolling;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new Map(this);
        mapWindow = new MapWindow(map);
        // Only single taps, long presses and one-finger drags reach the map. There is no pinch
        // zoom, fling inertia, rotation or tilt, all of which MapKit's MapView handles.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongTap(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolling = true;
                map.onDrag(distanceX, distanceY, false);
                return true;
            }
        });
    }

    public Map getMap() {
        return map;
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    /** Карта рисуется и принимает касания только между onStart и onStop. */
    public void onStart() {
        started = true;
        invalidate();
    }

    public void onStop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (started) {
            map.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!started) {
            return false;
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            scrolling = false;
            map.onDrag(0, 0, true);
        }
        return true;
    }
}
