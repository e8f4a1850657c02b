/*
 * Runs as a foreground service that, on each start, connects a socket channel, builds a
 * fused-location client with a 3-second high-accuracy request, and connects it; once connected it
 * checks location settings before requesting updates. Each fused fix with accuracy of 30 m or
 * better increments a counter, and each twentieth such fix is emitted on the socket with the
 * driver id. A platform GPS listener broadcasts a zero position and loops an alarm while the GPS
 * provider is disabled, and frees the alarm when it is enabled again. A static BaseClass flag,
 * checked at start and on each fused fix, stops the updates and the service; onDestroy releases
 * the player, the client and the GPS listener.
 */
package com.talvilio.insafcabsdriverapp.IntentServices;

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
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.talvilio.insafcabsdriverapp.BaseClass;
import com.talvilio.insafcabsdriverapp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import unnamed.CertificateHelper;

/**
 * Foreground service that runs before a ride starts. It sends the driver's position over the
 * analytics channel, and it plays a looping alarm while the GPS provider is disabled. It stops
 * itself once BaseClass.stopUpdates is seen true.
 */
public class UpdateLatLngBeforeStart extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    /**
     * Built from TrackingService's class name plus a suffix, so receivers must register for that
     * exact string; it is sent from onProviderDisabled.
     */
    public static final String LOCATION_BROADCAST_ACTION = TrackingService.class.getName() + "LocationBroadcast";
    private LocationManager locationManager = null;
    protected GoogleApiClient apiClient;
    /**
     * Starts null and is only ever assigned false in this class: on SETTINGS_CHANGE_UNAVAILABLE
     * and when an update removal completes.
     */
    protected Boolean locationSettingsOk;
    protected LocationSettingsRequest settingsRequest;
    LocationRequest locationRequest;
    /**
     * Sent as the extra_distance value of the provider-disabled broadcast.
     */
    double totalDistance = 0;
    Location lastLocation;
    /**
     * Null until the GPS provider is first disabled; set back to null when it is enabled again.
     */
    MediaPlayer alarmPlayer;
    private Socket analytics;
    /**
     * Counts accurate fixes since the last emit and is reset after each one, so at the 3-second
     * interval at most one position goes out per 60 seconds (20 × 3 s).
     */
    int fixCount = 0;
    /**
     * The array lets onDestroy remove every registered listener in one loop.
     */
    GpsListener[] gpsListeners = new GpsListener[]{
            new GpsListener(LocationManager.GPS_PROVIDER)
    };

    /**
     * Only the encryptedString3 channel is kept. If either URL fails to parse, analytics stays null.
     */
    public UpdateLatLngBeforeStart() {
        try {
            IO.socket(CertificateHelper.encryptedString0);
            analytics = IO.socket(CertificateHelper.encryptedString3);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Fetched once and reused, since onCreate and onDestroy both rely on the same instance.
     */
    private void initLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * On any status other than SUCCESS it shows a long toast and returns false; onStartCommand
     * adds a short toast but keeps the service running.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            Toast.makeText(getApplicationContext(), "Metro Rides app won't run untill you update google play services", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Asynchronous: it needs apiClient and settingsRequest already built, which onStartCommand
     * does before connecting, and it is called from onConnected.
     */
    protected void checkLocationSettings() {
        LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Only SUCCESS starts updates. Codes other than the three listed are ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // The client can disconnect before this callback runs, so updates are
                        // requested only on a connected client.
                        if (apiClient.isConnected()) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, UpdateLatLngBeforeStart.this);
                        }
                        break;
                    // Only a toast is shown and no updates are requested, so onLocationChanged
                    // receives no fused fixes.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Toast.makeText(UpdateLatLngBeforeStart.this, "Location settings are not satisfied. Attempting to upgrade location settings", Toast.LENGTH_SHORT).show();
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(UpdateLatLngBeforeStart.this, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                        locationSettingsOk = false;
                        break;
                }

            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Toast.makeText(this, "Google map connection failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Once stopUpdates is set, the current fix is no longer processed.
        if (BaseClass.stopUpdates) {
            if (apiClient.isConnected())
                stopLocationUpdates();

            stopSelf();
            return;
        }
        if (location != null) {
            // Accuracy is a radius in metres; a fix of 45 m neither counts toward the 20 nor is
            // sent.
            if (location.getAccuracy() <= 30) {
                fixCount++;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Read on every accurate fix; an unset id yields an empty string in the payload.
                String driverid = settings.getString(CertificateHelper.encryptedString46, "");
                if (fixCount >= 20) {
                    // Fields are joined with "%": latitude 24.86, id "17" and longitude 67.01 give
                    // "24.86%17%67.01".
                    analytics.emit(CertificateHelper.encryptedString90, location.getLatitude() + "%" + driverid + "%" + location.getLongitude());
                    fixCount = 0;
                }
            }
        }
    }

    protected void stopLocationUpdates() {
        // Removal is asynchronous, so locationSettingsOk becomes false only when this callback
        // arrives.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                locationSettingsOk = false;
            }
        });
    }

    /** Stops the updates of the current client, if any, and disconnects it. */
    private void releaseApiClient() {
        if (apiClient != null) {
            if (apiClient.isConnected())
                stopLocationUpdates();
            apiClient.disconnect();
        }
    }

    /**
     * Releasing first means a repeated onStartCommand does not leave the previous client connected
     * and delivering fixes alongside the new one.
     */
    protected synchronized void buildApiClient() {
        releaseApiClient();
        // This service receives the connection callbacks, the failure callback and, later, the
        // fused fixes.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

    }

    @Override
    public void onConnectionSuspended(int i) {

        Toast.makeText(this, "Google map connection suspended", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (apiClient.isConnected()) {
            checkLocationSettings();
        }
        // Stored but not read in this class; it is null when no fix is known yet.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Both intervals are 3 seconds, so fixes come no faster than the counter math in
        // onLocationChanged assumes.
        locationRequest.setInterval(3 * 1000);//3 sec interval
        locationRequest.setFastestInterval(3 * 1000);//3 sec interval
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Must run after createLocationRequest, since the builder reads locationRequest.
     */
    protected void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        initLocationManager();
        try {
            // 5000 ms and 100 m are the minimum time and distance between callbacks; only the
            // provider enable and disable events are used. A missing permission or unknown
            // provider is swallowed, leaving the service running without the GPS alarm.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, gpsListeners[0]);
        } catch (SecurityException ex) {
        } catch (IllegalArgumentException ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped if still playing, and released in any case.
        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying())
                alarmPlayer.stop();
            alarmPlayer.release();
        }
        releaseApiClient();
        if (locationManager != null) {

            // Each removal's exception is ignored so teardown continues past a failing listener.
            for (int i = 0; i < gpsListeners.length; i++) {
                try {
                    locationManager.removeUpdates(gpsListeners[i]);
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Connects the channel on every start command, before the location client is built.
        analytics.connect();
        /**
         * 	Build the api client used for background location updates.
         */
        buildApiClient();
        /**
         * 	Create the location request for background location updates.
         */
        createLocationRequest();
        /**
         * 	Build the location settings request from the location request.
         */
        buildSettingsRequest();
        /**
         * 	Connect the api client.
         */
        apiClient.connect();

        // A foreground notification with id 1138 keeps the service from being treated as
        // background work while it runs.
        startForeground(1138, new NotificationCompat.Builder(this).
                setSmallIcon(R.drawable.marker).
                setContentTitle("Metro Rides").
                setContentText("Your status is free...").build());
        // Started while stopUpdates is set, the service stops at once. A ride that begins later is
        // caught in onLocationChanged.
        if (BaseClass.stopUpdates) {
            // connect() above is asynchronous, so this check may be false; stopSelf then leads to
            // onDestroy, which releases the client.
            if (apiClient.isConnected())
                stopLocationUpdates();

            stopSelf();
            // START_NOT_STICKY keeps the system from recreating a service that chose to stop.
            return START_NOT_STICKY;
        } else {
            if (!checkPlayServices()) {
                Toast.makeText(this, "Google services not available", Toast.LENGTH_SHORT).show();
            }

            // START_STICKY lets the system recreate the service after it is killed; the intent is
            // not read, so a null redelivery is harmless.
            return START_STICKY;
        }

    }

    // GPS Location Listener
    class GpsListener implements LocationListener {


        /**
         * The provider argument is not stored or used.
         */
        public GpsListener(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

            // Nulling the field after release makes the next disabled event build a fresh player.
            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
                alarmPlayer = null;
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
            /**
             * Send Broadcast with extras.
             */
            Intent mIntent = new Intent(LOCATION_BROADCAST_ACTION);
            // A zero latitude and longitude marks the provider-disabled event for receivers.
            mIntent.putExtra("extra_latitude", 0.0D);
            mIntent.putExtra("extra_longitude", 0.0D);
            mIntent.putExtra("extra_distance", totalDistance);
            LocalBroadcastManager
                    .getInstance(getApplicationContext())
                    .sendBroadcast(mIntent);
            if (alarmPlayer == null)
                alarmPlayer = new MediaPlayer();
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The alarm is skipped while other music plays; it then starts only on a later
            // disabled event.
            if (!audio.isMusicActive()) {
                if (!alarmPlayer.isPlaying()) {
                    // Releases the existing player, including the empty one made just above, and
                    // replaces it with one loaded with the gps sound.
                    alarmPlayer.release();
                    alarmPlayer = MediaPlayer.create(UpdateLatLngBeforeStart.this, R.raw.gps);
                    alarmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Looping keeps the alarm sounding until the provider is enabled or the
                    // service is destroyed.
                    alarmPlayer.setLooping(true);
                    alarmPlayer.start();
                }
            }
        }
    }
}
