/*
 * Volley request that sends a JSON object as its body and parses the reply into a JSONObject. The
 * body object is handed to JsonRequest as a string. The response bytes are decoded with the
 * charset named in the headers and parsed, and the cache headers are passed along with the result.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(final int method, final String url, final JSONObject object, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(method, url, (object == null) ? null : object.toString(), listener, errorListener);
    }

    public JsonObjectRequest(final String url, final JSONObject object, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // Without an explicit method, a null body gives 0 (GET) and a non-null body gives 1
        // (POST), using Volley's method codes.
        this((object == null) ? 0 : 1, url, object, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(final NetworkResponse networkResponse) {
        try {
            // Falls back to utf-8 when the headers name no charset. An unknown charset or invalid
            // JSON becomes a ParseError, which reaches the error listener.
            final String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(networkResponse));
        }
        catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        catch (JSONException e2) {
            return Response.error(new ParseError(e2));
        }
    }
}
