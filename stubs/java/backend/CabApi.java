// Stand-in backend server (see BackendServer): the cab backend's API.
package backend;

import backend.Req.Reply;
import backend.Store.Booking;
import backend.Store.Card;
import backend.Store.Chat;
import backend.Store.Driver;
import backend.Store.Feedback;
import backend.Store.Passenger;
import backend.Store.SeedReview;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static backend.Store.obj;

/**
 * The cab backend: /json.php?tag=... and /webservices/*.php.
 *
 * Two reply families, as the app parses them: json.php replies carry a boolean "type" (Gson into
 * CommonResponse, CardList, ClientToken, ResCodeVerification) and a "message"; webservices
 * replies carry a numeric "type" (1 = success, 0 = failure; ResponseWithInt, NormalBooking,
 * RefuseCall, getInt("type")) and mostly a capitalised "Message".
 * Every method runs under the one lock of this object.
 */
final class CabApi {
    static final String INVALID_LOGIN = "INVALID USERNAME or PASSWORD";

    private final Store s;
    private final SecureRandom random = new SecureRandom();

    CabApi(Store store) {
        this.s = store;
    }

    // =====================================================================================
    // json.php?tag=...
    // =====================================================================================

    synchronized Reply jsonPhp(Req r) {
        switch (r.p("tag")) {
            case "pass_register": return register(r);
            case "login": return login(r);
            case "forgotPassword": return forgotPassword(r);
            case "sendPhoneCode": return sendPhoneCode(r);
            case "verifyPhoneCode": return verifyPhoneCode(r);
            case "update_user_info": return updateUserInfo(r);
            case "logout": return logout(r);
            case "getClientToken": return clientToken(r);
            case "getUserCards": return userCards(r);
            case "AddUserCard": return addCard(r);
            case "updateUserCard": return updateCard(r);
            case "deleteUserCards": return deleteCard(r);
            case "PaymentByCash": return pay(r, "cash");
            case "PaymentByNounce": return pay(r, "card");
            default: return Reply.json(404, obj("type", false, "message", "Unknown tag: " + r.p("tag")));
        }
    }

    private static Reply ok(String message, Object... more) {
        Map<String, Object> m = obj("type", true, "message", message);
        m.putAll(obj(more));
        return Reply.ok(m);
    }

    private static Reply fail(String message) {
        return Reply.ok(obj("type", false, "message", message));
    }

    private Map<String, Object> taxFee() {
        return obj("currency", s.currency, "fee", s.fee, "tax", s.tax);
    }

    private static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Normal sign-up is multipart (login sent twice: the e-mail, then "account"); facebook's is a form. */
    private Reply register(Req r) {
        boolean facebook = false;
        for (String v : r.all("login")) facebook |= "facebook".equalsIgnoreCase(v.trim());
        String email = Store.key(r.p("txtb_email"));
        String name = r.p("txtb_name");
        String password = r.p("txtb_password");
        if (!validEmail(email)) return fail("Please enter a valid email address");
        if (s.passengers.containsKey(email) || s.driver(email) != null) return fail("Email already exists");
        if (name.isEmpty()) return fail("Name is required");
        if (!facebook && password.isEmpty()) return fail("Password is required");
        Passenger p = new Passenger();
        p.id = String.valueOf(s.nextPassengerId++);
        p.email = email;
        p.name = name;
        p.password = facebook ? null : r.raw("txtb_password");
        p.phone = r.p("txtb_contactno");
        p.gender = r.p("txtb_gender");
        p.disability = r.p("txtb_disability");
        p.regId = r.p("regId");
        p.deviceType = r.p("platform").isEmpty() ? r.p("device_type") : r.p("platform");
        p.loginType = facebook ? "facebook" : "account";
        Req.Part photo = r.file("file");
        // facebook sends its picture URL as a plain "file" field
        p.image = photo != null ? s.storeUpload(photo) : r.p("file");
        p.loggedIn = true;
        s.passengers.put(email, p);
        return ok("Registered Successfully", "txtb_id", p.id, "curr_tax_fee", taxFee());
    }

    private Reply login(Req r) {
        if (!r.p("tag_type").isEmpty() && !"passenger".equalsIgnoreCase(r.p("tag_type"))) return fail(INVALID_LOGIN);
        Passenger p = s.passengers.get(Store.key(r.p("txtb_email")));
        if (p == null) return fail(INVALID_LOGIN);
        if (!"facebook".equalsIgnoreCase(r.p("login"))) {
            String password = r.raw("txtb_password");
            if (p.password == null || password.isEmpty() || !p.password.equals(password)) return fail(INVALID_LOGIN);
        }
        if (!r.p("regId").isEmpty()) p.regId = r.p("regId");
        if (!r.p("device_type").isEmpty()) p.deviceType = r.p("device_type");
        p.loggedIn = true;
        return ok("Login Successfully", "txtb_id", p.id, "txtb_name", p.name, "curr_tax_fee", taxFee());
    }

    private Reply forgotPassword(Req r) {
        String email = Store.key(r.p("email"));
        boolean known = "d".equalsIgnoreCase(r.p("userType")) ? s.driver(email) != null : s.passengers.containsKey(email);
        if (!validEmail(email) || !known) return fail("This email is not registered with us");
        return ok("A link to reset your password has been sent to " + email);
    }

    private static String phone(String raw) {
        return raw.replaceAll("[\\s()-]", "");
    }

    private Reply sendPhoneCode(Req r) {
        String number = phone(r.p("phoneNumber"));
        if (!number.matches("\\+?[0-9]{5,15}")) return fail("Please enter a valid phone number");
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        s.phoneCodes.put(number, code);
        return ok("Verification code sent", "phoneNumber", number, "phoneCode", code);
    }

    private Reply verifyPhoneCode(Req r) {
        String number = phone(r.p("phoneNumber"));
        String code = s.phoneCodes.get(number);
        if (code == null || !code.equals(r.p("phoneCode"))) return fail("Invalid verification code");
        s.phoneCodes.remove(number);
        return ok("Phone number verified", "phoneNumber", number);
    }

    private Reply updateUserInfo(Req r) {
        Passenger p = s.passengers.get(Store.key(r.p("txtb_email")));
        if (p == null) return fail("User not found");
        if (r.p("txtb_name").isEmpty()) return fail("Name is required");
        p.name = r.p("txtb_name");
        p.phone = r.p("txtb_contactno");
        p.disability = r.p("txtb_disability");
        // An empty password (facebook accounts) leaves the password as it was.
        if (!r.p("txtb_password").isEmpty()) p.password = r.raw("txtb_password");
        Req.Part photo = r.file("file");
        if (photo != null) p.image = s.storeUpload(photo);
        return ok("Profile updated successfully", "txtb_id", p.id, "txtb_name", p.name, "fbid", s.absolute(p.image));
    }

    private Reply logout(Req r) {
        Passenger p = s.passengers.get(Store.key(r.p("email")));
        if (p == null) return fail("User not found");
        p.loggedIn = false;
        p.regId = "";
        return ok("Logged out successfully");
    }

    private Reply clientToken(Req r) {
        Passenger p = s.passengers.get(Store.key(r.p("txtb_email")));
        if (p == null) return fail("User not found");
        return ok("Client token generated", "clientToken", "stub-client-token-" + UUID.randomUUID());
    }

    private List<Card> cardsOf(String email) {
        List<Card> list = new ArrayList<>();
        for (Card c : s.cards.values()) if (c.ownerEmail.equals(email)) list.add(c);
        return list;
    }

    private Map<String, Object> cardJson(Card c) {
        return obj("cardID", c.id, "txtb_card", c.card, "userID", s.passengers.get(c.ownerEmail).id,
                "default", c.isDefault ? "1" : "0");
    }

    /** type false with an empty list when there is no card, so both card screens take their "no card" path. */
    private Reply userCards(Req r) {
        String email = Store.key(r.p("txtb_email"));
        if (!s.passengers.containsKey(email)) return Reply.ok(obj("type", false, "message", "User not found", "data", new ArrayList<>()));
        List<Object> data = new ArrayList<>();
        for (Card c : cardsOf(email)) data.add(cardJson(c));
        if (data.isEmpty()) return Reply.ok(obj("type", false, "message", "No cards found", "data", data));
        return Reply.ok(obj("type", true, "message", data.size() + " card(s) found", "data", data));
    }

    private void makeDefault(Card card) {
        for (Card c : cardsOf(card.ownerEmail)) c.isDefault = c == card;
    }

    private Reply addCard(Req r) {
        String email = Store.key(r.p("txtb_email"));
        if (!s.passengers.containsKey(email)) return fail("User not found");
        String text = r.raw("txtb_card");
        if (text.trim().isEmpty()) return fail("Card details are missing");
        for (Card c : cardsOf(email)) if (c.card.equals(text)) return fail("Card already added");
        Card c = new Card();
        c.id = String.valueOf(s.nextCardId++);
        c.ownerEmail = email;
        c.card = text;
        s.cards.put(c.id, c);
        if ("1".equals(r.p("default")) || "true".equalsIgnoreCase(r.p("default"))) makeDefault(c);
        return ok("Card added successfully", "cardID", c.id);
    }

    private Card ownCard(Req r) {
        Card c = s.cards.get(r.p("cardID"));
        return c != null && c.ownerEmail.equals(Store.key(r.p("txtb_email"))) ? c : null;
    }

    /** "Make default": the card text sent (as stored) is kept, as for add. */
    private Reply updateCard(Req r) {
        Card c = ownCard(r);
        if (c == null) return fail("Card not found");
        if (!r.raw("txtb_card").trim().isEmpty()) c.card = r.raw("txtb_card");
        if ("1".equals(r.p("default")) || "true".equalsIgnoreCase(r.p("default"))) makeDefault(c);
        else c.isDefault = false;
        return ok("Card updated successfully", "cardID", c.id);
    }

    private Reply deleteCard(Req r) {
        Card c = ownCard(r);
        if (c == null) return fail("Card not found");
        s.cards.remove(c.id);
        return ok("Card deleted successfully");
    }

    /** Cash (PaymentByCash) or card (PaymentByNounce) payment of a trip's reference. */
    private Reply pay(Req r, String kind) {
        String error = recordPayment(r, kind, r.p("txtb_email"));
        if (error != null) return fail(error);
        Booking b = s.bookings.get(r.p("refference_id"));
        return ok("Payment Successful", "transaction_id", b.transactionId, "refference_id", b.ref);
    }

    /** Records the payment against the reference; answers the reason when it is refused. */
    private String recordPayment(Req r, String kind, String passengerEmail) {
        String email = Store.key(passengerEmail);
        if (!s.passengers.containsKey(email)) return "User not found";
        Card card = null;
        if (kind.equals("card")) {
            Card c = s.cards.get(r.p("cardID"));
            card = c != null && c.ownerEmail.equals(email) ? c : null;
            if (card == null) return "Card not found";
            if (r.p("paymentNonce").isEmpty()) return "Payment nonce is missing";
        }
        Booking b = own(r.p("refference_id"), email);
        if (b == null) return "Invalid reference id";
        if (b.transactionId != null) return "This trip has already been paid";
        if (!Arrays.asList(Store.ACCEPTED, Store.BOARDED, Store.COMPLETED).contains(b.state)) return "This trip cannot be paid, the booking is " + b.state;
        double amount = number(r.p("paymentAmount"), -1);
        if (!(amount > 0)) return "Invalid payment amount";
        b.paymentType = kind;
        b.paymentAmount = amount;
        b.paymentNonce = kind.equals("card") ? r.p("paymentNonce") : null;
        b.paymentCardId = card == null ? null : card.id;
        b.transactionId = "TX" + b.ref + "-" + (1000 + random.nextInt(9000));
        complete(b);
        return null;
    }

    private static void complete(Booking b) {
        b.state = Store.COMPLETED;
        if (b.ended == 0) b.ended = System.currentTimeMillis();
    }

    // =====================================================================================
    // webservices/*.php
    // =====================================================================================

    synchronized Reply webservice(String script, Req r) {
        switch (script) {
            case "update_regid.php": return updateRegId(r);
            case "get_passenger.php": return getPassenger(r);
            case "get_driver.php": return getDriver(r);
            case "near_by_drivers.php": return nearByDrivers(r);
            case "get_distence_and_drivers.php": return quote(r);
            case "call_driver_booking.php": return callDriver(r);
            case "passenger_refuse_driver_call.php": return nextDriver(r, r.p("txtb_email"), "Call passed to the next driver");
            case "passenger_response_to_driver_call_reject.php": return nextDriver(r, r.p("txtb_email"), "Driver rejected, call passed to the next driver");
            case "passenger_response_to_driver_call_accept.php": return acceptDriver(r);
            case "start_boarding_by_passenger.php": return startBoarding(r);
            // END_BOARDING and PAY_VIA_CREDIT_CARD are this one script: payment fields mean a card payment.
            case "end_boarding_by_passenger.php": return r.has("paymentAmount") ? payAtEnd(r) : endBoarding(r);
            case "cancel_boarding_by_passenger.php": return cancelBoarding(r);
            case "response_feedback.php": return feedback(r);
            case "journey_history.php": return journeyHistory(r);
            case "advance_booking_jobs.php": return jobs(r);
            case "get_normal_booking_details.php": return bookingDetails(r);
            case "conversation_list.php": return conversations(r);
            case "send_chat.php": return sendChat(r);
            case "chat_history.php": return chatHistory(r);
            case "get_chat.php": return getChat(r);
            default: return null;
        }
    }

    private static Reply done(String message, Object... more) {
        Map<String, Object> m = obj("type", 1, "Message", message);
        m.putAll(obj(more));
        return Reply.ok(m);
    }

    private static Reply refused(String message, Object... more) {
        Map<String, Object> m = obj("type", 0, "Message", message);
        m.putAll(obj(more));
        return Reply.ok(m);
    }

    /** PAY_VIA_CREDIT_CARD: a card payment posted to the end-boarding script (txtb_pid = e-mail). */
    private Reply payAtEnd(Req r) {
        String email = r.p("txtb_email").isEmpty() ? r.p("txtb_pid") : r.p("txtb_email");
        String error = recordPayment(r, "card", email);
        return error == null ? done("Payment Successful", "refference_id", r.p("refference_id")) : refused(error);
    }

    private Reply updateRegId(Req r) {
        Passenger p = s.passengers.get(Store.key(r.p("txtb_email")));
        if (p == null) return Reply.ok(obj("type", 0, "message", "User not found"));
        if (r.p("regId").isEmpty()) return Reply.ok(obj("type", 0, "message", "Registration id is missing"));
        p.regId = r.p("regId");
        return Reply.ok(obj("type", 1, "message", "Registration id updated"));
    }

    // ---- people ----

    /** txtb_pid is the passenger's e-mail in every call the app makes; an id is accepted too. */
    private Reply getPassenger(Req r) {
        Passenger p = s.passenger(r.p("txtb_pid"));
        if (p == null) return refused("Passenger not found", "message", "Passenger not found");
        double[] rating = passengerRating(p);
        Map<String, Object> m = obj("type", 1, "txtb_id", p.id, "txtb_name", p.name, "txtb_email", p.email,
                "txtb_contactno", nz(p.phone), "txtb_gender", nz(p.gender), "txtb_disability", nz(p.disability),
                "fbid", s.absolute(p.image), "rating", rating[0], "ratingCount", (int) rating[1],
                "login_type", p.loginType);
        return Reply.ok(m);
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    /** Average stars drivers gave this passenger (feedback rated by "d"). */
    private double[] passengerRating(Passenger p) {
        double sum = 0;
        int n = 0;
        for (Feedback f : s.feedback) {
            if (f.passengerEmail.equals(p.email) && "d".equalsIgnoreCase(f.ratedBy)) {
                sum += f.stars;
                n++;
            }
        }
        return new double[]{n == 0 ? 0 : round1(sum / n), n};
    }

    /** Seed rating and count merged with the stars passengers gave in feedback. */
    private double[] driverRating(Driver d) {
        double sum = d.rating * d.ratingCount;
        int n = d.ratingCount;
        for (Feedback f : s.feedback) {
            if (f.driverId.equals(d.id) && !"d".equalsIgnoreCase(f.ratedBy)) {
                sum += f.stars;
                n++;
            }
        }
        return new double[]{n == 0 ? 0 : round1(sum / n), n};
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private List<Map<String, Object>> lastReviews(Driver d) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = s.feedback.size() - 1; i >= 0 && list.size() < 5; i--) {
            Feedback f = s.feedback.get(i);
            if (!f.driverId.equals(d.id) || "d".equalsIgnoreCase(f.ratedBy)) continue;
            Passenger p = s.passengers.get(f.passengerEmail);
            list.add(obj("pass_name", p == null ? "" : p.name, "txtb_comments", f.comments,
                    "txtb_stars", trimNumber(f.stars), "refference_id", f.ref));
        }
        for (SeedReview rv : d.reviews) {
            if (list.size() >= 5) break;
            list.add(obj("pass_name", rv.name, "txtb_comments", rv.comment, "txtb_stars", trimNumber(rv.stars)));
        }
        return list;
    }

    private static String trimNumber(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The booking the driver is busy with now (being called, accepted or on board), if any. */
    private Booking activeBookingOf(Driver d) {
        Booking found = null;
        for (Booking b : s.bookings.values()) {
            boolean calling = (b.state.equals(Store.CALLING) || b.state.equals(Store.DRIVER_ACCEPTED))
                    && d.id.equals(currentDriverId(b));
            boolean assigned = (b.state.equals(Store.ACCEPTED) || b.state.equals(Store.BOARDED)) && d.id.equals(b.driverId);
            if (calling || assigned) found = b;
        }
        return found;
    }

    private Reply getDriver(Req r) {
        Driver d = s.driver(r.p("txtb_did"));
        if (d == null) return refused("Driver not found");
        double[] rating = driverRating(d);
        Booking active = activeBookingOf(d);
        double toPickup = active == null ? 0 : Store.miles(d.lat, d.lng, active.fromLat, active.fromLng);
        String photo = s.absolute(d.photo);
        Map<String, Object> m = obj(
                "type", 1,
                "txtb_id", d.id, "txtb_name", d.name, "txtb_email", d.email, "txtb_contactno", d.phone,
                "fbid", photo, "txtb_image", photo, "txtb_address", d.address,
                "txtb_locations", d.address,
                "txtb_latit", String.valueOf(d.lat), "txtb_longi", String.valueOf(d.lng),
                "plateNo", d.plate,
                "rating", String.valueOf(rating[0]), "ratingCount", String.valueOf((int) rating[1]),
                "services", d.services, "languages", d.languages,
                "currency", s.currency,
                "pass_distence", Store.milesText(toPickup),
                "refference_id", active == null ? "" : active.ref,
                "vehicleDetails", obj("txtb_brand", d.make + " " + d.model, "txtb_model", d.model,
                        "txtb_year", d.year, "txtb_vtype", d.vehicleType, "txtb_regno", d.plate),
                "vehicleData", obj("minPrice", Store.money(d.minPrice), "pricePerMile", Store.money(d.pricePerMile),
                        "vehicleType", d.vehicleType),
                "curr_fee_tax", obj("currency", s.currency, "fee", s.fee, "tax", s.tax),
                "lastReviews", lastReviews(d));
        return Reply.ok(m);
    }

    // ---- drivers near a point, quote ----

    private static double number(String v, double fallback) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean validPoint(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    /** Drivers of the type asked ("" = every type) within circle miles of the point, nearest first. */
    private List<Driver> near(double lat, double lng, double circle, String type) {
        List<Driver> list = new ArrayList<>();
        for (Driver d : s.drivers.values()) {
            if (!type.isEmpty() && !d.vehicleType.equalsIgnoreCase(type)) continue;
            if (Store.miles(lat, lng, d.lat, d.lng) <= circle) list.add(d);
        }
        Collections.sort(list, new Comparator<Driver>() {
            @Override
            public int compare(Driver a, Driver b) {
                return Double.compare(Store.miles(lat, lng, a.lat, a.lng), Store.miles(lat, lng, b.lat, b.lng));
            }
        });
        return list;
    }

    /** One entry of all_drivers, keys as Driver.java maps them. tripMiles < 0: no trip. */
    private Map<String, Object> driverJson(Driver d, double lat, double lng, double tripMiles) {
        double away = Store.miles(lat, lng, d.lat, d.lng);
        double[] rating = driverRating(d);
        Map<String, Object> m = obj(
                "txtb_id", d.id, "txtb_name", d.name, "txtb_email", d.email,
                "txtb_latit", d.lat, "txtb_longi", d.lng, "txtb_contactno", d.phone,
                "txtb_image", s.absolute(d.photo), "txtb_vehType", d.vehicleType,
                "txtb_vehModel", d.make + " " + d.model, "txtb_vehYear", d.year, "txtb_vehRegNo", d.plate,
                "air_distence", Store.milesText(away), "travel_time", Store.minutesText(Store.minutes(away)),
                "vehical", d.make + " " + d.model, "txtb_address", d.address,
                "rating", (float) rating[0], "ratingCount", (int) rating[1],
                "services", d.services, "languages", d.languages,
                "minPrice", Store.money(d.minPrice), "pricePerMile", Store.money(d.pricePerMile));
        if (tripMiles >= 0) m.put("price", Store.money(Store.fare(d, tripMiles)));
        return m;
    }

    private Reply nearByDrivers(Req r) {
        double lat = number(r.p("origins"), Double.NaN), lng = number(r.p("origine"), Double.NaN);
        if (!validPoint(lat, lng)) return refused("Invalid location", "total_drivers", "0", "all_drivers", new ArrayList<>());
        List<Object> all = new ArrayList<>();
        for (Driver d : near(lat, lng, number(r.p("circle"), 10), r.p("txtb_vehType"))) all.add(driverJson(d, lat, lng, -1));
        return done("Drivers found", "total_drivers", String.valueOf(all.size()), "all_drivers", all);
    }

    /** get_distence_and_drivers: a new reference with the trip and the drivers to ask. */
    private Reply quote(Req r) {
        Passenger p = s.passengers.get(Store.key(r.p("txtb_email")));
        if (p == null) return refused("Passenger not found", "total_drivers", "0", "all_drivers", new ArrayList<>());
        double fLat = number(r.p("origins"), Double.NaN), fLng = number(r.p("origine"), Double.NaN);
        double tLat = number(r.p("destinations"), Double.NaN), tLng = number(r.p("destinatione"), Double.NaN);
        if (!validPoint(fLat, fLng) || !validPoint(tLat, tLng))
            return refused("Invalid pickup or drop off", "total_drivers", "0", "all_drivers", new ArrayList<>());
        Booking b = new Booking();
        b.ref = String.valueOf(s.nextRef++);
        b.passengerEmail = p.email;
        b.fromLat = fLat;
        b.fromLng = fLng;
        b.toLat = tLat;
        b.toLng = tLng;
        b.startAddress = r.p("start_address");
        b.endAddress = r.p("end_address");
        b.airMiles = Store.miles(fLat, fLng, tLat, tLng);
        b.roadMiles = b.airMiles * Store.ROAD_FACTOR;
        b.travelMinutes = Store.minutes(b.roadMiles);
        b.created = System.currentTimeMillis();
        List<Object> all = new ArrayList<>();
        Double low = null, high = null;
        for (Driver d : near(fLat, fLng, number(r.p("circle"), 10), r.p("txtb_vehType"))) {
            b.driverIds.add(d.id);
            all.add(driverJson(d, fLat, fLng, b.roadMiles));
            double f = Store.fare(d, b.roadMiles);
            low = low == null ? f : Math.min(low, f);
            high = high == null ? f : Math.max(high, f);
        }
        s.bookings.put(b.ref, b);
        return Reply.ok(obj("type", 1,
                "refference_id", b.ref,
                "road_distance", Store.milesText(b.roadMiles),
                "air_distence", Store.milesText(b.airMiles),
                "travel_time", Store.minutesText(b.travelMinutes),
                "price", high == null ? null : Store.money(high),
                "price_min", low == null ? null : Store.money(low),
                "currency", s.currency,
                "start_points", fLat + "," + fLng, "end_points", tLat + "," + tLng,
                "start_address", b.startAddress, "end_address", b.endAddress,
                "drivers_ids", join(b.driverIds),
                "total_drivers", String.valueOf(b.driverIds.size()),
                "all_drivers", all));
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) sb.append(sb.length() == 0 ? "" : ",").append(id);
        return sb.toString();
    }

    // ---- calling drivers ----

    private static String currentDriverId(Booking b) {
        return b.current >= 0 && b.current < b.driverIds.size() ? b.driverIds.get(b.current) : null;
    }

    /** Drivers not yet passed over, counting the one being called now ("0" = none left). */
    private static String remaining(Booking b) {
        return String.valueOf(b.current < 0 ? 0 : Math.max(0, b.driverIds.size() - b.current));
    }

    private Map<String, Object> callState(Booking b) {
        Driver d = s.drivers.get(currentDriverId(b));
        return obj("refference_id", b.ref, "driver_email", d == null ? "" : d.email, "txtb_did", d == null ? "" : d.id,
                "Total_Calls", String.valueOf(b.calls), "total_drivers", remaining(b),
                "drivers_ids", join(b.driverIds.subList(Math.max(0, Math.min(b.current, b.driverIds.size())), b.driverIds.size())));
    }

    private Reply bookingRefusal(String message, Booking b) {
        Map<String, Object> m = obj("type", 0, "Message", message, "driver_email", "", "Total_Calls",
                b == null ? "0" : String.valueOf(b.calls), "total_drivers", "0", "drivers_ids", "");
        return Reply.ok(m);
    }

    /** The reference, if it is the passenger's (by e-mail). */
    private Booking own(String ref, String passengerEmail) {
        Booking b = s.bookings.get(ref.trim());
        return b != null && b.passengerEmail.equals(Store.key(passengerEmail)) ? b : null;
    }

    /** call_driver_booking: starts calling the drivers of txtb_did (the quote's list), first one first. */
    private Reply callDriver(Req r) {
        Booking b = own(r.p("refference_id"), r.p("txtb_email"));
        if (b == null) return bookingRefusal("Invalid reference id", null);
        if (!Arrays.asList(Store.QUOTED, Store.UNANSWERED).contains(b.state)) return bookingRefusal("This booking is already " + b.state, b);
        List<String> asked = new ArrayList<>();
        for (String id : r.p("txtb_did").split(",")) {
            Driver d = s.driver(id);
            if (d != null && !asked.contains(d.id)) asked.add(d.id);
        }
        if (asked.isEmpty()) asked.addAll(b.driverIds);
        if (asked.isEmpty()) return bookingRefusal("No driver available", b);
        b.driverIds = asked;
        b.current = 0;
        b.calls = 1;
        b.state = Store.CALLING;
        b.bookingType = r.p("booking_type").isEmpty() ? "Normal_Booking" : r.p("booking_type");
        b.note = r.p("txtb_note");
        b.booked = System.currentTimeMillis();
        Map<String, Object> m = obj("type", 1, "Message", "Booking request sent to the driver");
        m.putAll(callState(b));
        return Reply.ok(m);
    }

    private boolean isCurrent(Booking b, String driver) {
        Driver d = s.driver(driver);
        return d != null && d.id.equals(currentDriverId(b));
    }

    /**
     * Refusal (no answer in time) or rejection of the driver being called: the call passes to the
     * next driver of the reference's list. type 1 + driver_email = next driver; type 0 with
     * total_drivers "0" = none left.
     */
    private Reply nextDriver(Req r, String passengerEmail, String message) {
        Booking b = own(r.p("refference_id"), passengerEmail);
        if (b == null) return bookingRefusal("Invalid reference id", null);
        if (!b.state.equals(Store.CALLING) && !b.state.equals(Store.DRIVER_ACCEPTED)) return bookingRefusal("No call in progress", b);
        if (!isCurrent(b, r.p("txtb_did"))) return bookingRefusal("This driver is not being called", b);
        b.current++;
        if (b.current >= b.driverIds.size()) {
            b.state = Store.UNANSWERED;
            return bookingRefusal("No more drivers available", b);
        }
        b.calls++;
        b.state = Store.CALLING;
        Map<String, Object> m = obj("type", 1, "Message", message);
        m.putAll(callState(b));
        return Reply.ok(m);
    }

    private Reply acceptDriver(Req r) {
        Booking b = own(r.p("refference_id"), r.p("txtb_pid"));
        if (b == null) return refused("Invalid reference id");
        if (!b.state.equals(Store.CALLING) && !b.state.equals(Store.DRIVER_ACCEPTED)) return refused("No call in progress");
        if (!isCurrent(b, r.p("txtb_did"))) return refused("This driver is not being called");
        b.driverId = currentDriverId(b);
        b.state = Store.ACCEPTED;
        Driver d = s.drivers.get(b.driverId);
        return done("Call Accepted", "refference_id", b.ref, "driver_email", d.email, "txtb_did", d.id,
                "Call_Type", r.p("Call_Type"));
    }

    /** The passenger's booking with this driver assigned (txtb_did by e-mail or id). */
    private Booking trip(Req r) {
        Booking b = own(r.p("refference_id"), r.p("txtb_pid"));
        Driver d = s.driver(r.p("txtb_did"));
        return b != null && d != null && d.id.equals(b.driverId) ? b : null;
    }

    private Reply startBoarding(Req r) {
        Booking b = trip(r);
        if (b == null) return refused("Invalid booking");
        if (b.state.equals(Store.ACCEPTED)) {
            b.state = Store.BOARDED;
            b.boarded = System.currentTimeMillis();
        } else if (!b.state.equals(Store.BOARDED)) {
            return refused("Boarding cannot be confirmed, the booking is " + b.state);
        }
        return done("Boarding Conformed Successfully", "refference_id", b.ref);
    }

    private Reply endBoarding(Req r) {
        Booking b = trip(r);
        if (b == null) return refused("Invalid booking");
        if (!b.state.equals(Store.BOARDED) && !b.state.equals(Store.ACCEPTED) && !b.state.equals(Store.COMPLETED))
            return refused("The ride cannot be ended, the booking is " + b.state);
        complete(b);
        return done("Boarding Ended Successfully", "refference_id", b.ref);
    }

    private Reply cancelBoarding(Req r) {
        Booking b = trip(r);
        if (b == null) return refused("Invalid booking");
        if (!b.state.equals(Store.ACCEPTED) && !b.state.equals(Store.BOARDED))
            return refused("Boarding cannot be cancelled, the booking is " + b.state);
        b.state = Store.CANCELLED;
        b.ended = System.currentTimeMillis();
        return done("Boarding Cancelled Successfully", "refference_id", b.ref);
    }

    private Reply feedback(Req r) {
        Booking b = own(r.p("refference_id"), r.p("txtb_pid"));
        Driver d = s.driver(r.p("txtb_did"));
        if (b == null || d == null || !d.id.equals(b.driverId)) return refused("Invalid booking");
        double stars = number(r.p("txtb_stars"), -1);
        if (stars < 0 || stars > 5) return refused("Stars must be between 0 and 5");
        String by = r.p("txtb_ratedby").isEmpty() ? "p" : r.p("txtb_ratedby");
        for (Feedback f : s.feedback) if (f.ref.equals(b.ref) && f.ratedBy.equalsIgnoreCase(by)) return refused("Feedback already given");
        Feedback f = new Feedback();
        f.ref = b.ref;
        f.passengerEmail = b.passengerEmail;
        f.driverId = d.id;
        f.comments = r.p("txtb_comments");
        f.stars = stars;
        f.successful = r.p("txtb_issuccessfull");
        f.ratedBy = by;
        f.time = System.currentTimeMillis();
        s.feedback.add(f);
        return done("Feedback submitted successfully", "refference_id", b.ref);
    }

    // ---- lists ----

    private static int positive(String v, int fallback) {
        try {
            int n = Integer.parseInt(v.trim());
            return n >= 1 ? n : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** One page of a list; "Next_page" is the next page's number, or "0" when this is the last. */
    private static <T> List<T> page(List<T> all, int page, int size, Map<String, Object> reply) {
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        reply.put("Next_page", String.valueOf(to < all.size() ? page + 1 : 0));
        return all.subList(from, to);
    }

    private Driver driverOf(Booking b) {
        return s.drivers.get(b.driverId != null ? b.driverId : currentDriverId(b));
    }

    /** Completed trips, newest first, as PassengerHistory reads them. */
    private Reply journeyHistory(Req r) {
        String email = Store.key(r.p("txtb_email"));
        List<Booking> trips = new ArrayList<>();
        for (Booking b : s.bookings.values()) if (b.passengerEmail.equals(email) && b.state.equals(Store.COMPLETED)) trips.add(b);
        Collections.sort(trips, new Comparator<Booking>() {
            @Override
            public int compare(Booking a, Booking b) {
                return Long.compare(b.ended, a.ended);
            }
        });
        Map<String, Object> reply = obj("type", s.passengers.containsKey(email) ? 1 : 0);
        List<Object> out = new ArrayList<>();
        for (Booking b : page(trips, positive(r.p("page_no"), 1), positive(r.p("page_rd"), 10), reply)) {
            Driver d = driverOf(b);
            out.add(obj("tripID", b.ref, "txtb_name", d.name, "txtb_id", d.id, "fbid", s.absolute(d.photo),
                    "start_address", b.startAddress, "end_address", b.endAddress,
                    "txtb_starttime", Store.chatTime(b.boarded != 0 ? b.boarded : b.booked),
                    "txtb_endtime", Store.chatTime(b.ended),
                    "paymentType", b.paymentType, "paymentAmount", Store.money(b.paymentAmount),
                    "road_distance", Store.milesText(b.roadMiles)));
        }
        reply.put("Total_trips", String.valueOf(trips.size()));
        reply.put("journies", out);
        return Reply.ok(reply);
    }

    /** Every booking the passenger has sent to drivers, newest first (the app sends no other kind). */
    private Reply jobs(Req r) {
        String email = Store.key(r.p("txtb_email"));
        List<Booking> list = new ArrayList<>();
        for (Booking b : s.bookings.values()) if (b.passengerEmail.equals(email) && b.booked != 0) list.add(0, b);
        Map<String, Object> reply = obj("type", s.passengers.containsKey(email) ? 1 : 0);
        List<Object> out = new ArrayList<>();
        for (Booking b : page(list, positive(r.p("Next_page"), 1), positive(r.p("Total_jobs"), 10), reply)) {
            Driver d = driverOf(b);
            out.add(obj("txtb_bid", b.ref, "txtb_bstatus", b.state, "booking_type", b.bookingType, "txtb_note", nz(b.note),
                    "txtb_start_datetime", Store.chatTime(b.boarded != 0 ? b.boarded : b.booked),
                    "txtb_end_datetime", b.ended == 0 ? "" : Store.chatTime(b.ended),
                    "txtb_name", d == null ? "" : d.name, "txtb_image", d == null ? "" : s.absolute(d.photo),
                    "travel_time", Store.minutesText(b.travelMinutes),
                    "start_address", b.startAddress, "end_address", b.endAddress,
                    "txtb_model", d == null ? "" : d.make + " " + d.model, "txtb_regno", d == null ? "" : d.plate));
        }
        reply.put("Total_jobs", String.valueOf(list.size()));
        reply.put("jobs", out);
        return Reply.ok(reply);
    }

    private Reply bookingDetails(Req r) {
        Booking b = s.bookings.get(r.p("refference_id"));
        if (b == null) return refused("Invalid reference id");
        Driver d = driverOf(b);
        return done("Booking details", "refference_id", b.ref, "txtb_bstatus", b.state,
                "booking_type", nz(b.bookingType), "driver_email", d == null ? "" : d.email,
                "road_distance", Store.milesText(b.roadMiles), "travel_time", Store.minutesText(b.travelMinutes),
                "start_address", b.startAddress, "end_address", b.endAddress,
                "start_points", b.fromLat + "," + b.fromLng, "end_points", b.toLat + "," + b.toLng);
    }

    // ---- chat ----
    // A conversation is the list of its people's ids, passengers first then drivers (the order
    // ActivityDriverAccept builds: userId + "," + driverId); that text is its txtb_rid.

    private static final class Person {
        final String id, email, name, image, userType;

        Person(String id, String email, String name, String image, String userType) {
            this.id = id;
            this.email = email;
            this.name = name;
            this.image = image;
            this.userType = userType;
        }
    }

    private Person person(String idOrEmail) {
        if (idOrEmail == null || idOrEmail.trim().isEmpty()) return null;
        Passenger p = s.passenger(idOrEmail);
        if (p != null) return new Person(p.id, p.email, p.name, s.absolute(p.image), "p");
        Driver d = s.driver(idOrEmail);
        return d == null ? null : new Person(d.id, d.email, d.name, s.absolute(d.photo), "d");
    }

    /** Canonical conversation ids, or null if an id is unknown or fewer than two people remain. */
    private String conversation(String ids, Person sender) {
        List<Person> people = new ArrayList<>();
        if (sender != null) people.add(sender);
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Person p = person(id.trim());
            if (p == null) return null;
            boolean dup = false;
            for (Person q : people) dup |= q.id.equals(p.id);
            if (!dup) people.add(p);
        }
        if (people.size() < 2) return null;
        Collections.sort(people, new Comparator<Person>() {
            @Override
            public int compare(Person a, Person b) {
                int kind = b.userType.compareTo(a.userType); // "p" before "d"
                return kind != 0 ? kind : Long.compare(Long.parseLong(a.id), Long.parseLong(b.id));
            }
        });
        List<String> out = new ArrayList<>();
        for (Person p : people) out.add(p.id);
        return join(out);
    }

    private List<Person> members(String conversation) {
        List<Person> list = new ArrayList<>();
        for (String id : conversation.split(",")) list.add(person(id));
        return list;
    }

    private static Map<String, Object> personJson(Person p) {
        return obj("txtb_id", p.id, "txtb_name", p.name, "txtb_email", p.email, "fbid", p.image, "user_type", p.userType);
    }

    Chat addChat(Person sender, String conversation, String type, String message) {
        Chat c = new Chat();
        c.id = String.valueOf(s.nextChatId++);
        c.conversation = conversation;
        c.senderId = sender.id;
        c.type = type;
        c.message = message;
        c.time = System.currentTimeMillis();
        s.chats.put(c.id, c);
        return c;
    }

    private Reply sendChat(Req r) {
        Person sender = person(r.p("txtb_sid"));
        String conv = sender == null ? null : conversation(r.p("txtb_rid"), sender);
        if (conv == null) return refused("Chat Message Not Sent", "txtb_rid", r.p("txtb_rid"));
        String type = "voice".equalsIgnoreCase(r.p("chat_type")) ? "voice" : "text";
        String message;
        if (type.equals("voice")) {
            Req.Part audio = r.file("txtb_msg");
            if (audio == null || audio.bytes.length == 0) return refused("Chat Message Not Sent", "txtb_rid", conv);
            message = s.storeUpload(audio);
        } else {
            message = r.raw("txtb_msg");
            if (message.trim().isEmpty()) return refused("Chat Message Not Sent", "txtb_rid", conv);
        }
        Chat c = addChat(sender, conv, type, message);
        return done("Chat Message Sent", "txtb_rid", conv, "chat_id", c.id, "chat_type", type, "txtb_msg", message,
                "txtb_time", Store.chatTime(c.time));
    }

    private Map<String, Object> chatJson(Chat c, String viewerEmail) {
        Person sender = person(c.senderId);
        List<Object> users = new ArrayList<>();
        for (Person p : members(c.conversation)) users.add(personJson(p));
        return obj("chat_id", c.id, "txtb_sid", sender.email, "txtb_name", sender.name, "user_type", sender.userType,
                "txtb_rid", c.conversation, "txtb_msg", c.message, "chat_type", c.type,
                "txtb_time", Store.chatTime(c.time),
                "direction", sender.email.equalsIgnoreCase(viewerEmail) ? "out" : "in",
                "txtb_sid_img", sender.image, "txtb_image", sender.image, "users", users);
    }

    /** Messages of one conversation, newest first, paged (ChatActivity11 reverses them). */
    private Reply chatHistory(Req r) {
        String viewer = Store.key(r.p("txtb_email"));
        Map<String, Object> reply = obj("type", 1);
        String conv = conversation(r.p("conver_ids"), null);
        if (conv == null) {
            reply.put("type", 0);
            reply.put("Message", "Unknown conversation");
        }
        List<Chat> list = new ArrayList<>();
        if (conv != null) {
            boolean member = viewer.isEmpty();
            for (Person p : members(conv)) member |= p.email.equalsIgnoreCase(viewer);
            if (!member) {
                reply.put("type", 0);
                reply.put("Message", "Not a member of this conversation");
            } else {
                for (Chat c : s.chats.values()) if (c.conversation.equals(conv)) list.add(0, c);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Chat c : page(list, positive(r.p("page_no"), 1), positive(r.p("page_rd"), 15), reply)) out.add(chatJson(c, viewer));
        reply.put("txtb_rid", conv == null ? r.p("conver_ids") : conv);
        reply.put("Total_messages", String.valueOf(list.size()));
        reply.put("messages", out);
        return Reply.ok(reply);
    }

    /** One message, as GCMIntentService reads it after a "Chat" push. */
    private Reply getChat(Req r) {
        Chat c = s.chats.get(r.p("chat_id"));
        if (c == null) return refused("Chat not found");
        Map<String, Object> m = chatJson(c, "");
        m.remove("direction");
        m.put("type", 1);
        return Reply.ok(m);
    }

    /** The user's conversations, latest message first; all_users = the other people. */
    private Reply conversations(Req r) {
        Person me = person(r.p("txtb_email"));
        Map<String, Object> reply = obj("type", me == null ? 0 : 1);
        LinkedHashMap<String, Chat> last = new LinkedHashMap<>();
        if (me != null) {
            for (Chat c : s.chats.values()) {
                if (Arrays.asList(c.conversation.split(",")).contains(me.id)) {
                    last.remove(c.conversation);
                    last.put(c.conversation, c);
                }
            }
        }
        List<Chat> list = new ArrayList<>(last.values());
        Collections.reverse(list);
        List<Object> out = new ArrayList<>();
        for (Chat c : page(list, positive(r.p("page_no"), 1), positive(r.p("page_rd"), 15), reply)) {
            List<Object> others = new ArrayList<>();
            for (Person p : members(c.conversation)) if (!p.id.equals(me.id)) others.add(personJson(p));
            out.add(obj("txtb_rid", c.conversation, "txtb_time", Store.conversationTime(c.time),
                    "last_message", c.type.equals("text") ? c.message : "Voice message", "all_users", others));
        }
        reply.put("Total_conversations", String.valueOf(list.size()));
        reply.put("messages", out);
        return Reply.ok(reply);
    }

    // =====================================================================================
    // the driver's side, for tests that deliver the driver's pushes to the app
    // =====================================================================================

    synchronized String driverSendsChat(String driverEmail, String passengerEmail, String text) {
        Driver d = s.driver(driverEmail);
        Passenger p = s.passengers.get(Store.key(passengerEmail));
        if (d == null || p == null) throw new IllegalArgumentException("unknown driver or passenger");
        Person sender = person(d.id);
        return addChat(sender, conversation(p.id, sender), "text", text).id;
    }

    synchronized Map<String, String> driverRespondsToCall(String ref) {
        Booking b = s.bookings.get(ref);
        if (b == null || !(b.state.equals(Store.CALLING) || b.state.equals(Store.DRIVER_ACCEPTED)))
            throw new IllegalStateException("no call in progress for " + ref);
        b.state = Store.DRIVER_ACCEPTED;
        Driver d = s.drivers.get(currentDriverId(b));
        Map<String, String> push = new LinkedHashMap<>();
        push.put("Message", "Driver Respond For Call");
        push.put("txtb_did", d.id);
        push.put("driver_email", d.email);
        push.put("refference_id", b.ref);
        // " min" is what AcceptNormalBooking and GCMIntentService strip before parsing
        push.put("travel_time", Store.minutes(Store.miles(d.lat, d.lng, b.fromLat, b.fromLng)) + " min");
        push.put("total_drivers", remaining(b));
        return push;
    }
}
