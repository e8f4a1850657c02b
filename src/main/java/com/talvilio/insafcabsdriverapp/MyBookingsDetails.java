/*
 * Displays one booking's passenger, addresses, date and fare from the bundle in the launching
 * intent, and offers call and accept actions. onCreate binds the views, reads the bundle, then
 * calls updateButtonVisibility, which hides both buttons when a local tblBookings table already
 * holds the booking's invoice value. Accepting posts the booking fields, several driver
 * preferences and a timestamp as JSON through RequestManager. A reply holding pickupMethod +
 * "Result" puts the returned booking id back into the same bundle and hands it to PickUpPessenger.
 * The "returned" preference is cleared here and set to true by Receipt's back handler.
 */
package com.talvilio.insafcabsdriverapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CertificateHelper;
import unnamed.HomeActivity;
import unnamed.JsonObjectRequest;
import unnamed.RequestManager;

/**
 * Shows one booking passed in under CertificateHelper.encryptedString106 and lets the driver call
 * the passenger or accept the pickup.
 */
public class MyBookingsDetails extends HomeActivity {

    TextView nameLabel;
    TextView pickUp;
    TextView dropOff;
    TextView dateLabel;
    Button callPessengerButton;
    Button acceptPickupButton;
    /**
     * Assigned in onCreate from the intent and null until then; updateButtonVisibility,
     * acceptPickup and both click listeners read it.
     */
    Bundle bookingExtras;
    TextView amountLabel;
    TextView bookingTimeLabel;
    TextView fare_estimate;

    // Hides the action buttons when this booking is already stored locally.
    private void updateButtonVisibility() {
        // openOrCreateDatabase creates the private database file on first use. CREATE TABLE IF NOT
        // EXISTS lets the query below run on a fresh install. The table has the single Invoice_no
        // column.
        SQLiteDatabase myDatabase = openOrCreateDatabase("tblBookings", MODE_PRIVATE, null);
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS tblBookings(Invoice_no VARCHAR);");
        try {
            // The invoice value under encryptedString59 is bound as a query argument; acceptPickup
            // sends the same value as bookingRefParam. If bookingExtras is null or the query
            // throws, the empty catch absorbs it and the buttons keep their current visibility.
            Cursor myCursor = myDatabase.rawQuery("select * from tblBookings where Invoice_no=?", new String[]{String.valueOf(bookingExtras.getString(CertificateHelper.encryptedString59))});
            // Any matching row counts as already stored, including duplicates.
            if (myCursor.getCount() > 0) {
                acceptPickupButton.setVisibility(View.GONE);
                callPessengerButton.setVisibility(View.GONE);
            }
            else {
                acceptPickupButton.setVisibility(View.VISIBLE);
                callPessengerButton.setVisibility(View.VISIBLE);

            }
            myCursor.close();
        }
        catch (Exception ex) {

        }
        // Reached whether or not the lookup threw, because the catch absorbs every exception.
        myDatabase.close();

    }


    /**
     * Queues the accept request and returns at once. The outcome is handled in the Volley
     * listeners, and both of them dismiss the progress dialog.
     */
    public void acceptPickup() {
        // The final false makes the dialog non-cancelable, so accept cannot be tapped again until
        // a response or an error arrives.
        final ProgressDialog progressDialog = ProgressDialog.show(MyBookingsDetails.this, "", "Accepting pickup...", false, false);
        SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor preferenceEditor = preferenceSettings.edit();
        // Clears the shared "returned" flag, which Receipt's back handler sets to true. commit
        // writes it synchronously before the request is built.
        preferenceEditor.putBoolean("returned", false);
        preferenceEditor.commit();
        preferenceEditor.apply();
        Map<String, String> params = new HashMap<String, String>();
        // Values read with a default of "" become empty strings when missing. The address and
        // coordinate values below have no default and are null when absent.
        params.put(CertificateHelper.bookingIdKey, bookingExtras.getString(CertificateHelper.encryptedString35, ""));
        params.put(CertificateHelper.accountParam, preferenceSettings.getString(CertificateHelper.encryptedString96, ""));
        params.put(CertificateHelper.bookingDetailParam, bookingExtras.getString(CertificateHelper.bookingDetailKey, ""));
        params.put(CertificateHelper.driverParam, preferenceSettings.getString(CertificateHelper.encryptedString46, ""));
        params.put(CertificateHelper.fareParam, bookingExtras.getString(CertificateHelper.encryptedString52, ""));
        // Every request made here sends status "1".
        params.put(CertificateHelper.statusParam, "1");
        params.put(CertificateHelper.pickupAddressParam, bookingExtras.getString(CertificateHelper.encryptedString60));
        params.put(CertificateHelper.pickupLatParam, bookingExtras.getString(CertificateHelper.encryptedString64));
        params.put(CertificateHelper.pickupLngParam, bookingExtras.getString(CertificateHelper.encryptedString65));
        params.put(CertificateHelper.dropoffAddressParam, bookingExtras.getString(CertificateHelper.dropoffAddressKey));
        params.put(CertificateHelper.dropoffLatParam, bookingExtras.getString(CertificateHelper.dropoffLatKey));
        params.put(CertificateHelper.dropoffLngParam, bookingExtras.getString(CertificateHelper.dropoffLngKey));
        params.put(CertificateHelper.shiftKey, preferenceSettings.getString(CertificateHelper.encryptedString25, ""));
        // Uses the device's default locale and time zone, so the exact text of the acceptance time
        // varies with device settings.
        params.put(CertificateHelper.acceptedAtParam, DateFormat.getDateTimeInstance().format(new Date()));
        params.put(CertificateHelper.bookingRefParam, bookingExtras.getString(CertificateHelper.encryptedString59));
        params.put(CertificateHelper.senderIdKey, preferenceSettings.getString(CertificateHelper.encryptedString23, ""));
        params.put(CertificateHelper.senderTagKey, preferenceSettings.getString(CertificateHelper.encryptedString24, ""));
        // The endpoint is encryptedString1 joined by "/" to pickupMethod. The body is the params
        // map as a JSON object.
        JsonObjectRequest acceptPickupRequest = new JsonObjectRequest(CertificateHelper.encryptedString1 + "/" + CertificateHelper.pickupMethod, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.dismiss();
                    // getJSONObject throws JSONException when the pickupMethod + "Result" key is
                    // missing or is not an object. That case ends in the catch below, which shows
                    // the same toast.
                    if (response.getJSONObject(CertificateHelper.pickupMethod + "Result") != null) {
                        JSONObject result = response.getJSONObject(CertificateHelper.pickupMethod + "Result");
                        // The server's booking id overwrites encryptedString35 in the bundle, so
                        // PickUpPessenger receives it together with every original booking field.
                        bookingExtras.putString(CertificateHelper.encryptedString35, result.getString(CertificateHelper.bookingIdKey));
                        Intent nextAcitivity = new Intent(MyBookingsDetails.this, PickUpPessenger.class);
                        nextAcitivity.putExtra(CertificateHelper.encryptedString106, bookingExtras);
                        startActivity(nextAcitivity);
                        // finish takes this screen off the back stack, so going back from the
                        // pickup screen does not return to the accepted booking.
                        finish();

                    }
                    else {
                        Toast.makeText(MyBookingsDetails.this, "someting went wrong, please try later.", Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    Toast.makeText(MyBookingsDetails.this, "someting went wrong, please try later.", Toast.LENGTH_LONG).show();
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error responses land here. Dismissing the dialog lets the
                // driver tap accept again.
                Toast.makeText(MyBookingsDetails.this, "Connection problem", Toast.LENGTH_LONG).show();
                error.printStackTrace();
                progressDialog.dismiss();
            }
        });
        // With caching off, each accept goes to the server rather than being answered from
        // Volley's cache.
        acceptPickupRequest.setShouldCache(false);
        // Hands the request, together with pickupMethod, to the shared RequestManager obtained for
        // this activity.
        RequestManager.getInstance(this).addToRequestQueue(acceptPickupRequest, CertificateHelper.pickupMethod);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_booking_details);
        nameLabel = (TextView) findViewById(R.id.txtBookingName);
        pickUp = (TextView) findViewById(R.id.txtBookingPickupLocation);
        dropOff = (TextView) findViewById(R.id.txtBookingDropoffLocation);
        fare_estimate = (TextView) findViewById(R.id.fare_estimate);
        dateLabel = (TextView) findViewById(R.id.txtBookingDate);
        amountLabel = (TextView) findViewById(R.id.txtBookingCost);
        bookingTimeLabel = (TextView) findViewById(R.id.txtBookingTime);
        callPessengerButton = (Button) findViewById(R.id.btnCallPessenger);
        acceptPickupButton = (Button) findViewById(R.id.btnAcceptPickup);
        updateButtonVisibility();
        // The launching intent must carry extras with a bundle under encryptedString106. getExtras()
        // returns null when there are no extras, and every later read depends on this bundle.
        bookingExtras = getIntent().getExtras().getBundle(CertificateHelper.encryptedString106);

        // A missing key gives null, and setText shows null as empty text.
        nameLabel.setText(bookingExtras.getString(CertificateHelper.passengerNameKey));
        pickUp.setText(bookingExtras.getString(CertificateHelper.encryptedString60));
        pickUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_circle_small, 0, 0, 0);
        dropOff.setText(bookingExtras.getString(CertificateHelper.dropoffAddressKey));
        dropOff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_down_circle_small, 0, 0, 0);
        // dateLabel and bookingTimeLabel below both show the value under encryptedString51.
        dateLabel.setText(bookingExtras.getString(CertificateHelper.encryptedString51));
        amountLabel.setText(bookingExtras.getString(CertificateHelper.encryptedString52));
        bookingTimeLabel.setText(bookingExtras.getString(CertificateHelper.encryptedString51));
        // Runs again now that bookingExtras is assigned. In the earlier call bookingExtras was
        // still null, so the lookup ended in the empty catch and the buttons kept their layout
        // visibility.
        updateButtonVisibility();
        callPessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials without user confirmation. It is started only when CALL_PHONE
                // is already granted; otherwise the tap does nothing and
                // no permission is requested.
                final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingExtras.getString(CertificateHelper.passengerPhoneKey)));
                int permission = ContextCompat.checkSelfPermission(MyBookingsDetails.this,
                        Manifest.permission.CALL_PHONE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
        // Each tap sends a new request. Only the non-cancelable dialog prevents a second tap while
        // one is pending.
        acceptPickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptPickup();
            }
        });


    }

}
