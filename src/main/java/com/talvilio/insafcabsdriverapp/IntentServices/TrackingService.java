/*
 * Runs as a foreground service that tracks the driver's position. onStartCommand connects two
 * socket.io channels and builds a GoogleApiClient and location request. On connection it checks
 * location settings and subscribes to fused updates. Each fix accurate to 30 m updates shared
 * state (lastLocation, lastSavedLocation, distance, routePoints, counter), emits the position on
 * the GPS channel, periodically emits status or route data on the status channel, and broadcasts
 * the position locally. Preference 108 equal to 2 enables distance and route accumulation. A
 * separate GPS provider listener only reacts to GPS being switched off or on, looping a sound
 * while it is off.
 */
package com.talvilio.insafcabsdriverapp.IntentServices;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.talvilio.insafcabsdriverapp.BaseClass;
import com.talvilio.insafcabsdriverapp.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.net.URISyntaxException;

import unnamed.CertificateHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import io.socket.client.IO;
import io.socket.client.Socket;

public class TrackingService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * Local broadcast action carrying the extra_latitude, extra_longitude and extra_distance
     * extras; receivers must register for this exact string.
     */
    public static final String LOCATION_BROADCAST_ACTION = TrackingService.class.getName() + "LocationBroadcast";


    /**
     * Minimum time (5000 ms) and distance (100 m) for the LocationManager GPS listener,
     * independent of the 3000 ms fused request.
     */
    private static final int LOCATION_INTERVAL = 5000;
    private static final float LOCATION_DISTANCE = 100f;
    private LocationManager locationManager = null;
    protected Boolean running;
    protected GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    /**
     * Previous accurate fix, used as the start of each distance step; onConnected seeds it with
     * the last known location.
     */
    Location lastLocation;
    /**
     * Last point appended to the route; a new point is added only once a fix is at least 100 m
     * away from it.
     */
    Location lastSavedLocation;
    MediaPlayer alarmPlayer;
    protected LocationSettingsRequest locationSettingsRequest;

    /**
     * Route as "lat,lng|" entries, re-read from preference 77 before each append so the preference
     * stays the source of truth.
     */
    String routePoints = "";
    private Socket gpsChannel, statusChannel;
    /**
     * Makes the first accurate fix broadcast at once instead of waiting for the
     * every-third-callback rule.
     */
    Boolean firstFix = true;

    /**
     * Total distance in kilometres, persisted as a string in preference 89 and reloaded in
     * onStartCommand so a restart continues the total.
     */
    double distance = 0.00;
    int eta = 0;
    /**
     * Counts fused callbacks, including null or inaccurate ones, and is reset to 0 after each
     * 20-callback emission. At the 3000 ms interval that is about one emission per minute.
     */
    int counter = 0;


    /**
     * Haversine distance on a sphere of radius 6,371,000 m, returned after narrowing to float. For
     * example, points 0.001 degrees of latitude apart give about 111 m.
     */
    public static double distanceMeters(double lat1, double lng1, double lat2,
                                        double lng2) {
        double earthRadius = 6371000; // meters
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (earthRadius * c);
    }

    private void broadcastLocation(Location location) {
        if (location != null) {
            Intent intent = new Intent(LOCATION_BROADCAST_ACTION);
            intent.putExtra("extra_latitude", location.getLatitude());
            intent.putExtra("extra_longitude", location.getLongitude());
            intent.putExtra("extra_distance", distance);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }
    }


    class GpsLocationListener implements LocationListener {


        public GpsLocationListener(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {


        }

        @Override
        public void onProviderDisabled(String provider) {
            // Coordinates of 0,0 with the current distance signal to receivers that there is no
            // position while GPS is off.
            Intent intent = new Intent(LOCATION_BROADCAST_ACTION);
            intent.putExtra("extra_latitude", 0.00);
            intent.putExtra("extra_longitude", 0.00);
            intent.putExtra("extra_distance", distance);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // A placeholder player is created first so isPlaying can be queried. The looping gps
            // sound then starts only if no music is active and the sound is not already playing;
            // the previous player is released and replaced.
            if (alarmPlayer == null) {
                alarmPlayer = new MediaPlayer();

            }
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (!mAudioManager.isMusicActive() && alarmPlayer.isPlaying() == false) {
                alarmPlayer.release();
                alarmPlayer = MediaPlayer.create(TrackingService.this, R.raw.gps);
                alarmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                alarmPlayer.setLooping(true);
                alarmPlayer.start();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Setting the field to null makes the next GPS-off event create a fresh player.
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
                alarmPlayer = null;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    private void initializeLocationManager() {
        Log.e("BOOMBOOMTESTGPS", "initializeLocationManager");

        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Return the availability of GooglePlayServices
     */
    private boolean isPlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (resultCode != ConnectionResult.SUCCESS) {
            // Google Play services was not available for some reason
            Toast.makeText(getApplicationContext(), "Insaf Cabs app won't run untill you update google play services", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /** Stops the updates of the current client, if any, and disconnects it. */
    private void releaseApiClient() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // Updates are removed only while connected, since the fused API needs a connected
                // client.
                removeLocationUpdates();
            }
            googleApiClient.disconnect();
        }
    }

    /**
     * Called on every onStartCommand, so each start replaces googleApiClient with a new instance,
     * after the previous one has stopped its updates and disconnected.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i("BOOMBOOMTESTGPS", "Building GoogleApiClient");
        releaseApiClient();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Checks the location settings and, if they are satisfied,
     * requests location updates from the fused location provider.
     */
    protected void startLocationUpdates() {
        // The settings check completes asynchronously. Updates are requested only on SUCCESS.
        // RESOLUTION_REQUIRED just shows a toast, and any other status code is ignored.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("BOOMBOOMTESTGPS", "All location settings are satisfied.");

                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                googleApiClient,
                                locationRequest,
                                TrackingService.this
                        );
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("BOOMBOOMTESTGPS", "Location settings are not satisfied. Attempting to upgrade " +
                                "location settings ");
                        Toast.makeText(TrackingService.this, "Location settings are not satisfied. Attempting to upgrade location settings", Toast.LENGTH_SHORT).show();
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.e("BOOMBOOMTESTGPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                        Toast.makeText(TrackingService.this, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                        running = false;
                        break;

                }
            }
        });
    }

    // Connection to Google Play services failed
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Google map connection failed", Toast.LENGTH_SHORT).show();
    }

    // New location from the fused location provider
    @Override
    public void onLocationChanged(Location location) {
        // Stops on the next fix whenever BaseClass.trackingStopped is set, whatever preference 108
        // holds. onStartCommand, by contrast, also requires 108 to differ from 2.
        if (BaseClass.trackingStopped) {
            if (googleApiClient.isConnected()) {
                removeLocationUpdates();
            }
            stopSelf();
            return;
        }
        counter++;
        String route = "";

        if (location != null) {
            // Fixes with accuracy worse than 30 m are dropped entirely and do not update
            // lastLocation.
            if (location.getAccuracy() <= 30) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = prefs.edit();

                if (firstFix) {
                    broadcastLocation(location);
                    firstFix = false;
                }

                // Distance grows only while moving, in mode 2, with a previous fix to measure
                // from. For example, a 0.001-degree latitude step adds about 0.111 km.
                if (location.getSpeed() > 0 && prefs.getInt(CertificateHelper.encryptedString108, 0) == 2) {
                    if (lastLocation != null && location.getAccuracy() <= 30) {
                        distance += TrackingService.distanceMeters(location.getLatitude(), location.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude()) / 1000;
                        editor.putString(CertificateHelper.encryptedString89, "" + distance);
                        editor.apply();
                        editor.commit();
                    }
                }

                // Outside mode 2, the status channel gets "lat%driver%lng" once the counter
                // reaches 20. If that count falls on an inaccurate fix, the emission waits for the
                // next accurate one, since the counter keeps growing.
                if (prefs.getInt(CertificateHelper.encryptedString108, 0) != 2) {
                    if (counter >= 20) {
                        statusChannel.emit(CertificateHelper.encryptedString90, location.getLatitude() + "%" + prefs.getString(CertificateHelper.encryptedString46, "") + "%" + location.getLongitude());
                        counter = 0;
                    }
                }


                // Appends a route point in mode 2 for the first fix, or one at least 100 m from
                // the last saved point, and persists the whole route string.
                if (lastSavedLocation == null || TrackingService.distanceMeters(location.getLatitude(), location.getLongitude(), lastSavedLocation.getLatitude(), lastSavedLocation.getLongitude()) >= 100) {
                    if (prefs.getInt(CertificateHelper.encryptedString108, 0) == 2) {
                        if (location.getAccuracy() <= 30) {
                            lastSavedLocation = location;

                            routePoints = prefs.getString(CertificateHelper.encryptedString77, "");
                            routePoints += lastSavedLocation.getLatitude() + "," + lastSavedLocation.getLongitude() + "|";

                            editor.putString(CertificateHelper.encryptedString77, routePoints);
                            editor.commit();
                            editor.apply();
                        }
                    }
                }

                // In mode 2, every 20th callback sends preferences 23, the route, the distance,
                // and preferences 35 and 24, joined by "%". The trailing "|" is stripped, so
                // "1.0,2.0|3.0,4.0|" is sent as "1.0,2.0|3.0,4.0".
                if (counter >= 20 && prefs.getInt(CertificateHelper.encryptedString108, 0) == 2) {

                    route = routePoints;
                    // Routes of two characters or fewer are sent unchanged, so an empty route
                    // stays empty.
                    if (route.length() > 2) {
                        route = route.substring(0, route.length() - 1);
                    }

                    statusChannel.emit(CertificateHelper.encryptedString91, prefs.getString(CertificateHelper.encryptedString23, "") + "%" + route + "%" + distance + "%" + prefs.getString(CertificateHelper.encryptedString35, "") + "%" + prefs.getString(CertificateHelper.encryptedString24, ""));
                    counter = 0;
                }


                // Every accurate fix is sent on the GPS channel. The ETA slot reads "empty" when
                // 108 exceeds 1 or speed is at most 10 m/s. Otherwise the ETA is metres to pickup
                // divided by speed in m/s, then by 60, giving minutes: 6000 m at 20 m/s gives 5.
                if (prefs.getInt(CertificateHelper.encryptedString108, 0) > 1 || location.getSpeed() <= 10) {
                    gpsChannel.emit(CertificateHelper.encryptedString92, BaseClass.currentRideId + "%" + location.getLatitude() + "%empty%" + prefs.getString(CertificateHelper.encryptedString46, "") + "%" + location.getLongitude());
                } else {
                    eta = (int) (distanceMeters(location.getLatitude(), location.getLongitude(), BaseClass.pickupLatitude, BaseClass.pickupLongitude) / location.getSpeed() / 60);
                    gpsChannel.emit(CertificateHelper.encryptedString92, BaseClass.currentRideId + "%" + location.getLatitude() + "%" + eta + "%" + prefs.getString(CertificateHelper.encryptedString46, "") + "%" + location.getLongitude());
                }
                // Copies the fix instead of keeping the reference, so lastLocation stays a
                // separate object that the next fix measures from.
                if (lastLocation != null) {
                    lastLocation.set(location);
                } else {
                    lastLocation = new Location(location);
                }
                // Broadcasts on every third callback, including the one where the counter was just
                // reset to 0.
                if (counter % 3 == 0) {
                    broadcastLocation(location);
                }
            }


        }

    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void removeLocationUpdates() {
        // running is cleared only after the removal has completed.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                running = false;
            }
        });
    }

    // Connection to Google Play services suspended
    @Override
    public void onConnectionSuspended(int cause) {
        Toast.makeText(this, "Google map connection suspended", Toast.LENGTH_SHORT).show();
    }

    // Connected to Google Play services
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("BOOMBOOMTESTGPS", "in onConnected(), starting location updates");


        // Seeding lastLocation here means the first accurate fix in mode 2 can already add
        // distance; it stays null if no last location is known.
        startLocationUpdates();

        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // 3000 ms interval and fastest interval at high accuracy. buildLocationSettingsRequest
        // reads this request, so it must be created first.
        locationRequest.setInterval(3000L);
        locationRequest.setFastestInterval(3000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a LocationSettingsRequest.Builder to build
     * a LocationSettingsRequest that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(locationRequest);

        locationSettingsRequest = builder.build();
    }

    /**
     * The socket.io clients are only created here; onStartCommand connects them.
     */
    public TrackingService() {

        try {
            IO.socket(CertificateHelper.encryptedString0);
            gpsChannel = IO.socket(CertificateHelper.encryptedString4);
            statusChannel = IO.socket(CertificateHelper.encryptedString3);
        } catch (URISyntaxException e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        // Registers the GPS provider listener, which exists only to detect GPS being switched off
        // or on. Permission errors and a missing provider are logged, and the service keeps
        // running.
        initializeLocationManager();
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    gpsListeners[0]);
        } catch (java.lang.SecurityException ex) {
            Log.i("BOOMBOOMTESTGPS", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("BOOMBOOMTESTGPS", "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the alarm sound, the fused client and the GPS provider listener.
        super.onDestroy();

        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying() == true) {
                alarmPlayer.stop();
            }
            alarmPlayer.release();
        }

        releaseApiClient();

        if (locationManager != null) {
            for (int i = 0; i < gpsListeners.length; i++) {
                try {
                    locationManager.removeUpdates(gpsListeners[i]);
                } catch (Exception ex) {
                    Log.i("BOOMBOOMTESTGPS", "fail to remove location listners, ignore", ex);

                }
            }
        }


    }

    /**
     * Field initializers run before onCreate, so this listener exists when onCreate registers it.
     */
    GpsLocationListener[] gpsListeners = {
            new GpsLocationListener(LocationManager.GPS_PROVIDER)
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The result becomes START_STICKY unless this start stops the service.
        int returnValue = START_NOT_STICKY;
        super.onStartCommand(intent, flags, startId);

        gpsChannel.connect();
        statusChannel.connect();

        // The order matters: the client, request and settings request must all exist before
        // connect(), because onConnected uses them.
        buildGoogleApiClient();

        createLocationRequest();

        buildLocationSettingsRequest();
        googleApiClient.connect();
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle("Insaf Cabs")
                .setContentText("Tracking in Progress...")
                .build();
        // Id 1137 names the ongoing foreground notification that keeps the service running in the
        // foreground.
        startForeground(1137, notification);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Restores the running distance so a restarted service continues from the saved total.
        distance = Double.parseDouble(prefs.getString(CertificateHelper.encryptedString89, "0.0"));
        // Stops only when both hold: preference 108 is not 2 and trackingStopped is set.
        if (prefs.getInt(CertificateHelper.encryptedString108, 0) != 2 && BaseClass.trackingStopped) {
            if (googleApiClient.isConnected()) {
                removeLocationUpdates();
            }
            stopSelf();
            BaseClass.trackingStarted = false;
        } else {

            // Missing Play services only produce toasts; tracking still proceeds and the service
            // stays sticky.
            if (!isPlayServicesAvailable()) {
                Toast.makeText(this, "Google services not available", Toast.LENGTH_SHORT).show();
            }
            returnValue = START_STICKY;
        }

        return returnValue;
    }
}
