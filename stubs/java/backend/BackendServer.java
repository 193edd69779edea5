/*
 * Stand-in for the cab backend, Foursquare venue search and Google Places search: one small
 * in-memory HTTP server (plain JDK com.sun.net.httpserver, bound to 127.0.0.1) that answers the
 * requests the passenger app makes, with the reply keys its screens read. Drivers and venues are
 * seeded from backend-seed.json on the class path; everything else lives in memory until stop().
 *
 * Point the app at it with: backend base URL = url(); Foursquare endpoint = url() + "/v2/venues";
 * Google Places endpoint = url() + "/maps/api/place".
 *
 *   /json.php?tag=...                       accounts, phone codes, cards, payments (CabApi)
 *   /webservices/*.php                      drivers, quotes, bookings, trips, feedback, chat (CabApi)
 *   /v2/venues/search                       Foursquare venue search (PlacesApi)
 *   /maps/api/place/json, .../nearbysearch/json   Google Places nearby search (PlacesApi)
 *   /files/NAME                             uploaded photos and voice messages, served back
 *   /photos/NAME                            placeholder picture for the seeded drivers' photos
 */
package backend;

import backend.Req.Reply;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer {
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final CabApi cab;
    private final PlacesApi places;

    private BackendServer(int port) throws IOException {
        store = Store.load("backend-seed.json");
        cab = new CabApi(store);
        places = new PlacesApi(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        store.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, e.g. "http://127.0.0.1:8099" (no trailing slash). */
    public String url() {
        return store.baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * The driver writes to the passenger: stores a text message in their conversation, so that
     * get_chat (after a "Chat" push carrying this id as chat_id) and chat_history return it.
     *
     * @return the chat id
     */
    public String driverSendsChat(String driverEmail, String passengerEmail, String text) {
        return cab.driverSendsChat(driverEmail, passengerEmail, text);
    }

    /**
     * The driver being called answers the booking of this reference: the booking moves to
     * "driver_accepted" and the extras of the "Driver Respond For Call" push are returned
     * (Message, txtb_did, driver_email, refference_id, travel_time as "N min", total_drivers),
     * ready to be delivered to GCMIntentService. AcceptNormalBooking then fetches get_driver with
     * txtb_did and answers with the accept or reject call.
     */
    public Map<String, String> driverRespondsToCall(String refferenceId) {
        return cab.driverRespondsToCall(refferenceId);
    }

    /** The push registration id the server holds for a passenger (null when there is no such passenger). */
    public String passengerRegId(String email) {
        synchronized (cab) {
            Store.Passenger p = store.passengers.get(Store.key(email));
            return p == null ? null : p.regId;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = Req.parse(ex);
            String path = r.path;
            if (path.equals("/json.php")) {
                reply = r.method.equals("POST") ? cab.jsonPhp(r) : methodNotAllowed();
            } else if (path.startsWith("/webservices/")) {
                reply = r.method.equals("POST") ? cab.webservice(path.substring("/webservices/".length()), r) : methodNotAllowed();
            } else if (path.equals("/v2/venues/search")) {
                reply = places.foursquare(r);
            } else if (path.equals("/maps/api/place/json") || path.equals("/maps/api/place/nearbysearch/json")) {
                reply = places.google(r);
            } else if (path.startsWith("/files/")) {
                reply = file(path.substring("/files/".length()));
            } else if (path.startsWith("/photos/") && path.length() > "/photos/".length()) {
                reply = new Reply(200, "image/png", PLACEHOLDER_PNG);
            } else {
                reply = null;
            }
            if (reply == null) reply = Reply.notFound(path);
        } catch (RuntimeException e) {
            reply = Reply.json(500, Store.obj("type", 0, "message", "Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private static Reply methodNotAllowed() {
        return Reply.json(405, Store.obj("type", 0, "message", "Method not allowed"));
    }

    private Reply file(String name) {
        Store.Upload u;
        synchronized (cab) {
            u = store.uploads.get(name);
        }
        return u == null ? null : new Reply(200, u.contentType, u.bytes);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        BackendServer b = start(port);
        System.out.println(b.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            b.stop();
        }
    }
}
