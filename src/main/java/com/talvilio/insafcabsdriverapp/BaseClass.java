package com.talvilio.insafcabsdriverapp;

/**
 * State the activities and services share while the app runs.
 */
public class BaseClass {
    public static boolean acceptedByAnotherDriver;
    public static boolean isHomeScreen;
    public static boolean isLoggedIn;
    public static boolean isOnline;
    public static boolean onRideScreen;
    public static boolean paymentDone;
    public static boolean paymentPending;
    public static boolean returnedFromPayment;
    public static boolean rideActive;
    public static boolean rideRequestShown;
    public static boolean rideResumed;
    public static boolean splashShowing;
    /** Set when a ride request arrives or the driver goes offline: the pre-ride updates stop. */
    public static boolean stopUpdates;
    public static boolean trackingStarted;
    public static boolean trackingStopped;
    public static String currentRideId;
    public static String currentTitle;
    /** The pickup point, the target of the ETA that TrackingService sends. */
    public static double pickupLatitude;
    public static double pickupLongitude;
}
