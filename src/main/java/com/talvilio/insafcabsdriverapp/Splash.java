/*
 * Prepares the TLS context and string table, then plays a splash animation and routes the driver
 * to the next screen. installSslContext stores an SSLContext in CertificateHelper.sslContext,
 * which RideNotification's constructor passes to socket.io, so it must run first. Once the window
 * has focus, both images slide in, and when the animation ends a stored login flag chooses
 * DriverPanel or Login and the splash finishes.
 */
package com.talvilio.insafcabsdriverapp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import unnamed.CertificateHelper;
import unnamed.HomeActivity;
import unnamed.StringTableInitializer;

public class Splash extends HomeActivity {

    ImageView logoView,bannerView;
    List<String> entries = new ArrayList<>();




    /**
     * Builds an in-memory KeyStore holding only the certificate from server.crt, under its subject
     * name. Trust managers from that store accept only chains ending at that certificate. Any
     * exception propagates to the caller.
     */
    public void installSslContext()   throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException
    {

        X509Certificate srvCrt = CertificateHelper.loadCertificate("server.crt",this);
        String alias = srvCrt.getSubjectX500Principal().getName();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A null stream creates an empty store instead of reading one.
        keyStore.load(null);
        keyStore.setCertificateEntry(alias, srvCrt);

        KeyManagerFactory kmf =
                KeyManagerFactory.getInstance("X509");
        kmf.init(keyStore, "".toCharArray());
        KeyManager[] keyManagers = kmf.getKeyManagers();

        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance("X509");
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();

        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider choose its default source.
        context.init(keyManagers, trustManagers, null);
        CertificateHelper.sslContext=context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logoView = (ImageView)findViewById(R.id.my_logo);
        bannerView = (ImageView)findViewById(R.id.layer1);
        // Constructed for its side effects; the instance is not kept.
        new StringTableInitializer();
        // A failure is only printed, so the splash continues and sslContext keeps whatever value
        // it already had.
        try {
            installSslContext();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window gains focus, not only the first time.
        if(hasFocus)
        {
            Animation slide = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            bannerView.startAnimation(slide);
            logoView.startAnimation(slide);


            slide.setDuration(2000);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The logged-in flag picks the destination: the panel if set, otherwise
                    // the login screen.
                    boolean loggedIn = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(CertificateHelper.encryptedString95, false);

                    if(loggedIn) {
                        Intent intent = new Intent(Splash.this, DriverPanel.class);
                        startActivity(intent);
                        // Both branches clear the splash flag before finishing.
                        BaseClass.splashShowing = false;
                        finish();
                    }
                    else{
                        Intent intent = new Intent(Splash.this, Login.class);
                        startActivity(intent);
                        BaseClass.splashShowing = false;
                        finish();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }
}
