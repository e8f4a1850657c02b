/*
 * Runs the driver's main screen: a toolbar and a navigation drawer whose items swap fragments into
 * one container, open a contact dialog, log out or exit. showFragment handles every drawer choice.
 * It keeps one back-stack entry per title and sets the static BaseClass.isHomeScreen and
 * BaseClass.currentTitle. onCreate reads the driver id, balance and photo that Login saved in the
 * default SharedPreferences, shows the home fragment, and starts the TimingAndControl service if
 * isServiceRunning does not find it. onResume reads the balance again into the drawer title.
 */
package com.talvilio.insafcabsdriverapp;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.talvilio.insafcabsdriverapp.IntentServices.TimingAndControl;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.AccountSummaryFragment;
import unnamed.BaseFragment;
import unnamed.BookingsFragment;
import unnamed.CertificateHelper;
import unnamed.DriverHomeFragment;
import unnamed.HistoryFragment;
import unnamed.HomeActivity;
import unnamed.LinkTextFragment;
import unnamed.ProfileFragment;

public class DriverPanel extends HomeActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * This field is static, so each onCreate replaces it; onResume relies on onCreate having set
     * it first.
     */
    public static Menu drawerMenu;

    String driverId;
    LinearLayout statusLayout;
    Boolean isOnline = false;

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the item as selected in the drawer, even for items like logout and
        // contact that show no fragment.
        showFragment(item.getItemId());
        return true;
    }

    /**
     * Maps a drawer item id to a fragment and a title. The title also serves as the fragment tag
     * and the back-stack name, so a screen that is already in the stack is returned to by popping
     * instead of being added a second time.
     */
    public void showFragment(int id) {

        BaseFragment fragment = null;
        String title = getString(R.string.app_name);

        switch (id) {
            case R.id.nav_home:
                // Only the home item sets this flag to true; every other branch that sets it sets
                // it to false.
                BaseClass.isHomeScreen = true;
                fragment = new DriverHomeFragment();
                title = "Home";

                break;
            case R.id.nav_profile:
                BaseClass.isHomeScreen = false;
                fragment = new ProfileFragment();
                title = "My Profile";
                break;
            case R.id.nav_balance:
                BaseClass.isHomeScreen = false;
                fragment = new AccountSummaryFragment();
                title = "Account Balance";
                break;
            case R.id.nav_history:
                BaseClass.isHomeScreen = false;
                fragment = new HistoryFragment();
                title = "Ride History";
                break;

            case R.id.nav_bookings:
                BaseClass.isHomeScreen = false;
                fragment = new BookingsFragment();
                title = "My Bookings";
                break;

            case R.id.nav_about:
                BaseClass.isHomeScreen = false;
                fragment = new LinkTextFragment();
                title = "About Us";
                break;
            case R.id.nav_contact:
                showContactDialog();
                break;

            case R.id.nav_logout:
                BaseClass.isHomeScreen = false;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor e = sp.edit();
                // Writes false under the same key that Login sets to true after a successful
                // sign-in, then goes back to the login screen. apply and commit both write the
                // same pending edit.
                e.putBoolean(CertificateHelper.encryptedString95, false);
                e.apply();
                e.commit();
                startActivity(new Intent(this, Login.class));
                finish();
                break;
            case R.id.nav_exit:
                BaseClass.isHomeScreen = false;
                // System.exit ends the process and does not return, so the fragment and drawer
                // code after the switch never runs for this item.
                System.exit(1);
                break;
            default:
                break;

        }

        // A new fragment is added only when no fragment carries this tag yet. Otherwise
        // popBackStackImmediate with flags 0 pops every entry above the named one and keeps that
        // one: Home, then Profile, then Home again pops Profile and leaves Home on top. When
        // fragment is null (contact or an unknown id), the pop uses the default title; with no
        // entry of that name, nothing is popped and result is false.
        if (fragment != null && this.getSupportFragmentManager().findFragmentByTag(title) == null) {
            FragmentTransaction myFragmentTransaction = this.getSupportFragmentManager().beginTransaction();

            // add, not replace, so earlier fragments stay in the container underneath until their
            // entries are popped.
            myFragmentTransaction.add(R.id.container, fragment, title);
            // Names the back-stack entry the else branch pops back to.
            myFragmentTransaction.addToBackStack(title);
            // Updated only when a fragment is added, not when the else branch pops back to an
            // earlier screen.
            BaseClass.currentTitle = title;

            myFragmentTransaction.commit();

            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setTitle(title);
            }

            int count = this.getSupportFragmentManager().getBackStackEntryCount();
            System.out.println("FRAGMENT COUNT : " + count + "  Tag : " + fragment.getTag());

        } else {

            // Pop the back stack to the entry with this tag
            boolean result = this.getSupportFragmentManager().popBackStackImmediate(title, 0);
            System.out.println("FRAGMENT COUNT AFTER POPED : " + this.getSupportFragmentManager().getBackStackEntryCount() + "   :" + result);
            // The screen popped back to shows its own title again.
            if (result && this.getSupportActionBar() != null) this.getSupportActionBar().setTitle(title);

        }

        // Close the navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Closes the drawer for every item except exit, including when nothing was added or
        // popped.
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Builds a dialog with a call button and an email button. Call dials the helpline number saved
     * at login, and email opens ActivityEmail.
     */
    public void showContactDialog() {
        final Dialog dialog = new Dialog(DriverPanel.this, R.style.DialogCustomTheme);

        dialog.setContentView(R.layout.dialog_contactoptions);

        ImageButton callBtn = (ImageButton) dialog.findViewById(R.id.call);
        ImageButton emailBtn = (ImageButton) dialog.findViewById(R.id.email);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


                // The number comes from "HelpLineNo", which Login stores; if that key is missing,
                // the URI is just "tel:".
                Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sp.getString("HelpLineNo", "")));
                // ACTION_CALL needs CALL_PHONE, which Login requests. Without that permission the
                // tap does nothing and the dialog stays open.
                if (ActivityCompat.checkSelfPermission(DriverPanel.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    startActivity(in);
                    dialog.dismiss();

                }

            }
        });
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before ActivityEmail starts, so it is gone when the user
                // comes back.
                dialog.dismiss();
                Intent in = new Intent(DriverPanel.this, ActivityEmail.class);
                startActivity(in);
            }
        });
        dialog.show();

    }

    /**
     * Returns true if the running-services list holds a service with TimingAndControl's fully
     * qualified class name. That literal has to match the class's real package and name.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE asks for every running service instead of a capped number.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.talvilio.insafcabsdriverapp.IntentServices.TimingAndControl".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Back never leaves this activity or pops fragments; it only opens the drawer when it is
     * closed and closes it when it is open.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
        } else {
            drawer.closeDrawer(GravityCompat.START);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_panel);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer slides so the toolbar icon animates; syncState matches the
        // icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(DriverPanel.this);
        statusLayout = (LinearLayout) findViewById(R.id.statusBar);
        drawerMenu = navigationView.getMenu();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        driverId = sp.getString(CertificateHelper.encryptedString25, "");
        isOnline = sp.getBoolean("online", false);
        // getItem(2) picks the third menu item by position, so reordering the menu resource
        // changes which item gets the balance title.
        drawerMenu.getItem(2).setTitle("Balance(PKR " + sp.getString(CertificateHelper.encryptedString88, "") + ")");

        // On a fresh start this adds "Home" as the first back-stack entry before the service check
        // runs.
        showFragment(R.id.nav_home);
        // Starting the service only when it is absent keeps a second onCreate from calling
        // startService again while the service is already running.
        if (!isServiceRunning()) {
            Intent intent = new Intent(this, TimingAndControl.class);
            startService(intent);
        }


        View headerView = navigationView.getHeaderView(0);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        CircleImageView profileImage = (CircleImageView) headerView.findViewById(R.id.imageView);
        try {

            String photoUrl = sharedPref.getString(CertificateHelper.encryptedString101, "");
            // Builds the fallback photo URL from a base constant, the driver id, "_", the stored
            // name and ".png". For example, id "42" and name "First_Last" give base +
            // "42_First_Last.png".
            String defaultLink = CertificateHelper.encryptedString20 + sharedPref.getString(CertificateHelper.encryptedString25, "") + "_" + sharedPref.getString("name", "") + ".png";

            // An empty or missing photo preference falls back to the built link, so the URL passed
            // to Picasso is never empty.
            if (photoUrl.length() <= 0) {
                photoUrl = defaultLink;
            }

            // Picasso loads the image asynchronously and shows the splash_logo drawable both while
            // loading and when the load fails. The try block only catches errors thrown while the
            // request is set up.
            Picasso.with(this).load(photoUrl)
                    .placeholder(getResources().getIdentifier("splash_logo", "drawable", getPackageName()))
                    .error(getResources().getIdentifier("splash_logo", "drawable", getPackageName()))
                    .into(profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the balance preference again each time the screen comes back to the front, so a
        // value saved since onCreate appears without recreating the activity.
        drawerMenu.getItem(2).setTitle("Balance(PKR " + sp.getString(CertificateHelper.encryptedString88, "") + ")");

    }


}
