/*
 * Keeps one process-wide Volley queue behind a lazily built singleton; each request is tagged
 * before it is queued.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Holds the app-wide request queue, made on first use.
 */
public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // Uses the application context, so the singleton holds on to no activity.
        requestQueue = RequestQueueFactory.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        // Because getInstance is synchronized, two first calls cannot build two queues.
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
