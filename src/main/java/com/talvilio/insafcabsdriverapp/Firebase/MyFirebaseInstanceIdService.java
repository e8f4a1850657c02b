package com.talvilio.insafcabsdriverapp.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static String TAG="MyFirebaseIdService";
    /**
     * Held only in this field; nothing else in this class reads it.
     */
    String token;

    // Called when the instance id token is refreshed
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        token= FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token arrived, never its value.
        Log.d(TAG, "NEW TOEKN" + (token != null ? " received" : " null"));
    }
}
