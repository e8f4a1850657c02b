/*
 * Collects the amount a driver has received for a finished ride and reports it over a socket.io
 * connection. The socket and its result listener are built in the constructor, connected in
 * onCreate, and disconnected with all listeners removed in onDestroy. onCreate derives the amount
 * due from two bundle values and sets BaseClass.paymentPending. The submit button checks the entry
 * and asks for confirmation. It then registers the listener on a booking-specific event, emits the
 * fields and polls once a second for paymentSuccess. A successful reply resets several driver
 * preferences, updates the balance item in DriverPanel's drawer, sets BaseClass flags and finishes
 * the activity.
 */
package com.talvilio.insafcabsdriverapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import unnamed.CertificateHelper;
import unnamed.HomeActivity;

public class PaymentActivity extends HomeActivity {
    EditText amountInput;
    Button submitButton;
    TextView balanceLabelView;
    TextView dateView;
    Bundle bookingExtras;
    /**
     * Fare minus the encryptedString109 value, computed once in onCreate. The submit check
     * recomputes the same difference from the bundle.
     */
    double amountDue;
    /**
     * Set to true only by responseListener on the socket's thread. The polling runnable reads it
     * on the main thread to stop early and to skip its timeout toast.
     */
    Boolean paymentSuccess = false;
    Button billDetailsButton;
    /**
     * Null until the first confirmed submit creates it, which is why the listener and the timeout
     * code check for null before dismissing.
     */
    ProgressDialog progressDialog;


    /**
     * The empty body ignores the back key. The only finish call in this class is in the
     * successful-reply path.
     */
    @Override
    public void onBackPressed() {
    }

    private Socket socketClient;
    /**
     * Built once in the constructor and registered on the result event inside the positive dialog
     * callback.
     */
    private Emitter.Listener responseListener;

    /**
     * The channels are built in the constructor, before onCreate. If a URL fails to parse,
     * socketClient stays null and connect() in onCreate throws.
     */
    public PaymentActivity() {
        try {
            IO.socket(CertificateHelper.encryptedString0);
            socketClient = IO.socket(CertificateHelper.encryptedString4);
        } catch (URISyntaxException e) {
        }
        responseListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Socket.io callbacks run off the main thread, so every UI change below is posted
                // with runOnUiThread.
                JSONObject data = (JSONObject) args[0];
                JSONObject result = null;
                try {
                    // The reply must nest a paymentMethod + "Result" object under responseKey. If
                    // a level is missing, a JSONException is thrown and only printed, and the
                    // progress dialog stays until the polling timeout dismisses it.
                    result = data.getJSONObject(CertificateHelper.responseKey).getJSONObject(CertificateHelper.paymentMethod + "Result");
                    if (result.getBoolean(CertificateHelper.successKey)) {
                        paymentSuccess = true;
                        // Clears the paymentPending flag that onCreate set.
                        BaseClass.paymentPending = false;
                        SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(PaymentActivity.this.getBaseContext());
                        SharedPreferences.Editor preferenceEditor = preferenceSettings.edit();
                        // Stores the server's new balance under encryptedString88, which the
                        // drawer title below reads back. The other writes set fixed values.
                        preferenceEditor.putString(CertificateHelper.encryptedString88, result.getString(CertificateHelper.balanceKey));
                        preferenceEditor.putString(CertificateHelper.encryptedString124, "20");
                        preferenceEditor.putString(CertificateHelper.encryptedString35, "0");
                        preferenceEditor.putString(CertificateHelper.encryptedString89, "0.0");
                        preferenceEditor.putString(CertificateHelper.availabilityKey, "1");
                        preferenceEditor.putString(CertificateHelper.encryptedString77, "");
                        preferenceEditor.putInt(CertificateHelper.encryptedString108, 0);
                        preferenceEditor.apply();
                        preferenceEditor.commit();
                        PaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(PaymentActivity.this.getBaseContext());
                                // Sets the title of the third item in the static
                                // DriverPanel.drawerMenu; for a stored "1200" it becomes
                                // "Balance(PKR 1200)". It reads the preference that the socket
                                // thread has just written.
                                DriverPanel.drawerMenu.getItem(2).setTitle("Balance(PKR " + preferenceSettings.getString(CertificateHelper.encryptedString88, "") + ")");
                            }
                        });
                        // Set on the socket thread before the finishing runnable below runs on the
                        // main thread.
                        BaseClass.paymentDone = true;
                        PaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (PaymentActivity.this != null) {
                                    BaseClass.rideActive = false;
                                    // returnedFromPayment only ever goes from false to true here,
                                    // so this block amounts to setting it true.
                                    if (!BaseClass.returnedFromPayment) {
                                        BaseClass.returnedFromPayment = true;
                                    }
                                    PaymentActivity.this.finish();
                                }
                            }
                        });
                    }
                    else {
                        // A reply with successKey false leaves paymentSuccess false. The polling
                        // loop then keeps running to its limit and afterwards also shows its
                        // server-error toast.
                        PaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(PaymentActivity.this, "unable to submit payment,please call helpline", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        balanceLabelView = (TextView) findViewById(R.id.txtPaymentLabel);
        amountInput = (EditText) findViewById(R.id.txtPaymentAmount);
        submitButton = (Button) findViewById(R.id.btnPaymentSubmit);
        dateView = (TextView) findViewById(R.id.txtPaymentDateTime);
        billDetailsButton = (Button) findViewById(R.id.btnPaymentMoreDetails);
        // Uses the literal key "bundleIntent", whereas the bill details launch below passes the
        // bundle under encryptedString106.
        bookingExtras = this.getIntent().getBundleExtra("bundleIntent");
        // Connecting here, well before any submit, gives the connection time to open before the
        // first emit.
        socketClient.connect();
        dateView.setText(DateFormat.getDateTimeInstance().format(new Date()));
        // Both values must be integer strings. For example, "500" and "50" store 450.0 in the
        // double. A decimal string such as "500.0" throws NumberFormatException and onCreate
        // fails.
        amountDue = Integer.parseInt(bookingExtras.getString(CertificateHelper.encryptedString52)) - Integer.parseInt(bookingExtras.getString(CertificateHelper.encryptedString109));
        // The label is the encryptedString82 text, a space, then the double, so an amount of 450
        // shows as "450.0".
        balanceLabelView.setText(bookingExtras.getString(CertificateHelper.encryptedString82) + " " + amountDue);
        // Set here and cleared only by a successful payment reply.
        BaseClass.paymentPending = true;
        billDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent billDetailIntent = new Intent(PaymentActivity.this, BillDetails.class);
                billDetailIntent.putExtra(CertificateHelper.encryptedString106, bookingExtras);
                startActivity(billDetailIntent);
            }
        });
        SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor preferenceEditor = preferenceSettings.edit();
        // Resets the encryptedString108 integer to 0 when the screen opens; the success path
        // writes 0 again.
        preferenceEditor.putInt(CertificateHelper.encryptedString108, 0);
        preferenceEditor.apply();
        preferenceEditor.commit();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty or "0" entry is refused here only when the label text is exactly
                    // "Receivable Amount". Otherwise it falls through, and an empty entry is
                    // turned into "0" below.
                    if ((amountInput.getText().toString().trim().equals("0") || amountInput.getText().toString().trim().equals("")) && balanceLabelView.getText().toString().equals("Receivable Amount")) {
                        String text = "Please enter the received amount first";
                        Toast.makeText(PaymentActivity.this, text, Toast.LENGTH_LONG).show();
                    }

                    else {
                        if (amountInput.getText().toString().equals("")) {
                            // Turning empty input into "0" lets it parse below instead of
                            // throwing.
                            amountInput.setText("0");
                        }

                        // Strips one leading zero from entries of two or more characters. For
                        // example, "0450" becomes "450", and "00450" becomes "0450", which still
                        // parses as 450.
                        if (amountInput.getText().toString().length() > 1) {
                            if (amountInput.getText().toString().charAt(0) == '0') {
                                String correctedText = amountInput.getText().toString();
                                correctedText = correctedText.substring(1);
                                amountInput.setText(correctedText);
                            }
                        }


                        // Rejects amounts below fare minus deduction unless the label starts with
                        // "Balance Amount", and always rejects 5001 or more. With 450 due, 449 and
                        // 5001 are refused and 450 to 5000 pass. Non-numeric text throws and
                        // reaches the catch below.
                        if (Integer.parseInt(amountInput.getText().toString()) < Integer.parseInt(bookingExtras.getString(CertificateHelper.encryptedString52)) - Integer.parseInt(bookingExtras.getString(CertificateHelper.encryptedString109)) && !(balanceLabelView.getText().toString().startsWith("Balance Amount")) || Integer.parseInt(amountInput.getText().toString()) >= 5001) {

                            String correctAmount_errorMessage = "Please enter the correct amount";
                            Toast.makeText(PaymentActivity.this, correctAmount_errorMessage, Toast.LENGTH_LONG).show();

                        }
                        else {

                            // The wording depends on the entry. "0" with a label starting "Balance
                            // Amount" asks about adjusting the passenger's account; any other
                            // entry asks whether the money was received. cancelable(false) keeps
                            // the dialog open until a button is chosen.
                            final MaterialDialog.Builder alertDialogBuilder = new MaterialDialog.Builder(PaymentActivity.this)
                                    .content((amountInput.getText().toString().trim().equals("0") && balanceLabelView.getText().toString().startsWith("Balance Amount")) ? "Are you sure you want to adjust the amount from pessenger's account" : "Are you sure the amount has been received ?")
                                    .positiveText("Yes")
                                    .negativeText("No")
                                    .cancelable(false)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            // The non-cancelable dialog stays until the listener
                                            // or the polling timeout dismisses it. Each confirm
                                            // replaces the reference held in progressDialog.
                                            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Submitting data...", false, false);
                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PaymentActivity.this.getBaseContext());
                                            // The result event name is paymentResultEvent, then
                                            // the bundle value under encryptedString35, then the
                                            // encryptedString25 preference (default "0"). The
                                            // listener is added before the emit so that a fast
                                            // reply is caught.
                                            socketClient.on(CertificateHelper.paymentResultEvent + bookingExtras.getString(CertificateHelper.encryptedString35) + sharedPreferences.getString(CertificateHelper.encryptedString25, "0"), responseListener);
                                            // Drops the first character of the passenger phone;
                                            // for example, "0123" becomes "123".
                                            String phoneNumber = bookingExtras.getString(CertificateHelper.passengerPhoneKey).substring(1);
                                            // Payment fields are sent as one '%'-separated string
                                            socketClient.emit(CertificateHelper.paymentSubmitEvent,
                                                    sharedPreferences.getString(CertificateHelper.encryptedString23, "") + '%' + phoneNumber + '%' + bookingExtras.getString(CertificateHelper.encryptedString64) + '%' + amountInput.getText().toString() + '%' + sharedPreferences.getString(CertificateHelper.encryptedString25, "") + '%' + bookingExtras.getString(CertificateHelper.encryptedString52) + '%' + bookingExtras.getString(CertificateHelper.encryptedString65) + '%' + bookingExtras.getString(CertificateHelper.bookingTypeKey) + '%' + bookingExtras.getString(CertificateHelper.encryptedString35) + '%' + sharedPreferences.getString(CertificateHelper.encryptedString24, ""));
                                            // Waits up to 15 seconds for the payment confirmation
                                            final Handler handler = new Handler();
                                            // A single-element array lets the anonymous runnable
                                            // keep its count across reposts.
                                            final int[] counter = {0};
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The first run happens at once (delay 0) and makes
                                                    // the count 1. Runs then repeat every 1000 ms, and
                                                    // the 15th run, about 14 seconds after the emit,
                                                    // ends the loop unless a success ended it sooner.
                                                    counter[0]++;

                                                    if (counter[0] < 15 && !paymentSuccess) {
                                                        handler.postDelayed(this, 1000);
                                                    }
                                                    else {
                                                        // The handler was created on the main thread, so
                                                        // this code already runs there and runOnUiThread
                                                        // executes the runnable immediately.
                                                        PaymentActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The loop also ends when paymentSuccess becomes
                                                                // true, so it is checked again here and no toast
                                                                // appears in that case.
                                                                if (!paymentSuccess) {
                                                                    if (progressDialog != null) {
                                                                        progressDialog.dismiss();
                                                                    }
                                                                    Toast.makeText(PaymentActivity.this, "server error occured, please try again or contact helpline", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }, 0);
                                        }
                                    });
                            alertDialogBuilder.show();
                        }
                    }
                }

                catch (Exception ex) {
                    // Catches parse failures of the entry or of the bundle fare values, such as
                    // "12a" or a number beyond int range.
                    Toast.makeText(PaymentActivity.this, "something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }

            }


        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disconnect closes the socket, and off() with no arguments removes every listener,
        // including responseListener.
        socketClient.disconnect().off();
    }
}
