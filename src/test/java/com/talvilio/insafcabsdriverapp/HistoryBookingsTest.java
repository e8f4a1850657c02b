/*
 * Drives the signed-in driver panel under Robolectric against StandInServer, covering the
 * ride-history screen with its date range and receipt, and the bookings list with its details
 * screen. Each test resets the server in setUp. signIn then writes the preferences a sign-in
 * leaves behind, open launches the app and selects a drawer item, and pick sets dates through the
 * real date-picker dialogs. Replies come back on other threads, so until keeps idling the main
 * looper until a condition holds. field reads private members by reflection where the screens
 * expose no accessor, such as the markers on the receipt's map.
 */
package com.talvilio.insafcabsdriverapp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.talvilio.insafcabsdriverapp.IntentServices.NotifyDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.CertificateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride history and receipts, bookings and booking details, from the signed-in panel. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBookingsTest {
    /**
     * Activity that StartApp.launch returned; open, pick and the assertions all look views up in
     * it, and a test that relaunches the app reassigns it.
     */
    Activity panel;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The reset control is sent before every test so that tests which accept or cancel rides
        // do not depend on the order they run in.
        StandInServer.control("reset", new JSONObject());
    }

    /** Stores what Login stores from the stand-in's sign-in reply (driver id and its two credentials). */
    static void signIn(String driverId) throws Exception {
        JSONArray drivers = StandInServer.control("state", new JSONObject()).getJSONArray("drivers");
        // The index arithmetic assumes the state's drivers array holds ids in order from 101:
        // "101" reads entry 0 and "103" reads entry 2.
        JSONObject d = drivers.getJSONObject(Integer.parseInt(driverId) - 101);
        // commit writes synchronously, so the values are in place before StartApp.launch runs in
        // open.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CertificateHelper.encryptedString95, true).putString(CertificateHelper.encryptedString25, driverId)
                .putString(CertificateHelper.encryptedString23, d.getString("token23"))
                .putString(CertificateHelper.encryptedString24, d.getString("token24")).commit();
    }

    /**
     * Checks the condition, then idles the main looper and sleeps 10 ms so replies from network
     * threads get delivered. It fails after 1000 rounds, about ten seconds of sleep, if the
     * condition never holds. RemindersPushTest imports and reuses it.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 1000);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Signs in, opens the panel and picks the drawer item; returns the screen's list. */
    ListView open(String driverId, int item) throws Exception {
        signIn(driverId);
        // The cast on the next line needs this launch to land on DriverPanel, so the sign-in above
        // must come first.
        panel = StartApp.launch();
        ((DriverPanel) panel).onNavigationItemSelected(DriverPanel.drawerMenu.findItem(item));
        ShadowLooper.idleMainLooper();
        // Drains every queued started-activity intent, so the next getNextStartedActivity in a
        // test sees only what a list click starts.
        while (shadowOf(panel).getNextStartedActivity() != null) {
            // the home screen's permission requests
        }
        // History shows its rides in historyList, and the bookings item used here shows its rows
        // in list.
        return panel.findViewById(item == R.id.nav_history ? R.id.historyList : R.id.list);
    }

    /**
     * Clicks a date button, takes the picker it shows and confirms a date. month is 1-based here
     * and shifted to the 0-based month DatePickerDialog expects, so 5 becomes 4.
     */
    void pick(int button, int year, int month, int day) {
        panel.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        // Calling onClick with the positive button runs the dialog's date-set listener as an OK
        // tap would, which is what sets off the screen's range check.
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * getDeclaredField only sees fields declared on c itself, not inherited ones, so callers pass
     * the declaring class, for example GoogleMap for its markers list.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void historyOfARangeListsItsRidesAndOpensTheReceipt() throws Exception {
        ListView list = open("101", R.id.nav_history);
        pick(R.id.fromDateButton, 2024, 5, 1);
        pick(R.id.toDateButton, 2024, 5, 31);
        // The test treats the adapter's appearance as the end of the history fetch.
        until(() -> list.getAdapter() != null);
        assertEquals("3", text(panel.findViewById(R.id.trips)));
        assertEquals(4.5f, ((RatingBar) panel.findViewById(R.id.ratingBar)).getRating(), 0.01);
        // Only the form of the total is checked: one or more digits, with no decimal point or
        // currency text.
        assertTrue(text(panel.findViewById(R.id.totalAmount)).matches("\\d+"));
        // getView with a null convertView inflates a fresh row for position 0, so its fields can
        // be read without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("31 min", text(row.findViewById(R.id.duration)));
        assertTrue(text(row.findViewById(R.id.distance)).endsWith(" km"));

        // The click starts Receipt through the panel. The intent is kept and used again below to
        // build a second receipt.
        list.performItemClick(row, 0, 0);
        Intent shown = shadowOf(panel).getNextStartedActivity();
        Receipt receipt = Robolectric.buildActivity(Receipt.class, shown).setup().get();
        assertEquals("Ayesha Malik", text(receipt.findViewById(R.id.txtReceiptPassengerName)));
        assertEquals("2024-05-03 10:15:00", text(receipt.findViewById(R.id.txtTime)));
        assertEquals("Toyota Corolla LEA-16-4411", text(receipt.findViewById(R.id.txtVehicleReceipt)));
        assertTrue(text(receipt.findViewById(R.id.txtReceiptPickup)).startsWith("Liberty Market"));
        assertTrue(text(receipt.findViewById(R.id.txtReceiptDropoff)).startsWith("Minar-e-Pakistan"));
        assertEquals(4.5f, receipt.ratingBar.getRating(), 0.5f); // the receipt layout rounds to whole stars
        // The route line exists only once the directions reply is drawn. More than two points
        // shows a route was followed rather than a bare line between the two ends.
        until(() -> receipt.routeLine != null);
        assertTrue(receipt.routeLine.getPoints().size() > 2);
        // Two markers are read from the map's private list, one for each place.
        assertEquals(2, ((List<?>) field(field(receipt, Receipt.class, "googleMap"), GoogleMap.class, "markers")).size());
        receipt.onBackPressed();
        assertTrue(receipt.isFinishing());

        // with no answer from the directions service the map still frames both places
        String maps = CertificateHelper.MAPS_API_BASE;
        // The base is a static shared by every later test in the JVM, so its value is saved first
        // and put back in finally. A local port that refuses the connection makes the directions
        // request fail.
        CertificateHelper.MAPS_API_BASE = "http://127.0.0.1:1";
        try {
            Receipt offline = Robolectric.buildActivity(Receipt.class, shown).setup().get();
            until(() -> "No Points".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(2, ((List<?>) field(field(offline, Receipt.class, "googleMap"), GoogleMap.class, "markers")).size());
        } finally {
            CertificateHelper.MAPS_API_BASE = maps;
        }
    }

    @Test
    public void historyIsFetchedOnlyForAnOrderedRangeAndAnEmptyRangeSaysSo() throws Exception {
        ListView list = open("101", R.id.nav_history);
        // With no from date chosen, picking a to date alone gives the date-order toast.
        pick(R.id.toDateButton, 2024, 5, 3);
        assertEquals("Please select proper date order", ShadowToast.getTextOfLatestToast());
        // A from date later than the to date is refused, and the check below shows no progress
        // dialog was opened, so no fetch started.
        pick(R.id.fromDateButton, 2024, 5, 31);
        pick(R.id.toDateButton, 2024, 5, 3);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Moving the from date earlier makes the range ordered, so the fetch runs and the server
        // has two rides in it.
        pick(R.id.fromDateButton, 2024, 4, 30);
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Narrowing the range to one with no rides leaves an empty adapter and shows the no-record
        // toast.
        pick(R.id.toDateButton, 2024, 5, 2);
        until(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void bookingOpensItsDetailsWhereCallDialsAndAcceptOpensTheRide() throws Exception {
        ListView list = open("101", R.id.nav_bookings);
        until(() -> list.getAdapter() != null);
        // Driver 101 has two bookings on the server.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row.findViewById(R.id.from)).startsWith("Liberty Market"));
        assertTrue(text(row.findViewById(R.id.to)).startsWith("Allama Iqbal"));
        // The start time must be shown as year-month-day hour:minute:second digits.
        assertTrue(text(row.findViewById(R.id.start_time)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        list.performItemClick(row, 0, 0);
        MyBookingsDetails details = Robolectric.buildActivity(MyBookingsDetails.class, shadowOf(panel).getNextStartedActivity()).setup().get();
        assertEquals("Ahmed Raza", details.nameLabel.getText().toString());
        // The details screen must show the fare exactly as the row does.
        assertEquals(text(row.findViewById(R.id.fare)), details.amountLabel.getText().toString());
        // Without the CALL_PHONE grant, the call button starts nothing.
        details.callPessengerButton.performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.callPessengerButton.performClick();
        // Once the permission is granted, the same click starts an activity whose data is a tel:
        // URI with the passenger's number.
        assertEquals("tel:+923214445566", shadowOf(details).getNextStartedActivity().getDataString());

        details.acceptPickupButton.performClick();
        // Accepting is a request to the server, and the details screen finishes only once that
        // succeeds, so waiting on isFinishing covers the round trip.
        until(details::isFinishing);
        Intent ride = shadowOf(details).getNextStartedActivity();
        assertEquals(PickUpPessenger.class.getName(), ride.getComponent().getClassName());
        // The ride screen receives its data as one bundle under a CertificateHelper key. The
        // checks cover the ride id, coordinates and phone number carried over from the booking.
        Bundle booked = ride.getBundleExtra(CertificateHelper.encryptedString106);
        assertEquals("R5001", booked.getString(CertificateHelper.encryptedString35));
        assertEquals("31.5102", booked.getString(CertificateHelper.encryptedString64));
        assertEquals("31.5216", booked.getString(CertificateHelper.dropoffLatKey));
        assertEquals("+923214445566", booked.getString(CertificateHelper.passengerPhoneKey));
        // The acceptance is looked for as a plain substring of the server's whole state text.
        assertTrue(StandInServer.control("state", new JSONObject()).toString().contains("accepted by 101"));
    }

    @Test
    public void bookingsWithNoneShowTheEmptyImageAndAFailedFetchSaysSo() throws Exception {
        // Driver 103 has no bookings, so the list gets an empty adapter rather than none.
        ListView list = open("103", R.id.nav_bookings);
        until(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.empty_img).getVisibility());
        assertEquals("No bookings found", ShadowToast.getTextOfLatestToast());

        signIn("101");
        // A fresh panel as driver 101 keeps the failing fetch apart from the first panel's list.
        panel = StartApp.launch();
        String server = CertificateHelper.encryptedString1;
        // The bookings request is built from this static, so pointing it at a refusing local port
        // makes the fetch fail, and finally restores it.
        CertificateHelper.encryptedString1 = "http://127.0.0.1:1";
        try {
            ((DriverPanel) panel).onNavigationItemSelected(DriverPanel.drawerMenu.findItem(R.id.nav_bookings));
            until(() -> "Connection problem".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            CertificateHelper.encryptedString1 = server;
        }
        // After the failed fetch the list is left without an adapter.
        assertNull(((ListView) panel.findViewById(R.id.list)).getAdapter());

        // Left for Home before the failure answers: the screen that is gone shows nothing.
        CertificateHelper.encryptedString1 = "http://127.0.0.1:1";
        // The static is redirected again because the finally above already restored it.
        try {
            ((DriverPanel) panel).onNavigationItemSelected(DriverPanel.drawerMenu.findItem(R.id.nav_home));
            ((DriverPanel) panel).onNavigationItemSelected(DriverPanel.drawerMenu.findItem(R.id.nav_bookings));
            ((DriverPanel) panel).onNavigationItemSelected(DriverPanel.drawerMenu.findItem(R.id.nav_home));
            // The latest dialog is the bookings progress dialog. The test ends once it closes
            // after the failure, with the screen already gone.
            Dialog fetching = ShadowDialog.getLatestDialog();
            until(() -> !fetching.isShowing());
        } finally {
            CertificateHelper.encryptedString1 = server;
        }
    }

    @Test
    public void detailsHideActionsOfAScheduledBookingAndAcceptOfACancelledOneIsRefused() throws Exception {
        ListView list = open("101", R.id.nav_bookings);
        until(() -> list.getAdapter() != null);
        // performItemClick with a null view still reaches the click listener, with position 1, the
        // second booking.
        list.performItemClick(null, 1, 1);
        Intent second = shadowOf(panel).getNextStartedActivity();
        Bundle b = second.getBundleExtra(CertificateHelper.encryptedString106);
        // saveBooking is given two values from that booking's bundle. After this, the details
        // screen treats the booking as scheduled and hides both actions.
        Robolectric.buildService(NotifyDriver.class).create().get().saveBooking(b.getString(CertificateHelper.encryptedString59), b.getString(CertificateHelper.encryptedString51));
        MyBookingsDetails scheduled = Robolectric.buildActivity(MyBookingsDetails.class, second).setup().get();
        assertEquals(View.GONE, scheduled.callPessengerButton.getVisibility());
        assertEquals(View.GONE, scheduled.acceptPickupButton.getVisibility());

        list.performItemClick(null, 0, 0);
        MyBookingsDetails details = Robolectric.buildActivity(MyBookingsDetails.class, shadowOf(panel).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, details.acceptPickupButton.getVisibility());
        // Cancelling the ride on the server after its details opened makes the accept request
        // fail.
        StandInServer.control("cancel-ride", new JSONObject().put("rideId", "R5001"));
        details.acceptPickupButton.performClick();
        until(() -> "someting went wrong, please try later.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused accept leaves the details screen open and starts no ride screen.
        assertFalse(details.isFinishing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
