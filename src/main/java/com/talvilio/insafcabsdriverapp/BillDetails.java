/*
 * Shows the bill for a finished ride from a Bundle passed in the starting Intent. It fills a dozen
 * text views with string entries looked up by keys held as CertificateHelper constants. All of the
 * work happens in onCreate: it binds the views, reads the bundle, computes two values from entries
 * parsed as integers, and wires the close button to finish the activity.
 */
package com.talvilio.insafcabsdriverapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import unnamed.CertificateHelper;
import unnamed.HomeActivity;

public class BillDetails extends HomeActivity {

    TextView bookingIdView, rateView, startView, nameView, distanceView, fareView, dateView, totalView,
            balanceView, pickupView, durationView, extraView;
    Button closeButton;
    Bundle billData;
    EditText notesField;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_detail_view);

        totalView = (TextView) findViewById(R.id.total);
        fareView = (TextView) findViewById(R.id.rideFee);
        nameView = (TextView) findViewById(R.id.customerName);
        bookingIdView = (TextView) findViewById(R.id.bookingId);
        pickupView = (TextView) findViewById(R.id.from);
        dateView = (TextView) findViewById(R.id.myDate);
        distanceView = (TextView) findViewById(R.id.distance);
        durationView = (TextView) findViewById(R.id.duration);
        extraView = (TextView) findViewById(R.id.surge);
        startView = (TextView) findViewById(R.id.startTime);
        rateView = (TextView) findViewById(R.id.rate);
        balanceView = (TextView) findViewById(R.id.balance);
        notesField = (EditText) findViewById(R.id.notesField);
        closeButton = (Button) findViewById(R.id.closeButton);

        // Every line below reads from this bundle without a null check, so the starting Intent
        // must carry it under this key.
        billData = getIntent().getBundleExtra(CertificateHelper.encryptedString106);

        pickupView.setText(billData.getString(CertificateHelper.encryptedString109));
        bookingIdView.setText(billData.getString(CertificateHelper.encryptedString38));
        // Shows the device's current date and time in the default locale when the screen opens,
        // not a time taken from the bundle.
        dateView.setText(DateFormat.getDateTimeInstance().format(new Date()));
        // Joins two bundle entries with two spaces between them; a missing entry appears as the
        // text "null".
        nameView.setText(billData.getString(CertificateHelper.encryptedString82) + "  " + billData.getString(CertificateHelper.encryptedString83));
        distanceView.setText("Distance (" + billData.getString(CertificateHelper.encryptedString110) + "km)");
        durationView.setText(billData.getString(CertificateHelper.encryptedString111));
        // Subtracts one bundle entry from the other after parsing both as ints, so "500" and "320"
        // give "180". The result is shown after the same first entry used in the name view. A
        // missing or non-numeric entry throws NumberFormatException and stops onCreate.
        balanceView.setText(billData.getString(CertificateHelper.encryptedString82) + "  " + String.valueOf(Integer.parseInt(billData.getString(CertificateHelper.encryptedString52)) - Integer.parseInt(billData.getString(CertificateHelper.encryptedString109))));
        rateView.setText(billData.getString(CertificateHelper.encryptedString112).toString());
        fareView.setText("" + billData.getString(CertificateHelper.encryptedString81));
        // Adds the two entries as numbers rather than joining them as strings, so "250" and "50"
        // give "300" and not "25050". The empty-string prefix then turns the int sum into text.
        totalView.setText("" + (Integer.parseInt(billData.getString(CertificateHelper.encryptedString94)) + Integer.parseInt(billData.getString(CertificateHelper.encryptedString93))));

        // Ends this activity and returns to whichever screen started it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
