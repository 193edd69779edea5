// Stand-in backend server (see BackendServer): Foursquare and Google Places search.
package backend;

import backend.Req.Reply;
import backend.Store.Venue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Store.obj;

/**
 * Foursquare venue search (GET /v2/venues/search) and Google Places nearby search
 * (GET /maps/api/place/json, the path GetGooglePlaces makes, and /maps/api/place/nearbysearch/json),
 * both answered from the seeded venues: within the radius of the point, nearest first, and, when
 * a query is given, only names containing it (case-insensitive).
 */
final class PlacesApi {
    private final Store s;

    PlacesApi(Store store) {
        this.s = store;
    }

    private static final class Hit {
        final Venue venue;
        final double metres;

        Hit(Venue venue, double metres) {
            this.venue = venue;
            this.metres = metres;
        }
    }

    /** "lat,lng" or null. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * FourSqureFragment replaces spaces with "%20" before Retrofit encodes the value, so the
     * query arrives as "%20" text after one decoding: decode such escapes once more.
     */
    private static String query(String q) {
        return q.matches(".*%[0-9A-Fa-f]{2}.*") ? Req.decode(q, StandardCharsets.UTF_8).trim() : q.trim();
    }

    private List<Hit> search(double[] at, double radiusMetres, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<Hit> hits = new ArrayList<>();
        for (Venue v : s.venues) {
            double m = Store.miles(at[0], at[1], v.lat, v.lng) * Store.METRES_PER_MILE;
            if (m <= radiusMetres && (q.isEmpty() || v.name.toLowerCase(Locale.ROOT).contains(q))) hits.add(new Hit(v, m));
        }
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                return Double.compare(a.metres, b.metres);
            }
        });
        return hits;
    }

    private static double number(String v, double fallback) {
        try {
            return v.isEmpty() ? fallback : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** intent=global searches every seeded venue (still nearest first); other intents use radius (default 5000 m). */
    Reply foursquare(Req r) {
        if (!r.method.equals("GET")) return Reply.json(405, obj("meta", obj("code", 405, "errorType", "method_not_allowed")));
        double[] at = point(r.p("ll"));
        if (at == null) {
            return Reply.json(400, obj("meta", obj("code", 400, "errorType", "param_error",
                    "errorDetail", "Must provide parameter ll as lat,lng"), "response", obj()));
        }
        boolean global = "global".equalsIgnoreCase(r.p("intent"));
        double radius = global ? Double.MAX_VALUE : Math.min(100000, number(r.p("radius"), 5000));
        List<Hit> hits = search(at, radius, query(r.p("query")));
        int limit = (int) Math.max(1, Math.min(50, number(r.p("limit"), 30)));
        List<Object> venues = new ArrayList<>();
        for (Hit h : hits.subList(0, Math.min(limit, hits.size()))) {
            Venue v = h.venue;
            List<String> formatted = new ArrayList<>();
            formatted.add(v.address);
            formatted.add(v.city);
            venues.add(obj("id", v.id, "name", v.name,
                    "location", obj("address", v.address, "lat", v.lat, "lng", v.lng, "distance", Math.round(h.metres),
                            "city", v.city, "country", "United Kingdom", "cc", "GB", "formattedAddress", formatted),
                    "categories", Collections.singletonList(obj("id", "cat-" + v.category.toLowerCase(Locale.ROOT).replace(' ', '-'),
                            "name", v.category, "primary", true))));
        }
        return Reply.ok(obj("meta", obj("code", 200), "response", obj("venues", venues)));
    }

    /** location + radius (metres, default 5000); keyword or name filters by name. */
    Reply google(Req r) {
        if (!r.method.equals("GET")) return Reply.json(405, obj("results", new ArrayList<>(), "status", "INVALID_REQUEST"));
        double[] at = point(r.p("location"));
        if (at == null) {
            return Reply.ok(obj("html_attributions", new ArrayList<>(), "results", new ArrayList<>(),
                    "status", "INVALID_REQUEST", "error_message", "location must be given as lat,lng"));
        }
        String q = r.p("keyword").isEmpty() ? r.p("name") : r.p("keyword");
        List<Object> results = new ArrayList<>();
        for (Hit h : search(at, Math.min(50000, number(r.p("radius"), 5000)), query(q))) {
            Venue v = h.venue;
            Map<String, Object> loc = obj("lat", v.lat, "lng", v.lng);
            results.add(obj("place_id", "place-" + v.id, "id", v.id, "name", v.name, "vicinity", v.address + ", " + v.city,
                    "geometry", obj("location", loc),
                    "types", Collections.singletonList(v.category.toLowerCase(Locale.ROOT).replace(' ', '_'))));
        }
        return Reply.ok(obj("html_attributions", new ArrayList<>(), "results", results,
                "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }
}
