package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map.MapView), written from this
 * project's callers: a View (made in code or inflated from a layout) that owns a BaiduMap and
 * draws a plain map: a background, route lines, the markers' icons and the my-location dot. No
 * tiles; panning and zooming happen through BaiduMap.setMapStatus / animateMapStatus.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to pause: the stand-in has no render thread. */
    public void onPause() {
    }

    /** Nothing to resume: the stand-in has no render thread. */
    public void onResume() {
    }

    /** After this the map reports no more status changes or frames. */
    public void onDestroy() {
        map.destroy();
    }

    /** Before the first layout the view takes the screen's size. */
    int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(237, 234, 226));
        Projection projection = map.getProjection();
        List<Overlay> overlays = map.getOverlays();
        List<Marker> markers = new ArrayList<Marker>();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density());
        paint.setColor(Color.rgb(58, 127, 232));
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                List<LatLng> points = ((Polyline) overlay).points;
                for (int i = 1; i < points.size(); i++) {
                    Point a = projection.toScreenLocation(points.get(i - 1));
                    Point b = projection.toScreenLocation(points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            } else if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        for (Marker marker : markers) {
            if (marker.position == null || marker.icon == null || marker.icon.bitmap.isRecycled()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.position);
            canvas.drawBitmap(marker.icon.bitmap, p.x - marker.anchorX * marker.icon.bitmap.getWidth(),
                    p.y - marker.anchorY * marker.icon.bitmap.getHeight(), null);
        }
        MyLocationData location = map.shownLocation();
        if (location != null) {
            Point p = projection.toScreenLocation(new LatLng(location.latitude, location.longitude));
            // accuracy in metres, drawn as a circle; one degree of latitude is about 111 km
            Point edge = projection.toScreenLocation(new LatLng(location.latitude + location.accuracy / 111320.0, location.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(48, 58, 127, 232));
            canvas.drawCircle(p.x, p.y, Math.abs(p.y - edge.y), paint);
            paint.setColor(Color.rgb(58, 127, 232));
            float r = 6 * density();
            canvas.drawCircle(p.x, p.y, r, paint);
            double heading = Math.toRadians(location.direction);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density());
            canvas.drawLine(p.x, p.y, (float) (p.x + 2.5 * r * Math.sin(heading)), (float) (p.y - 2.5 * r * Math.cos(heading)), paint);
        }
    }
}
