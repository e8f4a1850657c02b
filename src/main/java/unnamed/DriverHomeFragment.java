/*
 * Runs a driver's home screen: a map centred on the driver's position, an online switch, a car
 * picker, and handling of incoming ride requests. Turning the switch on goes through
 * requestCarChange, which lists the driver's cars and then calls updateDriverStatus with status
 * 20. Its reply stores a session id, and rideChannel is subscribed under that id so eventListener
 * can open RideNotification for each request. Location comes from a GoogleApiClient connected in
 * onStart; once settings pass, fixListener keeps lastLocation current, which updateDriverStatus
 * needs. The static BaseClass flags isOnline, rideActive, rideResumed and stopUpdates carry state
 * between this screen, the ride activities and the UpdateLatLngBeforeStart service.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvilio.insafcabsdriverapp.BaseClass;
import com.talvilio.insafcabsdriverapp.IntentServices.UpdateLatLngBeforeStart;
import com.talvilio.insafcabsdriverapp.PaymentActivity;
import com.talvilio.insafcabsdriverapp.PickUpPessenger;
import com.talvilio.insafcabsdriverapp.R;
import com.talvilio.insafcabsdriverapp.RideNotification;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.hdodenhof.circleimageview.CircleImageView;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverHomeFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    TextView carMakeText;
    TextView carModelText;
    TextView statusText;
    CircleImageView profileImage;
    ImageButton toggleButton;
    SwitchCompat onlineSwitch;
    String driverId;
    String vehicleId;
    /**
     * Kept in a field so the switch can be set from code with the listener detached and then
     * reattached, without sending another status request.
     */
    CompoundButton.OnCheckedChangeListener checkedListener;
    GoogleMap googleMap;
    /**
     * Set to false when location updates are removed and when the settings check reports
     * SETTINGS_CHANGE_UNAVAILABLE; nothing in this class sets it to true.
     */
    protected Boolean locationEnabled;
    LinearLayout mapContainer;
    /**
     * Only onConnected sets it, after clearing the map, so at most one driver marker is on the
     * map.
     */
    Marker driverMarker;
    protected GoogleApiClient apiClient;
    protected LocationSettingsRequest settingsRequest;
    LocationRequest locationRequest;
    /**
     * Latest fix delivered by fixListener. updateDriverStatus reads its coordinates directly, so
     * every caller first checks that it is not null.
     */
    Location lastLocation;
    /**
     * Created on the first successful settings check and reused afterwards, so removal in onPause
     * and registration in checkLocationSettings work on the same object.
     */
    LocationListener fixListener;
    protected String lastUpdateTime;
    /**
     * Socket whose events carry ride requests; it is subscribed under the driver's session id, so
     * an event only reaches eventListener when its name equals that id.
     */
    private Socket rideChannel;
    /**
     * Connected and disconnected at the same points as rideChannel; this class registers no
     * listener on it.
     */
    private Socket locationChannel;
    /**
     * Written only by moveCameraTo. While it is null, the next fix from fixListener moves the
     * camera.
     */
    LatLng currentLatLng;
    Location currentLocation;
    /**
     * Flipped by toggleButton each time the traffic layer is switched on or off.
     */
    Boolean trafficShown = false;
    int pendingStatus = 0;
    /**
     * Filled in onAttach and again in onCreateView. It is the context for the RideNotification
     * intent and for some toasts.
     */
    Activity activity;
    /**
     * Session id from the latest updateDriverStatus reply, stored even when that id equals
     * INVALID_SESSION.
     */
    String session;
    View rootView;
    /**
     * The map_layout container; onMapReady uses its height as the map's bottom padding.
     */
    LinearLayout mapLayout;

    /**
     * Handles a ride request from rideChannel; it is subscribed under the session id in
     * updateDriverStatus and onResume(). args[0] is expected to be a JSONObject.
     */
    private Emitter.Listener eventListener = new Emitter.Listener() {

        // Runs on each event named after the current session id. A missing RIDE_REQUEST key raises
        // JSONException, which is caught, so the request is dropped without a message.
        @Override
        public void call(Object... args) {
            // The payload is cast without a check, so anything other than a JSONObject in the
            // first argument throws ClassCastException.
            JSONObject obj = (JSONObject)args[0];
            try {
                // The ride request arrives as a single '%'-separated string
                String[] rideData = obj.getString(CertificateHelper.RIDE_REQUEST).split("%");
                // When getActivity() returns null the request is dropped without any other effect.
                if (getActivity() != null) {

                    // Uses the same default preferences that checkRideInProgress and the call
                    // button read later.
                    final SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());

                    // This stop happens before the online and busy checks, so the location service
                    // is halted even when the request is then ignored.
                    BaseClass.stopUpdates = true;
                    getActivity().stopService(
                            new Intent(getActivity(),
                                    UpdateLatLngBeforeStart.class));
                    // Only an online driver with no active ride takes a request of all fifteen
                    // fields. rideActive is set before the activity is launched, so a second request
                    // that arrives meanwhile is ignored. The flag is cleared again when the request
                    // or the ride ends, in onCreateView, updateDriverStatus and onDestroy().
                    if (onlineSwitch.isChecked() && !BaseClass.rideActive && rideData.length > 14) {
                        // Claimed before any of the extras are built, so a second request arriving
                        // on the socket in the meantime fails the rideActive check.
                        BaseClass.rideActive = true;
                        BaseClass.stopUpdates = true;
                        getActivity().stopService(
                                new Intent(getActivity(),
                                        UpdateLatLngBeforeStart.class));
                        if (rideData.length > 3) {

                            // Fields map by position: 0 and 1 fill the keys that
                            // checkRideInProgress fills from PICK_UP_LAT and PICK_UP_LNG. 3 is the
                            // pickup address, 4 the drop-off address, 5 and 6 the drop-off
                            // coordinates, 7 goes under encryptedString120, 8 the booking type, 9
                            // the miles, 10 the passenger phone, 11 goes under encryptedString35,
                            // 12 the tab position, 13 the image and 14 the name.
                            Intent notificationIntent = new Intent(
                                    activity, RideNotification.class);
                            Bundle extras = new Bundle();
                            extras.putString(CertificateHelper.encryptedString120, rideData[7]);
                            extras.putString(CertificateHelper.encryptedString64, rideData[0]);
                            extras.putString(CertificateHelper.encryptedString65, rideData[1]);
                            // "Your Location" marks a pickup with no typed address.
                            // AddressResolver then turns the pickup coordinates in fields 0 and 1
                            // into an address string, and any other text is passed on as sent.
                            if (rideData[3].equals("Your Location")) {
                                extras.putString(
                                        CertificateHelper.encryptedString60,
                                        new AddressResolver(getActivity())
                                                .reverseGeocode(new LatLng(
                                                        Double.parseDouble(rideData[0]),
                                                        Double.parseDouble(rideData[1]))));
                            } else {
                                extras.putString(CertificateHelper.encryptedString60, rideData[3]);
                            }
                            // Drop-off address and coordinates use the same keys as the
                            // ride-in-progress path, so the receiving screens read one layout in
                            // both cases.
                            extras.putString(CertificateHelper.dropoffLatKey, rideData[5]);
                            extras.putString(CertificateHelper.dropoffLngKey, rideData[6]);
                            extras.putString(CertificateHelper.dropoffAddressKey, rideData[4]);
                            extras.putString(CertificateHelper.bookingTypeKey, rideData[8]);
                            extras.putString(CertificateHelper.TOTAL_MILES, rideData[9]);
                            extras.putString(CertificateHelper.encryptedString35, rideData[11]);
                            extras.putString(CertificateHelper.passengerPhoneKey,
                                    rideData[10]);
                            extras.putString("name", rideData[14]);
                            extras.putString("image", rideData[13]);
                            // The phone saved under PASSENGER_CONTACT is what the call button
                            // dials. encryptedString108 is reset to 0, the value
                            // checkRideInProgress writes for ride status 3, and encryptedString89
                            // restarts at "0.0".
                            SharedPreferences.Editor edRide = prefs.edit();
                            edRide.putString(CertificateHelper.TAB_POSITION, rideData[12]);
                            edRide.putString(CertificateHelper.encryptedString35, rideData[11]);
                            edRide.putString(CertificateHelper.PASSENGER_CONTACT, rideData[10]);
                            edRide.putString(CertificateHelper.encryptedString89, "0.0");
                            edRide.putString(CertificateHelper.encryptedString77, "");
                            edRide.putInt(CertificateHelper.encryptedString108, 0);
                            // apply updates the in-memory preferences at once, and commit writes
                            // them to disk before returning, so the values are stored before
                            // RideNotification starts.
                            edRide.apply();
                            edRide.commit();
                            // The whole bundle travels as one extra under encryptedString106, so
                            // the receiving activity has to read it by that key.
                            notificationIntent
                                    .putExtra(CertificateHelper.encryptedString106, extras);
                            startActivity(notificationIntent);
                        }
                    }

                }
            } catch (JSONException e) {

            }
        }
    };

    /**
     * Builds the socket objects only; they are connected in onCreateView. If a URI is malformed
     * the exception is swallowed and the socket fields stay null.
     */
    public DriverHomeFragment() {
        try {
            IO.socket(CertificateHelper.encryptedString0);
            // The ride and location channels use separate server addresses.
            rideChannel = IO.socket(CertificateHelper.encryptedString4);
            locationChannel = IO.socket(CertificateHelper.encryptedString3);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. Otherwise it shows the Play Services
     * error dialog with request code 0 plus a long toast, and returns false.
     */
    private boolean isPlayServicesAvailable() {
        boolean isGooglePlayServicesAvailable = true;
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        // Any non-SUCCESS code, including ones the user can resolve, is treated as unavailable.
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    resultCode, getActivity(), 0);
            dialog.show();
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    "Acme Ride app won't run untill you update google play services",
                    Toast.LENGTH_LONG).show();

            isGooglePlayServicesAvailable = false;
        }
        return isGooglePlayServicesAvailable;
    }

    /**
     * Asks the server whether this driver already has a ride open, sending driver id, mobile id
     * and signature from preferences to the DRIVER_STATUS endpoint. A modal progress dialog that
     * can't be cancelled stays up until the reply or error arrives. Status 3, 4 or 5 reopens
     * PickUpPessenger, status 6 reopens PaymentActivity, and any other status does nothing. It is
     * called from onMapReady while offline and from updateDriverStatus when the server answers
     * with INVALID_SESSION.
     */
    private void checkRideInProgress() {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                "Checking for ride in progress...", false, false);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // All three values come from preferences with "" as default, so a driver without stored
        // credentials still sends the request with empty strings.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(CertificateHelper.STATUS_PARAM_DRIVER_ID,
                prefs.getString(CertificateHelper.encryptedString25, ""));
        params.put(CertificateHelper.STATUS_PARAM_MOBILE_ID, prefs.getString(CertificateHelper.encryptedString23, ""));
        params.put(CertificateHelper.STATUS_PARAM_SIGNATURE, prefs.getString(CertificateHelper.encryptedString24, ""));


        // The endpoint is the base address plus "/" plus DRIVER_STATUS, and the reply array is
        // read under the same name with "Result" appended.
        JsonObjectRequest driverStatus = new JsonObjectRequest(
                CertificateHelper.encryptedString1 + "/"
                        + CertificateHelper.DRIVER_STATUS, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed first, so the dialog closes even when parsing below fails.
                            dialog.dismiss();
                            SharedPreferences.Editor edRide = prefs.edit();
                                JSONArray jsonArray = response
                                        .getJSONArray(CertificateHelper.DRIVER_STATUS
                                                + "Result");
                                if (jsonArray != null) {

                                    // Only the first element is read. An empty array makes
                                    // getJSONObject throw, which ends in the "someting went wrong"
                                    // toast.
                                    JSONObject json = jsonArray
                                            .getJSONObject(0);
                                    if (json
                                            .getBoolean(CertificateHelper.SUCCESS)) {

                                        // Same element as json, read again for the ride fields.
                                        JSONObject obj = jsonArray
                                                .getJSONObject(0);
                                        // Example: RIDE_STATUS "4" takes this branch, sets
                                        // pendingStatus to 1 and stores 1 under
                                        // encryptedString108, then opens PickUpPessenger with
                                        // status "START TRIP".
                                        if (obj.getString(CertificateHelper.RIDE_STATUS)
                                                .equals("3")
                                                || obj.getString(CertificateHelper.RIDE_STATUS)
                                                .equals("4")
                                                || obj.getString(CertificateHelper.RIDE_STATUS)
                                                .equals("5")) {
                                            // Set before leaving so that, on return, onResume sees
                                            // isOnline and rideResumed together, restarts the
                                            // location service and re-subscribes rideChannel.
                                            BaseClass.rideResumed = true;
                                            BaseClass.isOnline = true;
                                            BaseClass.rideActive = true;

                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    PickUpPessenger.class);
                                            Bundle extras = new Bundle();
                                            String tripStatus = "";
                                            // This local shadows the pendingStatus field, which is
                                            // left unchanged.
                                            int pendingStatus=0;
                                            // Status 3, 4 and 5 map to pending steps 0, 1 and 2
                                            // and to the labels "ARRIVED", "START TRIP" and "END
                                            // TRIP". Each step is stored under encryptedString108
                                            // and sent as PENDING_STATUS.
                                            if (obj.getString(CertificateHelper.RIDE_STATUS)
                                                    .equals("3")) {
                                                pendingStatus = 0;
                                                edRide.putInt(CertificateHelper.encryptedString108, 0);
                                                edRide.apply();
                                                edRide.commit();

                                                tripStatus = "ARRIVED";
                                            } else if (obj
                                                    .getString(
                                                            CertificateHelper.RIDE_STATUS)
                                                    .equals("4")) {
                                                pendingStatus = 1;
                                                edRide.putInt(
                                                        CertificateHelper.encryptedString108, 1);
                                                edRide.apply();
                                                edRide.commit();
                                                tripStatus = "START TRIP";
                                            } else if (obj
                                                    .getString(
                                                            CertificateHelper.RIDE_STATUS)
                                                    .equals("5")) {
                                                pendingStatus = 2;
                                                edRide.putInt(
                                                        CertificateHelper.encryptedString108, 2);
                                                edRide.apply();
                                                edRide.commit();
                                                tripStatus = "END TRIP";
                                            } else {
                                                pendingStatus = -1;
                                            }
                                            extras.putString(
                                                    CertificateHelper.encryptedString35,
                                                    obj.getString(CertificateHelper.TRIP_ID));
                                            // Stores "22" under encryptedString124, the key
                                            // updateDriverStatus fills with "20" or "21".
                                            edRide.putString(
                                                    CertificateHelper.encryptedString124, "22");
                                            edRide.putString(
                                                    CertificateHelper.encryptedString35,
                                                    obj.getString(CertificateHelper.TRIP_ID));

                                            edRide.apply();
                                            edRide.commit();
                                            // Sent as text, so "1" rather than an int extra.
                                            extras.putString(CertificateHelper.PENDING_STATUS,
                                                    pendingStatus + "");
                                            extras.putString(
                                                    "status",
                                                    tripStatus);
                                            extras.putString(CertificateHelper.passengerPhoneKey, obj.getString("phone_no"));
                                            // Same "Your Location" handling as a live request: the
                                            // placeholder is replaced by an address
                                            // reverse-geocoded from the pickup coordinates.
                                            if (obj.getString(CertificateHelper.PICK_UP_LOCATION).equals("Your Location")) {

                                                extras.putString(CertificateHelper.encryptedString60,
                                                        new AddressResolver(getActivity())
                                                                .reverseGeocode(new LatLng(
                                                                        Double.parseDouble(obj.getString(CertificateHelper.PICK_UP_LAT)),
                                                                        Double.parseDouble(obj.getString(CertificateHelper.PICK_UP_LNG)))
                                                                )
                                                );
                                            } else {


                                                extras.putString(
                                                        CertificateHelper.encryptedString60,
                                                        obj.getString(CertificateHelper.PICK_UP_LOCATION));
                                            }
                                            extras.putString(CertificateHelper.encryptedString64,
                                                    obj.getString(CertificateHelper.PICK_UP_LAT));
                                            extras.putString(CertificateHelper.encryptedString65,
                                                    obj.getString(CertificateHelper.PICK_UP_LNG));
                                            extras.putString(CertificateHelper.dropoffLatKey,
                                                    obj.getString(CertificateHelper.DROP_OFF_LAT));
                                            extras.putString(
                                                    CertificateHelper.dropoffLngKey,
                                                    obj.getString(CertificateHelper.DROP_OFF_LNG));
                                            extras.putString(CertificateHelper.dropoffAddressKey,
                                                    obj.getString(CertificateHelper.DROP_OFF_LOCATION));
                                            // Passes the value stored under encryptedString89,
                                            // which eventListener resets to "0.0" for each new
                                            // request; "" if it was never stored.
                                            extras.putString(CertificateHelper.encryptedString110,
                                                    prefs.getString(CertificateHelper.encryptedString89,
                                                            ""));

                                            // The resumed-ride bundle goes under
                                            // "bundleContinued", while the payment path uses
                                            // "bundleIntent".
                                            intent.putExtra(
                                                    "bundleContinued",
                                                    extras);
                                            startActivity(intent);

                                        } else if (obj.getString(CertificateHelper.RIDE_STATUS).equals("6")) {


                                                // Status 6 sets rideResumed and isOnline but, unlike
                                                // statuses 3 to 5, leaves rideActive unchanged.
                                                BaseClass.rideResumed = true;
                                                BaseClass.isOnline = true;

                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        PaymentActivity.class);
                                                Bundle extras = new Bundle();
                                                // START_RIDE_LNG is used both as the extra key and
                                                // as the reply field it is read from, while the
                                                // latitude comes from START_LATITUDE.
                                                extras.putString(CertificateHelper.START_RIDE_LAT,
                                                        obj.getString(CertificateHelper.START_LATITUDE));
                                                extras.putString(CertificateHelper.START_RIDE_LNG,
                                                        obj.getString(CertificateHelper.START_RIDE_LNG));
                                                extras.putString(CertificateHelper.RIDE_START_TIME,
                                                        obj.getString(CertificateHelper.RIDE_START_TIME));
                                                extras.putString(CertificateHelper.RIDE_MILES,
                                                        obj.getString(CertificateHelper.RIDE_MILES));
                                                extras.putString(CertificateHelper.encryptedString52,
                                                        obj.getString(CertificateHelper.encryptedString52));
                                                extras.putString(CertificateHelper.encryptedString111,
                                                        obj.getString(CertificateHelper.encryptedString111));
                                                extras.putString(CertificateHelper.encryptedString110,
                                                        prefs.getString(CertificateHelper.encryptedString89, ""));
                                                extras.putString(CertificateHelper.ROUTE_IMAGE_URL,
                                                        obj.getString(CertificateHelper.ROUTE_IMAGE_URL));
                                                extras.putString(CertificateHelper.RIDE_END_TIME,
                                                        obj.getString(CertificateHelper.RIDE_END_TIME));
                                                extras.putString(CertificateHelper.encryptedString35,
                                                        obj.getString(CertificateHelper.TRIP_ID));
                                                extras.putString(CertificateHelper.TOTAL_MILES,
                                                        obj.getString(CertificateHelper.TOTAL_MILES));
                                                extras.putString(CertificateHelper.encryptedString82,
                                                        obj.getString(CertificateHelper.encryptedString82));
                                                extras.putString(CertificateHelper.encryptedString109,
                                                        obj.getString(CertificateHelper.encryptedString109));
                                                extras.putString(CertificateHelper.encryptedString38,
                                                        obj.getString(CertificateHelper.encryptedString38));
                                                extras.putString(CertificateHelper.encryptedString83,
                                                        obj.getString(CertificateHelper.encryptedString83));
                                                extras.putString(CertificateHelper.encryptedString81,
                                                        obj.getString(CertificateHelper.encryptedString81));
                                                extras.putString(CertificateHelper.encryptedString93,
                                                        obj.getString(CertificateHelper.encryptedString93));
                                                extras.putString(CertificateHelper.encryptedString94,
                                                        obj.getString(CertificateHelper.encryptedString94));
                                                extras.putString(CertificateHelper.encryptedString112,
                                                        obj.getString(CertificateHelper.encryptedString112));
                                                extras.putString(CertificateHelper.encryptedString64,
                                                        obj.getString(CertificateHelper.PICK_UP_LAT));
                                                extras.putString(CertificateHelper.encryptedString65,
                                                        obj.getString(CertificateHelper.PICK_UP_LNG));
                                                // Pickup address resolved the same way as in the 3
                                                // to 5 branch.
                                                if (obj.getString(CertificateHelper.PICK_UP_LOCATION).equals("Your Location")) {

                                                    extras.putString(CertificateHelper.encryptedString60,
                                                            new AddressResolver(getActivity())
                                                                    .reverseGeocode(new LatLng(
                                                                            Double.parseDouble(obj.getString(CertificateHelper.PICK_UP_LAT)),
                                                                            Double.parseDouble(obj.getString(CertificateHelper.PICK_UP_LNG)))
                                                                    )
                                                    );
                                                } else {


                                                    extras.putString(
                                                            CertificateHelper.encryptedString60,
                                                            obj.getString(CertificateHelper.PICK_UP_LOCATION));
                                                }
                                                extras.putString(
                                                        CertificateHelper.dropoffAddressKey,
                                                        obj.getString(CertificateHelper.DROP_OFF_LOCATION));
                                                extras.putString(CertificateHelper.dropoffLatKey,
                                                        obj.getString(CertificateHelper.DROP_OFF_LAT));
                                                extras.putString(CertificateHelper.dropoffLngKey,
                                                        obj.getString(CertificateHelper.DROP_OFF_LNG));
                                                // The request id goes under encryptedString120, the
                                                // key that a live request fills from field 7.
                                                extras.putString(CertificateHelper.encryptedString120,
                                                        obj.getString(CertificateHelper.REQUEST_ID));
                                                extras.putString(
                                                        CertificateHelper.passengerPhoneKey,
                                                        obj.getString(CertificateHelper.PHONE_NO));
                                            // Resets encryptedString108 to 0, as a new request
                                            // does.
                                            edRide.putInt(
                                                    CertificateHelper.encryptedString108, 0);
                                            edRide.apply();
                                            edRide.commit();
                                                // Every getString above throws if its field is
                                                // missing, so PaymentActivity starts only when the
                                                // reply has all of them.
                                                intent.putExtra(
                                                        "bundleIntent",
                                                        extras);
                                                startActivity(intent);
                                            }

                                    }
                                }
                        } catch (JSONException e) {

                            // Any missing field or wrong type anywhere in the reply ends here; the
                            // progress dialog was already dismissed at the top of the try.
                            Toast.makeText(
                                    getActivity(),
                                    "someting went wrong, please try later.",
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only show a toast; the driver stays on this
                        // screen with the flags unchanged.
                        Toast.makeText(getActivity(), "connection problem",
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
        // Caching is off so each check reaches the server. The request is queued under the tag
        // DRIVER_STATUS.
        driverStatus.setShouldCache(false);
        RequestManager.getInstance(getActivity()).addToRequestQueue(driverStatus,
                CertificateHelper.DRIVER_STATUS);

    }

    /**
     * Saves the position in currentLatLng, which stops fixListener from recentring on later fixes.
     */
    private void moveCameraTo(Location location) {
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.moveCamera(
                CameraUpdateFactory.newLatLng(currentLatLng));
        // The second move reads back the target just set and applies zoom 17 and tilt 45 around
        // it, so the view ends centred and tilted.
        googleMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(googleMap.getCameraPosition().target)
                        .zoom(17f).tilt(45).build()));

    }

    /**
     * With these values the fused provider aims for a fix every 3 s and may deliver them as often
     * as every 2 s, using high-accuracy positioning.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();

        locationRequest.setInterval(3000L);

        locationRequest.setFastestInterval(2000L);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Built from locationRequest, so createLocationRequest must run first, as it does in
     * onCreateView.
     */
    protected void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * Removal is asynchronous, and locationEnabled changes only when the result comes back.
     * onPause calls this only when fixListener exists and the client is connected.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, fixListener)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // Runs on every result, failed or not.
                        locationEnabled = false;
                    }
                });
    }

    /**
     * Checks the device location settings against settingsRequest. On success with a location
     * permission it registers fixListener. When the user can fix the settings it opens the system
     * dialog with request code 1, and when they can't be fixed here it shows a toast. Called from
     * onConnected and from onResume when the client is connected.
     */
    protected void checkLocationSettings() {
        LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // The user has to change settings manually, so no updates are requested and no
                    // lastLocation will arrive from this path.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.e("Nevigation",
                                "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                        Toast.makeText(
                                getActivity(),
                                "Location settings are inadequate, and cannot be fixed here. Fix in Settings.",
                                Toast.LENGTH_LONG).show();
                        locationEnabled = false;
                        break;

                    // The resolution dialog's answer is reported as an activity result with
                    // request code 1, the case handled in onActivityResult.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("Nevigation",
                                "Location settings are not satisfied. Attempting to upgrade location settings ");
                        try {
                            // If the pending intent can't be sent, the failure is only logged and
                            // no updates start.
                            status.startResolutionForResult(getActivity(), 1);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("Nevigation", "PendingIntent unable to execute request.");
                        }
                        break;

                    // Other status codes fall out of the switch with no action.
                    case LocationSettingsStatusCodes.SUCCESS:


                        Log.i("Nevigation", "All location settings are satisfied.");
                        // Either permission is enough here, whereas onConnected needs both before
                        // reading the last location.
                        if (ActivityCompat
                                .checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat
                                .checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

                            // One listener serves every request, so pause removes it and resume
                            // registers the same one again.
                            if (fixListener == null) fixListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    Log.d("Nevigation", "onLocationChanged: ");
                                    lastLocation = location;
                                    lastUpdateTime = DateFormat.getTimeInstance()
                                            .format(new Date());
                                    // Only the first fix after the view is created moves the
                                    // camera. Later fixes just refresh lastLocation and
                                    // lastUpdateTime, so a camera the driver has panned stays put.
                                    if (currentLatLng == null) {
                                        moveCameraTo(location);
                                    }
                                }
                            };
                            // Called on every successful check, including from onResume, with the
                            // same fixListener object.
                            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, fixListener);
                        }
                        break;
                }
            }
        });


    }

    /**
     * Inflates the layout, wires the switch, call button and sockets, builds the location client
     * and requests, then loads the map asynchronously. The map setup, the ride-in-progress check
     * and the traffic toggle only happen once the map is ready and a location permission is held.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.driver_home,
                container, false);

        try {
            // A failure here is only printed; the map may then fail to draw.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapLayout = (LinearLayout) rootView.findViewById(R.id.map_layout);
        // Cleared each time the view is built, so a flag left over from an earlier screen does not
        // block new requests.
        BaseClass.rideActive=false;

        // When Play Services is missing the host activity is finished, and a second toast follows
        // the one isPlayServicesAvailable already showed.
        if (!isPlayServicesAvailable()) {
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    "Acme Ride app won't run untill you update google play services",
                    Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        // Also set in onAttach; refreshed here from the current host.
        activity = getActivity();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        driverId = prefs.getString(CertificateHelper.encryptedString25, "");

        // TAB_POSITION starts as "1" here and is replaced with field 12 when a ride request
        // arrives.
        SharedPreferences.Editor edRide = prefs.edit();
        edRide.putString(CertificateHelper.TAB_POSITION, "1");
        edRide.apply();
        edRide.commit();
        statusText = (TextView) rootView
                .findViewById(R.id.status_text);
        profileImage = (CircleImageView) rootView
                .findViewById(R.id.user_profile_photo);
        carMakeText = (TextView) rootView.findViewById(R.id.car_make_text);
        carModelText = (TextView) rootView.findViewById(R.id.car_model_text);
        onlineSwitch = (SwitchCompat) rootView.findViewById(R.id.online_switch);
        FloatingActionButton callButton = (FloatingActionButton) rootView.findViewById(R.id.call_button);
        toggleButton = (ImageButton) rootView.findViewById(R.id.toggle_map_button);

        // Dials the number stored under PASSENGER_CONTACT with ACTION_CALL. Without CALL_PHONE
        // permission the tap does nothing, and with no stored contact the number is empty.
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + prefs.getString(CertificateHelper.PASSENGER_CONTACT, "")));

                // The permission is checked but never requested from here.
                int hasCallPermission = ActivityCompat
                        .checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                if (hasCallPermission == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
        // Sockets connect here, but rideChannel receives nothing until it is subscribed under a
        // session id in updateDriverStatus or onResume.
        rideChannel.connect();
        locationChannel.connect();

        // Switch on: asks for a car with status 20, only if not already online. Switch off: sends
        // status 21 with flag -1, so the stored session id goes with it, only if online and a fix
        // exists.
        checkedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // The isOnline checks keep a programmatic setChecked that matches the current
                // state from sending a duplicate request.
                if (isChecked) {
                    if (!BaseClass.isOnline) {
                        requestCarChange(20, "Getting Online");
                    }
                } else {
                    if (BaseClass.isOnline) {

                        // updateDriverStatus reads lastLocation directly, so going offline waits
                        // for a first fix.
                        if (lastLocation != null) {
                            updateDriverStatus(21, "Getting Offline", -1);
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    "your location is not available, please try again.",
                                    Toast.LENGTH_SHORT).show();


                        }

                    }
                }
            }
        };
        // Attached before the online restore below, so the setChecked(true) call reaches it, but
        // the isOnline check stops it from sending a request.
        onlineSwitch.setOnCheckedChangeListener(checkedListener);
        // Restores the stored car and online state when the screen is rebuilt during an online
        // shift.
        if (BaseClass.isOnline) {
            carMakeText.setText(prefs.getString("CarMake", ""));
            carModelText.setText(prefs.getString("CarModel", ""));
            onlineSwitch.setChecked(true);
            statusText.setText("Online");
        }
        // The client is only built here; onStart connects it, and onConnected then starts the
        // settings check.
        buildApiClient();

        // Must come before buildSettingsRequest, which copies locationRequest into the settings
        // request.
        createLocationRequest();
        buildSettingsRequest();

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        // googleMap stays null until this runs, so onConnected skips the marker if
                        // it connects first.
                        googleMap = map;
                        mapContainer = (LinearLayout) rootView.findViewById(R.id.map_layout);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            // Without fine or coarse location permission the map keeps its
                            // defaults, no ride check runs and the traffic button gets no
                            // listener.
                            if (ActivityCompat
                                    .checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat
                                    .checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

                                googleMap.setMyLocationEnabled(true);
                                googleMap.getUiSettings().setCompassEnabled(true);
                                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                                googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
                                googleMap.getUiSettings().setCompassEnabled(true);
                                googleMap.getUiSettings().setZoomControlsEnabled(true);
                                googleMap.setTrafficEnabled(false);
                                googleMap.setIndoorEnabled(false);
                                googleMap.setBuildingsEnabled(true);
                                googleMap.getUiSettings().setZoomControlsEnabled(true);
                                // Bottom padding equals the current height of map_layout; before
                                // that layout is measured the height is 0 and no padding is added.
                                googleMap.setPadding(0,0,0,mapLayout.getHeight());

                                try {
                                    // Loads the style from the raw map_style resource.
                                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(),R.raw.map_style));
                                } catch (Resources.NotFoundException e) {
                                    // The map style resource couldn't be found; keep the default style
                                }
                                // A ride in progress is looked up only when offline. When online,
                                // onResume() restores the state instead.
                                if (!BaseClass.isOnline) {
                                    checkRideInProgress();

                                }

                                        // Each tap flips the traffic layer and trafficShown
                                        // together, so the two stay in step.
                                        toggleButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                if (!trafficShown) {
                                                    googleMap.setTrafficEnabled(true);
                                                    trafficShown = true;
                                                } else {
                                                    googleMap.setTrafficEnabled(false);
                                                    trafficShown = false;
                                                }
                                            }
                                        });
                            }
                    }
                });

        return rootView;
    }

    /**
     * Registers this fragment for both connection callbacks and adds only the location API.
     */
    protected synchronized void buildApiClient() {
        Log.i("Nevigation", "Building GoogleApiClient");
        apiClient = new GoogleApiClient.Builder(
                getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Handles request code 1 from the settings resolution dialog. Any other code is ignored apart
     * from the parent call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationSettingsStates.fromIntent(data);
        // RESULT_OK and RESULT_CANCELED each show one short toast and return. Result 10 shows
        // "Permissions obtained" and then falls through to the long "Unable to get Permission"
        // toast, as any other result code does.
        switch (requestCode) {

            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getActivity(), "Permissions obtained",
                                Toast.LENGTH_SHORT).show();
                        return;
                    case Activity.RESULT_CANCELED:

                        Toast.makeText(getActivity(), "Unable to get Permission",
                                Toast.LENGTH_SHORT).show();
                        return;
                    case 10:
                        Toast.makeText(getActivity(), "Permissions obtained",
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:


                }

                Toast.makeText(getActivity(), "Unable to get Permission",
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the driver's cars from DRIVER_CARS and shows them in a dialog that can't be
     * cancelled. Picking a car stores it and, if a fix exists, calls updateDriverStatus with flag
     * 0. Cancel, a missing fix, a parse failure or a network error returns the switch to the state
     * matching status. Example: status 20 failing resets the switch to unchecked and the text to
     * "Offline".
     */
    public void requestCarChange(final int status, final String message) {
        final ProgressDialog statusDialogue = ProgressDialog.show(
                getActivity(), "",
                "Requesting to change your car please wait",
                false, false);
        HashMap<String, String> postMap = new HashMap<String, String>();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // driverId comes from the field loaded in onCreateView and onResume, not read from
        // preferences again here.
        postMap.put(CertificateHelper.CARS_PARAM_DRIVER_ID, driverId);
        postMap.put(CertificateHelper.CARS_PARAM_MOBILE_ID,
                prefs.getString(CertificateHelper.encryptedString23, ""));
        postMap.put(CertificateHelper.CARS_PARAM_SIGNATURE,
                prefs.getString(CertificateHelper.encryptedString24, ""));
        // No progress message is shown for the later status update until a car is chosen; this
        // dialog covers only the car list request.
        JsonObjectRequest cars = new JsonObjectRequest(CertificateHelper.encryptedString1
                + "/" + CertificateHelper.DRIVER_CARS, new JSONObject(postMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The adapter row and the entries in each list are added in the same
                            // loop pass, so the position a user taps indexes the matching make,
                            // model, plate, vehicle id and registration id.
                            final List<String> carMakes = new ArrayList<String>();
                            final List<String> carModels = new ArrayList<String>();
                            List<String> carYears = new ArrayList<String>();
                            final List<String> carNumbers = new ArrayList<String>();
                            final List<String> vehicleIds = new ArrayList<String>();
                            final List<String> registrationIds = new ArrayList<String>();
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    getActivity(),
                                    android.R.layout.simple_list_item_1);
                            final SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(getActivity());
                            final SharedPreferences.Editor ed = prefs.edit();

                            // Dismissed before parsing, so the progress dialog is gone whichever
                            // way the reply is handled.
                            statusDialogue.dismiss();
                            JSONArray jsonArray = response
                                    .getJSONArray(CertificateHelper.DRIVER_CARS
                                            + "Result");
                            if (jsonArray != null) {

                                // A car missing any of the six fields throws JSONException partway
                                // through the loop; the catch reverts the switch and no dialog is
                                // shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray
                                            .get(i);
                                    adapter.add(obj.getString(CertificateHelper.MAKE)
                                            + " "
                                            + obj.getString(CertificateHelper.MODEL)
                                            + " "
                                            + obj.getString(CertificateHelper.YEAR));
                                    carMakes.add(obj
                                            .getString(CertificateHelper.MAKE));
                                    carModels.add(obj.getString(CertificateHelper.MODEL));
                                    carYears.add(obj.getString(CertificateHelper.YEAR));
                                    carNumbers.add(obj.getString(CertificateHelper.PLATE_NUMBER));
                                    vehicleIds.add(obj.getString(CertificateHelper.VEHICLE_ID));
                                    registrationIds.add(obj.getString(CertificateHelper.REGISTRATION_ID));
                                }

                                // An empty result still opens the dialog with an empty list,
                                // leaving Cancel as the only way out.
                                final Dialog cDialogueChoice = new Dialog(
                                        getActivity(),
                                        R.style.Theme_Dialog_Translucent);
                                cDialogueChoice.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                cDialogueChoice
                                        .setContentView(
                                                ((LayoutInflater) getActivity()
                                                        .getSystemService(
                                                                Context.LAYOUT_INFLATER_SERVICE))
                                                        .inflate(
                                                                R.layout.car_list,
                                                                null),
                                                layoutParams);
                                // Back and outside taps do not close it, so it ends only through a
                                // car choice or Cancel, and both leave the switch consistent.
                                cDialogueChoice.setCancelable(false);
                                ListView lv = (ListView) cDialogueChoice
                                        .findViewById(R.id.car_list);
                                lv.setAdapter(adapter);
                                // All writes use the editor ed created above, and they land
                                // together when it is applied.
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent,
                                            View view,
                                            int position,
                                            long id) {

                                        // CarMake and CarModel are the values onCreateView and
                                        // onResume put back on screen while online.
                                        carMakeText.setText(carMakes
                                                .get(position));
                                        carModelText.setText(carModels
                                                .get(position));
                                        ed.putString("CarMake",
                                                carMakeText.getText()
                                                        .toString());
                                        ed.putString("CarModel",
                                                carModelText.getText()
                                                        .toString());
                                        ed.putString("CarNumber",
                                                carNumbers
                                                        .get(position));
                                        // Saved before updateDriverStatus runs. Because apply
                                        // updates memory immediately, the stored vehicle id it
                                        // reads equals vehicleId, so both vehicle parameters carry
                                        // the chosen car.
                                        ed.putString(
                                                CertificateHelper.encryptedString39,
                                                vehicleIds
                                                        .get(position));
                                        // Sent by updateDriverStatus as
                                        // UPDATE_PARAM_NEW_VEHICLE_ID.
                                        vehicleId = vehicleIds.get(position);

                                        ed.putString(CertificateHelper.REGISTRATION_ID,
                                                registrationIds.get(position));

                                        ed.apply();
                                        ed.commit();
                                        ed.apply();
                                        ed.commit();
                                        // Flag 0 makes updateDriverStatus send "0" as the session
                                        // id, so the server issues a fresh session on going
                                        // online.
                                        if (lastLocation != null) {
                                            updateDriverStatus(status, message, 0);
                                            cDialogueChoice.dismiss();
                                        } else {
                                            Toast.makeText(
                                                    getActivity(),
                                                    "your location is not available, please try again.",
                                                    Toast.LENGTH_SHORT).show();
                                            cDialogueChoice.dismiss();
                                            // The listener is detached while the switch is
                                            // unchecked, so this reset doesn't run checkedListener
                                            // again, and is reattached afterwards.
                                            onlineSwitch.setOnCheckedChangeListener(null);
                                            onlineSwitch.setChecked(false);
                                            statusText.setText("Offline");
                                            onlineSwitch.setOnCheckedChangeListener(checkedListener);
                                            BaseClass.isOnline = false;

                                        }
                                    }
                                });
                                Button mCancel = (Button) cDialogueChoice
                                        .findViewById(R.id.cancel);
                                // Cancelling leaves the car fields already on screen unchanged and
                                // only resets the online state.
                                mCancel.setOnClickListener(new View.OnClickListener() {


                                    @Override
                                    public void onClick(View v) {
                                        cDialogueChoice.dismiss();
                                        onlineSwitch.setOnCheckedChangeListener(null);
                                        onlineSwitch.setChecked(false);
                                        statusText.setText("Offline");
                                        onlineSwitch.setOnCheckedChangeListener(checkedListener);
                                        BaseClass.isOnline = false;

                                    }
                                });

                                // Shown only after the list and both handlers are set up.
                                cDialogueChoice.show();

                            } else {
                                if (statusDialogue != null) {
                                    statusDialogue.dismiss();
                                }

                                Toast.makeText(
                                        getActivity(),
                                        "someting went wrong, please try later.",
                                        Toast.LENGTH_SHORT).show();
                                if (status == 21) {
                                    statusText.setText("Online");
                                    BaseClass.isOnline = true;
                                    onlineSwitch.setOnCheckedChangeListener(null);
                                    onlineSwitch.setChecked(true);
                                    onlineSwitch.setOnCheckedChangeListener(checkedListener);
                                } else if (status == 20) {
                                    statusText.setText("Offline");
                                    BaseClass.isOnline = false;
                                    onlineSwitch.setOnCheckedChangeListener(null);
                                    onlineSwitch.setChecked(false);
                                    onlineSwitch.setOnCheckedChangeListener(checkedListener);
                                }
                            }

                        } catch (JSONException e) {
                            // A bad reply rolls the switch back using the same detach, set and
                            // reattach sequence as above, chosen by status.
                            if (statusDialogue != null) {
                                statusDialogue.dismiss();
                            }

                            Toast.makeText(
                                    getActivity(),
                                    "someting went wrong, please try later.",
                                    Toast.LENGTH_SHORT).show();
                            if (status == 21) {
                                statusText.setText("Online");
                                BaseClass.isOnline = true;
                                onlineSwitch.setOnCheckedChangeListener(null);
                                onlineSwitch.setChecked(true);
                                onlineSwitch.setOnCheckedChangeListener(checkedListener);
                            } else if (status == 20) {
                                statusText.setText("Offline");
                                BaseClass.isOnline = false;
                                onlineSwitch.setOnCheckedChangeListener(null);
                                onlineSwitch.setChecked(false);
                                onlineSwitch.setOnCheckedChangeListener(checkedListener);
                            }

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error gives the same rollback; status 20 ends unchecked and
                        // "Offline".
                        Toast.makeText(
                                getActivity(),
                                "connection problem",
                                Toast.LENGTH_SHORT).show();
                        if (statusDialogue != null) {
                            statusDialogue.dismiss();
                        }
                        // Status 21 restores "Online", while status 20 restores "Offline"; any
                        // other status leaves the switch as the user set it.
                        if (status == 21) {
                            statusText.setText("Online");
                            BaseClass.isOnline = true;
                            onlineSwitch.setOnCheckedChangeListener(null);
                            onlineSwitch.setChecked(true);
                            onlineSwitch.setOnCheckedChangeListener(checkedListener);
                        } else if (status == 20) {
                            statusText.setText("Offline");
                            BaseClass.isOnline = false;
                            onlineSwitch.setOnCheckedChangeListener(null);
                            onlineSwitch.setChecked(false);
                            onlineSwitch.setOnCheckedChangeListener(checkedListener);
                        }

                    }
                });

        // Not cached, so each request fetches the current car list; queued under the tag
        // DRIVER_CARS.
        cars.setShouldCache(false);
        RequestManager.getInstance(getActivity())
                .addToRequestQueue(cars, CertificateHelper.DRIVER_CARS);

    }

    /**
     * Sends the driver's new status (20 online, 21 offline) with the current fix to UPDATE_DRIVER.
     * On success it stores the returned session and subscribes rideChannel under it, then starts
     * or stops the location service to match. On an inactive driver, a bad reply or a network
     * error it rolls the switch back. lastLocation must be non-null before calling, since its
     * coordinates are read directly.
     */
    public void updateDriverStatus(final int status, final String title,
                                   final int flag) {
        // Cleared before the request, so after any status change the driver can take a new ride
        // request.
        BaseClass.rideActive = false;
        final ProgressDialog statusDialogue = ProgressDialog.show(
                getActivity(), "", title, false, false);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        HashMap<String, String> postMap = new HashMap<String, String>();
        // Any non-zero flag sends the stored SESSION_ID, while 0 sends "0". Example: going online
        // from the car list uses flag 0, and going offline from the switch uses flag -1 and the
        // stored session.
        if (flag != 0) {
            postMap.put(CertificateHelper.UPDATE_PARAM_SESSION_ID,
                    prefs.getString(CertificateHelper.SESSION_ID, ""));
        } else {
            postMap.put(CertificateHelper.UPDATE_PARAM_SESSION_ID, "0");
        }
        postMap.put(CertificateHelper.UPDATE_PARAM_DRIVER_ID,
                prefs.getString(CertificateHelper.encryptedString25, ""));
        postMap.put(CertificateHelper.UPDATE_PARAM_VEHICLE_ID,
                prefs.getString(CertificateHelper.encryptedString39, ""));
        postMap.put(CertificateHelper.UPDATE_PARAM_NEW_VEHICLE_ID, vehicleId);
        // Throws NullPointerException if no fix has arrived yet; both callers guard against that.
        postMap.put(CertificateHelper.UPDATE_PARAM_LATITUDE, "" + lastLocation.getLatitude());
        postMap.put(CertificateHelper.UPDATE_PARAM_LONGITUDE, "" + lastLocation.getLongitude());
        postMap.put(CertificateHelper.UPDATE_PARAM_DRIVER_STATUS, "" + status);
        postMap.put(CertificateHelper.UPDATE_PARAM_MOBILE_ID, prefs.getString(CertificateHelper.encryptedString23, ""));
        postMap.put(CertificateHelper.UPDATE_PARAM_SIGNATURE,
                prefs.getString(CertificateHelper.encryptedString24, ""));

        // Posted to the base address plus "/" plus UPDATE_DRIVER; the reply object is read under
        // that name with "Result" appended.
        JsonObjectRequest driverStatus = new JsonObjectRequest(
                CertificateHelper.encryptedString1 + "/"
                        + CertificateHelper.UPDATE_DRIVER, new JSONObject(postMap),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed before parsing, so it closes on every reply path; the
                            // error path dismisses it separately.
                            statusDialogue.dismiss();
                            JSONObject jsonObject = response
                                    .getJSONObject(CertificateHelper.UPDATE_DRIVER
                                            + "Result");
                            if (jsonObject != null) {
                                boolean isActive = response
                                        .getJSONObject(CertificateHelper.UPDATE_DRIVER
                                                + "Result")
                                        .getBoolean(CertificateHelper.SUCCESS);
                                // SUCCESS false is reported as "driver is inactive", and the
                                // switch is forced offline whichever status was requested.
                                if (isActive) {
                                    JSONObject obj = response
                                            .getJSONObject(CertificateHelper.UPDATE_DRIVER
                                                    + "Result");
                                    // A reply carrying INVALID_SESSION marks the driver online and
                                    // asks the server for a ride in progress, which may open a
                                    // ride or payment screen.
                                    if (obj.getString(CertificateHelper.SESSION_ID)
                                            .equals(CertificateHelper.INVALID_SESSION)) {
                                        BaseClass.isOnline = true;
                                        checkRideInProgress();
                                    }
                                    final SharedPreferences prefs = PreferenceManager
                                            .getDefaultSharedPreferences(getActivity());
                                    final SharedPreferences.Editor ed = prefs.edit();

                                    // A valid session is stored with its BAT value, the ride id
                                    // under encryptedString35 is reset to "0", and the location
                                    // service is started.
                                    if (!obj.getString(CertificateHelper.SESSION_ID)
                                            .equals(CertificateHelper.INVALID_SESSION)) {
                                        BaseClass.rideActive=false;

                                        // stopUpdates is cleared before the service starts.
                                        BaseClass.stopUpdates = false;
                                        getActivity().startService(
                                                new Intent(getActivity(),
                                                        UpdateLatLngBeforeStart.class));

                                        // Stored before the re-subscription below, whose read of
                                        // SESSION_ID then returns this new id.
                                        ed.putString(
                                                CertificateHelper.SESSION_ID,
                                                obj.getString(CertificateHelper.SESSION_ID));
                                        ed.putString(
                                                CertificateHelper.BAT_ID,
                                                obj.getString(CertificateHelper.BAT));
                                        ed.putString(
                                                CertificateHelper.encryptedString35, "0");
                                        ed.apply();
                                        ed.commit();
                                    }

                                    // off() with no arguments removes every listener, so only one
                                    // subscription under the current session remains. With
                                    // INVALID_SESSION the previously stored id is used.
                                    rideChannel.off();
                                    rideChannel.on(prefs.getString(CertificateHelper.SESSION_ID, ""), eventListener);

                                    // Takes the reply's id as given, so it can hold
                                    // INVALID_SESSION.
                                    session = obj.getString(CertificateHelper.SESSION_ID);
                                    // Example: status 21 shows "Offline", clears isOnline, sets
                                    // stopUpdates and stops the location service. Status 20 starts
                                    // the service and shows "Online".
                                    if (status == 21) {
                                        statusText.setText("Offline");
                                        ed.putString(CertificateHelper.encryptedString124, "21");
                                        BaseClass.isOnline = false;
                                        BaseClass.stopUpdates = true;
                                        if (getActivity() != null) {
                                            getActivity().stopService(
                                                    new Intent(getActivity(),
                                                            UpdateLatLngBeforeStart.class));
                                        }

                                    } else if (status == 20) {
                                        // Only the service start is guarded against a missing
                                        // activity; the text and flag are set either way.
                                        if (getActivity() != null) {
                                            BaseClass.stopUpdates = false;
                                            getActivity().startService(
                                                    new Intent(getActivity(),
                                                            UpdateLatLngBeforeStart.class));


                                        }
                                        statusText.setText("Online");
                                        BaseClass.isOnline = true;
                                    }
                                    // Records the requested status under encryptedString124, the
                                    // key checkRideInProgress sets to "22" for a resumed ride.
                                    ed.putString(CertificateHelper.encryptedString124, "" + status);
                                    ed.apply();
                                    ed.commit();

                                } else {
                                    // The switch is reset with its listener detached so this
                                    // doesn't trigger another request.
                                    Toast.makeText(getActivity(),
                                            "driver is inactive",
                                            Toast.LENGTH_SHORT).show();
                                    onlineSwitch.setOnCheckedChangeListener(null);
                                    onlineSwitch.setChecked(false);
                                    statusText.setText("Offline");
                                    BaseClass.isOnline = false;
                                    onlineSwitch.setOnCheckedChangeListener(checkedListener);
                                }
                            } else {
                                Toast.makeText(getActivity(),
                                        "someting went wrong, please try later.",
                                        Toast.LENGTH_SHORT).show();
                                if (status == 21) {
                                    statusText.setText("Online");
                                    BaseClass.isOnline = true;
                                    onlineSwitch.setOnCheckedChangeListener(null);
                                    onlineSwitch.setChecked(true);
                                    onlineSwitch.setOnCheckedChangeListener(checkedListener);
                                } else if (status == 20) {
                                    statusText.setText("Offline");
                                    BaseClass.isOnline = false;
                                    onlineSwitch.setOnCheckedChangeListener(null);
                                    onlineSwitch.setChecked(false);
                                    onlineSwitch.setOnCheckedChangeListener(checkedListener);
                                }
                            }
                        } catch (JSONException e) {

                            // Any missing field in the reply rolls the switch back to the state it
                            // had before the request: status 21 returns it to "Online".
                            Toast.makeText(getActivity(),
                                    "someting went wrong, please try later.",
                                    Toast.LENGTH_SHORT).show();
                            if (status == 21) {
                                statusText.setText("Online");
                                BaseClass.isOnline = true;
                                onlineSwitch.setOnCheckedChangeListener(null);
                                onlineSwitch.setChecked(true);
                                onlineSwitch.setOnCheckedChangeListener(checkedListener);
                            } else if (status == 20) {
                                statusText.setText("Offline");
                                BaseClass.isOnline = false;
                                onlineSwitch.setOnCheckedChangeListener(null);
                                onlineSwitch.setChecked(false);
                                onlineSwitch.setOnCheckedChangeListener(checkedListener);
                            }

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Unlike the success path, this dismisses the progress dialog only after
                        // the switch has been restored.
                        Toast.makeText(getActivity(),
                                "someting went wrong, please try later.",
                                Toast.LENGTH_SHORT).show();
                        if (status == 21) {
                            statusText.setText("Online");
                            BaseClass.isOnline = true;
                            onlineSwitch.setOnCheckedChangeListener(null);
                            onlineSwitch.setChecked(true);
                            onlineSwitch.setOnCheckedChangeListener(checkedListener);
                        } else if (status == 20) {
                            statusText.setText("Offline");
                            BaseClass.isOnline = false;
                            onlineSwitch.setOnCheckedChangeListener(null);
                            onlineSwitch.setChecked(false);
                            onlineSwitch.setOnCheckedChangeListener(checkedListener);
                        }

                        // Dismissed last here, after the rollback.
                        statusDialogue.dismiss();
                    }
                });
        // Not cached, so every status change reaches the server; queued under the tag
        // UPDATE_DRIVER.
        driverStatus.setShouldCache(false);
        RequestManager.getInstance(getActivity()).addToRequestQueue(
                driverStatus, CertificateHelper.UPDATE_DRIVER);

    }


    /**
     * Reacts only to request code 2; onConnected asks for location permissions with code 10, which
     * this method doesn't check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        // Denial, or an empty result array, shows a toast; nothing is retried.
        if (requestCode == 2) {// If request is cancelled, the arrays of grantResults are empty.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(activity, "Permission denied for location access", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Only shows a toast; no retry or resolution is attempted.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getActivity(),
                "Google Maps Services Connection Failed", Toast.LENGTH_LONG)
                .show();

    }

    /**
     * Caches the host as an Activity, so the context passed in must be one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Records the fix and its time in the same fields as fixListener but, unlike it, never moves
     * the camera.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("Nevigation", "onLocationChanged: ");
        lastLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance()
                .format(new Date());
        Log.d("Nevigation",
                "Firing onLocationChanged..............................................");

        lastUpdateTime = DateFormat.getTimeInstance().format(
                new Date());

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Paired with the disconnect in onStop. A successful connect leads to onConnected and from
     * there to the settings check.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    /**
     * Only a toast; the client is not reconnected here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Toast.makeText(getActivity(),
                "Google Maps Services Suspended", Toast.LENGTH_LONG)
                .show();

    }

    /**
     * The marker and camera are set from the last known location only once onMapReady has set
     * googleMap. Without both fine and coarse permission, both are requested with code 10.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());


        Log.i("Nevigation", "in onConnected(), starting location updates");
        // The settings check is what registers fixListener, so without a connection no updates
        // start.
        if (apiClient.isConnected()) {
            checkLocationSettings();
        } else {
            Toast.makeText(activity, "Google client is not connected yet, please wait", Toast.LENGTH_SHORT).show();
        }

        // Both fine and coarse permissions are required here. Missing either triggers a request
        // for both with code 10.
        if (ActivityCompat
                .checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ActivityCompat
                .checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

            // The last known location may be null, for example right after boot, in which case no
            // marker is placed.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (currentLocation != null && googleMap != null) {
                LatLng latlng = new LatLng(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude());
                // Clearing first removes any earlier marker, so only one driver marker exists.
                googleMap.clear();
                driverMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latlng));
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLng(latlng));
                // Zoom 17 and tilt 45 are applied around the target just set, as in moveCameraTo,
                // but currentLatLng is not set here.
                googleMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(googleMap.getCameraPosition().target)
                                .zoom(17f).tilt(45).build()));

            }
            Toast.makeText(getActivity(),
                    "Google Maps Services Connected Successfuly", Toast.LENGTH_LONG)
                    .show();
        } else {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"},
                    10);
        }


    }

    /**
     * Disconnecting stops location updates tied to this client until onStart connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    /**
     * Removes the map child fragment if it is still there, so the next onCreateView starts with a
     * fresh map. Any exception during removal is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            SupportMapFragment f = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.google_map));
            if (f != null) {
                // commit() schedules the removal; it is not carried out immediately.
                getFragmentManager().beginTransaction().remove(f).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restarts location updates, reloads driverId, and, when online, restores the switch, car text
     * and ride channel subscription. Any exception, for example from a missing action bar, is
     * shown as a toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // onPause removed fixListener, so the settings check is repeated to register it again.
            if (apiClient.isConnected()) {
                checkLocationSettings();
            }
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().setTitle(
                    R.string.title_home);
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // Reloaded in case the stored driver id changed while paused; requestCarChange sends
            // this field.
            driverId = prefs.getString(CertificateHelper.encryptedString25, "");

            if (BaseClass.isOnline) {

                // Reconnects and re-subscribes only when the ride socket has dropped. A connected
                // socket keeps its existing subscription.
                if (!rideChannel.connected()) {
                    rideChannel.connect();
                    locationChannel.connect();
                    rideChannel.off();
                    rideChannel.on(prefs.getString(CertificateHelper.SESSION_ID, ""), eventListener);
                }

                carMakeText.setText(prefs.getString("CarMake", ""));
                carModelText.setText(prefs.getString("CarModel", ""));
                // The listener is attached here, but with isOnline already true the on branch
                // sends no request.
                onlineSwitch.setChecked(true);
                statusText.setText("Online");
            }

            // After a request or a ride ends, or a ride is resumed, the location service restarts.
            // The switch is set with the listener detached, and the ride channel is re-subscribed
            // under the stored session.
            if (BaseClass.isOnline && BaseClass.rideResumed) {
                BaseClass.stopUpdates = false;
                getActivity().startService(
                        new Intent(getActivity(),
                                UpdateLatLngBeforeStart.class));
                onlineSwitch.setOnCheckedChangeListener(null);
                onlineSwitch.setChecked(true);
                statusText.setText("Online");

                rideChannel.connect();
                locationChannel.connect();
                rideChannel.off();
                rideChannel.on(prefs.getString(CertificateHelper.SESSION_ID, ""), eventListener);
                onlineSwitch.setOnCheckedChangeListener(checkedListener);
            }


        } catch (Exception e) {
            // Shows the exception text to the user instead of letting it end the resume.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops location delivery while the screen is in the background; the sockets stay connected.
     */
    @Override
    public void onPause() {
        super.onPause();


        // Skipped when fixListener was never created, so there is nothing to remove before the
        // first successful settings check.
        if (apiClient.isConnected() && fixListener != null) {
            stopLocationUpdates();
        }
    }

    /**
     * Leaving sets stopUpdates, clears rideActive and stops the location update service, so no
     * ride stays marked active. The ride and location sockets are closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        BaseClass.stopUpdates = true;
        BaseClass.rideActive=false;
        getActivity().stopService(
                new Intent(getActivity(), UpdateLatLngBeforeStart.class));
        // Listeners are removed before the disconnect, so eventListener is not called on this
        // fragment once it is destroyed.
        rideChannel.off();
        rideChannel.disconnect();
        locationChannel.disconnect();
    }
}
