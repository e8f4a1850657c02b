/*
 * Holds the app's shared strings and its network addresses, and turns a bundled asset into a
 * certificate for the TLS setup. The addresses are ordinary mutable statics that init() fills from
 * system properties, once from the static block when the class loads and again each time
 * StringTableInitializer is built. Everything else is a compile-time constant whose value equals
 * its own name. DriverHomeTest posts and emits these same literal strings as request paths, body
 * keys and event names, so a value changed here must change there too. loadCertificate stands
 * apart from the rest and only parses an asset.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

/**
 * The app's string table. Every value is an opaque token, the constant's own name, except the
 * addresses, which come from two settings (system properties): the backend address
 * {@code insafcabs.server} for every HTTP base, socket URL and the image base, and the Google Maps
 * web API base {@code insafcabs.maps}. They are read when the class loads, so every entry point
 * (activity, alarm, push) finds them, and again by {@link StringTableInitializer}.
 */
public class CertificateHelper {
    /** The TLS context Splash builds from the bundled server.crt. */
    public static SSLContext sslContext;

    /**
     * Not final, so callers read it at each use instead of having it copied in at compile time; it
     * keeps the maps property, or its default, until init() runs again.
     */
    public static String MAPS_API_BASE;
    /** Socket URLs: 0 is built and never connected, 3 the status and location channel, 4 the ride channel. */
    public static String encryptedString0;
    /** The HTTP base of every endpoint. */
    public static String encryptedString1;
    /**
     * Like the other address fields, init() gives it the very same server string as
     * encryptedString1; they differ only in how their callers use them.
     */
    public static String encryptedString3;
    public static String encryptedString4;
    /** The base of the drivers' photos. */
    public static String encryptedString20;

    static {
        // Runs before any outside code first reads a static field of this class, so the address
        // fields are filled rather than null. The final string constants need no such step: as
        // constant expressions they are set, and copied into the classes that use them, without
        // this block.
        init();
    }

    /**
     * Idempotent: each call rereads both properties and overwrites all six address fields. Calling
     * it from the static block and again from StringTableInitializer therefore only repeats the
     * same values, and a property set between the two calls takes effect only at the second.
     */
    static void init() {
        // System.getProperty returns the second argument only when the property is absent, so with
        // no setting every server-based field points at the built-in default.
        String server = System.getProperty("insafcabs.server", "http://127.0.0.1:3000");
        // Read in the same call as the server address, so a new maps setting also needs another
        // init() before the maps base changes.
        MAPS_API_BASE = System.getProperty("insafcabs.maps", "https://maps.googleapis.com/maps/api");
        // The socket and HTTP fields all receive the identical string and no path is appended, so
        // callers add any endpoint path themselves.
        encryptedString0 = server;
        encryptedString1 = server;
        encryptedString3 = server;
        encryptedString4 = server;
        // Only this field gets a suffix: with no property set it becomes the default server string
        // followed by /images/, so an image name can be appended without adding a separator.
        encryptedString20 = server + "/images/";
    }

    /** Reads the named asset as an X.509 certificate. */
    public static X509Certificate loadCertificate(String assetName, Context context)
            throws IOException, CertificateException {
        // try-with-resources closes the asset stream whether parsing succeeds or throws; an absent
        // asset raises an IOException from open() before any factory is made.
        try (InputStream in = context.getAssets().open(assetName)) {
            // A new X.509 factory is made on every call, and generateCertificate throws
            // CertificateException when the bytes do not hold a certificate. The cast holds
            // because an X.509 factory yields X509Certificate objects.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /**
     * From here on every constant is a literal equal to its own name. Renaming a constant leaves
     * its value alone, but changing a value breaks every place that spells out the same text, such
     * as the test's request paths and JSON keys. Because these are compile-time constants, classes
     * compiled against an older value keep it until they are recompiled.
     */
    public static final String encryptedString5 = "encryptedString5";
    public static final String encryptedString10 = "encryptedString10";
    public static final String encryptedString11 = "encryptedString11";
    public static final String encryptedString12 = "encryptedString12";
    public static final String encryptedString13 = "encryptedString13";
    public static final String encryptedString19 = "encryptedString19";
    public static final String encryptedString21 = "encryptedString21";
    public static final String encryptedString22 = "encryptedString22";
    public static final String encryptedString23 = "encryptedString23";
    public static final String encryptedString24 = "encryptedString24";
    public static final String encryptedString25 = "encryptedString25";
    /**
     * Bundle key of the ride id, read by the test from both the resumed-ride intent and the
     * payment intent.
     */
    public static final String encryptedString35 = "encryptedString35";
    public static final String encryptedString38 = "encryptedString38";
    public static final String encryptedString39 = "encryptedString39";
    public static final String encryptedString40 = "encryptedString40";
    public static final String encryptedString41 = "encryptedString41";
    public static final String encryptedString42 = "encryptedString42";
    public static final String encryptedString43 = "encryptedString43";
    public static final String encryptedString44 = "encryptedString44";
    public static final String encryptedString45 = "encryptedString45";
    public static final String encryptedString46 = "encryptedString46";
    public static final String encryptedString51 = "encryptedString51";
    public static final String encryptedString52 = "encryptedString52";
    public static final String encryptedString54 = "encryptedString54";
    public static final String encryptedString59 = "encryptedString59";
    public static final String encryptedString60 = "encryptedString60";
    public static final String encryptedString64 = "encryptedString64";
    public static final String encryptedString65 = "encryptedString65";
    public static final String encryptedString77 = "encryptedString77";
    public static final String encryptedString78 = "encryptedString78";
    public static final String encryptedString79 = "encryptedString79";
    public static final String encryptedString80 = "encryptedString80";
    public static final String encryptedString81 = "encryptedString81";
    public static final String encryptedString82 = "encryptedString82";
    public static final String encryptedString83 = "encryptedString83";
    public static final String encryptedString84 = "encryptedString84";
    public static final String encryptedString85 = "encryptedString85";
    public static final String encryptedString86 = "encryptedString86";
    public static final String encryptedString87 = "encryptedString87";
    public static final String encryptedString88 = "encryptedString88";
    public static final String encryptedString89 = "encryptedString89";
    public static final String encryptedString90 = "encryptedString90";
    public static final String encryptedString91 = "encryptedString91";
    public static final String encryptedString92 = "encryptedString92";
    public static final String encryptedString93 = "encryptedString93";
    public static final String encryptedString94 = "encryptedString94";
    public static final String encryptedString95 = "encryptedString95";
    public static final String encryptedString96 = "encryptedString96";
    public static final String encryptedString97 = "encryptedString97";
    public static final String encryptedString98 = "encryptedString98";
    public static final String encryptedString99 = "encryptedString99";
    public static final String encryptedString100 = "encryptedString100";
    public static final String encryptedString101 = "encryptedString101";
    public static final String encryptedString102 = "encryptedString102";
    public static final String encryptedString103 = "encryptedString103";
    public static final String encryptedString104 = "encryptedString104";
    /**
     * Name of the bundle extra in a ride-request intent. Inside it, the test reads the ride id
     * under encryptedString35 and the pickup address under encryptedString60.
     */
    public static final String encryptedString106 = "encryptedString106";
    public static final String encryptedString107 = "encryptedString107";
    public static final String encryptedString108 = "encryptedString108";
    public static final String encryptedString109 = "encryptedString109";
    public static final String encryptedString110 = "encryptedString110";
    public static final String encryptedString111 = "encryptedString111";
    public static final String encryptedString112 = "encryptedString112";
    public static final String encryptedString113 = "encryptedString113";
    public static final String encryptedString114 = "encryptedString114";
    public static final String encryptedString115 = "encryptedString115";
    public static final String encryptedString116 = "encryptedString116";
    public static final String encryptedString117 = "encryptedString117";
    public static final String encryptedString118 = "encryptedString118";
    public static final String encryptedString120 = "encryptedString120";
    public static final String encryptedString124 = "encryptedString124";
    public static final String encryptedString137 = "encryptedString137";
    public static final String encryptedString138 = "encryptedString138";
    public static final String encryptedString142 = "encryptedString142";
    public static final String encryptedString143 = "encryptedString143";
    public static final String encryptedString156 = "encryptedString156";
    public static final String encryptedString157 = "encryptedString157";
    public static final String encryptedString158 = "encryptedString158";
    public static final String encryptedString159 = "encryptedString159";
    public static final String encryptedString160 = "encryptedString160";
    public static final String encryptedString161 = "encryptedString161";
    public static final String encryptedString162 = "encryptedString162";
    public static final String encryptedString178 = "encryptedString178";
    public static final String encryptedString179 = "encryptedString179";
    public static final String encryptedString180 = "encryptedString180";
    public static final String encryptedString181 = "encryptedString181";
    public static final String encryptedString182 = "encryptedString182";
    public static final String encryptedString183 = "encryptedString183";
    public static final String encryptedString184 = "encryptedString184";
    public static final String encryptedString185 = "encryptedString185";
    public static final String encryptedString191 = "encryptedString191";
    public static final String encryptedString192 = "encryptedString192";
    public static final String encryptedString193 = "encryptedString193";
    public static final String encryptedString194 = "encryptedString194";
    public static final String encryptedString195 = "encryptedString195";
    /**
     * The test posts arrival and start bodies directly to API_ARRIVAL_CONFIRMATION and
     * API_START_RIDE as request paths.
     */
    public static final String API_ARRIVAL_CONFIRMATION = "API_ARRIVAL_CONFIRMATION";
    public static final String API_CANCEL_RIDE = "API_CANCEL_RIDE";
    public static final String API_END_RIDE = "API_END_RIDE";
    public static final String API_START_RIDE = "API_START_RIDE";
    /**
     * The *_PARAM_ values are the body keys of those requests; the test spells out ARRIVAL_PARAM_*
     * and START_PARAM_* as literal keys.
     */
    public static final String ARRIVAL_PARAM_AUTH = "ARRIVAL_PARAM_AUTH";
    public static final String ARRIVAL_PARAM_DRIVER = "ARRIVAL_PARAM_DRIVER";
    public static final String ARRIVAL_PARAM_ORDER_ID = "ARRIVAL_PARAM_ORDER_ID";
    public static final String ARRIVAL_PARAM_PHONE = "ARRIVAL_PARAM_PHONE";
    public static final String ARRIVAL_PARAM_REMARK = "ARRIVAL_PARAM_REMARK";
    public static final String BAT = "BAT";
    public static final String BAT_ID = "BAT_ID";
    public static final String CANCEL_PARAM_AUTH = "CANCEL_PARAM_AUTH";
    public static final String CANCEL_PARAM_DRIVER = "CANCEL_PARAM_DRIVER";
    public static final String CANCEL_PARAM_ORDER_ID = "CANCEL_PARAM_ORDER_ID";
    public static final String CANCEL_PARAM_REASON = "CANCEL_PARAM_REASON";
    public static final String CARS_PARAM_DRIVER_ID = "CARS_PARAM_DRIVER_ID";
    public static final String CARS_PARAM_MOBILE_ID = "CARS_PARAM_MOBILE_ID";
    public static final String CARS_PARAM_SIGNATURE = "CARS_PARAM_SIGNATURE";
    public static final String DRIVER_CARS = "DRIVER_CARS";
    public static final String DRIVER_STATUS = "DRIVER_STATUS";
    public static final String DROP_OFF_LAT = "DROP_OFF_LAT";
    public static final String DROP_OFF_LNG = "DROP_OFF_LNG";
    public static final String DROP_OFF_LOCATION = "DROP_OFF_LOCATION";
    /**
     * EVENT_ values are socket event names. The test emits EVENT_END_TRIP_REQUEST as a raw literal
     * with a percent-separated payload, so this value and the server's event name must stay equal.
     */
    public static final String EVENT_ARRIVED = "EVENT_ARRIVED";
    public static final String EVENT_CANCEL_ON_ARRIVAL = "EVENT_CANCEL_ON_ARRIVAL";
    public static final String EVENT_END_TRIP_REQUEST = "EVENT_END_TRIP_REQUEST";
    public static final String EVENT_RECEIVE_LOCATION = "EVENT_RECEIVE_LOCATION";
    public static final String EVENT_RIDE_CANCELLED = "EVENT_RIDE_CANCELLED";
    public static final String EVENT_RIDE_CANCELLED_BY_DRIVER = "EVENT_RIDE_CANCELLED_BY_DRIVER";
    public static final String EVENT_RIDE_COMPLETED = "EVENT_RIDE_COMPLETED";
    public static final String EVENT_TRIP_ENDED = "EVENT_TRIP_ENDED";
    public static final String EVENT_TRIP_STARTED = "EVENT_TRIP_STARTED";
    public static final String EVENT_UPDATE_DRIVER_WALLET = "EVENT_UPDATE_DRIVER_WALLET";
    public static final String ICVHWFXOFVIODSQ = "ICVHWFXOFVIODSQ";
    public static final String ICVHWFXOFVIOFDSOQ = "ICVHWFXOFVIOFDSOQ";
    public static final String INVALID_SESSION = "INVALID_SESSION";
    public static final String KEY_API_SUCCESS = "KEY_API_SUCCESS";
    public static final String KEY_EQ_TIME = "KEY_EQ_TIME";
    public static final String KEY_RIDE_STAGE = "KEY_RIDE_STAGE";
    public static final String KEY_RIDE_STATUS = "KEY_RIDE_STATUS";
    public static final String KEY_SOCKET_MESSAGE = "KEY_SOCKET_MESSAGE";
    public static final String KEY_TO_VALUE = "KEY_TO_VALUE";
    public static final String MAKE = "MAKE";
    public static final String MODEL = "MODEL";
    public static final String OWVHGHM = "OWVHGHM";
    public static final String PASSENGER_CONTACT = "PASSENGER_CONTACT";
    /**
     * Also a bundle key: the resumed-ride intent carries the pending status under this name, and
     * the test reads it as a string.
     */
    public static final String PENDING_STATUS = "PENDING_STATUS";
    public static final String PHONE_NO = "PHONE_NO";
    public static final String PICK_UP_LAT = "PICK_UP_LAT";
    public static final String PICK_UP_LNG = "PICK_UP_LNG";
    public static final String PICK_UP_LOCATION = "PICK_UP_LOCATION";
    public static final String PLATE_NUMBER = "PLATE_NUMBER";
    public static final String REGISTRATION_ID = "REGISTRATION_ID";
    public static final String REMARK_SUFFIX = "REMARK_SUFFIX";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String RIDE_END_TIME = "RIDE_END_TIME";
    public static final String RIDE_MILES = "RIDE_MILES";
    public static final String RIDE_REQUEST = "RIDE_REQUEST";
    public static final String RIDE_START_TIME = "RIDE_START_TIME";
    public static final String RIDE_STATUS = "RIDE_STATUS";
    public static final String ROUTE_IMAGE_URL = "ROUTE_IMAGE_URL";
    /**
     * Used as a preference key for the current session. The test expects the ride socket to listen
     * on an event named after the value stored here.
     */
    public static final String SESSION_ID = "SESSION_ID";
    public static final String START_LATITUDE = "START_LATITUDE";
    public static final String START_PARAM_ADDRESS = "START_PARAM_ADDRESS";
    public static final String START_PARAM_AUTH = "START_PARAM_AUTH";
    public static final String START_PARAM_DRIVER = "START_PARAM_DRIVER";
    public static final String START_PARAM_LAT = "START_PARAM_LAT";
    public static final String START_PARAM_LNG = "START_PARAM_LNG";
    public static final String START_PARAM_ORDER_ID = "START_PARAM_ORDER_ID";
    public static final String START_RIDE_LAT = "START_RIDE_LAT";
    public static final String START_RIDE_LNG = "START_RIDE_LNG";
    public static final String STATUS_PARAM_DRIVER_ID = "STATUS_PARAM_DRIVER_ID";
    public static final String STATUS_PARAM_MOBILE_ID = "STATUS_PARAM_MOBILE_ID";
    public static final String STATUS_PARAM_SIGNATURE = "STATUS_PARAM_SIGNATURE";
    public static final String SUCCESS = "SUCCESS";
    public static final String TAB_POSITION = "TAB_POSITION";
    public static final String TOTAL_MILES = "TOTAL_MILES";
    public static final String TRIP_ID = "TRIP_ID";
    public static final String UPDATE_DRIVER = "UPDATE_DRIVER";
    public static final String UPDATE_PARAM_DRIVER_ID = "UPDATE_PARAM_DRIVER_ID";
    public static final String UPDATE_PARAM_DRIVER_STATUS = "UPDATE_PARAM_DRIVER_STATUS";
    public static final String UPDATE_PARAM_LATITUDE = "UPDATE_PARAM_LATITUDE";
    public static final String UPDATE_PARAM_LONGITUDE = "UPDATE_PARAM_LONGITUDE";
    public static final String UPDATE_PARAM_MOBILE_ID = "UPDATE_PARAM_MOBILE_ID";
    public static final String UPDATE_PARAM_NEW_VEHICLE_ID = "UPDATE_PARAM_NEW_VEHICLE_ID";
    public static final String UPDATE_PARAM_SESSION_ID = "UPDATE_PARAM_SESSION_ID";
    public static final String UPDATE_PARAM_SIGNATURE = "UPDATE_PARAM_SIGNATURE";
    public static final String UPDATE_PARAM_VEHICLE_ID = "UPDATE_PARAM_VEHICLE_ID";
    public static final String VEHICLE_ID = "VEHICLE_ID";
    public static final String YEAR = "YEAR";
    /**
     * In this group, passengerPhoneKey names the bundle entry that holds the passenger's phone in
     * a resumed ride.
     */
    public static final String acceptedAtParam = "acceptedAtParam";
    public static final String accountParam = "accountParam";
    public static final String availabilityKey = "availabilityKey";
    public static final String balanceKey = "balanceKey";
    public static final String bookingDetailKey = "bookingDetailKey";
    public static final String bookingDetailParam = "bookingDetailParam";
    public static final String bookingIdKey = "bookingIdKey";
    public static final String bookingRefParam = "bookingRefParam";
    public static final String bookingTypeKey = "bookingTypeKey";
    public static final String cipherAlgorithm = "cipherAlgorithm";
    public static final String driverParam = "driverParam";
    public static final String dropoffAddressKey = "dropoffAddressKey";
    public static final String dropoffAddressParam = "dropoffAddressParam";
    public static final String dropoffLatKey = "dropoffLatKey";
    public static final String dropoffLatParam = "dropoffLatParam";
    public static final String dropoffLngKey = "dropoffLngKey";
    public static final String dropoffLngParam = "dropoffLngParam";
    public static final String fareParam = "fareParam";
    public static final String passengerNameKey = "passengerNameKey";
    public static final String passengerPhoneKey = "passengerPhoneKey";
    public static final String paymentMethod = "paymentMethod";
    public static final String paymentResultEvent = "paymentResultEvent";
    public static final String paymentSubmitEvent = "paymentSubmitEvent";
    public static final String pickupAddressParam = "pickupAddressParam";
    public static final String pickupLatParam = "pickupLatParam";
    public static final String pickupLngParam = "pickupLngParam";
    public static final String pickupMethod = "pickupMethod";
    public static final String responseKey = "responseKey";
    public static final String senderIdKey = "senderIdKey";
    public static final String senderTagKey = "senderTagKey";
    public static final String shiftKey = "shiftKey";
    public static final String statusParam = "statusParam";
    public static final String successKey = "successKey";
    public static final String vehicleKey = "vehicleKey";
}
