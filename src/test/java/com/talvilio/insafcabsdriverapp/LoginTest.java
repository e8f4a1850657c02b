/*
 * Exercises the Login screen under Robolectric against StandInServer. It covers sign-in with a
 * country code and number, refusal of empty or wrong input, an unreachable server, and the
 * handling of a permission result. submit fills both fields and clicks the button. until advances
 * the main looper's clock in 10 ms steps while replies arrive on other threads, then asserts the
 * condition. signIn is a helper that returns the intent a successful sign-in starts, and the test
 * that redirects the static login address restores it in finally.
 */
package com.talvilio.insafcabsdriverapp;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.CertificateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /** Runs the main looper and its clock until the condition holds (Volley and Picasso answer on other threads). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Stops as soon as the condition holds, otherwise after 1000 rounds; the final assert is
        // what fails a test that timed out. Each round also moves the looper's clock 10 ms, so
        // delayed posts come due.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void submit(Login login, String phone, String password) {
        ((TextView) login.findViewById(R.id.phoneNumber)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** Signs in on a fresh Login screen and returns the intent it opens (DriverPanel). */
    static Intent signIn(String phone, String password) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Clearing first drops any activity the screen started while being set up, so the returned
        // intent is the one sign-in starts.
        shadowOf(login).clearNextStartedActivities();
        submit(login, phone, password);
        until(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void thePickedCodeWithTheNumberSignsInAndStoresTheProfile() throws Exception {
        Login login = (Login) StartApp.launch();
        shadowOf(login).clearNextStartedActivities();
        Spinner codes = login.findViewById(R.id.spinner);
        // 246 dialing codes are offered, with +92 selected when the screen opens.
        assertEquals(246, codes.getCount());
        assertEquals("+92", codes.getSelectedItem());
        // Under +1 the same number and password are refused, so the chosen code decides whether
        // this number matches.
        codes.setSelection(((ArrayAdapter<String>) codes.getAdapter()).getPosition("+1"));
        submit(login, "3001234567", "lahore123");
        until(() -> "Incorrect id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Position 167 is chosen by index; the test expects it to hold the code the server accepts
        // for this number.
        codes.setSelection(167);
        submit(login, "3001234567", "lahore123");
        until(login::isFinishing);
        assertEquals(DriverPanel.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored profile holds the signed-in flag, the driver id, the name with its underscore
        // as the server sent it, and the balance under encryptedString88.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(login);
        assertTrue(sp.getBoolean(CertificateHelper.encryptedString95, false));
        assertEquals("101", sp.getString(CertificateHelper.encryptedString25, null));
        assertEquals("Imran_Ali", sp.getString("name", null));
        assertEquals("1500", sp.getString(CertificateHelper.encryptedString88, null));
    }

    @Test
    public void missingFieldsAndAWrongPasswordAreRefused() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(login).clearNextStartedActivities();
        // An empty password is caught before any request is made: the warning toast shows and no
        // progress dialog is ever created.
        submit(login, "3001234567", "");
        assertEquals(login.getString(R.string.warning_message_login), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        submit(login, "3001234567", "wrong");
        until(() -> "Incorrect id or password".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog is dismissed, and nothing is started or stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean(CertificateHelper.encryptedString95, false));
    }

    @Test
    public void anUnreachableServerAsksToCheckTheConnection() throws Exception {
        // loginUrl is a static field, so it is changed by reflection and restored in finally. The
        // path is kept and only the host becomes a local port that refuses the connection.
        Field url = Login.class.getDeclaredField("loginUrl");
        url.setAccessible(true);
        Object saved = url.get(null);
        url.set(null, "http://127.0.0.1:1/" + CertificateHelper.encryptedString5);
        try {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            submit(login, "3001234567", "lahore123");
            until(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            url.set(null, saved);
        }
    }

    @Test
    public void aRefusalExplainsAndAsksAgainOrPointsToTheSettings() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Creating the screen requests six permissions under request code 11.
        assertEquals(11, shadowOf(login).getLastRequestedPermission().requestCode);
        String[] six = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(6, six.length);
        int[] denied = new int[6];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        // Granted, with one left out of the request (granted before): nothing to say.
        login.onRequestPermissionsResult(11, Arrays.copyOf(six, 5), new int[5]);
        // new int[5] is all zeros, and zero is PERMISSION_GRANTED, so every listed permission
        // counts as granted.
        assertNull(ShadowToast.getLatestToast());

        // Refused without the rationale flag: only the settings hint.
        login.onRequestPermissionsResult(11, six, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Refused with the rationale flag: the explanation; OK asks again.
        for (String p : six) {
            // Setting the rationale flag for all six makes a refusal show the explanation dialog
            // instead of the settings hint.
            shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        login.onRequestPermissionsResult(11, six, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With SEND_SMS granted before OK is pressed, the repeated request asks only for the five
        // still missing.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, shadowOf(login).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(login.isFinishing());
    }
}
