/*
 * Posts a reminder when a booking alarm fires. The receiver takes the Notification and the invoice
 * number from the intent extras. It shows the notification under an id derived from that number.
 * It then deletes the number from the local tblBookings SQLite table that NotifyDriver.saveBooking
 * fills.
 */
package com.talvilio.insafcabsdriverapp.BroadcastReceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra key for the invoice number string; NotifyDriver.scheduleNotification writes it under
     * this same constant.
     */
    public static String notificationIdKey="notification-id";
    public static String notificationKey="notification";

    /**
     * Opens the same database file and table that NotifyDriver.saveBooking writes. The table is
     * created if absent so the query works on a fresh install. The DELETE runs only when the
     * lookup finds a row, and it removes every row with that number.
     */
    private void removeBooking(String invoiceNo,Context context){
        SQLiteDatabase myDatabase = context.openOrCreateDatabase("tblBookings",
                Context.MODE_PRIVATE, null);
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "tblBookings"
                + "(Invoice_no VARCHAR);");

        Cursor c = myDatabase.rawQuery(
                "select * from tblBookings where Invoice_no='" + invoiceNo + "'", null);
        if (c.getCount() > 0) {
            myDatabase.execSQL("DELETE FROM  tblBookings  WHERE Invoice_no = '" + invoiceNo + "'");
        }
        c.close();
        myDatabase.close();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification backgroundnotification = intent.getParcelableExtra(notificationKey);
        String invoiceNo = intent.getStringExtra(notificationIdKey);
        // The intent must carry the invoice number, since its hashCode becomes the id. A second
        // alarm for the same booking therefore replaces the shown notification instead of adding
        // one.
        notificationManager.notify(invoiceNo.hashCode(), backgroundnotification);
        // The notification id comes from the invoice number, and removing that number lets a later
        // fetch schedule that booking again.
        removeBooking(invoiceNo,context);
    }
}
