/*
 * Holds a Volley request queue, an image cache, two maps keyed by string and a handler. The
 * constructor stores the queue and cache, creates empty maps and a main-thread handler, and sets
 * the batch size to 100.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.util.HashMap;

public class ImageLoader {
    private final RequestQueue requestQueue;
    private int batchSize;
    private final ImageCache imageCache;
    private final HashMap<String, Object> pendingRequests;
    private final HashMap<String, Object> batchedResponses;
    private final Handler mainHandler;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this.batchSize = 100;
        this.pendingRequests = new HashMap<String, Object>();
        this.batchedResponses = new HashMap<String, Object>();
        // Bound to the main looper, so anything posted through it runs on the UI thread, whichever
        // thread built the loader.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.requestQueue = queue;
        this.imageCache = imageCache;
    }

    public interface ImageCache {
    }
}
