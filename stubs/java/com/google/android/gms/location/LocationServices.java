// Stand-in for com.google.android.gms.location.LocationServices (Google Play services): fused location is the platform's GPS.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();
    public static final SettingsApi SettingsApi = new LocationSettings();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Updates are the LocationManager's GPS fixes at the requested interval, delivered on the main
     * looper; a listener registered again replaces its earlier request. Once its client is
     * disconnected a listener gets no more fixes, as with the real client.
     */
    private static final class FusedLocation implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> relays =
                new HashMap<LocationListener, android.location.LocationListener>();

        /**
         * Answers whether or not the client is connected, while Play services throws
         * IllegalStateException for a client not yet connected; the same holds for both update
         * methods.
         */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            final LocationManager manager = locationManager(client);
            synchronized (relays) {
                android.location.LocationListener previous = relays.remove(listener);
                if (previous != null) {
                    manager.removeUpdates(previous);
                }
                android.location.LocationListener relay = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (!client.isConnected()) {
                            manager.removeUpdates(this);
                            synchronized (relays) {
                                if (relays.get(listener) == this) {
                                    relays.remove(listener);
                                }
                            }
                            return;
                        }
                        listener.onLocationChanged(location);
                    }
                };
                // Only the interval reaches the manager: the request's priority and fastest
                // interval are ignored, and fixes arrive on the main looper rather than, as in
                // Play services, on the calling thread's looper.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, relay,
                        Looper.getMainLooper());
                relays.put(listener, relay);
            }
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener relay;
            synchronized (relays) {
                relay = relays.remove(listener);
            }
            if (relay != null) {
                locationManager(client).removeUpdates(relay);
            }
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }
    }

    /**
     * SUCCESS when the GPS provider is enabled; otherwise RESOLUTION_REQUIRED, resolved by the
     * platform's location settings screen.
     */
    private static final class LocationSettings implements SettingsApi {
        /**
         * The settings request is ignored: only whether GPS is enabled decides, so
         * SETTINGS_CHANGE_UNAVAILABLE never comes back, unlike Play services.
         */
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest locationSettingsRequest) {
            Status status;
            if (locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                Context context = client.getContext();
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied",
                        resolution);
            }
            return PendingResults.immediatePendingResult(new LocationSettingsResult(status));
        }
    }
}
