/*
 * Robolectric tests that drive DriverPanel after a real sign-in made through LoginTest.signIn
 * against StandInServer, which is started before each test. The helpers open drawer items through
 * the static DriverPanel.drawerMenu and idle the main looper, then read the fragment in
 * R.id.container and the action bar title. LoginTest.until is used to wait for asynchronous
 * results such as Picasso images, the balance fetch and a dialog closing. One test repoints the
 * static CertificateHelper.encryptedString1 and restores it in a finally block, so later tests see
 * the original value.
 */
package com.talvilio.insafcabsdriverapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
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

import java.util.concurrent.TimeUnit;

import unnamed.CertificateHelper;
import unnamed.LinkTextFragment;
import unnamed.ProfileFragment;

import static com.talvilio.insafcabsdriverapp.LoginTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverPanelTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's sign-in and fetches have StandInServer to talk
        // to.
        StandInServer.start();
    }

    /** Signs in through Login and starts the panel it opens. */
    static DriverPanel panel(String phone, String password) throws Exception {
        // The intent is the one Login would start after a successful sign-in, so the panel is
        // built with whatever extras Login passes on.
        Intent next = LoginTest.signIn(phone, password);
        DriverPanel panel = Robolectric.buildActivity(DriverPanel.class, next).setup().get();
        // Drops the activities the panel starts during setup, so a test's getNextStartedActivity
        // sees only what the test itself caused.
        shadowOf(panel).clearNextStartedActivities();
        return panel;
    }

    static void open(DriverPanel panel, int item) {
        // drawerMenu is static, so this acts on the menu of the last panel that was set up rather
        // than on the panel argument.
        DriverPanel.drawerMenu.performIdentifierAction(item, 0);
        // Runs the work the item posts to the main looper, such as fragment transactions, so top()
        // and title() see the new screen.
        ShadowLooper.idleMainLooper();
    }

    static Fragment top(DriverPanel panel) {
        return panel.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Picasso has put the fetched photo in (not the layout's image nor the placeholder). */
    static boolean loaded(ImageView view) {
        // The class is compared by simple name as a string because the drawable type is not
        // referenced directly here; a null drawable counts as not loaded.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    static String title(DriverPanel panel) {
        // String.valueOf turns a null title into "null", so a missing title fails the comparison
        // instead of throwing.
        return String.valueOf(panel.getSupportActionBar().getTitle());
    }

    @Test
    public void theDrawerOpensEachScreenWithItsTitle() throws Exception {
        DriverPanel panel = panel("3001234567", "lahore123");
        assertEquals("Home", title(panel));
        // Item 2 of the drawer carries the balance in its title; 1500 is the balance this account
        // has on StandInServer.
        assertEquals("Balance(PKR 1500)", DriverPanel.drawerMenu.getItem(2).getTitle().toString());
        ImageView header = ((NavigationView) panel.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView);
        until(() -> loaded(header));
        // Setting up the panel also starts the TimingAndControl service, which is checked here by
        // class name.
        assertEquals("com.talvilio.insafcabsdriverapp.IntentServices.TimingAndControl",
                shadowOf(panel).getNextStartedService().getComponent().getClassName());
        int[] items = {R.id.nav_profile, R.id.nav_balance, R.id.nav_history, R.id.nav_bookings, R.id.nav_about};
        String[] titles = {"My Profile", "Account Balance", "Ride History", "My Bookings", "About Us"};
        // For each drawer item, the fragment's tag and the action bar title are both expected to
        // equal that item's title.
        for (int i = 0; i < items.length; i++) {
            open(panel, items[i]);
            assertEquals(titles[i], top(panel).getTag());
            assertEquals(titles[i], title(panel));
        }
        // After the loop the last screen opened is About Us, whose text holds three links.
        TextView about = top(panel).getView().findViewById(R.id.text);
        assertEquals(3, about.getUrls().length);
    }

    @Test
    public void aScreenOpenedBeforeOpensAgain() throws Exception {
        DriverPanel panel = panel("3001234567", "lahore123");
        open(panel, R.id.nav_about);
        open(panel, R.id.nav_balance);
        open(panel, R.id.nav_about);
        assertTrue(top(panel) instanceof LinkTextFragment);
        assertEquals("About Us", title(panel));
        // Reopening About Us must leave no Account Balance fragment registered, so the earlier
        // screen is replaced rather than stacked.
        assertNull(panel.getSupportFragmentManager().findFragmentByTag("Account Balance"));
        open(panel, R.id.nav_home);
        assertEquals("Home", top(panel).getTag());
        assertEquals("Home", title(panel));
    }

    @Test
    public void myProfileShowsTheSignedInDriver() throws Exception {
        // A second account is used so the profile fields are shown to follow the signed-in driver.
        DriverPanel panel = panel("3331112233", "drive456");
        open(panel, R.id.nav_profile);
        ProfileFragment profile = (ProfileFragment) top(panel);
        assertEquals("Sana_Khan", ((TextView) profile.getView().findViewById(R.id.profileName)).getText().toString());
        assertEquals("+923331112233", ((TextView) profile.getView().findViewById(R.id.phoneText)).getText().toString());
        assertEquals("sana.khan@example.com", ((TextView) profile.getView().findViewById(R.id.emailText)).getText().toString());
        assertEquals("Registered 1 cars", ((TextView) profile.getView().findViewById(R.id.carCountText)).getText().toString());
        // A tolerance of 0.01 is used because the rating is compared as a float.
        assertEquals(3.5f, ((RatingBar) profile.getView().findViewById(R.id.profileBar)).getRating(), 0.01);
        ImageView photo = profile.getView().findViewById(R.id.profilePhoto);
        until(() -> loaded(photo));
    }

    @Test
    public void accountBalanceFetchesStoresAndRetitles() throws Exception {
        DriverPanel panel = panel("3001234567", "lahore123");
        // Seeds the stored balance with "0" so the later check proves the fetch wrote "1500"
        // rather than reading a leftover value.
        PreferenceManager.getDefaultSharedPreferences(panel).edit().putString(CertificateHelper.encryptedString88, "0").commit();
        open(panel, R.id.nav_balance);
        TextView balance = top(panel).getView().findViewById(R.id.accountBalance);
        until(() -> "1500".equals(balance.getText().toString()));
        assertEquals("1500", PreferenceManager.getDefaultSharedPreferences(panel).getString(CertificateHelper.encryptedString88, ""));
        assertEquals("Balance(PKR 1500)", DriverPanel.drawerMenu.getItem(2).getTitle().toString());
    }

    @Test
    public void accountBalanceLeftBeforeAFailedFetchAnswersShowsNothing() throws Exception {
        DriverPanel panel = panel("3001234567", "lahore123");
        String server = CertificateHelper.encryptedString1;
        // Points the server address at a port where nothing is expected to answer, so the balance
        // fetch fails.
        CertificateHelper.encryptedString1 = "http://127.0.0.1:1";
        try {
            // Home is opened straight after Balance with no looper idle in between, so the screen
            // is left before the failing fetch answers.
            DriverPanel.drawerMenu.performIdentifierAction(R.id.nav_balance, 0);
            DriverPanel.drawerMenu.performIdentifierAction(R.id.nav_home, 0);
            Dialog fetching = ShadowDialog.getLatestDialog();
            // Waits for the progress dialog the fetch showed to close, which happens once the
            // failed request returns.
            until(() -> !fetching.isShowing());
        } finally {
            CertificateHelper.encryptedString1 = server;
        }
        // The failed fetch must not switch the screen back or show anything, so the title stays
        // Home.
        assertEquals("Home", title(panel));
    }

    @Test
    public void contactCallsWithThePermissionAndEmailOpensTheSupportForm() throws Exception {
        DriverPanel panel = panel("3001234567", "lahore123");
        open(panel, R.id.nav_contact);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.call).performClick();
        // Without CALL_PHONE no call is started and the dialog stays open.
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        shadowOf(panel.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.call).performClick();
        Intent call = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+924235761100", call.getDataString());
        // With the permission granted, the click starts an ACTION_CALL to the support number and
        // dismisses the dialog.
        assertFalse(dialog.isShowing());

        // The contact dialog has closed after the call, so it is opened again to reach the email
        // button.
        open(panel, R.id.nav_contact);
        ShadowDialog.getLatestDialog().findViewById(R.id.email).performClick();
        assertEquals(ActivityEmail.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSupportFormMailsACategoryAndMessageButNotABlankOne() throws Exception {
        ActivityEmail form = Robolectric.buildActivity(ActivityEmail.class).setup().get();
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);
        TextView message = form.findViewById(R.id.message);
        message.setText("   ");
        form.findViewById(R.id.send).performClick();
        // A message of only spaces starts nothing and shows no toast.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        message.setText("Lost my phone");
        form.findViewById(R.id.send).performClick();
        // With no app able to handle the mail intent yet, sending shows this toast instead.
        assertEquals("This feature is not available in your android version", ShadowToast.getTextOfLatestToast());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers an activity for SENDTO to the support address so the mail intent resolves on
        // the next send.
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@taxi-service.example", null)), mailApp);
        form.findViewById(R.id.send).performClick();
        // The form starts the mail app for a result, so the intent is read from
        // getNextStartedActivityForResult.
        Intent mail = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("info@taxi-service.example", mail.getData().getSchemeSpecificPart());
        assertEquals("My account", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Lost my phone", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Runs the drawer's slide as the frames of a second would. */
    static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms come to about 960 ms; computeScroll advances the drawer's slide at
        // each step.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void backOpensAndClosesTheDrawer() throws Exception {
        DriverPanel panel = panel("3001234567", "lahore123");
        DrawerLayout drawer = panel.findViewById(R.id.drawer_layout);
        // With the drawer closed, back opens it instead of finishing the activity.
        panel.onBackPressed();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        panel.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // The second back only closes the drawer, so the activity keeps running.
        assertFalse(panel.isFinishing());
    }

    @Test
    public void logOutReturnsToLoginAndTheNextStartOpensLogin() throws Exception {
        DriverPanel panel = panel("3001234567", "lahore123");
        open(panel, R.id.nav_logout);
        assertEquals(Login.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isFinishing());
        // The default is true, so this passes only if logout really stored false under the key
        // CertificateHelper.encryptedString95.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(panel).getBoolean(CertificateHelper.encryptedString95, true));
        // With that flag cleared, the app's start logic chooses Login.
        assertEquals(Login.class, StartApp.launch().getClass());
    }
}
