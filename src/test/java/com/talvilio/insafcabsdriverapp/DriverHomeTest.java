/*
 * Robolectric tests that drive the real Splash, Login and DriverPanel flow against StandInServer,
 * which the tests reset and script through control() calls. Package-level static helpers sign a
 * driver in by writing the preferences Login would write, open Home, feed simulated GPS positions,
 * and wait for asynchronous answers by running the main looper while sleeping. Each test starts
 * from prepare(): the server is reset, the location and call permissions are granted, and GPS is
 * switched on. The static lastHome and panel fields carry the current screen between helpers.
 */
package com.talvilio.insafcabsdriverapp;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.talvilio.insafcabsdriverapp.IntentServices.UpdateLatLngBeforeStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;
import unnamed.CertificateHelper;
import unnamed.DriverHomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (DriverHomeFragment), the pre-ride location service and ride requests, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DriverHomeTest {
    /**
     * The phone number most tests sign in with; the state() checks find this driver's server
     * record under id 101.
     */
    static final String IMRAN = "+923001234567";

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /** The app's process ends with each test: the socket of its last Home goes (the app never closes it). */
    @After
    public void tearDown() throws Exception {
        closeHome();
    }

    static Fragment lastHome;

    static void closeHome() throws Exception {
        if (lastHome != null) {
            // lastHome holds only the fragment, so its socket is read by field name; when no Home
            // exists yet there is nothing to close.
            RideScreenTest.<Socket>field(lastHome, "rideChannel").disconnect();
        }
    }

    static void prepare() throws Exception {
        // start() is called wherever the server's base address is needed, so here it makes sure
        // the server is up; reset then restores its records before each test.
        StandInServer.start();
        StandInServer.control("reset", new JSONObject());
        // Granted before any screen opens, so the location and call paths run without a prompt.
        // One test later revokes CALL_PHONE to take the other branch.
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE");
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager gps() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static JSONObject post(String path, JSONObject body) throws Exception {
        // Talks to the server directly, bypassing the app, to set up state that the app must then
        // discover for itself.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.start() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole response as a single token, which is
        // then parsed as one JSON object.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Signs in at the stand-in and stores, as Login does, what these screens read. */
    static void signIn(String phone, String password) throws Exception {
        // Fields are read from the object under encryptedString5Result; a missing field makes
        // getString throw, which fails the test at sign-in.
        JSONObject r = post("encryptedString5", new JSONObject().put("encryptedString142", phone)
                .put("encryptedString143", password)).getJSONObject("encryptedString5Result");
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(CertificateHelper.encryptedString95, true)
                .putString("name", r.getString("encryptedString98") + "_" + r.getString("encryptedString99"));
        // Read in pairs: the first number names the preference key and the second names the
        // response field copied into it. So 25,25 copies encryptedString25 to itself, and 96,116
        // stores the field encryptedString116 under the preference encryptedString96.
        String[] stored = {"25", "25", "96", "116", "46", "97", "102", "102", "78", "78", "23", "117", "24", "118"};
        for (int i = 0; i < stored.length; i += 2) {
            e.putString("encryptedString" + stored[i], r.getString("encryptedString" + stored[i + 1]));
        }
        // commit() writes synchronously, so the activity launched next reads these values.
        e.commit();
    }

    /** Waits (the clock running) until the condition holds; answers come on other threads. */
    static void until(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        // The condition is checked before each step, so a condition that already holds costs no
        // clock time. At most 1000 steps run, each advancing the simulated main looper by 10 ms
        // and sleeping 10 ms so server and socket threads can answer. met keeps the last result,
        // and assertTrue fails the test on a timeout.
        for (int i = 0; i < 1000 && !(met = condition.call()); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(met);
    }

    /** A GPS fix, three seconds after the last (the rate the app asks for). */
    static void fix(double lat, double lng, float accuracy) {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        // Stamping both the wall time and the simulated elapsed-realtime clock keeps the reading
        // current by either measure; the idle that follows delivers it to listeners on the main
        // looper.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in's record of a driver or ride. */
    static JSONObject state(String list, String id) throws Exception {
        JSONArray all = StandInServer.control("state", new JSONObject()).getJSONArray(list);
        // The loop has no upper bound: if the id is absent, getJSONObject throws once the index
        // passes the end, so the lookup fails the test instead of looping forever.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
    }

    /** Splash → DriverPanel with Home in a new process, once its ride-in-progress check has answered. */
    static Fragment home() throws Exception {
        return home(() -> (DriverPanel) StartApp.launch());
    }

    static Fragment home(Callable<DriverPanel> start) throws Exception {
        // Remembering the newest dialog lets the wait below ignore a dialog left over from an
        // earlier launch; it waits until a different dialog appears and is dismissed.
        Dialog before = ShadowDialog.getLatestDialog();
        // Closes the previous Home's socket first, because lastHome is overwritten on the next
        // line.
        closeHome();
        Fragment home = lastHome = start.call().getSupportFragmentManager().findFragmentByTag("Home");
        until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    static ActivityController<DriverPanel> panel;

    /** Splash → Login, where Imran signs in → the panel it opens, with Home. */
    static Fragment signedInHome() throws Exception {
        Login login = (Login) StartApp.launch();
        // Cleared so that the activity read after submitting is the one Login itself starts.
        shadowOf(login).clearNextStartedActivities();
        LoginTest.submit(login, "3001234567", "lahore123");
        until(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The panel is built from Login's own intent and kept in the static panel field, so tests
        // can later pause, resume and destroy it.
        return home(() -> (panel = Robolectric.buildActivity(DriverPanel.class, next).setup()).get());
    }

    static <T extends View> T view(Fragment home, int id) {
        return home.getView().findViewById(id);
    }

    static Dialog carList() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.car_list) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String status(Fragment home) {
        return ((TextView) view(home, R.id.status_text)).getText().toString();
    }

    static GoogleMap map(Fragment home) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        // until() runs the main looper so that getMapAsync's callback fires and fills the
        // one-element array, which the lambda can write even though it cannot reassign a local.
        until(() -> map[0] != null);
        return map[0];
    }

    /** Imran's Home, online with his first car. */
    static Fragment onlineHome() throws Exception {
        // This first position exists before Home starts, so Home has a location from the outset;
        // online() then adds a second one.
        fix(31.5150, 74.3420, 5);
        return online(home());
    }

    static Fragment online(Fragment home) throws Exception {
        fix(31.5150, 74.3420, 5);
        ((SwitchCompat) view(home, R.id.online_switch)).setChecked(true);
        shadowOf((ListView) carList().findViewById(R.id.car_list)).performItemClick(0);
        until(() -> status(home).equals("Online"));
        return home;
    }

    @Test
    public void homeGoesOnlineWithAChosenCarAndOfflineAgain() throws Exception {
        signIn(IMRAN, "lahore123");
        fix(31.5150, 74.3420, 5);
        Fragment home = home();
        assertEquals(31.5150, map(home).getCameraPosition().target.latitude, 1e-9);

        fix(31.5160, 74.3430, 5);
        // Cleared so the next started service checked below can only come from going online.
        shadowOf(app()).clearStartedServices();
        ((SwitchCompat) view(home, R.id.online_switch)).setChecked(true);
        ListView cars = carList().findViewById(R.id.car_list);
        assertEquals("Suzuki Cultus 2019", cars.getAdapter().getItem(1));
        shadowOf(cars).performItemClick(1);
        until(() -> status(home).equals("Online"));
        JSONObject me = state("drivers", "101");
        // The server record shows the online flag, the car chosen at index 1, and the latitude of
        // the newer position, 31.516 rather than the first 31.515.
        assertEquals("true V12 31.516", me.getBoolean("online") + " " + me.getString("vehicleId") + " " + me.getDouble("lat"));
        assertEquals(UpdateLatLngBeforeStart.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        ((SwitchCompat) view(home, R.id.online_switch)).setChecked(false);
        until(() -> status(home).equals("Offline"));
        assertFalse(state("drivers", "101").getBoolean("online"));
        assertEquals(UpdateLatLngBeforeStart.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // After going offline, the preference under encryptedString124 must hold the exact text
        // "21".
        assertEquals("21", PreferenceManager.getDefaultSharedPreferences(app()).getString(CertificateHelper.encryptedString124, ""));
    }

    static int locationRequests() {
        return shadowOf(gps()).getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    /** Home paused stops its location updates and resumed takes one again; its ride listener is only on the open session; closed, its sockets go. */
    @Test
    public void homeHoldsOneLocationRequestAndOneRideListenerAndClosesItsSockets() throws Exception {
        Fragment home = online(signedInHome());
        // Exactly one GPS request is active while online. Pause removes it, and the repeated
        // resumes below must not add a second.
        until(() -> locationRequests() == 1);
        panel.pause();
        assertEquals(0, locationRequests());
        panel.resume();
        ShadowLooper.idleMainLooper();
        panel.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, locationRequests());

        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        String first = prefs.getString(CertificateHelper.SESSION_ID, "");
        ((SwitchCompat) view(home, R.id.online_switch)).setChecked(false);
        until(() -> status(home).equals("Offline"));
        online(home);
        Socket rides = RideScreenTest.field(home, "rideChannel");
        // The ride socket keeps no listener for the old session's event and exactly one for the
        // new one, so repeated online cycles do not stack handlers.
        assertFalse(rides.hasListeners(first));
        assertEquals(1, rides.listeners(prefs.getString(CertificateHelper.SESSION_ID, "")).size());

        until(rides::connected);
        // Waiting for the connection first gives the last check meaning: it is destroying the
        // panel that disconnects the socket.
        panel.pause().stop().destroy();
        assertFalse(rides.connected());
    }

    @Test
    public void switchGoesBackWithoutAFixOnCancelAndWhenTheServerRefuses() throws Exception {
        signIn("+923451239876", "paused789");
        Fragment home = home();
        SwitchCompat online = view(home, R.id.online_switch);
        online.setChecked(true);
        shadowOf((ListView) carList().findViewById(R.id.car_list)).performItemClick(0);
        // With no location yet, choosing a car fails locally with a toast and the switch flips
        // back.
        assertEquals("your location is not available, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(online.isChecked());

        online.setChecked(true);
        carList().findViewById(R.id.cancel).performClick();
        assertFalse(online.isChecked());

        fix(31.47, 74.27, 5);
        online.setChecked(true);
        shadowOf((ListView) carList().findViewById(R.id.car_list)).performItemClick(0);
        // Now that a location exists, the request reaches the server, which refuses this account.
        // The toast carries the server's message, and neither the switch nor BaseClass.isOnline
        // stays on.
        until(() -> "driver is inactive".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(online.isChecked() || BaseClass.isOnline);
    }

    @Test
    public void callButtonDialsThePassengerOfTheTakenRequestAndMapButtonTogglesTraffic() throws Exception {
        Fragment home = online(signedInHome());
        rideRequest(home, null);
        view(home, R.id.call_button).performClick();
        Intent call = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial intent carries the passenger phone of the request that just arrived.
        assertEquals("tel:+923214445566", call.getDataString());
        shadowOf(app()).denyPermissions("android.permission.CALL_PHONE");
        view(home, R.id.call_button).performClick();
        // With CALL_PHONE denied, the button starts nothing.
        assertNull(shadowOf(home.getActivity()).getNextStartedActivity());

        view(home, R.id.toggle_map_button).performClick();
        assertTrue(map(home).isTrafficEnabled());
        view(home, R.id.toggle_map_button).performClick();
        assertFalse(map(home).isTrafficEnabled());
    }

    /** A ride the stand-in has given driver 101 (nobody online, so it waited for him). */
    static String acceptedRide() throws Exception {
        String ride = StandInServer.control("request-ride", new JSONObject().put("pickup", "Liberty Market")
                .put("dropoff", "Lahore Fort").put("passengerId", "P1")).getString("rideId");
        // The request carries no driverId, so no driver receives it; take-ride then assigns it to
        // 101 before the app even starts.
        StandInServer.control("take-ride", new JSONObject().put("rideId", ride).put("driverId", "101"));
        return ride;
    }

    @Test
    public void homeReopensTheRideScreenOfARideStillInProgress() throws Exception {
        String ride = acceptedRide();
        signIn(IMRAN, "lahore123");
        Fragment home = home();
        // Home's check finds the ride still open and forwards straight to the pickup screen, with
        // the ride's data in bundleContinued.
        Intent next = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(PickUpPessenger.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getBundleExtra("bundleContinued");
        assertEquals(ride, extras.getString(CertificateHelper.encryptedString35));
        // These are the values expected for a ride that has only been taken, with no arrival
        // posted.
        assertEquals("0", extras.getString(CertificateHelper.PENDING_STATUS));
        assertEquals("ARRIVED", extras.getString("status"));
        assertEquals("+923214445566", extras.getString(CertificateHelper.passengerPhoneKey));
        assertTrue(BaseClass.rideResumed && BaseClass.isOnline);
    }

    @Test
    public void aStartedRideResumesAtItsLastStageAndAnEndedOneAtPayment() throws Exception {
        String ride = acceptedRide();
        signIn(IMRAN, "lahore123");
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        String t23 = prefs.getString(CertificateHelper.encryptedString23, ""), t24 = prefs.getString(CertificateHelper.encryptedString24, "");
        // Arrival and start go straight to the server using the tokens signIn stored under
        // encryptedString23 and encryptedString24, so the app learns of them only when Home
        // reopens.
        post("API_ARRIVAL_CONFIRMATION", new JSONObject().put("ARRIVAL_PARAM_ORDER_ID", ride)
                .put("ARRIVAL_PARAM_DRIVER", t23).put("ARRIVAL_PARAM_AUTH", t24));
        post("API_START_RIDE", new JSONObject().put("START_PARAM_ORDER_ID", ride).put("START_PARAM_DRIVER", t23)
                .put("START_PARAM_AUTH", t24).put("START_PARAM_LAT", "31.5102").put("START_PARAM_LNG", "74.3441"));
        Intent next = shadowOf(home().getActivity()).getNextStartedActivity();
        assertEquals("END TRIP", next.getBundleExtra("bundleContinued").getString("status"));
        // After the start is posted, encryptedString108 must hold 2 once Home has resumed the
        // ride.
        assertEquals(2, prefs.getInt(CertificateHelper.encryptedString108, -1));

        Socket socket = io.socket.client.IO.socket(StandInServer.start()).connect();
        until(socket::connected);
        // The end-of-trip event is sent over a fresh raw socket as one percent-separated string.
        // It carries the stored tokens, driver 101, a position, the drop-off name, an empty field
        // and the ride id.
        socket.emit("EVENT_END_TRIP_REQUEST", t23 + "%101%" + t24 + "%74.3157%31.5879%Lahore Fort%%" + ride);
        until(() -> state("rides", ride).getString("status").equals("ended"));
        socket.close();
        // A second home() opens a new Home. With the ride now ended, its check forwards to
        // payment, whose data travels in bundleIntent.
        next = shadowOf(home().getActivity()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ride, next.getBundleExtra("bundleIntent").getString(CertificateHelper.encryptedString35));
    }

    @Test
    public void locationServiceSendsEveryTwentiethGoodFixUntilTheDriverGoesOffline() throws Exception {
        signIn(IMRAN, "lahore123");
        Fragment home = onlineHome();
        ServiceController<UpdateLatLngBeforeStart> service = Robolectric.buildService(UpdateLatLngBeforeStart.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Sends nineteen good readings (accuracy 5), each followed by a poor one (accuracy 50) at
        // another spot. If the poor readings counted, a send would already have happened, so
        // seenAt must still be absent.
        for (int i = 1; i < 20; i++) {
            fix(31.52 + i / 1000.0, 74.35, 5);
            fix(31.60, 74.40, 50);
        }
        Thread.sleep(300);
        assertFalse(state("drivers", "101").has("seenAt"));
        fix(31.54, 74.35, 5);
        // The twentieth good reading triggers the send, and the server's latitude becomes that
        // reading's 31.54.
        until(() -> state("drivers", "101").has("seenAt") && state("drivers", "101").getDouble("lat") == 31.54);

        ((SwitchCompat) view(home, R.id.online_switch)).setChecked(false);
        until(() -> status(home).equals("Offline"));
        service.destroy();
        // With the driver offline and the service destroyed, 21 more good readings, one more than
        // a full count, must leave the last sent latitude unchanged.
        for (int i = 0; i < 21; i++) {
            fix(31.55, 74.36, 5);
        }
        // A one-second real wait gives any stray HTTP send time to arrive before the check.
        Thread.sleep(1000);
        assertEquals(31.54, state("drivers", "101").getDouble("lat"), 1e-9);
    }

    @Test
    public void aLocationServiceDestroyedWhileTheDriverIsOnlineSendsNoMore() throws Exception {
        signIn(IMRAN, "lahore123");
        onlineHome();
        ServiceController<UpdateLatLngBeforeStart> service = Robolectric.buildService(UpdateLatLngBeforeStart.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // The service is destroyed at once, while the driver is still online, so it must not send
        // even after a full count of twenty good readings.
        service.destroy();
        for (int i = 0; i < 20; i++) {
            fix(31.54, 74.35, 5);
        }
        Thread.sleep(1000);
        assertFalse(state("drivers", "101").has("seenAt"));
    }

    static Intent rideRequest(Fragment home, JSONObject pickup) throws Exception {
        // Giving driverId 101 sends the request to him; the pickup is a place name by default, or
        // a coordinate object when the caller passes one.
        StandInServer.control("request-ride", new JSONObject().put("pickup", pickup == null ? "Liberty Market" : pickup)
                .put("dropoff", "Lahore Fort").put("passengerId", "P1").put("driverId", "101"));
        Intent[] next = new Intent[1];
        // Each call to getNextStartedActivity removes the intent it returns, so the array hands
        // back the one intent this poll consumed.
        until(() -> (next[0] = shadowOf(home.getActivity()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Two requests in one run of the app: after a decline Home sends its position again and shows the next. */
    @Test
    public void afterADeclinedRequestThePingsResumeAndTheNextRequestIsShown() throws Exception {
        RideNotificationTest.ringer();
        Fragment home = online(signedInHome());
        Intent first = rideRequest(home, null);
        panel.pause().stop();
        RideNotification screen = Robolectric.buildActivity(RideNotification.class, first).setup().get();
        // action_share is the button the test presses to decline the request.
        RideNotificationTest.press(screen, R.id.action_share);
        until(screen::isFinishing);
        // Cleared just before Home comes back, so the next started service is the one its resume
        // starts.
        shadowOf(app()).clearStartedServices();
        panel.restart().resume();

        Intent pings = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateLatLngBeforeStart.class.getName(), pings.getComponent().getClassName());
        // The service is started from that very intent and fed twenty good readings; the server's
        // latitude reaching 31.54 shows the pings run again after the decline.
        Robolectric.buildService(UpdateLatLngBeforeStart.class, pings).create().startCommand(0, 1);
        for (int i = 0; i < 20; i++) {
            fix(31.54, 74.35, 5);
        }
        until(() -> state("drivers", "101").getDouble("lat") == 31.54);

        Intent second = rideRequest(home, null);
        assertEquals(RideNotification.class.getName(), second.getComponent().getClassName());
        // The second request carries a different ride id under encryptedString35, so the screen
        // shows a new ride rather than the declined one.
        assertFalse(first.getBundleExtra(CertificateHelper.encryptedString106).getString(CertificateHelper.encryptedString35)
                .equals(second.getBundleExtra(CertificateHelper.encryptedString106).getString(CertificateHelper.encryptedString35)));
    }

    @Test
    public void aRequestDuringARideIsIgnoredAndYourLocationIsLookedUp() throws Exception {
        signIn(IMRAN, "lahore123");
        Fragment home = onlineHome();
        // With rideActive set, the arriving request must start no activity. The wait for a stopped
        // service shows the request did arrive and was handled.
        BaseClass.rideActive = true;
        String ride = StandInServer.control("request-ride", new JSONObject().put("pickup", "Liberty Market")
                .put("dropoff", "Lahore Fort").put("driverId", "101")).getString("rideId");
        until(() -> shadowOf(app()).getNextStoppedService() != null);
        assertNull(shadowOf(home.getActivity()).getNextStartedActivity());

        StandInServer.control("cancel-ride", new JSONObject().put("rideId", ride));
        BaseClass.rideActive = false;
        // The pickup is sent as coordinates only, and the intent's encryptedString60 must hold the
        // place name looked up for them.
        Intent request = rideRequest(home, new JSONObject().put("lat", 31.5880).put("lng", 74.3108));
        assertEquals("Badshahi Mosque, Walled City, Lahore, Pakistan",
                request.getBundleExtra(CertificateHelper.encryptedString106).getString(CertificateHelper.encryptedString60));
    }
}
