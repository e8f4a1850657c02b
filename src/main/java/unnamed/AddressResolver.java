/*
 * Turns a coordinate into a street address through the Maps geocoding web service. reverseGeocode
 * builds the request URL and runs a GeocodeTask, which fetches the body over HttpURLConnection on
 * a background thread. reverseGeocode then blocks on get() and takes the formatted_address of the
 * first result. The task and the outer object share the responseJson field. When constructed with
 * an activity and a view, the view shows "loading..." during the fetch and the address afterwards,
 * but only while the activity is still reachable.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talvilio.insafcabsdriverapp.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressResolver {

    String geocodeUrl      = CertificateHelper.MAPS_API_BASE + "/geocode/json";
    String latLngQuery     = "?latlng=";
    /**
     * Shared between reverseGeocode and GeocodeTask. The task stores the fetched body here and
     * reverseGeocode parses it. The field starts empty, so a failed first fetch parses "" and
     * yields no address.
     */
    String responseJson ="";
    String apiKey;
    View targetView=null;
    WeakReference<Activity> activityRef;

    /**
     * With this constructor activityRef stays null, so no view is ever written. The returned
     * string is then the only result.
     */
    public AddressResolver(Activity activity) {

        // Retrieve the Google Maps API Key from strings.xml
        apiKey = activity.getResources().getString(R.string.google_maps_key);
    }

    public AddressResolver(Activity activity, View view ){
        apiKey = activity.getResources().getString(R.string.google_maps_key);
        targetView = view;
        activityRef = new WeakReference<>(activity);
    }

    public String reverseGeocode(LatLng latLng) {

        String  address = "";
        // Example: latitude 1.5 and longitude -2.25 give "?latlng=1.5,-2.25", and "&key=" plus the
        // API key is appended after it.
        latLngQuery  = "?latlng=" + Double.toString(latLng.latitude) + "," + Double.toString(latLng.longitude);

        try {
            // get() blocks the calling thread until doInBackground returns. An interrupt or a task
            // failure is only logged, and responseJson keeps its earlier value.
            responseJson = new GeocodeTask(geocodeUrl + latLngQuery + "&key=" + apiKey)
                    .execute().get();       // Wait for the result
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        JSONObject jsonObj;

        // Process received JSON
        try {
            // An empty or non-JSON body throws JSONException here, and the method then returns ""
            // as the address.
            jsonObj = new JSONObject(responseJson);

            if(jsonObj.getJSONArray("results") != null) {
                JSONArray results = jsonObj.getJSONArray("results");
                // Only the first result is used. An empty results array makes get(0) throw
                // JSONException, which again ends with "".
                address = "" + ((JSONObject) results.get(0)).getString("formatted_address");
                // The view is written only while the weak reference still yields the activity.
                // targetView must be a TextView, or the cast throws.
                if( activityRef != null && activityRef.get() != null ) ((TextView)targetView).setText(address);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return address;
    }
    public class GeocodeTask extends AsyncTask<String, Void, String> {
        String url;

        /** Constructor */
        public GeocodeTask(String url) {
            this.url=url;
        }

        /** Load the response */
        @Override
        protected String doInBackground(String... url) {
            try {
                // The body goes into the outer responseJson as well as being returned, so
                // reverseGeocode can read it either way.
                responseJson = fetch(this.url);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseJson;
        }

        /** Fetches the URL content and returns a string */
        private String fetch(String address) throws IOException {
            // Any exception while connecting or reading is only logged, and fetch then returns "",
            // so the caller sees an empty body rather than an error.
            HttpURLConnection connection = null;
            InputStream stream = null;
            String data  = "";
            String line = "";

            try {
                URL url = new URL(address);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                //Reading the contents of the response line by line
                stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer sb = new StringBuffer();

                // Lines are joined without separators. The JSON parse in reverseGeocode does not
                // depend on the line breaks.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();
                reader.close();

            } catch (Exception e) {
                Log.d("ContentValues", e.toString());
            } finally {
                if (stream != null) stream.close();
                connection.disconnect();
            }

            return data;
        }
      //when we finish loading the response
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        //When we start fetching response from server
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that calls execute(), before the background fetch starts. The
            // view reads "loading..." until reverseGeocode overwrites it with the address.
            if( activityRef != null && activityRef.get() != null ) ((TextView)targetView).setText("loading...");
        }
    }


}
