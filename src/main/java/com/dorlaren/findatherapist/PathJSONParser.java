package com.dorlaren.findatherapist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions reply: every route becomes one path of points {"lat", "lng"} (numeric text),
 * joined from the encoded polylines of its legs' steps in order.
 */
public class PathJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] point : decodePoly(polyline)) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("lat", Double.toString(point[0]));
                        hm.put("lng", Double.toString(point[1]));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * The encoded polyline format: each coordinate is the difference from the previous one, in
     * 1e-5 degrees, zigzag-signed and written as 5-bit chunks (low first, 0x20 = more follows),
     * each chunk plus 63 as a character.
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<double[]>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int[] delta = new int[2];
            for (int c = 0; c < 2; c++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[c] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
