/*
 * Lets the user pick a message category from a fixed list and type a message, then hands both to
 * whichever app handles a mailto intent, with the category text as the subject and the message as
 * the body. The send handler launches the intent for a result only when the trimmed message is
 * non-empty and some installed activity can resolve it. When that app returns, onActivityResult
 * closes this screen.
 */
package com.talvilio.insafcabsdriverapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.HomeActivity;

public class ActivityEmail extends HomeActivity {

    TextView sendButton;
    EditText messageField;
    Spinner categorySpinner;
    private String[] subjects;

    /**
     * Closes this screen on any return from the mail app, whether the mail was sent or cancelled,
     * because requestCode and resultCode are never inspected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // The spinner shows these entries in this order, and the text of the selected one becomes
        // the email subject.
        subjects = new String[]{"App feedback", "Lost and found", "My account", "Complaint", "Other"};

        categorySpinner = (Spinner) findViewById(R.id.spinner);
        messageField = (EditText) findViewById(R.id.message);
        sendButton = (TextView) findViewById(R.id.send);

        // Each spinner row is inflated from the spinner_module layout; Login uses the same row
        // layout for its country codes.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.spinner_module, subjects);
        categorySpinner.setAdapter(aa);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                categorySpinner.setTop(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A message made only of spaces trims to the empty string, so the tap does nothing
                // and shows no feedback.
                if (!messageField.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "info@taxi-service.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, categorySpinner.getSelectedItem().toString());
                    intent.putExtra(Intent.EXTRA_TEXT, messageField.getText().toString());
                    intent.putExtra("exit_on_sent", true);
                    // resolveActivity returns null when no installed app accepts a mailto SENDTO
                    // intent; starting it anyway would throw ActivityNotFoundException, so a toast
                    // is shown instead.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(ActivityEmail.this, "This feature is not available in your android version", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }
}
