/*
 * Runs Splash through StartApp.launch and checks the screen it opens: Login, with
 * CertificateHelper.sslContext set on the way, or DriverPanel when a boolean preference is true
 * beforehand.
 */
package com.talvilio.insafcabsdriverapp;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CertificateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void startOpensLoginWithTheTlsContextInstalled() throws Exception {
        // Cleared so that the later non-null check can only pass if launch sets it.
        CertificateHelper.sslContext = null;
        assertEquals(Login.class, StartApp.launch().getClass());
        assertNotNull(CertificateHelper.sslContext);
    }

    @Test
    public void startOpensThePanelWhenSignedIn() throws Exception {
        // launch resets the BaseClass fields but not preferences, so this flag is still there when
        // Splash runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CertificateHelper.encryptedString95, true).commit();
        assertEquals(DriverPanel.class, StartApp.launch().getClass());
    }
}
