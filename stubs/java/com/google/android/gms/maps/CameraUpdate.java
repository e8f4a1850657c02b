// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API): a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, CameraPosition position, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this move from current, on a map area of width x height pixels. Fitting
     * bounds centres on them and zooms so they fill the area less the padding (256 dp per world
     * at zoom 0); on an area not laid out yet it only centres.
     */
    CameraPosition applyTo(CameraPosition current, int width, int height, float density) {
        if (position != null) {
            return position;
        }
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target,
                    zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
        }
        float fitZoom = current.zoom;
        double widthDp = (width - 2.0 * padding) / density;
        double heightDp = (height - 2.0 * padding) / density;
        if (widthDp > 0 && heightDp > 0) {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360.0;
            }
            double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double byWidth = lngSpan > 0 ? log2(widthDp / 256.0 * 360.0 / lngSpan) : MAX_ZOOM;
            double byHeight = latSpan > 0 ? log2(heightDp / 256.0 * 2.0 * Math.PI / latSpan) : MAX_ZOOM;
            fitZoom = (float) Math.max(0.0, Math.min(MAX_ZOOM, Math.min(byWidth, byHeight)));
        }
        return new CameraPosition(bounds.getCenter(), fitZoom, 0f, 0f);
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        return Math.log(Math.tan(Math.PI / 4.0 + Math.toRadians(clamped) / 2.0));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
