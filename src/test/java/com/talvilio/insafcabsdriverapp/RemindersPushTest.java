/*
 * Tests the booking reminder chain and the Firebase services under Robolectric, starting each
 * service by hand from the intents the app queues. Launching the app queues TimingAndControl.
 * Running it sets its own alarm an hour ahead and queues NotifyDriver, which records each booking
 * in the tblBookings database and sets one NotificationPublisher alarm per booking. Firing such an
 * alarm posts a notification and deletes that booking's record, so a later NotifyDriver run
 * schedules it again. setUp resets StandInServer and signs in as driver 101, whose bookings drive
 * the chain.
 */
package com.talvilio.insafcabsdriverapp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import com.talvilio.insafcabsdriverapp.BroadcastReceivers.NotificationPublisher;
import com.talvilio.insafcabsdriverapp.Firebase.MyFirebaseInstanceIdService;
import com.talvilio.insafcabsdriverapp.Firebase.MyFirebaseMessagingService;
import com.talvilio.insafcabsdriverapp.IntentServices.NotifyDriver;
import com.talvilio.insafcabsdriverapp.IntentServices.TimingAndControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.talvilio.insafcabsdriverapp.HistoryBookingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking reminders (hourly check, alarm, notification) and push messages, fired as Android fires them. */
@RunWith(RobolectricTestRunner.class)
public class RemindersPushTest {
    /**
     * One hour in milliseconds, the unit of the elapsed-realtime alarm times checked below.
     */
    static final long HOUR = 3600_000L;
    Application app;
    ShadowAlarmManager alarms;
    /**
     * Intent of the service last matched by started; runNotifyDriver builds NotifyDriver from it.
     */
    Intent found;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.control("reset", new JSONObject());
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        HistoryBookingsTest.signIn("101");
    }

    /** Takes started services until one of the class; leaves it in found. */
    boolean started(Class<?> service) {
        // Each call removes queued intents from the queue, including those of other services it
        // skips, so a later search starts after the last match.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                found = i;
                return true;
            }
        }
        return false;
    }

    List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> target) {
        // sorted uses ScheduledAlarm's natural order, and the tests expect index 0 to be the
        // earliest alarm.
        return alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent()
                .getComponent().getClassName().equals(target.getName())).sorted().collect(Collectors.toList());
    }

    List<String> recordedInvoices() {
        List<String> out = new ArrayList<>();
        // Reads the booking table directly from the app's database; try-with-resources closes the
        // cursor.
        try (Cursor c = app.openOrCreateDatabase("tblBookings", 0, null).rawQuery("select Invoice_no from tblBookings", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    void runNotifyDriver() throws Exception {
        // startCommand with flags 0 and start id 1 hands the intent to the service as a normal
        // start would.
        Robolectric.buildService(NotifyDriver.class, found).create().startCommand(0, 1);
    }

    void assertDueInHours(ShadowAlarmManager.ScheduledAlarm alarm, int hours) {
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The trigger must fall hours times HOUR from now within two minutes: 20 hours is
        // 72,000,000 ms, give or take 120,000.
        assertEquals(hours * HOUR, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 120_000);
    }

    @Test
    public void panelStartsTheHourlyCheckWhichSchedulesEachBookingsReminderThatPostsAndForgetsIt() throws Exception {
        StartApp.launch();
        assertTrue(started(TimingAndControl.class));
        // Running the hourly check sets its own alarm one hour out and queues NotifyDriver.
        Robolectric.buildService(TimingAndControl.class, found).create().startCommand(0, 1);
        until(() -> alarmsFor(TimingAndControl.class).size() == 1);
        assertDueInHours(alarmsFor(TimingAndControl.class).get(0), 1);
        until(() -> started(NotifyDriver.class));

        runNotifyDriver();
        // Two bookings give two reminders, due in 20 and 44 hours.
        until(() -> alarmsFor(NotificationPublisher.class).size() == 2);
        assertDueInHours(alarmsFor(NotificationPublisher.class).get(0), 20);
        assertDueInHours(alarmsFor(NotificationPublisher.class).get(1), 44);
        assertEquals("[INV-5001, INV-5002]", recordedInvoices().toString());

        // Firing the earlier reminder posts one notification and deletes INV-5001 from the table.
        alarms.fireAlarm(alarmsFor(NotificationPublisher.class).get(0));
        ShadowNotificationManager shade = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        until(() -> shade.size() == 1);
        assertEquals("Time to accomodate your booked ride", shade.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[INV-5002]", recordedInvoices().toString());
    }

    @Test
    public void aFiredReminderIsForgottenSoTheNextCheckSchedulesItAgain() throws Exception {
        // The intent is built directly with the action NotifyDriver is expected to handle, so the
        // hourly check is not needed here.
        found = new Intent(app, NotifyDriver.class).setAction("com.talvilio.insafcabsdriverapp.IntentServices.action.BAZ");
        runNotifyDriver();
        until(() -> alarmsFor(NotificationPublisher.class).size() == 2);
        // Firing the later reminder deletes its record and leaves one alarm.
        alarms.fireAlarm(alarmsFor(NotificationPublisher.class).get(1));
        until(() -> recordedInvoices().size() == 1);
        assertEquals(1, alarmsFor(NotificationPublisher.class).size());

        // A second run records the deleted booking again and restores its 44-hour reminder.
        runNotifyDriver();
        until(() -> recordedInvoices().size() == 2);
        assertEquals("[INV-5001, INV-5002]", recordedInvoices().toString());
        assertDueInHours(alarmsFor(NotificationPublisher.class).get(1), 44);
    }

    @Test
    public void aPushBringsTheLauncherScreenToTheFrontAndATokenRefreshTakesTheNewToken() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("from", "server").putExtra("ride", "R5001");
        // resolveService checks that the manifest routes the messaging action to
        // MyFirebaseMessagingService.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Intent front = shadowOf(app).getNextStartedActivity();
        // The push starts Splash with FLAG_ACTIVITY_NEW_TASK, which is required when an activity
        // is started from a service context.
        assertEquals(Splash.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseInstanceIdService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseInstanceIdService.class, refresh).create().startCommand(0, 1);
        // The token refresh is checked only through its log line.
        assertEquals("NEW TOEKN received", ShadowLog.getLogsForTag("MyFirebaseIdService").get(0).msg);
    }
}
