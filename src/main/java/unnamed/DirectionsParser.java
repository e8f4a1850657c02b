/*
 * Turns a directions JSON reply into plain string maps for drawing routes. parseRoutes walks the
 * routes, then each route's legs, then each leg's steps. For every step it hands the encoded
 * polyline to decodePolyline, which expands it into coordinates. Each route becomes one list that
 * holds, for each leg, a distance map, a duration map and then one lat/lng map per decoded point.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {

    /**
     * Decodes the drawn path to LatLng list
     * @return List(LatLng)
     */
    private List<LatLng> decodePolyline(String poly) {
        // Each point is stored as a change from the previous point, in units of 1e-5 degrees. lat
        // and lng accumulate these changes across the whole string.
        int index = 0;
        List<LatLng> poys = new ArrayList<LatLng>();
        int len = poly.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 carries 5 data bits, and a value of 32 or more means
                // another chunk follows. Example: "A" is 65, so b is 2, result is 2 and the loop
                // stops.
                b = poly.charAt(index++) - 63;
                result |= (b & 0X1f) << shift;
                shift += 5;
            } while (b >= 0X20);

            // The low bit is the sign. A result of 2 gives a change of 1, while "@" (64, result 1)
            // gives ~0, which is -1. So "A@" decodes to the point (0.00001, -0.00001).
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;

            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0X1f) << shift;
                shift += 5;
            } while (b >= 0X20);

            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            LatLng p = new LatLng(((double) lat / 1E5), ((double) lng / 1E5));
            poys.add(p);
        }
        return poys;
    }

    /**
     * Parses the routes of a directions response into lists of distance, duration and point maps
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;

        try {
            // Retrieve the routes
            jRoutes = jObject.getJSONArray("routes");

            // For every route in the route add them to the routes List
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

                // Now that we have legs array we can extract each steps lat and lng
                for (int j = 0; j < jLegs.length(); j++) {


                    // A leg without distance, duration or steps throws JSONException. The route
                    // being built is then dropped, and only the routes completed before it are
                    // returned.
                    JSONObject distance = ((JSONObject) jLegs.get(j)).getJSONObject("distance");
                    HashMap<String, String> distanceMap = new HashMap<String, String>();
                    distanceMap.put("distance", distance.getString("text"));

                    JSONObject duration = ((JSONObject) jLegs.get(j)).getJSONObject("duration");
                    HashMap<String, String> durationMap = new HashMap<String, String>();
                    durationMap.put("duration", duration.getString("text"));

                    path.add(distanceMap);
                    path.add(durationMap);

                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = "";

                        polyline = (String)((JSONObject)((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        // A string that ends in the middle of a point makes charAt throw
                        // StringIndexOutOfBoundsException. The generic catch below swallows it,
                        // with the same result as a JSON error.
                        List<LatLng> list = decodePolyline(polyline);

                        // Now we have a list of LatLng decoded from the drawn polyline

                        for (int l = 0; l < list.size(); l++) {
                            // Coordinates are kept as decimal strings under "lat" and "lng", so
                            // readers must parse them back into numbers.
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(list.get(l).latitude));
                            hm.put("lng", Double.toString(list.get(l).longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        catch (Exception e) {
        }

        // A reply without "routes" yields an empty list.
        return routes;
    }
}
