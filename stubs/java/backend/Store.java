// Stand-in backend server (see BackendServer): its in-memory data.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The in-memory data of the stand-in backend: seeded drivers and venues (from backend-seed.json
 * on the class path) plus everything the app creates (passengers, cards, bookings, chats,
 * feedback, uploaded files). Also the small geo and text helpers shared by the APIs.
 */
final class Store {

    // ---- seeded data (field names are the keys of backend-seed.json) ----

    static final class SeedReview {
        String name, comment;
        double stars;
    }

    static final class Driver {
        String id, email, name, phone, photo, vehicleType, plate, make, model, year, address;
        String services, languages;
        double lat, lng, minPrice, pricePerMile, rating;
        int ratingCount;
        List<SeedReview> reviews = new ArrayList<>();
    }

    static final class Venue {
        String id, name, address, city, category;
        double lat, lng;
    }

    static final class Passenger {
        String id, email, password, name, phone, gender, disability, image, regId, deviceType;
        String loginType = "account";
        boolean loggedIn;
    }

    static final class Seed {
        double centreLat, centreLng;
        String currency, fee, tax;
        List<Driver> drivers = new ArrayList<>();
        List<Venue> venues = new ArrayList<>();
        List<Passenger> passengers = new ArrayList<>();
    }

    // ---- data made by requests ----

    static final class Card {
        String id, ownerEmail, card;
        boolean isDefault;
    }

    static final class Booking {
        String ref, passengerEmail, startAddress, endAddress, bookingType, note;
        double fromLat, fromLng, toLat, toLng, airMiles, roadMiles;
        int travelMinutes;
        /** Drivers asked, in calling order (nearest first); current indexes the one being called. */
        List<String> driverIds = new ArrayList<>();
        int current = -1, calls;
        /** Set once the passenger accepts a driver. */
        String driverId;
        String state = QUOTED;
        long created, booked, boarded, ended;
        String paymentType = "", paymentNonce, paymentCardId, transactionId;
        double paymentAmount;
    }

    static final String QUOTED = "quoted", CALLING = "calling", DRIVER_ACCEPTED = "driver_accepted",
            ACCEPTED = "accepted", BOARDED = "boarded", COMPLETED = "completed",
            CANCELLED = "cancelled", UNANSWERED = "unanswered";

    static final class Chat {
        String id, conversation, senderId, type, message;
        long time;
    }

    static final class Feedback {
        String ref, passengerEmail, driverId, comments, ratedBy, successful;
        double stars;
        long time;
    }

    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    // ---- the store ----

    String baseUrl = "";
    final String currency, fee, tax;
    final double centreLat, centreLng;
    final Map<String, Driver> drivers = new LinkedHashMap<>();          // by id
    final List<Venue> venues;
    final Map<String, Passenger> passengers = new LinkedHashMap<>();    // by lower-case email
    final Map<String, Card> cards = new LinkedHashMap<>();              // by id
    final Map<String, Booking> bookings = new LinkedHashMap<>();        // by reference id
    final Map<String, Chat> chats = new LinkedHashMap<>();              // by id
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, String> phoneCodes = new HashMap<>();             // number -> code
    final Map<String, Upload> uploads = new HashMap<>();                // file name -> content
    int nextPassengerId, nextCardId = 1, nextRef = 5001, nextChatId = 1, nextUpload = 1;

    private Store(Seed seed) {
        currency = seed.currency;
        fee = seed.fee;
        tax = seed.tax;
        centreLat = seed.centreLat;
        centreLng = seed.centreLng;
        int maxId = 1000;
        for (Driver d : seed.drivers) {
            drivers.put(d.id, d);
            maxId = Math.max(maxId, Integer.parseInt(d.id));
        }
        venues = seed.venues;
        // Passenger ids come after every driver id so that an id names one person only (chat
        // conversations are lists of ids).
        nextPassengerId = maxId + 1;
        for (Passenger p : seed.passengers) {
            p.id = String.valueOf(nextPassengerId++);
            p.email = key(p.email);
            passengers.put(p.email, p);
        }
    }

    static Store load(String resource) {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException(resource + " is not on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(r, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    // ---- look-ups ----

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    Passenger passenger(String emailOrId) {
        Passenger p = passengers.get(key(emailOrId));
        if (p != null) return p;
        for (Passenger q : passengers.values()) if (q.id.equals(emailOrId.trim())) return q;
        return null;
    }

    /** The app sends a driver either by id (txtb_id) or by e-mail; both are accepted. */
    Driver driver(String idOrEmail) {
        if (idOrEmail == null) return null;
        Driver d = drivers.get(idOrEmail.trim());
        if (d != null) return d;
        for (Driver e : drivers.values()) if (e.email.equalsIgnoreCase(idOrEmail.trim())) return e;
        return null;
    }

    /** Absolute URL for a seeded or stored path ("/photos/x.png" becomes base + path). */
    String absolute(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) return "";
        return pathOrUrl.startsWith("/") ? baseUrl + pathOrUrl : pathOrUrl;
    }

    /** Keeps an uploaded file and answers the URL the server serves it back at. */
    String storeUpload(Req.Part part) {
        String safe = part.filename == null ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (nextUpload++) + "-" + safe;
        uploads.put(name, new Upload(guessType(safe, part.contentType), part.bytes));
        return baseUrl + "/files/" + name;
    }

    private static String guessType(String name, String sent) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".3gp")) return "audio/3gpp";
        if (n.endsWith(".mp4") || n.endsWith(".m4a")) return "audio/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        // Retrofit's TypedFile here carries "multipart/form-data" as its type, which says nothing.
        if (sent != null && !sent.isEmpty() && !sent.startsWith("multipart/")) return sent;
        return "application/octet-stream";
    }

    // ---- geo and text helpers ----

    /** Great-circle distance in miles (haversine, the earth radius the app's distFrom uses). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.pow(Math.sin(dLng / 2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        return 3958.75 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static final double METRES_PER_MILE = 1609.344;
    /** Roads are longer than the straight line; the quote's road distance is this times the air distance. */
    static final double ROAD_FACTOR = 1.2;
    /** Average town speed used for every travel time. */
    static final double MPH = 20.0;

    static int minutes(double miles) {
        return (int) Math.ceil(miles / MPH * 60.0 - 1e-9);
    }

    /** "0 min", "1 min", "N mins": ActivityNearDriverMap cuts the last 3 or 5 characters. */
    static String minutesText(int m) {
        return m <= 1 ? m + " min" : m + " mins";
    }

    static String milesText(double miles) {
        return String.format(Locale.US, "%.2f mile", miles);
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** The driver's own pricing: min price covers the first mile, each further mile at the per-mile price. */
    static double fare(Driver d, double miles) {
        return d.minPrice + Math.max(0.0, miles - 1.0) * d.pricePerMile;
    }

    static String chatTime(long t) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format(new Date(t));
    }

    /** The format ConversationAdater parses ("dd/MM/yyyy HH:mm:ss a"). */
    static String conversationTime(long t) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a", Locale.US).format(new Date(t));
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
