package com.talvilio.insafcabsdriverapp.Firebase;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.dyq;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG="MyFirebaseService";

    // Called for each received message; brings the app to the front
    @Override
    public void a(dyq remoteMessage) {
        // Every incoming message, with or without data, ends by launching the app.
        Log.d(TAG, "FROM: " + remoteMessage.a());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Log.d(TAG, "Message data: " + remoteMessage.b());
        }

        final PackageManager pm = getApplicationContext().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
        // Needed because this starts an activity from a service context, which has no task of its
        // own.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }
}
