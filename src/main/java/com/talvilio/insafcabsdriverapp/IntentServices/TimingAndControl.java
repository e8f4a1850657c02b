/*
 * Each time it handles an intent, it starts NotifyDriver's booking fetch and then sets an alarm to
 * start itself again one hour later. This forms an hourly loop that continues for as long as each
 * run reaches scheduleNextRun.
 */
package com.talvilio.insafcabsdriverapp.IntentServices;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class TimingAndControl extends IntentService {

    public TimingAndControl() {
        super(TimingAndControl.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotifyDriver.startActionFetchBookings(getApplicationContext());
        scheduleNextRun();
    }

    // Runs this service again in one hour
    private void scheduleNextRun() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, getClass());
        // Every run builds the same component intent with request code 0 and FLAG_UPDATE_CURRENT.
        // Each new alarm therefore replaces the pending one, so only one next run is ever
        // scheduled.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
