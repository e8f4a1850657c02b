package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

/**
 * Sends a String body as utf-8 JSON and passes parsed results to the listener. Subclasses supply
 * the parsing.
 */
public abstract class JsonRequest<T> extends Request<T> {
    private static final String CONTENT_TYPE;
    private final String body;
    private final Response.Listener<T> listener;

    public JsonRequest(final int method, final String url, final String body, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    abstract protected Response<T> parseNetworkResponse(final NetworkResponse networkResponse);

    @Override
    protected void deliverResponse(final T response) {
        this.listener.onResponse(response);
    }

    // Content type of the body, same as getBodyContentType()
    @Override
    public String getPostBodyContentType() {
        // getPostBodyContentType() and getPostBody() delegate to getBodyContentType() and
        // getBody(), so an override of either member of a pair also changes the other.
        return this.getBodyContentType();
    }

    // Body bytes, same as getBody()
    @Override
    public byte[] getPostBody() {
        return this.getBody();
    }

    // JSON content type with the utf-8 charset
    @Override
    public String getBodyContentType() {
        return JsonRequest.CONTENT_TYPE;
    }

    // The JSON body encoded as utf-8, or null when there is no body
    @Override
    public byte[] getBody() {
        byte[] result = null;
        try {
            if (this.body != null) {
                // utf-8 support is required of every Java platform, so the catch below is not
                // expected to run. If it did, null would be returned.
                result = this.body.getBytes("utf-8");
            }
        }
        catch (UnsupportedEncodingException e) {
            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "utf-8");
        }
        return result;
    }

    static {
        // This gives "application/json; charset=utf-8".
        CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    }
}
