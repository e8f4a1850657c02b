/*
 * Shared helpers and Robolectric tests for the PickUpPessenger ride screen and its
 * TrackingService. signIn starts StandInServer, resets it, grants permissions, turns on GPS and
 * logs driver 101 in. acceptedRide creates and assigns a ride, then builds the screen's intent and
 * preferences. open creates the screen, starts by hand the TrackingService it requests, and feeds
 * a first fix. fix moves the main clock past the 3 s interval before each simulated location. The
 * tests advance the ride with step and confirm, then compare the server record from held or ride
 * and the map's markers and polylines, read by reflection. RideNotificationTest reuses field.
 */
package com.talvilio.insafcabsdriverapp;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.*;
import com.talvilio.insafcabsdriverapp.IntentServices.TrackingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.socket.client.Socket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CertificateHelper.*;

/** The ride screen (PickUpPessenger) and its tracking service, for rides the stand-in server holds. */
@RunWith(RobolectricTestRunner.class)
public class RideScreenTest {
    /**
     * The service from the latest open(); the GPS test reads its alarmPlayer.
     */
    static TrackingService tracking;
    /**
     * The controller from the latest open(), so a test can destroy that screen.
     */
    static ActivityController<PickUpPessenger> shown;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static LocationManager gps() {
        return (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
    }

    static String text(Object owner, int id) throws Exception {
        // Calls findViewById by reflection, so the same helper serves an Activity and a Dialog.
        // The view must be a TextView.
        return ((TextView) owner.getClass().getMethod("findViewById", int.class).invoke(owner, id)).getText().toString();
    }

    /**
     * Arguments alternate key then value. For example, ("take-ride", "rideId", id, "driverId",
     * "101") posts {"rideId": id, "driverId": "101"}. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static JSONObject control(String route, Object... pairs) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return StandInServer.control(route, body);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round runs the main looper's due tasks, then sleeps 10 ms so that socket and
        // network threads can progress. That is about 10 s in all before the final check fails
        // with "not in 10 s".
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("not in 10 s", condition.call());
    }

    /** Starts the app and signs driver 101 in on the Login screen; returns the intent Login opens. */
    static Intent signIn() throws Exception {
        StandInServer.start();
        control("reset");
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE",
                "android.permission.SEND_SMS");
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Login login = (Login) StartApp.launch();
        ((TextView) login.findViewById(R.id.phoneNumber)).setText("3001234567");
        ((TextView) login.findViewById(R.id.password)).setText("lahore123");
        // After the login click, the intents Login has started are consumed until one for
        // DriverPanel appears.
        login.findViewById(R.id.loginBtn).performClick();
        return started(DriverPanel.class);
    }

    /** The stand-in's record of a ride or a driver. */
    static JSONObject held(String kind, String id) throws Exception {
        JSONArray all = control("state").getJSONArray(kind);
        // The loop has no bound of its own. An id that is absent ends it with the JSONException
        // that getJSONObject throws past the array's end.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
    }

    static JSONObject ride(String id) throws Exception {
        return held("rides", id);
    }

    /**
     * A rider asks for a ride that driver 101 takes; returns the ride screen's intent with the bundle
     * and preferences DriverHomeFragment and RideNotification write for it.
     */
    static Intent acceptedRide(String from, String to, int discount) throws Exception {
        // The server answers request-ride with the new ride's id. take-ride then assigns the ride
        // to driver 101.
        String id = control("request-ride", "pickup", from, "dropoff", to, "discount", discount, "passenger",
                new JSONObject().put("name", "Sana Khan").put("phone", "+923219990001")).getString("rideId");
        control("take-ride", "rideId", id, "driverId", "101");
        JSONObject r = ride(id), p = r.getJSONObject("pickup"), d = r.getJSONObject("dropoff");
        Bundle b = new Bundle();
        // keys and values are paired by index, so both arrays must keep the same order and length
        // (12 each). The image URL points at StandInServer's photo route for the ride's passenger.
        String[] keys = {encryptedString64, encryptedString65, encryptedString60, dropoffLatKey, dropoffLngKey, dropoffAddressKey,
                encryptedString35, passengerPhoneKey, "name", bookingTypeKey, encryptedString120, "image"};
        String[] values = {p.getString("lat"), p.getString("lng"), p.getString("address"), d.getString("lat"), d.getString("lng"),
                d.getString("address"), id, "+923219990001", "Sana Khan", "1", "J1",
                StandInServer.start() + "/photos/passenger_" + r.getString("passengerId") + ".png"};
        for (int i = 0; i < keys.length; i++) {
            b.putString(keys[i], values[i]);
        }
        // commit() writes synchronously, so the screen reads these values when it is created.
        // encryptedString108 starts at 0; the tests below see it reach 1 after arrival and 2 once
        // the trip runs.
        prefs().edit().putString(encryptedString35, id).putString(encryptedString89, "0.0").putString(encryptedString77, "")
                .putInt(encryptedString108, 0).putString(encryptedString124, "22").commit();
        return new Intent(app(), PickUpPessenger.class).putExtra(encryptedString106, b);
    }

    /** A GPS fix 3 s after the previous one (the fused interval). */
    static void fix(double lat, double lng, float speed, float accuracy) {
        // 3100 ms is just over the 3 s interval, so no fix falls inside the previous one's
        // interval. The fix is stamped with the advanced elapsed-realtime clock.
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setSpeed(speed);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(l);
        // Runs the main looper so that location listeners receive the fix before the helper
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the ride screen and the tracking service it asks for, with a first fix at (lat, lng). */
    static PickUpPessenger open(Intent intent, double lat, double lng) throws Exception {
        // setup() runs create, start and resume. The TrackingService the screen asks for is only
        // recorded, so it is built and started from that recorded intent.
        PickUpPessenger screen = (shown = Robolectric.buildActivity(PickUpPessenger.class, intent)).setup().get();
        tracking = Robolectric.buildService(TrackingService.class, shadowOf(screen).getNextStartedService()).create()
                .startCommand(0, 1).get();
        fix(lat, lng, 0, 5);
        // The first fix is standing (speed 0) and accurate (5 m); the screen is usable only once
        // it holds a location.
        waitFor(() -> screen.currentLocation != null);
        return screen;
    }

    /**
     * Accepts the latest dialog, which must be a MaterialDialog.
     */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Clicks the action button, confirms, then waits until the button shows the next label.
     */
    static void step(PickUpPessenger screen, String next) throws Exception {
        screen.findViewById(R.id.actionButton).performClick();
        confirm();
        waitFor(() -> text(screen, R.id.actionButton).equals(next));
    }

    static Intent started(Predicate<Intent> which) throws Exception {
        // The one-element array lets the lambda store its result. Intents that don't match are
        // consumed and lost.
        Intent[] found = {null};
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                found[0] = which.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Intent started(Class<?> screen) throws Exception {
        // ComponentName's string ends with the class name and "}", e.g. ".DriverPanel}", whether
        // the class is written in full or relative to the package.
        return started(i -> String.valueOf(i.getComponent()).endsWith("." + screen.getSimpleName() + "}"));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    static boolean marked(PickUpPessenger screen, String title, double lat, double lng) throws Exception {
        for (Marker m : RideScreenTest.<List<Marker>>field(screen.googleMap, "markers")) {
            // Positions must be equal exactly, so the coordinates given must match the stored
            // values.
            if (m.getTitle().equals(title) && m.getPosition().equals(new LatLng(lat, lng))) {
                return true;
            }
        }
        return false;
    }

    /** The points of the last line of that colour on the map, or null. */
    static List<LatLng> line(PickUpPessenger screen, int color) throws Exception {
        List<LatLng> points = null;
        for (Polyline line : RideScreenTest.<List<Polyline>>field(screen.googleMap, "polylines")) {
            // Polylines of other colours leave the result unchanged, so the last one drawn in the
            // colour wins.
            points = line.getColor() == color ? line.getPoints() : points;
        }
        return points;
    }

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    @Test
    public void theDriverArrivesStartsAndEndsTheTripAndThePaymentOpensWithItsFigures() throws Exception {
        // The ride is accepted and the tracking service started, with the driver's first fix
        // south-east of the pickup.
        PickUpPessenger screen = open(acceptedRide("Liberty Market", "Gaddafi Stadium", 0), 31.5090, 74.3430);
        String id = BaseClass.currentRideId;
        assertTrue(marked(screen, "Rider", 31.5102, 74.3441) && marked(screen, "drop off", 31.5134, 74.333));
        assertEquals("Liberty Market, Gulberg III, Lahore, Pakistan", text(screen, R.id.rideDestination));

        // Arriving turns the label to START TRIP and the server record to arrived. The destination
        // then switches to the drop-off, and the blue route ends there.
        step(screen, "START TRIP");
        assertEquals("arrived", ride(id).getString("status"));
        assertEquals("Gaddafi Stadium, Ferozepur Road, Lahore, Pakistan", text(screen, R.id.rideDestination));
        waitFor(() -> line(screen, Color.BLUE) != null);
        List<LatLng> route = line(screen, Color.BLUE);
        assertEquals(new LatLng(31.5134, 74.333), route.get(route.size() - 1));

        step(screen, "END TRIP");
        assertEquals("started", ride(id).getString("status"));
        assertFalse(screen.destinationMenuItem.isVisible());   // no cancelling once the trip runs
        // Five moving fixes, each 0.002° of latitude north, about 0.222 km apiece, make roughly
        // 1.112 km, which is shown as "1.11 km".
        for (int i = 1; i <= 5; i++) {
            fix(31.5090 + i * 0.002, 74.3430, 8, 5);
        }
        assertEquals("1.11 km", text(screen, R.id.distanceText));

        screen.findViewById(R.id.actionButton).performClick();
        confirm();
        Bundle bill = started(PaymentActivity.class).getBundleExtra("bundleIntent");
        assertEquals("ended", ride(id).getString("status"));
        // The payment bundle carries the fare and distance the server recorded, and the ride
        // screen finishes after opening it.
        assertEquals(ride(id).getString("fare"), bill.getString(encryptedString52));
        assertEquals(ride(id).getDouble("km"), Double.parseDouble(bill.getString(encryptedString110)), 0.005);
        assertTrue(screen.isFinishing());
        assertEquals(0, prefs().getInt(encryptedString108, -1));
    }

    @Test
    @Config(qualifiers = "de-rDE")   // a locale with a decimal comma
    public void aResumedTripKeepsItsDistanceAndTrackingAddsOnlyGoodMovingFixesAndReportsThem() throws Exception {
        Bundle ride = acceptedRide("Kalma Chowk", "Model Town Park", 0).getBundleExtra(encryptedString106);
        // A resumed ride reaches the screen as "bundleContinued", carrying its label and its 1.5
        // km so far, with encryptedString108 at 2.
        ride.putString("status", "END TRIP");   // as DriverHomeFragment resumes a ride in status "5"
        ride.putString(encryptedString110, "1.5");
        prefs().edit().putInt(encryptedString108, 2).commit();
        PickUpPessenger screen = open(new Intent(app(), PickUpPessenger.class).putExtra("bundleContinued", ride), 31.5040, 74.3315);
        assertEquals("END TRIP", text(screen, R.id.actionButton));
        assertEquals("1.5 km", text(screen, R.id.distanceText));

        // Of the three fixes, only the third adds distance: 0.004° of latitude from 31.5060, about
        // 0.4448 km. The poor fix is also left out of the track string, while the standing fix
        // stays in it.
        fix(31.5060, 74.3315, 0, 5);   // standing: a route point, no distance
        fix(31.5080, 74.3315, 8, 50);  // poor: ignored
        fix(31.5100, 74.3315, 8, 5);   // 0.004 degrees on from the last good fix
        double km = Double.parseDouble(prefs().getString(encryptedString89, ""));
        assertEquals(1.5 + 0.4448, km, 0.0005);
        assertEquals("31.504,74.3315|31.506,74.3315|31.51,74.3315|", prefs().getString(encryptedString77, ""));
        // 17 standing fixes leave the total unchanged, so 1.5 + 0.4448 = 1.9448 km is shown as
        // "1.94 km".
        for (int i = 4; i <= 20; i++) {
            fix(31.5100, 74.3315, 0, 5);
        }
        assertEquals("1.94 km", text(screen, R.id.distanceText));
        List<LatLng> driven = line(screen, Color.BLACK);
        assertEquals(new LatLng(31.51, 74.3315), driven.get(driven.size() - 1));
        // The report is waited for; it must carry the same total and the three good track points.
        waitFor(() -> ride(BaseClass.currentRideId).has("trackKm"));
        assertEquals(km, ride(BaseClass.currentRideId).getDouble("trackKm"), 1e-9);
        assertEquals(3, ride(BaseClass.currentRideId).getJSONArray("track").length());
    }

    @Test
    public void beforeTheTripThePositionAndEtaAreSentTheRiderIsShownAndTheirCancelClosesTheRide() throws Exception {
        PickUpPessenger screen = open(acceptedRide("Liberty Market", "Emporium Mall", 0), 31.4922, 74.3441);
        String id = BaseClass.currentRideId;
        // 2 km at 12.5 m/s is 160 s, which the server record shows as eta "2". The driver's
        // position also reaches the server.
        fix(31.4922, 74.3441, 12.5f, 5);   // 2 km from the pickup at 12.5 m/s
        waitFor(() -> "2".equals(ride(id).optString("eta")));
        assertEquals(31.4922, held("drivers", "101").getDouble("lat"), 0);

        // Each update from the rider moves the single Rider marker, so the old position is no
        // longer marked.
        control("rider-location", "rideId", id, "lat", 31.5105, "lng", 74.3445);
        waitFor(() -> marked(screen, "Rider", 31.5105, 74.3445));
        control("rider-location", "rideId", id, "lat", 31.5107, "lng", 74.3446);
        waitFor(() -> marked(screen, "Rider", 31.5107, 74.3446));
        assertFalse(marked(screen, "Rider", 31.5105, 74.3445));

        // A rider's cancel closes the screen, resets the stored ride id to "0" and clears
        // BaseClass.onRideScreen.
        control("cancel-ride", "rideId", id);
        waitFor(screen::isFinishing);
        assertEquals("0", prefs().getString(encryptedString35, ""));
        assertFalse(BaseClass.onRideScreen);
    }

    @Test
    public void aCancelOnArrivalClosesTheRideAndArrivingAtACancelledRideIsRefused() throws Exception {
        PickUpPessenger screen = open(acceptedRide("Lahore Fort", "Anarkali Bazaar", 0), 31.5879, 74.3157);
        step(screen, "START TRIP");
        control("cancel-ride", "rideId", BaseClass.currentRideId);
        waitFor(screen::isFinishing);
        // encryptedString124, set to "22" by acceptedRide, reads "20" after this cancel.
        assertEquals("20", prefs().getString(encryptedString124, ""));
        shown.destroy();
        int drawn = screen.trackPoints.size();

        PickUpPessenger later = open(acceptedRide("Lahore Fort", "Anarkali Bazaar", 0), 31.5879, 74.3157);
        // Fixes given to the later screen's tracking leave the destroyed screen's trackPoints
        // unchanged, and its two sockets disconnect.
        assertEquals(drawn, screen.trackPoints.size());   // the closed screen no longer takes the fixes
        waitFor(() -> !RideScreenTest.<Socket>field(screen, "rideChannel").connected()
                && !RideScreenTest.<Socket>field(screen, "tripChannel").connected());
        // With rideChannel down, the later screen does not hear of the cancel until it reports
        // arrival, which the server then refuses with a toast.
        RideScreenTest.<Socket>field(later, "rideChannel").disconnect();   // the cancel is only learnt on arrival
        control("cancel-ride", "rideId", BaseClass.currentRideId);
        later.findViewById(R.id.actionButton).performClick();
        confirm();
        waitFor(later::isFinishing);
        assertEquals("the ride has been canceled by rider.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt(encryptedString108, -1));
    }

    @Test
    public void withNoAnswerToTheEndOfTheTripTheDriverCanEndItAgain() throws Exception {
        PickUpPessenger screen = open(acceptedRide("Packages Mall", "Model Town Park", 0), 31.4713, 74.3553);
        step(screen, "START TRIP");
        step(screen, "END TRIP");
        Socket trip = field(screen, "tripChannel");
        // With tripChannel disconnected, ending the trip gets no answer. After 15 s the screen
        // shows an error toast, enables the button again, hides the dialog and keeps
        // encryptedString108 at 2.
        trip.disconnect();
        Button action = screen.findViewById(R.id.actionButton);
        action.performClick();
        confirm();
        fix(31.4733, 74.3553, 8, 5);   // tracking has stopped for the end, so this fix is not sent
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        assertEquals("Something went wrong please try again, please try again or contact helpline", ShadowToast.getTextOfLatestToast());
        assertTrue(action.isEnabled() && !screen.endTripDialog.isShowing());
        assertEquals(2, prefs().getInt(encryptedString108, -1));

        // After reconnecting, the retry opens one PaymentActivity, even though both end requests
        // get answers (counted in the server log by EVENT_TRIP_ENDED).
        trip.connect();
        action.performClick();
        confirm();
        started(PaymentActivity.class);
        waitFor(() -> {   // both end requests are answered
            int answers = 0;
            JSONArray log = control("state").getJSONArray("log");
            for (int i = 0; i < log.length(); i++) {
                answers += log.getJSONObject(i).getString("event").startsWith(EVENT_TRIP_ENDED) ? 1 : 0;
            }
            return answers == 2;
        });
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app()).getNextStartedActivity());   // one payment screen
        assertEquals("ended", ride(BaseClass.currentRideId).getString("status"));
        // The recorded end of the trip and the driver's last position are both the pickup fix. The
        // later fix, made after the end request, never reached the server.
        assertEquals(31.4713, held("drivers", "101").getDouble("lat"), 0);
        assertEquals(31.4713, ride(BaseClass.currentRideId).getJSONObject("end").getDouble("lat"), 1e-9);   // where the driver is
    }

    @Test
    public void trackingStartedForAClosedRideScreenStopsAndTheNextTripIsTrackedOnce() throws Exception {
        // This screen is set up and destroyed before its tracking service starts. The service,
        // started late with that intent, stops itself.
        ActivityController<PickUpPessenger> closed = Robolectric.buildActivity(PickUpPessenger.class,
                acceptedRide("Lahore Fort", "Anarkali Bazaar", 0)).setup();
        Intent start = shadowOf(closed.get()).getNextStartedService();
        closed.pause().stop().destroy();   // before its tracking service got the start
        ServiceController<TrackingService> late = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(late.get()).isStoppedBySelf());
        late.destroy();

        PickUpPessenger screen = open(acceptedRide("Kalma Chowk", "Model Town Park", 0), 31.5040, 74.3315);
        step(screen, "START TRIP");
        step(screen, "END TRIP");
        fix(31.5060, 74.3315, 8, 5);
        // The next trip's track holds the one moving fix exactly once, so no second service adds
        // to it.
        assertEquals("31.506,74.3315|", prefs().getString(encryptedString77, ""));
    }

    @Test
    public void startingWithNoDestinationLeavesTheRideAtThePickup() throws Exception {
        Intent intent = acceptedRide("Liberty Market", "Kalma Chowk", 0);
        // An empty drop-off address stands for a ride with no destination.
        intent.getBundleExtra(encryptedString106).putString(dropoffAddressKey, "");   // the rider named no destination
        PickUpPessenger screen = open(intent, 31.5090, 74.3430);
        step(screen, "START TRIP");
        assertEquals("", text(screen, R.id.rideDestination));
        screen.findViewById(R.id.actionButton).performClick();
        screen.findViewById(R.id.actionButton).performClick();
        // Two further clicks leave encryptedString108 at 1 and the server status at arrived.
        assertEquals(1, prefs().getInt(encryptedString108, -1));   // not on to the end of a trip never started
        assertEquals("arrived", ride(BaseClass.currentRideId).getString("status"));
    }

    @Test
    public void theMenuShowsTheRiderToCallOrTextAndCancelsTheRideWithAReason() throws Exception {
        PickUpPessenger screen = open(acceptedRide("Minar-e-Pakistan", "Lahore Railway Station", 0), 31.5925, 74.3095);
        // The getDirection menu item opens the rider's contact dialog with name and photo.
        shadowOf(screen).clickMenuItem(R.id.getDirection);
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("Sana Khan", text(contact, R.id.smsRiderText));
        ImageView photo = contact.findViewById(R.id.phoneCallerImage);
        waitFor(() -> {
            // Each round moves the main clock 50 ms before checking, so that Picasso's batched
            // result is delivered. The loaded photo is 250 pixels wide.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);   // Picasso batches its results
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 250;
        });
        contact.findViewById(R.id.directSmsMessage).performClick();
        // The SMS URI encodes '+' as %2B, while the call URI keeps '+' as it is. Placing the call
        // dismisses the dialog.
        assertEquals("sms:%2B923219990001", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        contact.findViewById(R.id.directPhoneCall).performClick();
        assertEquals("tel:+923219990001", started(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
        assertFalse(contact.isShowing());

        shadowOf(screen).clickMenuItem(R.id.cancelRide);
        Dialog cancel = ShadowDialog.getLatestDialog();
        ((TextView) cancel.findViewById(R.id.reason)).setText("Rider not answering");
        // The reason typed in the cancel dialog is stored on the server record, and
        // encryptedString108 returns to 0.
        cancel.findViewById(R.id.submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("cancelled", ride(BaseClass.currentRideId).getString("status"));
        assertEquals("Rider not answering", ride(BaseClass.currentRideId).getString("cancelReason"));
        assertEquals(0, prefs().getInt(encryptedString108, -1));
    }

    @Test
    public void withTheGpsOffTheScreenWarnsAndTheAlarmLoopsUntilItIsBackOn() throws Exception {
        // Registers media info for the raw gps sound, so that ShadowMediaPlayer can play the
        // alarm.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse("android.resource://" + app().getPackageName()
                + "/" + R.raw.gps)), new ShadowMediaPlayer.MediaInfo());
        PickUpPessenger screen = open(acceptedRide("Liberty Market", "Kalma Chowk", 0), 31.5090, 74.3430);
        // Turning the GPS provider off makes the screen show one "GPS turned off" banner, while
        // the tracking service loops its alarm.
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        ArrayList<View> banner = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(banner, "GPS turned off", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, banner.size());
        MediaPlayer alarm = field(tracking, "alarmPlayer");
        assertTrue(alarm.isPlaying() && alarm.isLooping());

        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
        // When GPS is back on, the service clears alarmPlayer and the old player reaches the END
        // state.
        assertNull(field(tracking, "alarmPlayer"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
    }
}
