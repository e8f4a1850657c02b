// Stand-in for com.google.android.gms.location.LocationSettingsStates (Google Play services).
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    // Here the extra carries only whether GPS is usable.
    static final String EXTRA_LOCATION_SETTINGS_STATES = "com.google.android.gms.location.LOCATION_SETTINGS_STATES";

    private final boolean gpsUsable;

    private LocationSettingsStates(boolean gpsUsable) {
        this.gpsUsable = gpsUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    /**
     * The states a settings resolution returned, or null when the intent carries none (the
     * stand-in's resolution is the platform's location settings screen, which returns none).
     */
    public static LocationSettingsStates fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LOCATION_SETTINGS_STATES)) {
            return null;
        }
        return new LocationSettingsStates(intent.getBooleanExtra(EXTRA_LOCATION_SETTINGS_STATES, false));
    }
}
