/*
 * Robolectric tests of the RideNotification ride request screen, each run against a ride request
 * made for driver 101 after sign-in. open() builds the request with the DriverHomeTest helpers and
 * stores its ride id. It then creates the screen and waits until the screen's socketClient is
 * connected, so that actions sent through StandInServer reach it. The tests press the action bar
 * buttons and advance the main looper clock to run the 30-second countdown. They check the ride
 * record that ride() fetches for its status, driverId, driverCard and declinedBy. rideId and
 * controller are overwritten by every open(), so they always refer to the latest screen.
 */
package com.talvilio.insafcabsdriverapp;

import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.View;

import com.talvilio.insafcabsdriverapp.IntentServices.UpdateLatLngBeforeStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import io.socket.client.Socket;
import unnamed.CertificateHelper;

import static com.talvilio.insafcabsdriverapp.DriverHomeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride request screen, as Home opens it for a request the stand-in dispatches to driver 101 while online. */
@RunWith(RobolectricTestRunner.class)
public class RideNotificationTest {
    /**
     * Read from the request's bundle in open(); ride() looks up the server record with it.
     */
    String rideId;
    /**
     * Kept so a test can destroy the latest screen and then check that its socket disconnects.
     */
    ActivityController<RideNotification> controller;

    @Before
    public void setUp() throws Exception {
        prepare();
        ringer();
        signIn(IMRAN, "lahore123");
    }

    /** The device's default ringtone, a 30-second sound. */
    static void ringer() {
        // Gives ShadowMediaPlayer a 30000 ms duration and no preparation delay (second argument 0)
        // for the default ringtone URI, which the screen's ringtone plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() throws Exception {
        closeHome();
    }

    RideNotification open() throws Exception {
        // The choreographer runs freely while the home screen produces the request; it is paused
        // again before the ride request screen is built.
        ShadowChoreographer.setPaused(false);
        Intent request = rideRequest(onlineHome(), null);
        // The ride id sits in the bundle extra under encryptedString106, with encryptedString35 as
        // its key.
        rideId = request.getBundleExtra(CertificateHelper.encryptedString106).getString(CertificateHelper.encryptedString35);
        // frames (the progress ring's 30-second animation) follow the clock instead of pushing it on
        ShadowChoreographer.setPaused(true);
        ActivityController<RideNotification> screen = Robolectric.buildActivity(RideNotification.class, request);
        controller = screen;
        // the device's ringer is on
        ((AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        RideNotification shown = screen.setup().get();
        // the other party acts once the screen listens on its socket (it connects on its own threads; the clock stays)
        Socket socket = RideScreenTest.field(shown, "socketClient");
        // Polls for up to 1000 × 10 ms = 10 s using real sleeps and no looper idling, so the
        // 30-second countdown does not move while the connection is made.
        for (int i = 0; i < 1000 && !socket.connected(); i++) {
            Thread.sleep(10);
        }
        assertTrue(socket.connected());
        return shown;
    }

    /**
     * Clicks whether or not the view is clickable, unlike tap, which the tests use for a repeat
     * press that must have no effect.
     */
    static void press(RideNotification screen, int button) {
        screen.getSupportActionBar().getCustomView().findViewById(button).performClick();
    }

    /** A tap, which a view that is not clickable ignores. */
    static void tap(RideNotification screen, int button) {
        View view = screen.getSupportActionBar().getCustomView().findViewById(button);
        if (view.isClickable()) {
            view.performClick();
        }
    }

    /** The next recorded intent for that service class, or null. */
    static Intent service(Supplier<Intent> next, Class<?> which) {
        // Drains the supplier until a match is found: intents for other services are consumed and
        // lost, and each call continues after the previous match.
        for (Intent i; (i = next.get()) != null; ) {
            if (which.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    JSONObject ride() throws Exception {
        // Fetched anew on every call, so each assertion sees the server's current record.
        return state("rides", rideId);
    }

    @Test
    public void acceptOpensTheRideScreenOnceTheServerAssignsTheRide() throws Exception {
        RideNotification screen = open();
        assertEquals("Ahmed Raza", screen.nameText.getText().toString());
        assertEquals("Liberty Market, Gulberg III, Lahore, Pakistan", screen.addressText.getText().toString());
        // When it shows, the screen stops the UpdateLatLngBeforeStart service that the home screen
        // was running.
        assertEquals(UpdateLatLngBeforeStart.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.ringtone.isPlaying());
        until(() -> "00 : 30".contentEquals(screen.timerText.getText()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The timer starts at "00 : 30" and reads "00 : 29" after one simulated second.
        assertEquals("00 : 29", screen.timerText.getText().toString());

        press(screen, R.id.action_back);
        tap(screen, R.id.action_share);   // declining once accepted does nothing
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Four seconds after the accept press, the server still holds the ride as offered. The
        // screen closes only after the fifth second.
        assertEquals("offered", ride().getString("status"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        until(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PickUpPessenger.class.getName(), next.getComponent().getClassName());
        assertEquals(rideId, next.getBundleExtra(CertificateHelper.encryptedString106).getString(CertificateHelper.encryptedString35));
        assertEquals("accepted", ride().getString("status"));
        assertEquals("101", ride().getString("driverId"));
        // The driver card joins plate and model with " : ", then name, phone and ride id with '%'.
        until(() -> ride().optString("driverCard").startsWith("LEA-16-4411 : Corolla%Imran_Ali%+923001234567%" + rideId));
        assertFalse(ride().getJSONArray("declinedBy").toString().contains("101"));
        Socket socket = RideScreenTest.field(screen, "socketClient");
        controller.destroy();
        until(() -> !socket.connected());
    }

    @Test
    public void anotherDriverTakingTheRideClosesTheScreenBySocketOrByTheServersAnswer() throws Exception {
        RideNotification screen = open();
        // Another driver taking the ride reaches this screen over its socket.
        StandInServer.control("take-ride", new JSONObject().put("rideId", rideId).put("driverId", "102"));
        until(screen::isFinishing);
        assertEquals("Another driver has accepted the ride", ShadowToast.getTextOfLatestToast());

        // The toast is reset so that the next assertion cannot be met by the first screen's toast.
        ShadowToast.reset();
        RideNotification second = open();
        // The ride is cancelled before the accept press. The screen then closes on the server's
        // answer, with the same toast and no PickUpPessenger started.
        StandInServer.control("cancel-ride", new JSONObject().put("rideId", rideId));
        press(second, R.id.action_back);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        until(second::isFinishing);
        assertEquals("Another driver has accepted the ride", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void declineOrTheCountdownRunningOutTellsTheServerAndCloses() throws Exception {
        RideNotification screen = open();
        // the ringer service the screen starts rings until the driver answers
        Intent ring = service(shadowOf(app())::getNextStartedService, RideNotification.RingtonePlayingService.class);
        // The ringer service must be declared in the manifest. Robolectric only records started
        // services, so this test creates and starts it by hand with the recorded intent.
        assertNotNull(app().getPackageManager().resolveService(ring, 0));
        RideNotification.RingtonePlayingService ringer = Robolectric.buildService(RideNotification.RingtonePlayingService.class, ring)
                .create().startCommand(0, 1).get();
        assertTrue(RideScreenTest.<Ringtone>field(ringer, "ringtone").isPlaying());
        int dialogs = ShadowDialog.getShownDialogs().size();
        press(screen, R.id.action_share);
        tap(screen, R.id.action_share);   // a second tap sends nothing more
        // Exactly one dialog is added across the press and the second tap.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Declining stops the ringer service.
        assertNotNull(service(shadowOf(app())::getNextStoppedService, RideNotification.RingtonePlayingService.class));
        until(screen::isFinishing);
        assertTrue(ride().getJSONArray("declinedBy").toString().contains("101"));

        RideNotification second = open();
        until(() -> "00 : 30".contentEquals(second.timerText.getText()));
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        // After 25 of the 30 seconds, the timer reads "00 : 0" plus a last digit, e.g. "00 : 05".
        // Only the first 6 characters are compared.
        assertEquals("00 : 0", second.timerText.getText().toString().substring(0, 6));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        until(second::isFinishing);
        assertEquals("Time Over!", second.timerText.getText().toString());
        assertTrue(ride().getJSONArray("declinedBy").toString().contains("101"));

        // the countdown runs out as well when the map image can't be fetched
        String maps = System.setProperty("insafcabs.maps", "http://127.0.0.1:1");
        RideNotification third;
        try {
            third = open();
        } finally {
            System.setProperty("insafcabs.maps", maps);
        }
        until(() -> "00 : 29".contentEquals(third.timerText.getText()));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        until(third::isFinishing);
        assertEquals("Time Over!", third.timerText.getText().toString());
    }
}
