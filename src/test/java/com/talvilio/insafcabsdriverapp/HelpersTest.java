/*
 * Robolectric tests of the helper classes, with network calls going to StandInServer, whose state
 * is reset before each test. A Volley queue from RequestQueueFactory is created lazily once per
 * test. The send helper turns an asynchronous JsonObjectRequest into a blocking call by polling
 * with await. The tests cover request encoding and charset parsing, PooledByteArrayOutputStream
 * buffer handling, BitmapLruCache sizing, DirectionsParser output layout and AddressResolver
 * reverse geocoding.
 */
package com.talvilio.insafcabsdriverapp;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ByteArrayPool;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AddressResolver;
import unnamed.BitmapLruCache;
import unnamed.DirectionsParser;
import unnamed.ImageLoader;
import unnamed.JsonObjectRequest;
import unnamed.PooledByteArrayOutputStream;
import unnamed.RequestQueueFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The helper classes, each through its own code as its callers use it. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private String server;
    private Application app;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        // start() returns the server's base URL, which the requests below append paths to.
        server = StandInServer.start();
        // Clears the server's stored rides and other state, so one test's requests cannot affect
        // another's.
        StandInServer.control("reset", new JSONObject());
        app = RuntimeEnvironment.getApplication();
    }

    private RequestQueue queue() {
        // JUnit creates a new instance for each test, so each test that calls this gets its own
        // queue.
        if (queue == null) {
            queue = RequestQueueFactory.newRequestQueue(app);
        }
        return queue;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to about ten seconds. Idling the main looper delivers the responses that
        // Volley's worker threads post back to it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the time allowed.
        assertTrue(done.getAsBoolean());
    }

    /** Sends a JsonObjectRequest through the factory's queue; returns the reply or the error. */
    private Object send(String path, JSONObject body) throws InterruptedException {
        // A one-element array gives the lambdas a slot they can write into; either the success
        // listener or the error listener fills it.
        final Object[] out = new Object[1];
        // A null body makes the request a GET, and a JSONObject body makes it a POST.
        queue().add(new JsonObjectRequest(server + path, body, r -> out[0] = r, e -> out[0] = e));
        await(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void jsonRequestPostsUtf8JsonThroughAStartedQueueCachedUnderTheAppCache() throws Exception {
        // Non-ASCII characters from several scripts show whether the body survives UTF-8 encoding
        // and decoding unchanged.
        String address = "Gulberg — Café Ω, لاہور";
        JSONObject ride = (JSONObject) send("/control/request-ride", new JSONObject()
                .put("pickup", new JSONObject().put("lat", 31.51).put("lng", 74.34).put("address", address))
                .put("dropoff", "Lahore Fort"));
        JSONArray rides = ((JSONObject) send("/control/state", null)).getJSONArray("rides");
        String stored = null;
        // Finds the stored ride by the rideId the server replied with, then reads back the pickup
        // address it saved.
        for (int i = 0; i < rides.length(); i++) {
            if (rides.getJSONObject(i).getString("id").equals(ride.getString("rideId"))) {
                stored = rides.getJSONObject(i).getJSONObject("pickup").getString("address");
            }
        }
        assertEquals(address, stored);
        // The queue keeps its disk cache in a "volley" folder under the app's cache directory.
        assertTrue(new File(app.getCacheDir(), "volley").isDirectory());
    }

    @Test
    public void bodylessRequestIsAGetAndItsReplyIsReadInTheHeadersCharsetOrElseAParseError() throws Exception {
        // Only a GET is served the photo; a POST there is a 404 (a ServerError, not a ParseError).
        assertTrue(send("/photos/102.png", null) instanceof ParseError);

        JsonObjectRequest request = new JsonObjectRequest(server, null, r -> { }, e -> { });
        // parseNetworkResponse is not public, so it is called through reflection to feed it bytes
        // and headers directly.
        Method parse = JsonObjectRequest.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        parse.setAccessible(true);
        byte[] latin = "{\"a\":\"é\"}".getBytes("ISO-8859-1");
        Response<?> given = (Response<?>) parse.invoke(request, new NetworkResponse(latin,
                Collections.singletonMap("Content-Type", "application/json; charset=ISO-8859-1")));
        // Latin-1 bytes decode correctly only because the charset named in the Content-Type header
        // is used.
        assertEquals("é", ((JSONObject) given.result).getString("a"));
        Response<?> unnamed = (Response<?>) parse.invoke(request, new NetworkResponse("{\"a\":\"é\"}".getBytes("UTF-8"),
                Collections.singletonMap("Content-Type", "application/json")));
        // With no charset in the header, the UTF-8 bytes still decode to é.
        assertEquals("é", ((JSONObject) unnamed.result).getString("a"));
    }

    @Test
    public void pooledStreamTakesPooledBuffersGrowsTwiceKeepingContentsAndGivesThemBack() throws Exception {
        final List<Integer> asked = new ArrayList<>();
        final List<byte[]> given = new ArrayList<>(), returned = new ArrayList<>();
        ByteArrayPool pool = new ByteArrayPool(4096) {
            @Override
            public synchronized byte[] getBuf(int len) {
                asked.add(len);
                byte[] buf = super.getBuf(len);
                given.add(buf);
                return buf;
            }

            @Override
            public synchronized void returnBuf(byte[] buf) {
                returned.add(buf);
                super.returnBuf(buf);
            }
        };
        // Asked for 10 bytes, the stream still takes a 256-byte buffer from the pool, the first
        // value in asked.
        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(pool, 10);
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        out.write(data, 0, 250);
        // 250 + 50 = 300 bytes no longer fit in 256, so the stream asks for twice the needed size,
        // 600, and copies the old contents across.
        out.write(data, 250, 50);
        assertEquals(Arrays.asList(256, 600), asked);
        assertArrayEquals(data, out.toByteArray());
        // The 256-byte buffer goes back to the pool as soon as it is replaced.
        assertSame(given.get(0), returned.get(0));
        out.close();
        // close() returns the 600-byte buffer as well.
        assertSame(given.get(1), returned.get(1));
    }

    @Test
    public void bitmapCacheCountsKilobytesAndDefaultsToAnEighthOfTheHeapForTheImageLoader() {
        // The no-argument constructor sizes the cache at one eighth of the maximum heap, counted
        // in kilobytes.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024 / 8, new BitmapLruCache().maxSize());
        BitmapLruCache cache = new BitmapLruCache(100);
        new ImageLoader(queue(), cache);
        for (String key : new String[] {"a", "b", "c"}) {
            // 100 x 100 ARGB_8888 is 40000 bytes, 39 KB: a third one overflows 100 KB.
            cache.put(key, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }
        // Two bitmaps of 39 KB each remain, 78 in total, after the first one was evicted.
        assertEquals(78, cache.size());
        assertNull(cache.get("a"));
    }

    @Test
    public void directionsReplyBecomesPerRouteDistanceDurationAndThePathPoints() throws Exception {
        JSONObject reply = (JSONObject) send("/maps/api/directions/json?origin=31.5102,74.3441&destination=31.5879,74.3157", null);
        // For each route, the parser gives a list of maps: a distance entry, a duration entry,
        // then one entry per path point.
        List<List<HashMap<String, String>>> routes = new DirectionsParser().parseRoutes(reply);
        JSONObject leg = reply.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals(leg.getJSONObject("distance").getString("text"), path.get(0).get("distance"));
        assertEquals(leg.getJSONObject("duration").getString("text"), path.get(1).get("duration"));
        // One leg gives the distance and duration entries plus the 12 points the server's polyline
        // holds.
        assertEquals(2 + 12, path.size());
        // The first point is the request's origin latitude and the last is the destination
        // longitude.
        assertEquals("31.5102", path.get(2).get("lat"));
        assertEquals("74.3157", path.get(13).get("lng"));
    }

    @Test
    public void polylinesDecodeSignedDeltasAndARouteThatFailsIsDroppedAfterTheGoodOnes() throws Exception {
        JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", "_p~iF~ps|U_ulLnnqC_mqNvxq`@"));
        JSONObject leg = new JSONObject().put("distance", new JSONObject().put("text", "1 km"))
                .put("duration", new JSONObject().put("text", "2 mins")).put("steps", new JSONArray().put(step));
        JSONObject reply = new JSONObject().put("routes", new JSONArray()
                .put(new JSONObject().put("legs", new JSONArray().put(leg).put(leg)))
                .put(new JSONObject().put("legs", new JSONArray().put(new JSONObject()))));
        List<List<HashMap<String, String>>> routes = new DirectionsParser().parseRoutes(reply);
        // The failed route is dropped, and the good route before it is kept.
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        // Two legs of 2 entries plus 3 points each give 10 entries.
        assertEquals(10, path.size());
        assertEquals("38.5", path.get(2).get("lat"));
        assertEquals("-120.2", path.get(2).get("lng"));
        // Index 4 is the third point of the first leg; the values show the decoder adds signed
        // deltas, since the longitude goes further negative.
        assertEquals("43.252", path.get(4).get("lat"));
        assertEquals("-126.453", path.get(4).get("lng"));
        // Index 5 is the second leg's distance, so index 6 is its duration.
        assertEquals("2 mins", path.get(6).get("duration"));
    }

    @Test
    public void reverseGeocodingGivesTheFirstAddressAndWritesItIntoTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // Passing the view makes the resolver also write the address it finds into it.
        String address = new AddressResolver(activity, view).reverseGeocode(new LatLng(31.5103, 74.3440));
        assertEquals("Liberty Market, Gulberg III, Lahore, Pakistan", address);
        assertEquals(address, view.getText().toString());
    }

    @Test
    public void reverseGeocodingIsEmptyWhenTheServiceFindsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A NaN latitude finds no address, and the result is an empty string rather than null.
        assertEquals("", new AddressResolver(activity).reverseGeocode(new LatLng(Double.NaN, 74.3)));
    }
}
