/*
 * Drives one ride from the driver's side. onCreate reads the ride Bundle from the Intent, connects
 * two Socket.IO channels, listens for cancel and rider-location events named after the ride and
 * driver ids, starts TrackingService and draws its broadcast fixes on the map that onMapReady
 * configures. One integer in the default SharedPreferences, under
 * CertificateHelper.encryptedString108, holds the ride step: the action button raises it by one,
 * and advanceRideStatus asks for the matching confirmation, lowering the value again when the
 * driver declines or a request fails. Arrival and trip start are Volley JSON posts through
 * RequestManager. The end of the trip is requested over the trip channel and answered in
 * tripEndedListener, which opens PaymentActivity. Route lines come from a directions download that
 * DownloadTask fetches and ParserTask draws.
 */
package com.talvilio.insafcabsdriverapp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvilio.insafcabsdriverapp.IntentServices.TrackingService;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressResolver;
import unnamed.AlertNotifier;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import unnamed.DirectionsParser;
import io.socket.emitter.Emitter;
import unnamed.HomeActivity;
import com.squareup.picasso.Picasso;
import unnamed.JsonObjectRequest;
import unnamed.CertificateHelper;
import android.support.v4.content.LocalBroadcastManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import android.support.v4.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.PolylineOptions;
import unnamed.RequestManager;
import com.android.volley.Response;
import io.socket.client.Socket;
import io.socket.client.IO;
import com.android.volley.VolleyError;

/**
 * Ride screen where the driver reaches the rider, starts the trip and ends it.
 */

public class PickUpPessenger extends HomeActivity implements
    OnMapReadyCallback {
  
  /**
   * Carries the ride events: cancel, cancel on arrival, rider location, arrived, trip started,
   * completed and wallet update. It is built in the constructor, connected in onCreate, and in
   * onDestroy it is disconnected and all its listeners are removed.
   */
  private Socket rideChannel;
  /**
   * Carries only the end-of-trip request and the reply event that tripEndedListener handles. Its
   * lifecycle matches rideChannel's: built in the constructor, connected in onCreate, disconnected
   * in onDestroy.
   */
  private Socket tripChannel;
  
  /**
   * Builds the socket clients at construction, before onCreate runs, because onCreate connects
   * both channels and registers rideChannel listeners right away. IO.socket only creates the
   * client object; no connection opens until connect() is called.
   */
  public PickUpPessenger() {
    try {
      
      IO.socket(CertificateHelper.encryptedString0);
      rideChannel = IO.socket(CertificateHelper.encryptedString4);
      tripChannel = IO.socket(CertificateHelper.encryptedString3);
    }
    catch (URISyntaxException e) {
    
    }
  
  }
  
  double mapPadding = 0;
  TextView destinationView;
  Bundle rideBundle;
  Button confirmButton;
  ImageButton trafficButton;
  ImageView locationIcon;
  MenuItem destinationMenuItem;
  /**
   * Points of the route ParserTask is currently reading. The list is replaced for every route in a
   * result, so it only ever holds one route's points.
   */
  ArrayList<LatLng> routePoints = null;
  /**
   * While true, each camera stop seen by onMapReady's idle listener makes the map centre the new
   * destination. The change-destination dialog sets it and confirmButton clears it.
   */
  Boolean isChangingDestination = false;
  /**
   * Lets the location receiver centre the camera and add the pickup and drop-off markers only
   * once, on the first fix that is not zero.
   */
  Boolean firstLocationUpdate = true;
  GoogleMap googleMap;
  /**
   * Latest driver position. It is filled by TrackingService broadcasts or read from the map's
   * my-location layer. While it is null, requestRoute and ParserTask fall back to the pickup point
   * from rideBundle.
   */
  LatLng currentLocation;
  /**
   * Text typed in the cancel dialog. cancelRide sends it as the reason for the cancellation.
   */
  String cancelReason = "";
  PolylineOptions routePolyline = null;
  /**
   * The route line currently on the map. requestRoute removes it before a new download starts, so
   * at most one directions route is shown at a time.
   */
  Polyline routeOverlay = null;
  /**
   * routeDistance and routeDuration take the raw strings from the first two entries of each parsed
   * route. A later route in the same result overwrites them.
   */
  String routeDistance = "";
  String routeDuration = "";
  Button actionButton;
  /**
   * Marker for the rider's live position. It is replaced on every rider-location message and
   * removed by the location receiver once the stored status passes 1.
   */
  Marker riderMarker;
  TextView distanceView;
  /**
   * Every non-zero fix from TrackingService, in arrival order. drawRoute draws the whole list
   * again as the travelled track on each update.
   */
  List<LatLng> trackPoints;
  /**
   * Shown with a " km" suffix. It is restored from the resume Bundle in onCreate, and each
   * location broadcast then replaces it with that broadcast's extra_distance.
   */
  double travelledDistance = 0;
  Boolean myLocationEnabled = false;
  /**
   * Set to true by tripEndedListener on a successful end reply. The end-trip wait loop polls it to
   * know when to stop waiting, and the same flag makes later replies be ignored.
   */
  Boolean rideConfirmed = false;
  /**
   * Number of ticks the end-trip wait loop has run. Only the give-up branch sets it back to 0, so
   * a second end attempt after a timeout counts again from zero.
   */
  int retryCount = 0;
  /**
   * Default preferences captured in onCreate. riderLocationListener and onResume read the stored
   * status through this field instead of fetching the preferences again.
   */
  SharedPreferences prefs;
  /**
   * Value of encryptedString25 read in onCreate. It is appended to socket event names and payloads
   * so that they match this driver.
   */
  String driverId;
  /**
   * Kept in a field because the dialog is dismissed later by tripEndedListener or by the wait
   * loop's give-up branch, not by the code that shows it.
   */
  ProgressDialog endTripDialog;
  /**
   * Held so that onDestroy can unregister the same receiver instance that onCreate registered with
   * LocalBroadcastManager.
   */
  BroadcastReceiver locationReceiver;
  
  /**
   * Fetches the directions JSON off the main thread. From onPostExecute, which runs on the main
   * thread as AsyncTask.execute requires, it passes the text to a new ParserTask.
   */
  public class DownloadTask extends AsyncTask<String, Void, String> {
    
    LatLng destination;
    
    
    public DownloadTask(LatLng destination)
    {
      this.destination = destination;
    }
    
    @Override
    protected String doInBackground(String... url) {
      
      String data = "";
      
      try {
        // Only the first URL is used. downloadUrl catches its own read errors and returns "" for
        // them, and the parser then finds no routes in that empty text.
        data = downloadUrl(url[0]);
      }
      catch (Exception e) {
        Log.d("Background Task", e.toString());
      }
      return data;
    }
    
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      
      // A new ParserTask is created for each download because an AsyncTask instance can be
      // executed only once.
      ParserTask parserTask = new ParserTask(destination);
      
      parserTask.execute(result);
      
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
    
  }
  
  /**
   * Parses the directions text in the background with DirectionsParser and draws the result on the
   * main thread. Each route is a list of maps: the first map holds "distance", the second holds
   * "duration", and each later one holds "lat" and "lng" strings.
   */
  public class ParserTask
    extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
    
    
    LatLng destination;
    
    public ParserTask(LatLng destination)
    {
      this.destination = destination;
    }
    
    // Parsing the data in non-ui thread
    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
      
      JSONObject jObject;
      List<List<HashMap<String, String>>> routes = null;
      
      try {
        // An empty download makes the JSONObject constructor throw. The catch below then leaves
        // routes null, and onPostExecute replaces null with an empty list.
        jObject = new JSONObject(jsonData[0]);
        DirectionsParser parser = new DirectionsParser();
        
        routes = parser.parseRoutes(jObject);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return routes;
    }
    
    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
      
      // A failed download or parse leaves no routes to draw
      if (routes == null) {
        routes = new ArrayList<>();
      }
      
      // routePoints and routePolyline are created afresh for every route. With several routes,
      // only the last route's points end up in the polyline added to the map below.
      for (int i = 0; i < routes.size(); i++) {
        routePoints = new ArrayList<>();
        routePolyline = new PolylineOptions();
        List<HashMap<String, String>> path = routes.get(i);
        
        for (int j = 0; j < path.size(); j++) {
          HashMap<String, String> point = path.get(j);
          
          // The first two entries carry the route's distance and duration
          if (j == 0) {
            routeDistance = point.get("distance");
            continue;
          }
          else if (j == 1) {
            routeDuration = point.get("duration");
            continue;
          }
          
          // Example: the entry {lat="10.5", lng="20.25"} becomes LatLng(10.5, 20.25). Entries 0
          // and 1 skip this step through the continue statements above.
          double lat = Double.parseDouble(point.get("lat"));
          double lng = Double.parseDouble(point.get("lng"));
          LatLng position = new LatLng(lat, lng);
          
          
          routePoints.add(position);
        }
        
        routePolyline.addAll(routePoints);
        routePolyline.width(15);
        routePolyline.color(Color.BLUE);
      }
      
      // An empty list shows a "No Points" toast and leaves the map untouched. The old overlay has
      // already been removed by requestRoute.
      if (routes.size() < 1) {
        
        Toast.makeText(PickUpPessenger.this, "No Points", Toast.LENGTH_SHORT).show();
      }
      else {
        // The new overlay is remembered, so the next requestRoute can remove it before asking for
        // another route.
        routeOverlay = googleMap.addPolyline(routePolyline);
        
        // The bounds hold only the pickup and drop-off coordinates from rideBundle, not the
        // downloaded route points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng pickup = new LatLng(
            Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString64)),
            Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString65))
        );
        LatLng dropoff = new LatLng(
            Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLatKey)),
            Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLngKey))
        );
        
        builder.include(pickup);
        builder.include(dropoff);
        CameraUpdate center;
        // The camera first centres on the driver's fix if there is one, else on the pickup, at
        // zoom 16. It then animates to the pickup/drop-off bounds with 50 pixels of padding.
        if (currentLocation != null) {
          center =
              CameraUpdateFactory.newLatLng(new LatLng(currentLocation.latitude, currentLocation.longitude));
        } else {
          center =
              CameraUpdateFactory.newLatLng(new LatLng(
                  Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString64)),
                  Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString65))
              ));
        }
        
        
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
        googleMap.moveCamera(center);
        googleMap.animateCamera(zoom);
        
        
        routeBounds = builder.build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
            routeBounds, 50));
        
      }
      
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  
  }
  
  LatLngBounds routeBounds;
  
  
  /**
   * Example: origin (10.0, 20.0) and destination (11.0, 21.0) give MAPS_API_BASE +
   * "/directions/json?origin=10.0,20.0&destination=11.0,21.0&sensor=true&mode=driving". The
   * coordinates use Java's default double formatting, which is independent of locale.
   */
  private String buildDirectionsUrl(LatLng originLatLng, LatLng destinationLatLng) {
    
    String originLatlong = "origin=" + originLatLng.latitude + "," + originLatLng.longitude;
    String destinationLatLong =
        "destination=" + destinationLatLng.latitude + "," + destinationLatLng.longitude;
    String sensor = "sensor=true";
    String mode = "mode=driving";
    String parameters = originLatlong + "&" + destinationLatLong + "&" + sensor + "&" + mode;
    String output = "json";
    String url = CertificateHelper.MAPS_API_BASE + "/directions/" + output + "?" + parameters;
    
    return url;
  }
  
  LatLng destination;
  
  /**
   * The destination field must be set before this is called. onCreate calls it while no fix exists
   * yet, so that first route runs from the pickup to the drop-off. The call after arrival starts
   * from the driver's own position.
   */
  public void requestRoute() {
    // The old line is removed at once, before the new download finishes, so the map shows no route
    // line until ParserTask draws the new one.
    if (routeOverlay != null) {
      routeOverlay.remove();
    }
    
    String url = null;
    
    if (currentLocation != null) {
      url = buildDirectionsUrl(
          new LatLng(currentLocation.latitude, currentLocation.longitude), destination);
    } else {
      url = buildDirectionsUrl(
          new LatLng(Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString64)),
              Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString65))), destination);
    }
    
    new DownloadTask(destination).execute(url);
  }
  
  /**
   * Reads the whole body line by line into one string and drops the line breaks, which does not
   * change the JSON. The result is only assigned after the read finishes, so any exception,
   * including the IOException that getInputStream throws for an HTTP error status, makes the
   * method return "".
   */
  private String downloadUrl(String strUrl) throws IOException {
    String data = "";
    InputStream iStream = null;
    HttpURLConnection urlConnection = null;
    
    try {
      URL url = new URL(strUrl);
      
      urlConnection = (HttpURLConnection) url.openConnection();
      
      urlConnection.connect();
      
      // Reading data from url
      iStream = urlConnection.getInputStream();
      
      BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
      
      StringBuffer sb = new StringBuffer();
      
      String line = "";
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      
      data = sb.toString();
      
      br.close();
      
    }
    catch (Exception e) {
      Log.d("ERROR", e.toString());
    }
    finally {
      if (iStream != null) {
        iStream.close();
      }
      urlConnection.disconnect();
    }
    return data;
  }
  
  /**
   * Each call adds a new black geodesic polyline through every point in the list. Earlier
   * polylines stay on the map, and the newest one covers them along the same path.
   */
  private void drawRoute(List<LatLng> points) {
    PolylineOptions polylineOptions = new PolylineOptions();
    polylineOptions.width(10);
    polylineOptions.color(Color.BLACK);
    polylineOptions.geodesic(true);
    
    for (int i = 0; i < points.size(); i++) {
      polylineOptions.add(points.get(i));
    }
    
    googleMap.addPolyline(polylineOptions);
    
  }
  
  
  /**
   * Shows the Play services error dialog and returns false for any status other than SUCCESS.
   */
  private boolean checkPlayServices() {
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(PickUpPessenger.this);
    if (status != ConnectionResult.SUCCESS) {
      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, PickUpPessenger.this, 0);
      dialog.show();
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Stores the map first, so that ParserTask and the location receiver can draw on it later.
   * Markers, camera, controls and style are set up only when fine or coarse location permission is
   * already granted. setMyLocationEnabled throws a SecurityException without that permission,
   * which is why the toggle is wired inside this check.
   */
  @Override
  public void onMapReady(final GoogleMap map) {
    googleMap = map;
    
    if (ContextCompat
        .checkSelfPermission(PickUpPessenger.this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat
            .checkSelfPermission(
                PickUpPessenger.this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
      
      // The button toggles the map's my-location layer; myLocationEnabled holds its current state.
      trafficButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          if (!myLocationEnabled) {
            map.setMyLocationEnabled(true);
            myLocationEnabled = true;
          } else {
            map.setMyLocationEnabled(false);
            myLocationEnabled = false;
          }
          
        }
      });
      
      map.getUiSettings().setCompassEnabled(true);
      map.getUiSettings().setZoomControlsEnabled(true);
      map.getUiSettings().setMyLocationButtonEnabled(true);
      map.getUiSettings().setScrollGesturesEnabled(true);
      map.getUiSettings().setZoomControlsEnabled(true);
      map.getUiSettings().setZoomGesturesEnabled(true);
      // Rider marker at the pickup coordinates from rideBundle. The location receiver adds another
      // pickup marker at the same spot on the first fix.
      map.addMarker(new MarkerOptions()
          .position(new LatLng(
              Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString64)),
              Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString65))
          ))
          .title("Rider")
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_rider)));
      
      // getMyLocation returns null while the my-location layer is off, and it stays off until
      // trafficButton is pressed. So this usually leaves currentLocation unset.
      if (map.getMyLocation() != null) {
        currentLocation = new LatLng(map.getMyLocation().getLatitude(),
            map.getMyLocation().getLongitude());
        
      }
      
      // Picking mode: each time the camera settles, the map centre becomes the destination and the
      // confirm button and centre icon are shown. destinationView is handed to AddressResolver
      // together with that point.
      map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
          
          if (isChangingDestination) {
            destination = map.getCameraPosition().target;
            confirmButton.setVisibility(View.VISIBLE);
            locationIcon.setVisibility(View.VISIBLE);
            new AddressResolver(PickUpPessenger.this,
                destinationView).reverseGeocode(destination);
          }
        }
      });
      
      // The initial view centres on the pickup at zoom 14. ParserTask may later move the camera to
      // fit the route.
      CameraUpdate center =
          CameraUpdateFactory.newLatLng(new LatLng(
              Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString64)),
              Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString65))));
      CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
      map.moveCamera(center);
      map.animateCamera(zoom);
      
      
      map.addMarker(new MarkerOptions()
          .position(new LatLng(
              Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLatKey)),
              Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLngKey))
          ))
          .title("drop off")
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_dropoff)));
      
      
      // A missing style resource is ignored, and the map keeps its default style.
      try {
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
      }
      catch (Resources.NotFoundException e) {
      }
    }
    
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pickup_pessenger);
    
    // onMapReady arrives later through getMapAsync, after onCreate returns. Code in this method
    // must not assume googleMap is set.
    final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.map);
    BaseClass.onRideScreen = true;
    // finish() only schedules the close. The rest of onCreate still runs after the toast.
    if (!checkPlayServices()) {
      Toast.makeText(this,
          "Please update google play services", Toast.LENGTH_SHORT).show();
      BaseClass.rideActive = false;
      finish();
    }
    
    BaseClass.onRideScreen = true;
    mapFragment.getMapAsync(this);
    
    mapPadding = 0;
    
    prefs =
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // A missing value gives "", so event names built from it would then end with the ride id
    // alone.
    driverId = prefs.getString(CertificateHelper.encryptedString25, "");
    
    // Both channels connect before the listeners below are added. socket.io keeps listeners
    // registered with on() whatever the connection state is.
    rideChannel.connect();
    tripChannel.connect();
    
    
    destinationView = (TextView) findViewById(R.id.rideDestination);
    confirmButton = (Button) findViewById(R.id.confirmButton);
    trafficButton = (ImageButton) findViewById(R.id.trafficButton);
    locationIcon = (ImageView) findViewById(R.id.locationIcon);
    actionButton = (Button) findViewById(R.id.actionButton);
    distanceView = (TextView) findViewById(R.id.distanceText);
    
    final SharedPreferences pref =
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    final SharedPreferences.Editor editor = pref.edit();
    // Writes "22" under encryptedString124. The cancel and completion paths write "20" to the same
    // key.
    editor.putString(CertificateHelper.encryptedString124, "22");
    // apply() queues the write, and commit() then writes synchronously, so the value is stored
    // before the next step. The same pair appears after every write in this class.
    editor.apply();
    editor.commit();
    if (getIntent() != null) {
      // A "bundleContinued" extra means a ride in progress is being resumed; otherwise the new
      // ride arrives under encryptedString106.
      rideBundle = getIntent().getBundleExtra("bundleContinued");
      if (rideBundle != null) {
        // A resumed ride shows the button label saved in the Bundle's "status" entry. A stored
        // status of 2 (trip started) also turns the button red, matching what the start-trip
        // success branch does.
        actionButton.setText(rideBundle.getString("status"));
        if (pref.getInt(CertificateHelper.encryptedString108, 0) == 2) {
          actionButton.setBackgroundColor(getResources().getColor(R.color.red));
        }
        // From status 1 onward the driver has reached the rider, so the route to the drop-off is
        // requested at once, and the distance saved in the Bundle is restored and shown.
        if (pref.getInt(CertificateHelper.encryptedString108, 0) >= 1) {
          destination = new LatLng(Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLatKey)),
              Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLngKey)));
          requestRoute();
          
          String distance = rideBundle.getString(CertificateHelper.encryptedString110, "");
          
          // An empty saved distance counts as 0. The value is also copied under encryptedString89.
          if (distance.length() == 0) {
            travelledDistance = 0;
          } else {
            travelledDistance = Double.parseDouble(distance);
          }
          
          editor.putString(CertificateHelper.encryptedString89, travelledDistance + "");
          editor.apply();
          editor.commit();
          
          // The US symbols guarantee a '.' decimal point, so Double.valueOf can parse the output.
          // Example: 3.14159 formats to "3.14" and shows "3.14 km", while 2.0 formats to "2" and
          // shows "2.0 km".
          DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
          
          distanceView.setText(Double.valueOf(df.format(travelledDistance)) + " km");
        }
      } else {
        rideBundle = getIntent().getBundleExtra(CertificateHelper.encryptedString106);
      }
      
      // The drop-off coordinates become the destination on both the new-ride and the resumed path.
      // This overwrites any value set above.
      destination = new LatLng(Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLatKey)),
          Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLngKey)));
    }
    // The distance text stays hidden until the trip has started (status 2 or more). onResume
    // repeats this check.
    if (pref.getInt(CertificateHelper.encryptedString108, 0) >= 2) {
      distanceView.setVisibility(View.VISIBLE);
    }
    destinationView
        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_location, 0, 0, 0);
    
    
    // The pickup coordinates and ride id are copied into static BaseClass fields for use outside
    // this screen.
    BaseClass.pickupLatitude =
        Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString64, ""));
    
    BaseClass.pickupLongitude =
        Double.parseDouble(rideBundle.getString(CertificateHelper.encryptedString65, ""));
    BaseClass.currentRideId = rideBundle.getString(CertificateHelper.encryptedString35, "");
    
    // Event names are a constant plus two ids joined without a separator. With ride id "77" and
    // driverId "5", this event is EVENT_RIDE_CANCELLED + "775", and the cancel-on-arrival event is
    // EVENT_CANCEL_ON_ARRIVAL + "577", because that one puts the driver first.
    rideChannel.on(CertificateHelper.EVENT_RIDE_CANCELLED
            + rideBundle.getString(CertificateHelper.encryptedString35) + driverId,
        rideCancelledListener);
    
    
    rideChannel.on(CertificateHelper.EVENT_CANCEL_ON_ARRIVAL
            + driverId + rideBundle.getString(CertificateHelper.encryptedString35),
        arrivalCancelListener);
    
    
    rideChannel.on(CertificateHelper.EVENT_RECEIVE_LOCATION
            + rideBundle.getString(CertificateHelper.encryptedString35) + driverId,
        riderLocationListener);
    
    
    // The destination address from the Bundle. When it is empty, the hint below asks for one, and
    // advanceRideStatus will not start the trip while this text is blank.
    destinationView.setText(rideBundle.getString(CertificateHelper.encryptedString60));
    
    if (destinationView.getText().toString().trim().equals("")) {
      destinationView.setHint("Please enter the destination");
    }
    
    trackPoints = new ArrayList<>();
    
    
    // The receiver is registered before TrackingService is started below, so it is in place for
    // the first broadcast the service sends.
    LocalBroadcastManager
        .getInstance(this)
        .registerReceiver(locationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                      
                      
                      // A latitude of exactly 0, which is also the value returned when the extra
                      // is missing, is treated as GPS being off. The alert then appears again on
                      // every such broadcast.
                      if (intent.getDoubleExtra("extra_latitude", 0) == 0) {
                        AlertNotifier
                            .create(PickUpPessenger.this)
                            .title("GPS turned off")
                            .message("Please Enable GPS...")
                            .icon(R.color.red)
                            .show();
                        
                      }  else {
                        Double lat = intent.getDoubleExtra("extra_latitude", 0);
                        Double lng = intent.getDoubleExtra("extra_longitude", 0);
                        
                        // This takes the value carried by the broadcast and replaces whatever
                        // distance onCreate restored from the Bundle.
                        travelledDistance = intent.getDoubleExtra("extra_distance", 0.0);
                        currentLocation = new LatLng(lat, lng);
                        
                        // At status 2 this hides destinationMenuItem. After onCreateOptionsMenu
                        // that field holds the cancelRide item, so cancelling is no longer offered
                        // once the trip has started.
                        if (pref.getInt(CertificateHelper.encryptedString108, 0) == 2) {
                          destinationMenuItem.setVisible(false);
                        }
                        
                        if (lat != null) {
                          LatLng point = new LatLng(lat, lng);
                          // Each fix is appended and the whole track is drawn again as a new
                          // polyline.
                          trackPoints.add(point);
                          drawRoute(trackPoints);
                        }
                        if (pref.getInt(CertificateHelper.encryptedString108, 0) == 2) {
                          
                          DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                          distanceView
                              .setText(Double.valueOf(df.format(travelledDistance)) + " km");
                        }
                        // Past status 1 the rider is on board, so the rider's live marker is
                        // removed. riderLocationListener also stops adding a new one at that
                        // point.
                        if (pref.getInt(CertificateHelper.encryptedString108, 0) > 1) {
                          if (riderMarker != null) {
                            riderMarker.remove();
                            riderMarker = null;
                          }
                        }
                        // Only the first usable fix centres the camera on the driver at zoom 14.
                        // It also adds pickup and drop-off markers, which are in addition to the
                        // ones onMapReady placed.
                        if (firstLocationUpdate) {
                          CameraUpdate center =
                              CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
                          CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                          googleMap.moveCamera(center);
                          googleMap.animateCamera(zoom);
                          googleMap.addMarker(new MarkerOptions()
                              .position(new LatLng(
                                  Double.parseDouble(
                                      rideBundle
                                          .getString(CertificateHelper.encryptedString64)),
                                  Double.parseDouble(
                                      rideBundle
                                          .getString(CertificateHelper.encryptedString65))))
                              .title("pick up location")
                              .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_marker_rider)));
                          
                          googleMap.addMarker(new MarkerOptions()
                              .position(new LatLng(
                                  Double.parseDouble(
                                      rideBundle.getString(
                                          CertificateHelper.dropoffLatKey)),
                                  Double.parseDouble(
                                      rideBundle.getString(
                                          CertificateHelper.dropoffLngKey))))
                              .title("dropoff location")
                              .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_marker_dropoff)));
                          
                          
                          firstLocationUpdate = false;
                        }
                      }
                      
                    }
                  },
            new IntentFilter(
                TrackingService.LOCATION_BROADCAST_ACTION));
    
    // The BaseClass tracking flags are set before TrackingService starts. onDestroy and the cancel
    // and completion paths later set trackingStopped back to true.
    BaseClass.trackingStarted = true;
    BaseClass.trackingStopped = false;
    startService(new Intent(PickUpPessenger.this, TrackingService.class));
    
    
    // Confirming only leaves picking mode. The destination keeps the last camera target chosen by
    // the idle listener, and no new route is requested here.
    confirmButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        confirmButton.setVisibility(View.GONE);
        locationIcon.setVisibility(View.GONE);
        isChangingDestination = false;
        
      }
    });
    
    
    // Each press raises the stored status by one (0 to 1, 1 to 2, 2 to 3) before any dialog
    // appears. advanceRideStatus then asks for the step that matches the new value and lowers it
    // again if the driver declines or the step fails. A value of 3 is left unchanged.
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = pref.edit();
        ConnectivityManager connectivityManager =
            (ConnectivityManager) PickUpPessenger.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With neither connected the press does nothing and the stored status is left as it was.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
            NetworkInfo.State.CONNECTED ||
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                NetworkInfo.State.CONNECTED) {
          
          // Example: after a successful arrival the status stays 1. The next press stores 2, and
          // advanceRideStatus shows the start-trip dialog.
          if (pref.getInt(CertificateHelper.encryptedString108, 0) == 0) {
            editor.putInt(CertificateHelper.encryptedString108, 1);
            
            
          } else if (pref.getInt(CertificateHelper.encryptedString108, 0) == 1) {
            editor.putInt(CertificateHelper.encryptedString108, 2);
            
            
          } else if (pref.getInt(CertificateHelper.encryptedString108, 0) == 2) {
            editor.putInt(CertificateHelper.encryptedString108, 3);
            
            
          }
          
          editor.apply();
          editor.commit();
          
          advanceRideStatus();
        }
      }
    });
    
  }
  
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    
    getMenuInflater().inflate(R.menu.to_destination_menu, menu);
    destinationMenuItem = menu.findItem(R.id.changeDestination);
    destinationMenuItem.setVisible(false);
    destinationMenuItem = menu.findItem(R.id.cancelRide);
    destinationMenuItem.setVisible(true);
    return true;
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    BaseClass.trackingStopped = true;
    BaseClass.onRideScreen = false;
    stopService(new Intent(PickUpPessenger.this, TrackingService.class));
    LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    rideChannel.disconnect().off();
    tripChannel.disconnect().off();
  }
  
  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
      return true;
    }
    return false;
  }
  
  
  /**
   * Asks the driver to confirm the next step of the ride for the stored trip status:
   * arrival at the pickup (1), start of the trip (2) or end of the trip (3).
   */
  public void advanceRideStatus() {
    SharedPreferences pref =
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    final SharedPreferences.Editor editor = pref.edit();
    // The button stays disabled while the dialog and its request are open, and every outcome
    // enables it again. The dialog is not cancelable, so only Yes or No can close it.
    if (pref.getInt(CertificateHelper.encryptedString108, 0) == 1 && isNetworkAvailable()) {
      actionButton.setEnabled(false);
      new MaterialDialog.Builder(this)
          .content("Are you sure you have arrived at the pickup location?")
          .positiveText("Yes")
          .negativeText("No")
          .cancelable(false)
          .onPositive(
              new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                  
                  try {
                    dialog.dismiss();
                    final ProgressDialog progressDialog =
                        ProgressDialog.show(
                            PickUpPessenger.this, "", "Informing Admin...",
                            false,
                            false
                        );
                    
                    HashMap<String, String> postParamMap = new HashMap<>();
                    postParamMap.put(
                        CertificateHelper.ARRIVAL_PARAM_ORDER_ID, rideBundle.getString(
                            CertificateHelper.encryptedString35
                        ));
                    // substring(1) drops the first character of the rider's phone number; for
                    // example, "+123456" is sent as "123456". A null number throws here and is
                    // handled by the outer catch.
                    String riderPhone =
                        rideBundle.getString(CertificateHelper.passengerPhoneKey)
                            .substring(1);
                    postParamMap.put(CertificateHelper.ARRIVAL_PARAM_PHONE, riderPhone);
                    
                    // Example: name "D", encryptedString46 "E", CarMake "M", CarModel "X" and
                    // CarNumber "N1" give "D, E, M X vehical numberN1" followed by REMARK_SUFFIX.
                    // There is no space before the number.
                    postParamMap
                        .put(CertificateHelper.ARRIVAL_PARAM_REMARK, (
                            pref.getString("name",
                                "") + ", " +
                                pref.getString(
                                    CertificateHelper.encryptedString46, ""
                                ) + ", " +
                                pref.getString("CarMake", "") +
                                " " +
                                pref.getString("CarModel", "") +
                                " vehical number" +
                                pref.getString("CarNumber", "") +
                                CertificateHelper.REMARK_SUFFIX
                        ));
                    
                    postParamMap.put(
                        CertificateHelper.ARRIVAL_PARAM_DRIVER,
                        pref.getString(CertificateHelper.encryptedString23, "")
                    );
                    postParamMap.put(
                        CertificateHelper.ARRIVAL_PARAM_AUTH,
                        pref.getString(CertificateHelper.encryptedString24, "")
                    );
                    
                    
                    // Posts to encryptedString1 + "/" + API_ARRIVAL_CONFIRMATION. The reply is
                    // expected to hold an object named API_ARRIVAL_CONFIRMATION + "Result" with a
                    // boolean success flag and a "Description" string.
                    final JsonObjectRequest arrivalRequest = new JsonObjectRequest(
                        CertificateHelper.encryptedString1 + "/" +
                            CertificateHelper.API_ARRIVAL_CONFIRMATION,
                        
                        new JSONObject(postParamMap), new Response
                        .Listener<JSONObject>() {
                      @Override
                      public void onResponse(JSONObject response) {
                        try {
                          
                          progressDialog.dismiss();
                          // getJSONObject throws JSONException when the Result object is missing,
                          // so that case reaches the catch below rather than the else branch.
                          if (response.getJSONObject(
                              CertificateHelper.API_ARRIVAL_CONFIRMATION + "Result")
                              != null
                              && response.getJSONObject(
                                  CertificateHelper.API_ARRIVAL_CONFIRMATION + "Result")
                                  .getBoolean(CertificateHelper.KEY_API_SUCCESS)) {
                            
                            String description =
                                response
                                    .getJSONObject(
                                        CertificateHelper.API_ARRIVAL_CONFIRMATION + "Result")
                                    .getString("Description");
                            Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG)
                                .show();
                            
                            // When the Bundle has a drop-off address, it replaces the destination
                            // text and icon, "4" is stored under KEY_RIDE_STAGE, and a new route
                            // is requested. That route now starts from the driver's fix when one
                            // is known.
                            if (rideBundle.getString(
                                CertificateHelper.dropoffAddressKey) != null) {
                              destinationView.setText(
                                  rideBundle.getString(CertificateHelper.dropoffAddressKey));
                              destinationView.setCompoundDrawablesWithIntrinsicBounds(
                                  R.drawable.ic_marker_destination, 0, 0, 0);
                              SharedPreferences.Editor editor = pref.edit();
                              editor.putString(CertificateHelper.KEY_RIDE_STAGE, "4");
                              editor.commit();
                              editor.apply();
                              requestRoute();
                            }
                            // Tells the rider side that the driver has arrived. The payload is the
                            // ride id followed directly by driverId.
                            rideChannel.emit(CertificateHelper.EVENT_ARRIVED,
                                rideBundle.getString(CertificateHelper.encryptedString35) + driverId);
                            // The status is not raised here. It stays 1 until the next press,
                            // which moves it to 2.
                            actionButton.setText("START TRIP");
                            actionButton.setEnabled(true);
                            
                          }
                          else {
                            // Any reply whose success flag is false is reported to the driver as a
                            // rider cancellation. The status goes back to 0 and the screen closes.
                            actionButton.setEnabled(true);
                            editor.putInt(CertificateHelper.encryptedString108, 0);
                            editor.apply();
                            editor.commit();
                            BaseClass.rideActive = false;
                            
                            finish();
                            Toast.makeText(PickUpPessenger.this,
                                "the ride has been canceled by rider.",
                                Toast.LENGTH_LONG)
                                .show();
                          }
                        }
                        catch (JSONException e) {
                          // An unreadable reply resets the status to 0 and keeps the screen open,
                          // so the driver can press the button again for a new arrival dialog.
                          actionButton.setEnabled(true);
                          if (dialog != null && progressDialog != null) {
                            dialog.dismiss();
                            progressDialog.dismiss();
                          }
                          editor.putInt(CertificateHelper.encryptedString108, 0);
                          editor.apply();
                          editor.commit();
                          Toast.makeText(PickUpPessenger.this,
                              "server error occured, please try again or call helpline.",
                              Toast.LENGTH_LONG).show();
                        }
                      }
                    }
                        ,
                        new Response.ErrorListener() {
                          @Override
                          public void onErrorResponse(VolleyError error) {
                            // A network or server error from Volley also sets the status back to 0
                            // and re-enables the button.
                            actionButton.setEnabled(true);
                            Toast.makeText(PickUpPessenger.this, "connection problem",
                                Toast.LENGTH_LONG)
                                .show();
                            if (dialog != null && progressDialog != null) {
                              dialog.dismiss();
                              progressDialog.dismiss();
                            }
                            editor.putInt(CertificateHelper.encryptedString108, 0);
                            editor.apply();
                            editor.commit();
                          }
                        });
                    
                    // Caching is turned off, so the reply always comes from the server.
                    arrivalRequest.setShouldCache(false);
                    RequestManager.getInstance(PickUpPessenger.this)
                        .addToRequestQueue(arrivalRequest, CertificateHelper.API_ARRIVAL_CONFIRMATION);
                    
                  }
                  catch (Exception e) {
                    // Errors while building the request, such as a missing phone number, also undo
                    // the step by storing 0.
                    actionButton.setEnabled(true);
                    Toast.makeText(PickUpPessenger.this, "something went wrong, please try again",
                        Toast.LENGTH_SHORT).show();
                    SharedPreferences pref =
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    final SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(CertificateHelper.encryptedString108, 0);
                    editor.apply();
                    editor.commit();
                    if (dialog != null) {
                      dialog.dismiss();
                    }
                  }
                  
                }
              })
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
              // Declining the arrival dialog undoes the press by storing 0 again.
              actionButton.setEnabled(true);
              SharedPreferences pref =
                  PreferenceManager.getDefaultSharedPreferences(getBaseContext());
              final SharedPreferences.Editor editor = pref.edit();
              editor.putInt(CertificateHelper.encryptedString108, 0);
              editor.apply();
              editor.commit();
              
              dialog.dismiss();
            }
          })
          .show();
      
      
    } else if (pref.getInt(CertificateHelper.encryptedString108, 0) == 2 &&
        !destinationView.getText().toString().trim().equals("") && isNetworkAvailable()) {
      // The trip starts only with a non-empty destination text and a network. Otherwise the last
      // branch of this method sets the status back to 1.
      actionButton.setEnabled(false);
      new MaterialDialog.Builder(this)
          .content("Are you sure to start the trip?")
          .positiveText("Yes")
          .negativeText("No")
          .cancelable(false)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
              
              // Without a broadcast fix, the map's my-location layer is tried. That only helps
              // when the layer has been switched on with trafficButton.
              if (currentLocation == null) {
                if (googleMap.getMyLocation() != null) {
                  currentLocation =
                      new LatLng(googleMap.getMyLocation().getLatitude(),
                          googleMap.getMyLocation().getLongitude());
                }
              }
              
              if (currentLocation != null) {
                try {
                  dialog.dismiss();
                  // This hides the menu item that destinationMenuItem holds, which is the cancel
                  // entry, as soon as the start request is sent.
                  destinationMenuItem.setVisible(false);
                  
                  
                  final ProgressDialog progessDialog =
                      ProgressDialog.show(
                          PickUpPessenger.this, "", "Starting ride...",
                          false,
                          false
                      );
                  // The address of the current fix is looked up through AddressResolver and sent
                  // with the start request along with the fix's coordinates.
                  final String pickupAddress =
                      new AddressResolver(PickUpPessenger.this).reverseGeocode(
                          new LatLng(currentLocation.latitude,
                              currentLocation.longitude)
                      );
                  
                  HashMap<String, String> postParamMap = new HashMap<>();
                  postParamMap.put(CertificateHelper.START_PARAM_ORDER_ID,
                      rideBundle
                          .getString(
                              CertificateHelper.encryptedString35
                          )
                  );
                  postParamMap.put(CertificateHelper.START_PARAM_ADDRESS, pickupAddress);
                  postParamMap.put(CertificateHelper.START_PARAM_LAT, "" + currentLocation.latitude);
                  postParamMap.put(CertificateHelper.START_PARAM_LNG, "" + currentLocation.longitude);
                  postParamMap.put(
                      CertificateHelper.START_PARAM_DRIVER,
                      pref.getString(CertificateHelper.encryptedString23, "")
                  );
                  postParamMap.put(
                      CertificateHelper.START_PARAM_AUTH,
                      pref.getString(CertificateHelper.encryptedString24, "")
                  );
                  
                  
                  // Posts to encryptedString1 + "/" + API_START_RIDE. The reply is read the same
                  // way as the arrival reply, through the API_START_RIDE + "Result" object.
                  final JsonObjectRequest startRideRequest = new JsonObjectRequest(
                      CertificateHelper.encryptedString1 + "/" +
                          CertificateHelper.API_START_RIDE,
                      new JSONObject(postParamMap), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      try {
                        progessDialog.dismiss();
                        if (response.getJSONObject(CertificateHelper.API_START_RIDE + "Result") != null
                            && response
                                .getJSONObject(CertificateHelper.API_START_RIDE + "Result")
                                .getBoolean(CertificateHelper.KEY_API_SUCCESS)) {
                          
                          String description =
                              response
                                  .getJSONObject(CertificateHelper.API_START_RIDE + "Result")
                                  .getString("Description");
                          Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG)
                              .show();
                          
                          // On success the distance display is shown, the trip-started event is
                          // emitted, and the button becomes the red "END TRIP". The status stays 2
                          // until the next press moves it to 3.
                          distanceView.setVisibility(View.VISIBLE);
                          rideChannel.emit(CertificateHelper.EVENT_TRIP_STARTED,
                              rideBundle.getString(CertificateHelper.encryptedString35) + driverId);
                          actionButton.setText("END TRIP");
                          actionButton
                              .setBackgroundColor(getResources().getColor(R.color.red));
                          // Stores "5" under KEY_RIDE_STAGE and resets actualDistance to "0.0" for
                          // the new trip.
                          editor.putString(CertificateHelper.KEY_RIDE_STAGE, "5");
                          editor.putString("actualDistance", "0.0");
                          editor.commit();
                          editor.apply();
                          actionButton.setEnabled(true);
                          
                          
                        }
                        else {
                          // A reply without the success flag closes the screen as a rider
                          // cancellation. The status is stored as 1 before closing.
                          actionButton.setEnabled(true);
                          actionButton.setBackgroundColor(getResources().getColor(R.color
                              .colorPrimary));
                          actionButton.setText("START RIDE");
                          if (progessDialog != null) {
                            progessDialog.dismiss();
                          }
                          editor.putInt(CertificateHelper.encryptedString108, 1);
                          editor.apply();
                          editor.commit();
                          BaseClass.rideActive = false;
                          
                          finish();
                          Toast.makeText(PickUpPessenger.this,
                              "the ride has been canceled by rider.",
                              Toast.LENGTH_LONG)
                              .show();
                        }
                      }
                      catch (JSONException e) {
                        
                        // An unreadable reply restores the "START RIDE" button and status 1
                        // through both editors, so the driver can retry the start.
                        actionButton.setBackgroundColor(getResources().getColor(R.color
                            .colorPrimary));
                        actionButton.setText("START RIDE");
                        actionButton.setEnabled(true);
                        if (progessDialog != null) {
                          progessDialog.dismiss();
                        }
                        editor.putInt(CertificateHelper.encryptedString108, 1);
                        editor.apply();
                        editor.commit();
                        if (dialog != null && progessDialog != null) {
                          dialog.dismiss();
                          progessDialog.dismiss();
                        }
                        SharedPreferences resetPref =
                            PreferenceManager
                                .getDefaultSharedPreferences(getBaseContext());
                        final SharedPreferences.Editor resetEditor = resetPref.edit();
                        resetEditor.putInt(CertificateHelper.encryptedString108, 1);
                        resetEditor.apply();
                        resetEditor.commit();
                        Toast.makeText(PickUpPessenger.this,
                            "someting went wrong, please try again.",
                            Toast.LENGTH_LONG)
                            .show();
                      }
                    }
                  }
                      ,
                      new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                          
                          // A Volley error returns the screen to its pre-start state:
                          // primary-coloured "START RIDE" button and status 1.
                          Toast.makeText(PickUpPessenger.this, "connection problem",
                              Toast.LENGTH_LONG)
                              .show();
                          actionButton.setBackgroundColor(getResources().getColor(R.color
                              .colorPrimary));
                          actionButton.setText("START RIDE");
                          actionButton.setEnabled(true);
                          if (dialog != null && progessDialog != null) {
                            dialog.dismiss();
                            progessDialog.dismiss();
                          }
                          SharedPreferences pref =
                              PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                          final SharedPreferences.Editor editor = pref.edit();
                          editor.putInt(CertificateHelper.encryptedString108, 1);
                          editor.apply();
                          editor.commit();
                        }
                      }
                  );
                  
                  startRideRequest.setShouldCache(false);
                  RequestManager.getInstance(PickUpPessenger.this)
                      .addToRequestQueue(startRideRequest, CertificateHelper.API_START_RIDE);
                  
                }
                catch (Exception e) {
                  // Errors while building the request, such as a failed address lookup, give the
                  // same reset to status 1.
                  actionButton.setEnabled(true);
                  Toast.makeText(PickUpPessenger.this, "Something went wrong", Toast
                      .LENGTH_SHORT).show();
                  actionButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                  actionButton.setText("START RIDE");
                  actionButton.setEnabled(true);
                  SharedPreferences pref =
                      PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                  final SharedPreferences.Editor editor = pref.edit();
                  editor.putInt(CertificateHelper.encryptedString108, 1);
                  editor.apply();
                  editor.commit();
                }
              }
              else {
                // With no fix from either source the trip cannot start. The status goes back to 1
                // and the driver is asked to check GPS.
                actionButton.setEnabled(true);
                if (dialog != null) {
                  dialog.dismiss();
                }
                SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor editor = pref.edit();
                editor.putInt(CertificateHelper.encryptedString108, 1);
                editor.apply();
                editor.commit();
                Toast.makeText(PickUpPessenger.this,
                    "service unavailable, please check your gps connection",
                    Toast.LENGTH_LONG).show();
                
              }
            }
          })
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
              // Declining the start dialog stores 1, the status the press had raised to 2.
              actionButton.setEnabled(true);
              editor.putInt(CertificateHelper.encryptedString108, 1);
              editor.apply();
              editor.commit();
              
              dialog.dismiss();
            }
          })
          .show();
      
    } else if (pref.getInt(CertificateHelper.encryptedString108, 0) == 3 && isNetworkAvailable()) {
      // Reached after the press moved the status to 3. Every failure and decline below stores 2
      // again, so the button shows the end-trip dialog once more on the next press.
      actionButton.setEnabled(false);
      new MaterialDialog.Builder(this)
          .content("Are you sure to end the trip?")
          .positiveText("Yes")
          .negativeText("No")
          .cancelable(false)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, DialogAction action) {
              try {
                // The route matrix stored under encryptedString77 decides the end point sent with
                // the request. The cancel and completion paths clear this key to "".
                String routeMatrix = pref.getString(CertificateHelper.encryptedString77, "");
                String endPoint = "";
                
                // With no stored route matrix, the end point is a "lat,lng" pair such as
                // "31.5,74.3", of the current fix or, with none, of the drop-off. Otherwise it is
                // the stored matrix without its trailing "|".
                if (routeMatrix.length() == 0) {
                  if (currentLocation != null) {
                    endPoint = currentLocation.latitude + "," + currentLocation.longitude;
                  } else {
                    // With no fix, the drop-off coordinates become currentLocation. This makes the
                    // end point and the coordinates in the request both equal the drop-off.
                    currentLocation = new LatLng(
                        Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLatKey)),
                        Double.parseDouble(rideBundle.getString(CertificateHelper.dropoffLngKey))
                    );
                    endPoint = currentLocation.latitude + "," + currentLocation.longitude;
                  }
                } else {
                  endPoint = routeMatrix.substring(0, routeMatrix.length() - 1);
                  
                }
                
                
                // Called from the dialog callback on the main thread, so runOnUiThread runs this
                // at once. Tracking therefore stops before the server has confirmed the end.
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    stopService(new Intent(PickUpPessenger.this, TrackingService.class));
                    BaseClass.trackingStopped = true;
                  }
                });
                
                // currentLocation can be null here only when a stored route matrix skipped the
                // drop-off fallback above.
                if (currentLocation != null) {
                  endTripDialog =
                      ProgressDialog.show(PickUpPessenger.this,
                          "",
                          "Ending ride...",
                          false,
                          false);
                  
                  String dropoffAddres =
                      new AddressResolver(PickUpPessenger.this).reverseGeocode(
                          new LatLng(currentLocation.latitude,
                              currentLocation.longitude
                          )
                      );
                  // An empty or null address is replaced by a fixed text, so that the address
                  // field of the payload is never blank.
                  if (dropoffAddres == null || dropoffAddres.
                      equals("") || dropoffAddres.length
                      () == 0) {
                    dropoffAddres = "not obtained from google api";
                  }
                  
                  
                  // Listens for the reply on EVENT_TRIP_ENDED + encryptedString25 + ride id. Each
                  // end attempt adds another registration, and the rideConfirmed check in
                  // tripEndedListener ignores replies after the first success.
                  tripChannel.on(
                      CertificateHelper.EVENT_TRIP_ENDED
                          + pref.getString(CertificateHelper.encryptedString25, "0")
                          + rideBundle.getString(CertificateHelper.encryptedString35),
                      tripEndedListener
                  );
                  
                  
                  // Payload fields are joined by "%" in this order: encryptedString23,
                  // encryptedString25, encryptedString24, longitude, latitude, address, end point,
                  // ride id. Example: "A%B%C%20.0%10.0%addr%10.0,20.0%77". Longitude comes before
                  // latitude here.
                  tripChannel.emit(
                      CertificateHelper.EVENT_END_TRIP_REQUEST,
                      pref.getString(CertificateHelper.encryptedString23, "") +
                          "%" +
                          pref.getString(CertificateHelper.encryptedString25, "0") +
                          "%" +
                          pref.getString(CertificateHelper.encryptedString24, "") +
                          "%" +
                          currentLocation.longitude +
                          "%" +
                          currentLocation.latitude +
                          "%" +
                          dropoffAddres +
                          "%" +
                          endPoint +
                          "%" +
                          rideBundle.getString(CertificateHelper.encryptedString35)
                  );
                  
                  // Waits up to 15 seconds for the server to confirm the end of the trip
                  final Handler handler = new Handler();
                  // The first run is posted with no delay, and each run adds one to retryCount.
                  // The check repeats every second while retryCount is under 15 and no success has
                  // arrived. Trace: runs at about 0 to 13 seconds reach counts 1 to 14 and repost,
                  // and the run near 14 seconds reaches 15 and gives up.
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      retryCount++;
                      if (retryCount < 15 && !rideConfirmed) {
                        handler.postDelayed(this, 1000);
                      } else {
                        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            // When the wait ends without success, the status goes back to 2, the
                            // progress dialog is dismissed, and the counter is reset for the next
                            // attempt. After a success nothing happens here.
                            if (!rideConfirmed) {
                              editor.putInt(CertificateHelper.encryptedString108, 2);
                              editor.apply();
                              editor.commit();
                              if (endTripDialog != null) {
                                endTripDialog.dismiss();
                              }
                              retryCount = 0;
                              Toast.makeText(PickUpPessenger.this, "Something went wrong please try again, please try again or contact helpline", Toast
                                  .LENGTH_SHORT)
                                  .show();
                              rideConfirmed = false;
                              actionButton.setEnabled(true);
                              
                            }
                            
                          }
                        });
                      }
                    }
                  }, 0);
                  
                } else {
                  // Without a position no end request is sent. The status returns to 2 and the
                  // button is enabled for another try.
                  editor.putInt(CertificateHelper.encryptedString108, 2);
                  editor.apply();
                  editor.commit();
                  actionButton.setEnabled(true);
                  Toast.makeText(
                      PickUpPessenger.this, "unable to pick your location, please try again or contact helpline",
                      Toast.LENGTH_SHORT
                  ).show();
                  
                }
                
                
              }
              catch (
                  Exception e
                  ) {
                // Any exception in the end flow, such as a failed number parse, also stores 2 and
                // clears rideConfirmed before the button is enabled again.
                editor.putInt(CertificateHelper.encryptedString108,
                    2
                );
                editor
                    .apply();
                editor.commit();
                rideConfirmed = false;
                actionButton.setEnabled(
                    true
                );
                Toast.makeText(
                    PickUpPessenger.this,
                    "Something went wrong please try again",
                    Toast.LENGTH_SHORT
                ).show();
              }
              
              
            }
          })
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
              // Declining the end dialog stores 2, the status from before the press.
              actionButton.setEnabled(true);
              editor.putInt(CertificateHelper.encryptedString108, 2);
              editor.apply();
              editor.commit();
              
              dialog.dismiss();
            }
          })
          .show();
    } else if (pref.getInt(CertificateHelper.encryptedString108, 0) == 2) {
      // The trip could not start (no destination or no network), so the status goes back to 1.
      editor.putInt(CertificateHelper.encryptedString108, 1);
      editor.apply();
      editor.commit();
    }
    
  }
  
  
  /**
   * Handles the ride-cancelled event for this ride and driver. It clears the same preference keys
   * as cancelRide and tripEndedListener, stops TrackingService and closes the screen. It runs on
   * the socket's event thread, not through runOnUiThread.
   */
  private Emitter.Listener rideCancelledListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      SharedPreferences.Editor editor = pref.edit();
      editor.putString(CertificateHelper.encryptedString77, "");
      editor.putString(CertificateHelper.encryptedString89, "0.0");
      editor.putString(CertificateHelper.encryptedString35, "0");
      editor.putString(CertificateHelper.encryptedString124, "20");
      editor.putInt(CertificateHelper.encryptedString108, 0);
      editor.apply();
      editor.commit();
      
      BaseClass.onRideScreen = false;
      stopService(new Intent(PickUpPessenger.this, TrackingService.class));
      BaseClass.trackingStopped = true;
      
      BaseClass.rideActive = false;
      finish();
    }
  };
  
  
  /**
   * Handles rider positions sent as "%"-separated text under KEY_SOCKET_MESSAGE. Parsing happens
   * on the socket thread, and the marker is changed on the main thread because map objects may
   * only be touched there.
   */
  private Emitter.Listener riderLocationListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      final JSONObject data = (JSONObject) args[0];
      try {
        String msg = data.getString(CertificateHelper.KEY_SOCKET_MESSAGE);
        
        // Index 0 is used as the latitude and index 2 as the longitude; index 1 is skipped.
        // Example: "10.0%x%20.0" puts the marker at (10.0, 20.0).
        final String[] latLng = msg.split("%");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Log.d("UI thread", "I am the UI thread");
            
            if (riderMarker != null) {
              riderMarker.remove();
            }
            // The old marker is always removed, but a new one is added only while the stored
            // status is 0 or 1, that is, before the trip starts.
            if (prefs.getInt(CertificateHelper.encryptedString108, 0) <= 1) {
              riderMarker =
                  googleMap.addMarker(new MarkerOptions()
                                          .position(
                                              new LatLng(Double.parseDouble(latLng[0]),
                                                  Double.parseDouble(latLng[2])
                                              ))
                                          .title("Rider")
                                          .icon(
                                              BitmapDescriptorFactory
                                                  .fromResource(R.drawable.ic_rider_position)
                                          ));
              riderMarker.showInfoWindow();
            }
          }
        });
        System.out.println("LATLNG MESSEGE= " + msg);
        
      }
      catch (JSONException e) {
        
      }
    }
  };
  
  /**
   * Handles the cancel-on-arrival event. It first answers on rideChannel with the driver-cancelled
   * event, then clears the ride keys and closes the screen, all on the main thread.
   */
  private Emitter.Listener arrivalCancelListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          
          // This payload puts driverId before the ride id, the reverse of the other ride events.
          rideChannel.emit(CertificateHelper.EVENT_RIDE_CANCELLED_BY_DRIVER,
              driverId + rideBundle.getString(CertificateHelper.encryptedString35));
          
          final SharedPreferences pref =
              PreferenceManager.getDefaultSharedPreferences(getBaseContext());
          SharedPreferences.Editor editor = pref.edit();
          editor.putString(CertificateHelper.encryptedString77, "");
          editor.putString(CertificateHelper.encryptedString89, "0.0");
          editor.putString(CertificateHelper.encryptedString35, "0");
          editor.putString(CertificateHelper.encryptedString124, "20");
          editor.putInt(CertificateHelper.encryptedString108, 0);
          editor.apply();
          editor.commit();
          BaseClass.onRideScreen = false;
          stopService(new Intent(PickUpPessenger.this, TrackingService.class));
          BaseClass.trackingStopped = true;
          BaseClass.rideActive = false;
          finish();
        }
      });
    }
  };
  
  /**
   * The back key is ignored, so the screen closes only through the paths that call finish().
   */
  @Override
  public void onBackPressed() {
    
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    switch (item.getItemId()) {
      case R.id.getDirection:
        // Full-screen contact dialog showing the rider's name and photo from the Bundle's "name"
        // and "image" entries, with call and SMS buttons.
        final Dialog getDirectionDialog = new Dialog(this, R.style.FullScreenDialog);
        getDirectionDialog.setContentView(R.layout.get_direction_dialog_layout);
        ImageButton closeDialog =
            (ImageButton) getDirectionDialog.findViewById(R.id.closeDialog);
        CircleImageView riderImage =
            (CircleImageView) getDirectionDialog.findViewById(R.id.phoneCallerImage);
        ImageButton phoneCall = (ImageButton) getDirectionDialog.findViewById(R.id.directPhoneCall);
        ImageButton smsMessage =
            (ImageButton) getDirectionDialog.findViewById(R.id.directSmsMessage);
        TextView smsReceipent =
            (TextView) getDirectionDialog.findViewById(R.id.smsRiderText);
        String riderName =
            rideBundle.getString("name");
        smsReceipent.setText(riderName);
        
        // The placeholder and error drawables are looked up by resource name at run time. The
        // photo is resized to 250 by 200 pixels before it is shown.
        Picasso
            .with(PickUpPessenger.this)
            .load(
                rideBundle
                    .getString(
                        "image"
                    )
            )
            .placeholder(
                getResources().getIdentifier(
                    "splash_logo", "drawable",
                    getPackageName()
                )
            )
            .error(
                getResources()
                    .getIdentifier(
                        "profile_icon",
                        "drawable",
                        getPackageName()
                    )
            )
            .resize(250, 200)
            .into(
                riderImage
            );
        
        
        phoneCall.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            String riderPhone =
                rideBundle
                    .getString(
                        CertificateHelper.passengerPhoneKey
                    );
            Intent callIntent;
            
            // A number without "+" gets one in front; for example, "123456" is dialled as
            // "tel:+123456".
            if (riderPhone
                .contains(
                    "+"
                )) {
              callIntent =
                  new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +
                      riderPhone));
            } else {
              callIntent = new Intent(Intent.ACTION_CALL,
                  Uri.parse("tel:+" + riderPhone
                  ));
              
            }
            
            
            // The call starts only when CALL_PHONE is already granted. Without it, the press does
            // nothing and the dialog stays open.
            if (ContextCompat
                .checkSelfPermission(
                    PickUpPessenger.this,
                    Manifest.permission.CALL_PHONE
                ) == PackageManager.PERMISSION_GRANTED) {
              
              PickUpPessenger.this.startActivity(callIntent);
              getDirectionDialog.dismiss();
            }
          }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            
            getDirectionDialog.dismiss();
          }
        });
        smsMessage.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            String riderPhone = rideBundle.getString(CertificateHelper.passengerPhoneKey);
            // The SMS screen opens regardless of permission, with "+" added in front when it is
            // missing. The dialog closes only if SEND_SMS is granted.
            if (riderPhone.contains("+")) {
              Intent smsIntent =
                  new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", riderPhone, null));
              startActivity(smsIntent);
            } else {
              Intent smsIntent =
                  new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "+" + riderPhone,
                      null
                  ));
              startActivity(smsIntent);
            }
            
            if (ContextCompat.checkSelfPermission(
                PickUpPessenger.this,
                Manifest.permission.SEND_SMS
            ) ==
                PackageManager.PERMISSION_GRANTED) {
              getDirectionDialog.dismiss();
            }
          }
        });
        
        getDirectionDialog.show();
        
        return true;
      
      // Confirming only switches on picking mode. The camera idle listener in onMapReady then
      // takes the destination from the map centre.
      case R.id.changeDestination:
        
        new MaterialDialog.Builder(this)
            .content(
                "Are you sure you want to change the destination ?press ok to confirm or cancel the dialog")
            .positiveText("Ok")
            .negativeText("Cancel")
            .cancelable(false)
            .onPositive(
                new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                    isChangingDestination = true;
                  }
                })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                isChangingDestination = false;
                dialog.dismiss();
              }
            })
            .show();
        
        
        return true;
      
      // Full-screen dialog for typing a reason. Submit passes the text to cancelRide, and the
      // other button just closes the dialog.
      case R.id.cancelRide:
        
        final Dialog cancelDialog = new Dialog(PickUpPessenger.this,
            R.style.FullScreenDialog
        );
        cancelDialog.setContentView(R.layout.cancel_dialog_layout);
        Button submitCancel = (Button) cancelDialog.findViewById(R.id.submit);
        Button canceldialogbtn = (Button) cancelDialog.findViewById(R.id.cancel);
        final EditText reasonInput =
            (EditText) cancelDialog.findViewById(R.id.reason);
        
        submitCancel.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            
            // Replaces any earlier reason, so a second submit on this screen sends only the new text.
            cancelReason =
                reasonInput.getText().toString();
            cancelRide();
            cancelDialog.dismiss();
          }
        });
        canceldialogbtn.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            
            cancelDialog.dismiss();
          }
        });
        cancelDialog.show();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  
  /**
   * Sends the cancel request with the typed reason; the stored status is reset only when a
   * successful Result comes back.
   */
  public void cancelRide() {
    // Posts to encryptedString1 + "/" + API_CANCEL_RIDE with the ride id, reason and the two
    // stored credentials under encryptedString23 and encryptedString24. The progress dialog is
    // dismissed when any reply or error arrives.
    final ProgressDialog progessDialog = ProgressDialog.show(this, "", "Canceling ride...", false, false);
    HashMap<String, String> postParamMap = new HashMap<>();
    postParamMap.put(CertificateHelper.CANCEL_PARAM_ORDER_ID, rideBundle.getString(CertificateHelper.encryptedString35));
    postParamMap.put(CertificateHelper.CANCEL_PARAM_REASON, cancelReason);
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    postParamMap.put(CertificateHelper.CANCEL_PARAM_DRIVER, pref.getString(CertificateHelper.encryptedString23, ""));
    postParamMap.put(CertificateHelper.CANCEL_PARAM_AUTH, pref.getString(CertificateHelper.encryptedString24, ""));
    
    final JsonObjectRequest cancelRequest = new JsonObjectRequest(
        CertificateHelper.encryptedString1 + "/" + CertificateHelper.API_CANCEL_RIDE,
        
        new JSONObject(postParamMap), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          progessDialog.dismiss();
          // As with arrival and start, the ride counts as cancelled only when the Result object's
          // success flag is set.
          if (response.getJSONObject(CertificateHelper.API_CANCEL_RIDE + "Result") != null
              && response.getJSONObject(CertificateHelper.API_CANCEL_RIDE + "Result")
                  .getBoolean(CertificateHelper.KEY_API_SUCCESS)) {
            
            String description =
                response.getJSONObject(CertificateHelper.API_CANCEL_RIDE + "Result")
                    .getString("Description");
            
            
            Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
            
            BaseClass.onRideScreen = false;
            
            // After a confirmed cancel, the rider side is notified, the ride keys are cleared
            // exactly as in the socket cancel paths, and actualDistance is reset before the screen
            // closes.
            rideChannel.emit(CertificateHelper.EVENT_RIDE_CANCELLED,
                rideBundle.getString(CertificateHelper.encryptedString35) + driverId);
            BaseClass.onRideScreen = false;
            BaseClass.trackingStopped = true;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(CertificateHelper.encryptedString77, "");
            editor.putString(CertificateHelper.encryptedString89, "0.0");
            editor.putString(CertificateHelper.encryptedString35, "0");
            editor.putString(CertificateHelper.encryptedString124, "20");
            editor.putInt(CertificateHelper.encryptedString108, 0);
            editor.putString("actualDistance", "0.0");
            editor.commit();
            editor.apply();
            BaseClass.rideActive = false;
            finish();
          }
          else {
            // A reply without the success flag, or one that cannot be read, leaves the ride and
            // the stored status unchanged, and the screen stays open.
            Toast.makeText(PickUpPessenger.this, "someting went wrong, please try later.",
                Toast.LENGTH_LONG)
                .show();
          }
        }
        catch (JSONException e) {
          
          Toast.makeText(PickUpPessenger.this, "someting went wrong, please try later.",
              Toast.LENGTH_LONG).show();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        
        Toast.makeText(PickUpPessenger.this, "connection problem", Toast.LENGTH_LONG).show();
        progessDialog.dismiss();
      }
    });
    
    cancelRequest.setShouldCache(false);
    RequestManager.getInstance(PickUpPessenger.this).
        addToRequestQueue(cancelRequest, CertificateHelper.API_CANCEL_RIDE);
    
  }
  
  /**
   * The distance text is shown again when returning to the screen after the trip has started
   * (status 2 or more).
   */
  @Override
  protected void onResume() {
    
    super.onResume();
    if (prefs.getInt(CertificateHelper.encryptedString108, 0) >= 2) {
      
      distanceView.setVisibility(View.VISIBLE);
      
    }
  }
  
  
  /**
   * Handles the server's reply to the end request. The Result object is read from
   * KEY_SOCKET_MESSAGE under API_END_RIDE + "Result". On success it fills a Bundle for
   * PaymentActivity, clears the ride keys and finishes. Otherwise it stores status 2 again, so the
   * driver can retry.
   */
  private Emitter.Listener tripEndedListener = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      // Once a reply has ended the trip, replies to repeated end requests are ignored.
      if (rideConfirmed) {
        return;
      }
      final JSONObject data = (JSONObject) args[0];
      System.out.println("DATA SEND: " + data);
      final SharedPreferences pref =
          PreferenceManager.getDefaultSharedPreferences(PickUpPessenger.this
              .getBaseContext());
      final SharedPreferences.Editor editor = pref.edit();
      try {
        
        JSONObject response = data.getJSONObject(CertificateHelper.KEY_SOCKET_MESSAGE)
            .getJSONObject(CertificateHelper.API_END_RIDE + "Result");
        if (response.getBoolean(CertificateHelper.KEY_API_SUCCESS)) {
          // Set before the fields are copied, so that the wait loop stops as soon as a success
          // flag is seen.
          rideConfirmed = true;
          final Bundle paymentBundle = new Bundle();
          rideChannel.emit(CertificateHelper.EVENT_RIDE_COMPLETED,
              rideBundle.getString(CertificateHelper.encryptedString35) + driverId);
          
          
          // Each fare value is copied under the same key it has in the reply. A missing key makes
          // getString throw, which leads to the catch at the end.
          paymentBundle.putString(CertificateHelper.encryptedString109,
              response.getString(CertificateHelper.encryptedString109));
          paymentBundle
              .putString(CertificateHelper.encryptedString111, response.getString(CertificateHelper.encryptedString111));
          paymentBundle.putString(CertificateHelper.KEY_EQ_TIME, response.getString(CertificateHelper.KEY_EQ_TIME));
          paymentBundle.putString(CertificateHelper.encryptedString81, response.getString(CertificateHelper.encryptedString81));
          paymentBundle.putString(CertificateHelper.encryptedString94, response.getString(CertificateHelper.encryptedString94));
          paymentBundle.putString(CertificateHelper.encryptedString93, response.getString(CertificateHelper.encryptedString93));
          paymentBundle.putString(CertificateHelper.encryptedString82, response.getString(CertificateHelper.encryptedString82));
          paymentBundle.putString(CertificateHelper.encryptedString83, response.getString(CertificateHelper.encryptedString83));
          paymentBundle.putString(CertificateHelper.encryptedString38, response.getString(CertificateHelper.encryptedString38));
          paymentBundle.putString(CertificateHelper.encryptedString112, response.getString(CertificateHelper.encryptedString112));
          paymentBundle.putString(CertificateHelper.encryptedString110, response.getString(CertificateHelper.encryptedString110));
          paymentBundle.putString(CertificateHelper.encryptedString52, response.getString(CertificateHelper.encryptedString52));
          paymentBundle.putString(CertificateHelper.KEY_TO_VALUE, response.getString(CertificateHelper.KEY_TO_VALUE));
          paymentBundle.putString(CertificateHelper.KEY_RIDE_STATUS, response.getString(CertificateHelper.KEY_RIDE_STATUS));
          paymentBundle.putString(
              CertificateHelper.encryptedString35, rideBundle
                  .getString(CertificateHelper.
                      encryptedString35, ""));
          // The driver's last position is stored under the same keys that rideBundle uses for the
          // pickup coordinates.
          paymentBundle
              .putString(CertificateHelper.encryptedString64, "" + currentLocation.latitude);
          paymentBundle
              .putString(CertificateHelper.encryptedString65, "" + currentLocation.longitude);
          paymentBundle.putString(
              CertificateHelper.bookingTypeKey,
              rideBundle
                  .getString(CertificateHelper.bookingTypeKey)
          );
          
          paymentBundle.putString(
              CertificateHelper.passengerPhoneKey,
              rideBundle
                  .getString(CertificateHelper.passengerPhoneKey)
          );
          
          editor.putString(CertificateHelper.encryptedString77, "");
          editor.putString(CertificateHelper.encryptedString89, "0.0");
          editor.putString(CertificateHelper.encryptedString35, "0");
          editor.putString(CertificateHelper.encryptedString124, "20");
          editor.putInt(CertificateHelper.encryptedString108, 0);
          editor.apply();
          editor.commit();
          // Payload: ride id, then encryptedString25, "%", then encryptedString52 minus
          // encryptedString109. For example, "77", "5", "500" and "350" give "775%150". Both
          // values must be whole-number strings for Integer.parseInt.
          rideChannel.emit(
              CertificateHelper.EVENT_UPDATE_DRIVER_WALLET,
              rideBundle.getString(CertificateHelper.encryptedString35) +
                  pref.getString(CertificateHelper.encryptedString25, "") +
                  "%" +
                  (Integer.parseInt(response.getString(CertificateHelper.encryptedString52))
                      - Integer.parseInt(response.getString(CertificateHelper.encryptedString109)))
          );
          
          stopService(new Intent(PickUpPessenger.this, TrackingService.class));
          
          BaseClass.onRideScreen = false;
          BaseClass.trackingStopped = true;
          // Dialogs and activity changes must run on the main thread, not the socket thread.
          // finish() comes before startActivity, and the payment Bundle is passed as
          // "bundleIntent".
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              endTripDialog.dismiss();
              Intent paymentIntent =
                  new Intent(PickUpPessenger.this, PaymentActivity.class);
              paymentIntent.putExtra("bundleIntent", paymentBundle);
              BaseClass.rideActive = false;
              
              finish();
              startActivity(paymentIntent);
            }
          });
        }
        else {
          // A reply with the success flag false returns the status to 2 and re-enables the button.
          // The progress dialog is left to the wait loop, which dismisses it when it gives up.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              actionButton.setEnabled(true);
              Toast.makeText(PickUpPessenger.this,
                  "something went wrong, please try again or contact helpline",
                  Toast.LENGTH_SHORT
              ).show();
              editor.putInt(CertificateHelper.encryptedString108, 2);
              editor.apply();
              editor.commit();
            }
          });
          
          
        }
        
      }
      catch (JSONException e) {
        e.printStackTrace();
        
        // An unreadable reply is handled like a failed one: status 2, button enabled and a retry
        // message.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            actionButton.setEnabled(true);
            Toast.makeText(PickUpPessenger.this, "something went wrong, please try again",
                Toast.LENGTH_SHORT).show();
            editor.putInt(CertificateHelper.encryptedString108, 2);
            editor.apply();
            editor.commit();
          }
        });
        
      }
      
      
    }
  };
}
