/*
 * Fetches the driver's bookings from the server and sets one alarm per booking not seen before.
 * startActionFetchBookings sends the action intent, and onHandleIntent creates a Volley queue and
 * posts a JSON request built from stored preferences. The response listener passes each booking's
 * invoice number and date-time to saveBooking. saveBooking records the number in the tblBookings
 * SQLite table and sets a wakeup alarm that delivers a notification to NotificationPublisher at
 * the booking time. That table records which bookings already have an alarm, and
 * NotificationPublisher removes the row once the alarm fires.
 */
package com.talvilio.insafcabsdriverapp.IntentServices;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.talvilio.insafcabsdriverapp.BroadcastReceivers.NotificationPublisher;
import com.talvilio.insafcabsdriverapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import unnamed.CertificateHelper;
import unnamed.JsonObjectRequest;
import unnamed.RequestQueueFactory;

public class NotifyDriver extends IntentService {

    /**
     * Replaced on every handled fetch intent; fetchBookings adds its request to it, so it must be
     * set first.
     */
    private RequestQueue requestQueue;

    public NotifyDriver() {
        super("NotifyDriver");
    }

    /**
     * Builds the reminder with the default alarm ringtone as its sound. Auto-cancel is off, so
     * tapping the notification does not dismiss it.
     */
    private Notification buildNotification(String cont) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("Insaf Cabs");
        builder.setContentText(cont);
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setAutoCancel(false);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        return builder.build();
    }

    /**
     * Starts this service to fetch the bookings and schedule their reminders. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionFetchBookings(Context context) {
        Intent intent = new Intent(context, NotifyDriver.class);
        // onHandleIntent acts only on this exact action string, so the two literals must stay
        // identical.
        intent.setAction("com.talvilio.insafcabsdriverapp.IntentServices.action.BAZ");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent or any other action does nothing.
            if ("com.talvilio.insafcabsdriverapp.IntentServices.action.BAZ".equals(action)) {
                // The request is only queued here, so onHandleIntent returns at once; bookings are
                // saved later, inside the response listener.
                requestQueue = RequestQueueFactory.newRequestQueue(this);
                handleActionFetchBookings();
            }
        }
    }

    private void handleActionFetchBookings() {
        fetchBookings();
    }

    /**
     * The PendingIntent request code is bookingId.hashCode(), with FLAG_UPDATE_CURRENT. Scheduling
     * the same booking again updates the extras of the existing PendingIntent. Setting an alarm
     * with that same PendingIntent replaces the earlier alarm rather than adding a second one.
     */
    private void scheduleNotification(Notification notification, long delay,String bookingId) {

        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.notificationIdKey, bookingId);
        notificationIntent.putExtra(NotificationPublisher.notificationKey, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, bookingId.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is measured on the elapsed-realtime clock, so wall-clock changes do not move
        // the alarm. A negative delay, for a booking already past, gives a time already passed and
        // the alarm fires immediately.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        System.out.println("Time to show: "+futureInMillis);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    private void fetchBookings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The request body holds three values from the default shared preferences, each sent as an
        // empty string when missing. The first entry's key differs from the preference it is read
        // from.
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(CertificateHelper.encryptedString22, prefs.getString(CertificateHelper.encryptedString25, ""));
        m.put(CertificateHelper.encryptedString23, prefs.getString(CertificateHelper.encryptedString23, ""));
        m.put(CertificateHelper.encryptedString24, prefs.getString(CertificateHelper.encryptedString24, ""));
        JsonObjectRequest req = new JsonObjectRequest(CertificateHelper.encryptedString1 + "/" + CertificateHelper.encryptedString12,
                new JSONObject(m),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray arr_json;

                        try {

                            // The result array's key is the same string used as the URL path
                            // segment, with "Result" appended.
                            if (response.getJSONArray(CertificateHelper.encryptedString12 + "Result") != null) {
                                arr_json = response.getJSONArray(CertificateHelper.encryptedString12 + "Result");

                                for (int i = 0; i < arr_json.length(); i++) {
                                    JSONObject json = arr_json.getJSONObject(i);

                                    // A booking is skipped only when both hold: its date-time
                                    // field reads the text "null" and the second field reads "0".
                                    if (json.getString(CertificateHelper.encryptedString51).trim().equals("null") && json.getString(CertificateHelper.encryptedString52).trim().equals("0")) {
                                        continue;
                                    }

                                    saveBooking(json.getString(CertificateHelper.encryptedString59),json.getString(CertificateHelper.encryptedString51));

                                }
                            }
                            } catch (JSONException e) {
                            }

                        }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // Caching is off so every fetch reaches the server instead of replaying an earlier
        // response.
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Schedules a reminder only for an invoice number not yet in tblBookings, so repeated fetches
     * of the same booking set no new alarm. For example, a booking 90 minutes from now gets a
     * delay of 5,400,000 ms.
     */
    public void saveBooking(String invoiceNo,String dateTime){
        SQLiteDatabase myDatabase = openOrCreateDatabase("tblBookings",
                MODE_PRIVATE, null);
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "tblBookings"
                + "(Invoice_no VARCHAR);");

        Cursor c = myDatabase.rawQuery(
                "select * from tblBookings where Invoice_no=?", new String[]{invoiceNo});
        if (c.getCount() <= 0) {
            // The date-time must match yyyy-MM-dd HH:mm:ss and is read in the device's default
            // time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(dateTime);
                System.out.println(date);
            } catch (ParseException e) {
                // An unreadable time schedules no reminder, so the number is not recorded.
                e.printStackTrace();
                c.close();
                myDatabase.close();
                return;
            }
            // The number is recorded before the alarm is set, so the next fetch sees the booking
            // as scheduled.
            myDatabase.execSQL("INSERT INTO "
                    + "tblBookings"
                    + " VALUES(?);", new Object[]{invoiceNo});
            Calendar calendar = Calendar.getInstance();
            // The alarm's delay runs from now to the booking's start time.
            long delay = date.getTime() - calendar.getTimeInMillis();

            System.out.println("Time: "+date.getYear()+"  "+(date.getMonth()+1)+"  "+date.getDate()+"  "+date.getHours()+"  "+date.getMinutes());
            System.out.println("Time in millis : "+calendar.getTimeInMillis());

            Notification pushNo = buildNotification("Time to accomodate your booked ride");
            scheduleNotification(pushNo, delay, invoiceNo);
        }
        c.close();
        myDatabase.close();
    }
}
