/*
 * Shows a finished ride's receipt: passenger, addresses, vehicle, time and rating from the bundle
 * under encryptedString106, plus a map of the trip. Once the map is ready, onMapReady places
 * pickup and drop-off markers, builds a directions URL and starts FetchRouteTask. That task
 * downloads the JSON off the main thread and chains ParseRouteTask, which turns it into points
 * through DirectionsParser. ParseRouteTask then draws the route polyline on googleMap, and in both
 * outcomes fits the camera to the pickup and drop-off coordinates. Pressing back stores true under
 * the "returned" preference before closing.
 */
package com.talvilio.insafcabsdriverapp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.CertificateHelper;
import unnamed.DirectionsParser;
import unnamed.HomeActivity;

public class Receipt extends HomeActivity implements OnMapReadyCallback {
    SupportMapFragment mapFragment;
    Bundle bookingExtras;
    /**
     * Rebuilt for each parsed route in ParseRouteTask, so after the loop it and routeOptions hold
     * the last route only.
     */
    ArrayList<LatLng> routePoints = null;
    PolylineOptions routeOptions = null;
    TextView passengerView;
    TextView pickupView;
    TextView dropoffView;
    TextView vehicleView;
    TextView timeView;
    RatingBar ratingBar;
    /**
     * Assigned in onMapReady before the route tasks start, so ParseRouteTask always finds it set.
     */
    private GoogleMap googleMap;
    /**
     * The line from the last draw, which onMapReady removes before fetching a new route.
     */
    Polyline routeLine = null;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the query from each double's default string form. For example, (31.5, 74.3) to (31.6,
     * 74.4) gives MAPS_API_BASE +
     * "/directions/json?origin=31.5,74.3&destination=31.6,74.4&sensor=true&mode=driving".
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=true";
        String mode = "mode=driving";
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;
        String output = "json";
        String url = CertificateHelper.MAPS_API_BASE + "/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Downloads the directions response on a background thread, then passes the text, or "" on
     * failure, to a new ParseRouteTask.
     */
    public class FetchRouteTask extends AsyncTask<String, Void, String> {
        LatLng destination;

        public FetchRouteTask(LatLng destination) {
            this.destination = destination;
        }

        /**
         * Exceptions inside the try are logged and "" is returned. An exception thrown by the
         * cleanup in finally goes to doInBackground, which logs it and also returns "".
         */
        private String downloadUrl(String stringUrl) throws IOException {
            String data = "";
            HttpURLConnection connection = null;
            InputStream stream = null;
            try {
                URL url = new URL(stringUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer stringBuffer = new StringBuffer();
                String input = "";
                // readLine drops line endings, so the lines are joined without separators; the
                // JSON still parses the same.
                while ((input = reader.readLine()) != null) {
                    stringBuffer.append(input);
                }
                data = stringBuffer.toString();
                reader.close();
            } catch (Exception e) {
                Log.d("TAG", e.toString());
            } finally {
                if (stream != null)
                    stream.close();
                connection.disconnect();
            }
            return data;
        }

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // Only the first URL passed to execute is used.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, and starting the parse task here keeps the
            // download and the parse in sequence.
            ParseRouteTask parseTask = new ParseRouteTask(destination);
            parseTask.execute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Parses the JSON text off the main thread, then draws the result on the map in onPostExecute.
     */
    public class ParseRouteTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        LatLng destination;

        public ParseRouteTask(LatLng destination) {
            this.destination = destination;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jsonObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                // An empty string from a failed download makes the JSONObject constructor throw,
                // so routes stays null.
                jsonObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parseRoutes(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {

            // A failed download or parse leaves no routes to draw.
            if (routes == null)
                routes = new ArrayList<>();

            // Each route from DirectionsParser is a list of point maps that hold "lat" and "lng"
            // as strings.
            for (int i = 0; i < routes.size(); i++) {
                routePoints = new ArrayList<LatLng>();
                routeOptions = new PolylineOptions();
                List<HashMap<String, String>> path = routes.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Entries without a "lat" value are skipped.
                    if (point.get("lat") != null) {
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        routePoints.add(position);
                    }

                }
                routeOptions.addAll(routePoints);
                routeOptions.width(15.0F);
                routeOptions.color(Color.BLUE);
            }


            // With no routes, only the camera is fitted to the pickup and drop-off points.
            if (routes.size() < 1) {
                Toast.makeText(Receipt.this, "No Points", Toast.LENGTH_SHORT).show();
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // The bounds come from the coordinate strings under encryptedString41/42 and
                // encryptedString44/45, not from the route points.
                boundsBuilder.include(new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString41)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString42))));
                boundsBuilder.include(new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString44)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString45))));
                LatLngBounds bounds = boundsBuilder.build();
                int padding = 50; // offset from edges of the map in pixels
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
            else {

                // Only routeOptions from the last route in the loop is drawn, and routeLine keeps
                // the line so onMapReady can remove it later.
                routeLine = googleMap.addPolyline(routeOptions);
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString41)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString42))));
                boundsBuilder.include(new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString44)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString45))));
                LatLngBounds bounds = boundsBuilder.build();
                int padding = 50; // offset from edges of the map in pixels
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Stored so that ParseRouteTask can draw on the map after the download finishes.
        this.googleMap = map;

        MarkerOptions pickUpMarker = new MarkerOptions();
        // Pickup comes from encryptedString41/42 and drop-off from encryptedString44/45 as decimal
        // strings. A missing or non-numeric value makes parseDouble throw here.
        LatLng pickUpLatLng = new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString41)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString42)));
        this.googleMap.addMarker(pickUpMarker.position(pickUpLatLng).title("Pick up location"));
        MarkerOptions dropOffMarker = new MarkerOptions();
        LatLng dropOffLatLng = new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString44)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString45)));
        this.googleMap.addMarker(dropOffMarker.position(dropOffLatLng).title("Drop off location location"));
        // Clears any earlier route before a new one is fetched.
        if (routeLine != null)
            routeLine.remove();
        LatLng destination = new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString44)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString45)));
        String url = buildDirectionsUrl(new LatLng(Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString41)), Double.parseDouble(bookingExtras.getString(CertificateHelper.encryptedString42))), destination);
        FetchRouteTask fetchTask = new FetchRouteTask(destination);
        // The fetch starts only once the map exists, because the route is drawn on googleMap.
        fetchTask.execute(url);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor preferenceEditor = preferenceSettings.edit();
        // Sets the shared "returned" flag to true; MyBookingsDetails clears it when accepting a
        // pickup.
        preferenceEditor.putBoolean("returned", true);
        preferenceEditor.commit();
        preferenceEditor.apply();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        passengerView = (TextView) findViewById(R.id.txtReceiptPassengerName);
        timeView = (TextView) findViewById(R.id.txtTime);
        vehicleView = (TextView) findViewById(R.id.txtVehicleReceipt);
        pickupView = (TextView) findViewById(R.id.txtReceiptPickup);
        dropoffView = (TextView) findViewById(R.id.txtReceiptDropoff);
        ratingBar = (RatingBar) findViewById(R.id.ratingReceipt);
        // The bundle must be present, because every field below reads it and onMapReady reads it
        // again later.
        bookingExtras = this.getIntent().getBundleExtra(CertificateHelper.encryptedString106);
        passengerView.setText(bookingExtras.getString(CertificateHelper.passengerNameKey));
        dropoffView.setText(bookingExtras.getString(CertificateHelper.encryptedString43));
        pickupView.setText(bookingExtras.getString(CertificateHelper.encryptedString40));
        vehicleView.setText(bookingExtras.getString(CertificateHelper.vehicleKey));
        timeView.setText(bookingExtras.getString(CertificateHelper.encryptedString51));
        // The rating arrives as text and must parse as a float; for example, "4.5" becomes 4.5f.
        ratingBar.setRating(Float.parseFloat(bookingExtras.getString(CertificateHelper.encryptedString78)));
        ratingBar.invalidate();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.receipt_map);
        // onMapReady is called later, asynchronously, by which time bookingExtras has been set
        // above.
        mapFragment.getMapAsync(this);


    }
}
