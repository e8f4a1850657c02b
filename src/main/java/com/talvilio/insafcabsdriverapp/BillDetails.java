package com.talvilio.insafcabsdriverapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import unnamed.HomeActivity;

import static unnamed.CertificateHelper.*;

/**
 * Read-only bill summary. Every field comes from the bundle passed in the launching intent, except
 * the date.
 */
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

        // The bundle must be present. If it is null, every following getString throws and the
        // screen never shows.
        billData = getIntent().getBundleExtra(encrypt106);

        pickupView.setText(billData.getString(encrypt109));
        bookingIdView.setText(billData.getString(encrypt38));
        // This shows the moment the screen opens, not a time taken from the bill data.
        dateView.setText(DateFormat.getDateTimeInstance().format(new Date()));
        nameView.setText(billData.getString(encrypt82) + "  " + billData.getString(encrypt83));
        distanceView.setText("Distance (" + billData.getString(encrypt110) + "km)");
        durationView.setText(billData.getString(encrypt111));
        balanceView.setText(billData.getString(encrypt82) + "  " + String.valueOf(Integer.parseInt(billData.getString(encrypt52)) - Integer.parseInt(billData.getString(encrypt109))));
        rateView.setText(billData.getString(encrypt112).toString());
        fareView.setText("" + billData.getString(encrypt81));
        // The total is the integer sum of two bundle strings, e.g. "250" and "50" show "300". A
        // missing or non-integer value throws NumberFormatException.
        totalView.setText("" + (Integer.parseInt(billData.getString(encrypt94)) + Integer.parseInt(billData.getString(encrypt93))));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
