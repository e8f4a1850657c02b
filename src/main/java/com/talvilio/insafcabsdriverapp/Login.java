/*
 * Signs a driver in. onCreate requests whichever of six permissions are still missing, fills a
 * country-code spinner from a bundled JSON asset, and wires the login button. On a tap, the
 * selected code followed by the phone number, plus the password, are posted as JSON through
 * RequestManager's queue. On success, fields of the response's result object are copied into the
 * default SharedPreferences, where DriverPanel reads them, and then DriverPanel starts and this
 * activity finishes. onRequestPermissionsResult handles the reply to request 11: it asks again
 * through an alert, or sends the user to settings.
 */
package com.talvilio.insafcabsdriverapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import unnamed.CertificateHelper;
import unnamed.HomeActivity;
import unnamed.JsonObjectRequest;
import unnamed.RequestManager;

public class Login extends HomeActivity {


    /**
     * The URL is the base constant, a slash, and the same constant that later serves as the queue
     * tag and as the prefix of the response key "…Result".
     */
    private static String loginUrl = CertificateHelper.encryptedString1 + "/" + CertificateHelper.encryptedString5;

    Button loginButton;
    EditText passwordField;
    AutoCompleteTextView phoneField;
    String countryCode;
    Spinner countrySpinner;
    List<String> countryCodes;

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showPermissionAlert(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(Login.this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create().show();
    }

    /**
     * Collects every one of the six permissions that is not yet granted and asks for all of them
     * in one call with request code 11. The answer arrives later in onRequestPermissionsResult.
     * Returns true only when nothing was missing.
     */
    private boolean checkPermissions() {
        int finePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int callPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int messagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int networkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);

        boolean hasAllPermissions = true;

        List<String> permissions = new ArrayList<>();
        if (finePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (coarsePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }


        if (callPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }

        if (messagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.SEND_SMS);
        }

        if (networkPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        // requestPermissions returns at once; the user's choices reach onRequestPermissionsResult
        // later, so this method cannot report them.
        if (!permissions.isEmpty()) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(Login.this, permissions.toArray(new String[permissions.size()]), 11);
            hasAllPermissions = false;
        }

        return hasAllPermissions;
    }

    /**
     * Takes each element's "code" string from the "countries" array in file order and shows the
     * codes in the spinner. The list needs at least 168 entries because index 167 is preselected.
     * The login request reads the spinner's selected item, not countryCode.
     */
    void populateCountries(JSONObject countriesJson) throws JSONException {

        JSONArray countries = countriesJson.getJSONArray("countries");
        countryCodes = new ArrayList<>();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject temp = countries.getJSONObject(i);
            countryCodes.add(temp.getString("code"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_module, countryCodes);
        countrySpinner.setAdapter(adapter);
        // get(167) throws IndexOutOfBoundsException if the asset has fewer than 168 countries.
        countryCode = countryCodes.get(167);
        countrySpinner.setSelection(167);
        System.out.println("showing dialog box");

    }



    /**
     * Reads the whole countrycodes.json asset into one buffer and parses it as UTF-8 JSON. Returns
     * null on an IOException and throws JSONException if the text is not a valid JSON object.
     */
    public JSONObject loadCountryCodes() throws JSONException {
        String json = null;
        try {

            InputStream is = getAssets().open("countrycodes.json");

            // available() is used as the full length of the asset, so the buffer is sized to the
            // whole file and filled by a single read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return new JSONObject(json);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        passwordField = (EditText) findViewById(R.id.password);
        phoneField = (AutoCompleteTextView) findViewById(R.id.phoneNumber);
        loginButton = (Button) findViewById(R.id.loginBtn);
        countrySpinner = (Spinner) findViewById(R.id.spinner);
        // The permission prompt starts before the countries load; its answer comes back
        // asynchronously and does not block the rest of onCreate.
        checkPermissions();
        // Clears the static login flag every time the login screen is created, including when
        // DriverPanel's logout returns here.
        BaseClass.isLoggedIn = false;

        // Only JSONException is caught here, so a malformed asset leaves the spinner empty while
        // the screen still opens.
        try {
            populateCountries(loadCountryCodes());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only exact emptiness is checked, so a phone or password made of spaces still
                // goes to the server.
                if (phoneField.getText().toString().equals("") == true || passwordField.getText().toString().equals("") == true) {
                    Toast.makeText(Login.this, R.string.warning_message_login, Toast.LENGTH_LONG).show();
                } else {
                    // The progress dialog cannot be cancelled by the user; both the response
                    // listener and the error listener dismiss it.
                    final ProgressDialog progressDialog = ProgressDialog.show(Login.this, "Signing In...", "Please wait...", false, false);
                    final HashMap<String, String> params = new HashMap<String, String>();

                    // Sends the selected code's text followed directly by the typed number with no
                    // separator, for example code "+44" and number "7000000" give "+447000000".
                    params.put(CertificateHelper.encryptedString142, countrySpinner.getSelectedItem() + phoneField.getText().toString());
                    params.put(CertificateHelper.encryptedString143, passwordField.getText().toString());

                    // The params map is wrapped as a JSONObject body; the response listener runs
                    // once for a reply and the error listener runs once for a failure.
                    JsonObjectRequest loginRequest = new JsonObjectRequest(loginUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                progressDialog.dismiss();
                                // getJSONObject throws JSONException when the result key is
                                // missing, so that case lands in the catch with the same toast. A
                                // result that is present but has the boolean false takes the else
                                // branch.
                                if (response.getJSONObject(CertificateHelper.encryptedString5 + "Result") != null && response.getJSONObject(CertificateHelper.encryptedString5 + "Result").getBoolean(CertificateHelper.encryptedString80) == true) {
                                    JSONObject temp = response.getJSONObject(CertificateHelper.encryptedString5 + "Result");
                                    final String driverId = temp.getString(CertificateHelper.encryptedString25);

                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    SharedPreferences.Editor e = sp.edit();
                                    // True here marks the driver as signed in; DriverPanel's
                                    // logout writes false under this key.
                                    e.putBoolean(CertificateHelper.encryptedString95, true);
                                    e.putString(CertificateHelper.encryptedString25, driverId);
                                    e.putString(CertificateHelper.encryptedString96, temp.getString(CertificateHelper.encryptedString116));
                                    e.putString(CertificateHelper.encryptedString46, temp.getString(CertificateHelper.encryptedString97));
                                    // Joins two response fields with an underscore; DriverPanel
                                    // puts this value into the fallback photo URL.
                                    e.putString("name", temp.getString(CertificateHelper.encryptedString98) + "_" + temp.getString(CertificateHelper.encryptedString99));
                                    e.putString(CertificateHelper.encryptedString100, temp.getString(CertificateHelper.encryptedString100));
                                    e.putString(CertificateHelper.encryptedString101, temp.getString(CertificateHelper.encryptedString101));
                                    e.putString(CertificateHelper.encryptedString102, temp.getString(CertificateHelper.encryptedString102));
                                    e.putString(CertificateHelper.encryptedString103, temp.getString(CertificateHelper.encryptedString103));
                                    // Several entries are stored under a different key than the
                                    // one read from the response, and other screens read the
                                    // stored left-hand keys, so both sides of each mapping must
                                    // stay paired.
                                    e.putString(CertificateHelper.encryptedString114, temp.getString(CertificateHelper.encryptedString113));
                                    e.putString(CertificateHelper.encryptedString88, temp.getString(CertificateHelper.encryptedString115));
                                    e.putString(CertificateHelper.encryptedString78, temp.getString(CertificateHelper.encryptedString78));
                                    e.putString(CertificateHelper.encryptedString23, temp.getString(CertificateHelper.encryptedString117));
                                    e.putString(CertificateHelper.encryptedString24, temp.getString(CertificateHelper.encryptedString118));
                                    e.putString(CertificateHelper.encryptedString104, temp.getString(CertificateHelper.encryptedString104));
                                    e.putString("CarCount", temp.getString("CarCount"));
                                    e.putString("HelpLineNo", temp.getString("HelpLineNo"));
                                    // apply writes asynchronously and commit writes the same edit
                                    // synchronously, so the values are on disk before DriverPanel
                                    // starts.
                                    e.apply();
                                    e.commit();


                                    // DriverPanel reads the id, the balance (stored under
                                    // encryptedString88), the photo link and HelpLineNo saved just
                                    // above, so they must be written before this start.
                                    Intent in = new Intent(Login.this, DriverPanel.class);
                                    startActivity(in);
                                    finish();
                                } else {
                                    // A server reply that says the login failed gets the same
                                    // toast as a missing or badly shaped result.
                                    Toast.makeText(Login.this, "Incorrect id or password", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException ex) {
                                // Any missing field in the result also lands here, so a malformed
                                // success response is reported as a wrong id or password.
                                Toast.makeText(Login.this, "Incorrect id or password", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, including a timeout or a server error status, is
                            // reported as a connection problem.
                            Toast.makeText(Login.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
                    // Turns off Volley's cache for this request, so a login reply is never served
                    // from an earlier response.
                    loginRequest.setShouldCache(false);
                    // add the request object to the queue to be executed
                    RequestManager.getInstance(Login.this).addToRequestQueue(loginRequest, CertificateHelper.encryptedString5);
                }
            }
        });
    }

    /**
     * Starts with all six permissions marked granted and overwrites each with the result the
     * system reports. Permissions that were not asked for in this request stay granted, so if only
     * CALL_PHONE was requested and denied, only that entry reads denied and the else branch runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("TAG", "Permission callback called-------");
        switch (requestCode) {
            case 11: {
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);

                // An empty grantResults, which the system returns when the request is interrupted,
                // skips every check and takes no action.
                if (grantResults.length > 0) {
                    // permissions and grantResults line up by index, so each name gets the result
                    // for the same position.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        Log.d("TAG", "sms & location services permission granted");

                    } else {
                        Log.d("TAG", "Some permissions are not granted ask again ");

                        // The explanation dialog appears if the rationale flag is true for any of
                        // the six permissions (it is false for granted ones). Otherwise the user is
                        // told to use the system settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // OK and Cancel both call the same listener.
                            showPermissionAlert("Please Allow permissions for proper functionality of app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // OK asks again, which leads back into this callback.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkPermissions();

                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // Cancel closes this activity and then ends the
                                            // process with System.exit(0), so the app closes
                                            // entirely.
                                            Toast.makeText(Login.this, "Aborting Application", Toast.LENGTH_SHORT).show();
                                            finish();
                                            System.exit(0);
                                            break;
                                    }
                                }
                            });

                        } else {
                            // Reached when every permission still missing has a false rationale
                            // flag, for example after the user chose not to be asked again; in
                            // that case no new request is made.
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();

                        }


                    }

                }
            }
            break;

        }
    }


}
