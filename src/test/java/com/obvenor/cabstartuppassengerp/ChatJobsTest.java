/*
 * Drives the passenger app's chat screens end to end under Robolectric against the test server:
 * chats reached from the inbox, the conversation list, trip history and a push notification,
 * sending text and voice, paging of the history, jobs and inbox lists, refresh spinners that must
 * stop when a request fails, and releasing the chat's media player and recorder on close. The
 * private helpers build state in order: passenger() signs up and opens the map so prefs hold a
 * userId, trip() walks one booking through the server's endpoints, and open() starts a chat and
 * waits for its first message. Some tests read or set ChatActivity11's static fields
 * (isChatRunning, isFromInbox, reciverIds) and its private fields by reflection, so that static
 * state carries over between tests in this class.
 */
package com.obvenor.cabstartuppassengerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvenor.passenger.chat.ChatActivity11;
import com.obvenor.passenger.chat.ConversationList;
import com.obvenor.passenger.chat.Inbox;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class ChatJobsTest extends AppTest {
    /**
     * Sender account for driver-originated chats; every test that uses it expects that driver's
     * display name in the list rows and the chat header.
     */
    static final String AMIR = "amir.khan@drivers.example";

    /** A signed-up passenger who has opened the map (which keeps their id and name for the chat). */
    private String passenger() {
        String email = signedUp("Ann Rider", "secret1");
        Robolectric.buildActivity(ActivityNearDriverMap.class).setup();
        // The map screen writes userId without blocking, so this polls until it is non-empty; a
        // chat or list opened before that would run with an empty passenger id.
        waitFor(() -> !prefs().getString("userId", "").isEmpty());
        return email;
    }

    /** A trip with driver 1 completed through the server as the app makes one: quote, booking, accept, payment. */
    private void trip(String email) throws Exception {
        // Quote request from the first pair of coordinates to the second; the refference_id it
        // returns is the key that ties the next three calls to the same booking.
        String ref = post("/webservices/get_distence_and_drivers.php", "txtb_email", email, "origins", "51.5074",
                "origine", "-0.1278", "destinations", "51.5033", "destinatione", "-0.1195", "start_address", "Charing Cross",
                "end_address", "Waterloo", "circle", "10", "txtb_vehType", "").getString("refference_id");
        // Calls driver 1 for that booking; the accept and the cash payment below follow in the
        // order the app makes them, and a history row is expected only once the payment is in.
        post("/webservices/call_driver_booking.php", "txtb_email", email, "txtb_did", "1", "refference_id", ref,
                "booking_type", "Normal_Booking", "txtb_note", "");
        post("/webservices/passenger_response_to_driver_call_accept.php", "txtb_pid", email, "txtb_did", "1",
                "refference_id", ref, "Call_Type", "Normal");
        post("/json.php?tag=PaymentByCash", "txtb_email", email, "paymentAmount", "12.50", "refference_id", ref);
    }

    /**
     * Builds a fresh row view from the adapter (no recycled view) and reads one child's text, so
     * it works for rows the ListView has not laid out on screen.
     */
    private static String cell(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Reads the newest row, the one at count - 1; callers first wait for at least one message,
     * since with an empty adapter the position would be -1.
     */
    private static String last(ListView list) {
        return cell(list, list.getAdapter().getCount() - 1, R.id.txtMessage);
    }

    /**
     * Starts the chat with the given intent's extras and blocks until the message list has at
     * least one row, so last() afterwards reads loaded history rather than an empty adapter.
     */
    private static ChatActivity11 open(Intent chat) {
        ChatActivity11 screen = Robolectric.buildActivity(ChatActivity11.class, chat).setup().get();
        waitFor(() -> ((ListView) screen.findViewById(R.id.messagesContainer)).getAdapter().getCount() > 0);
        return screen;
    }

    /**
     * Runs the refresh callback, then calls idleFor with the given seconds so work the refresh
     * posts for later, such as a delayed spinner stop, gets its chance to run before the test
     * checks.
     */
    private static void swipe(Runnable refresh, long seconds) {
        refresh.run();
        idleFor(seconds);
    }

    private static void touch(View v, int action) {
        // A synthetic event at (0, 0) with zero times; dispatching it runs the view's touch
        // listener, which on the send button starts recording on ACTION_DOWN and finishes on
        // ACTION_UP.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void inboxOpensAChatThatSendsTextAndVoice() throws Exception {
        String email = passenger();
        server.driverSendsChat(AMIR, email, "Hello from Amir");
        Inbox inbox = Robolectric.setupActivity(Inbox.class);
        ListView rows = (ListView) inbox.findViewById(R.id.conversation_list);
        // The driver's message makes exactly one conversation for this fresh passenger.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Amir Khan", cell(rows, 0, R.id.tv_name_conversation_list));
        // Position 0 with a null view and id 0 is enough to fire the list's item click listener,
        // which starts the chat.
        rows.performItemClick(null, 0, 0);

        ChatActivity11 chat = open(waitForStarted(inbox, ChatActivity11.class));
        ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
        assertEquals("Amir Khan", text(chat, R.id.action_bar_tv));
        assertEquals("Hello from Amir", last(messages));
        type(chat, R.id.messageEdit, "On my way");
        click(chat, R.id.chatSendButton);
        // Checked before the toast: the sent text is already the newest row, and the toast then
        // confirms the server's answer.
        assertEquals("On my way", last(messages));
        waitForToast("Message sent.");

        View send = chat.findViewById(R.id.chatSendButton);
        recordVoice(chat, send);
        // Clears the earlier "Message sent." toast, so the next wait can only match the one from
        // the voice message.
        ShadowToast.reset();
        click(chat, R.id.ok);
        waitForToast("Message sent.");
        // Three rows: the driver's message, the text and the voice message.
        assertEquals(3, messages.getAdapter().getCount());

        // Reads page 1 (15 per page) of the stored conversation named by the static reciverIds;
        // index 0 is the voice message and index 1 the text, so the newest comes first.
        JSONArray stored = post("/webservices/chat_history.php", "txtb_email", email, "page_no", "1", "page_rd", "15",
                "conver_ids", ChatActivity11.reciverIds).getJSONArray("messages");
        assertEquals("voice", stored.getJSONObject(0).getString("chat_type"));
        // A voice message is stored as a link to the uploaded file under the server's /files/
        // path, not as text.
        assertTrue(stored.getJSONObject(0).getString("txtb_msg").startsWith(server.url() + "/files/"));
        assertEquals("On my way", stored.getJSONObject(1).getString("txtb_msg"));
    }

    @Test
    public void chatPushPostsANotificationThatOpensTheChatThenShowsInIt() throws Exception {
        String email = passenger();
        ChatActivity11.isChatRunning = false; // no chat is showing (this class's other tests leave theirs open)
        // ShadowMediaPlayer rejects data sources it has no media info for; this provider returns
        // empty info for any source, so a player the app prepares on a push does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        // driverSendsChat returns the new chat's id, passed on as the push's chat_id extra.
        push("Message", "Chat", "chat_id", server.driverSendsChat(AMIR, email, "First"));
        waitFor(() -> notification(12345) != null);
        Notification note = notification(12345);
        assertEquals("Message from Driver", shadowOf(note).getContentTitle().toString());
        // The intent saved in the notification's PendingIntent is what a tap would start; the test
        // opens the chat with it directly.
        Intent opens = shadowOf(note.contentIntent).getSavedIntent();

        ChatActivity11 chat = open(opens);
        ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
        assertEquals("Amir Khan", text(chat, R.id.action_bar_tv));
        assertEquals("First", last(messages));
        // With this chat now showing, the next push for the same conversation has to reach the
        // open list; the wait ends once it is the newest row.
        push("Message", "Chat", "chat_id", server.driverSendsChat(AMIR, email, "Second"));
        waitFor(() -> "Second".equals(last(messages)));
    }

    @Test
    public void conversationListOpensTheChat() throws Exception {
        String email = passenger();
        server.driverSendsChat(AMIR, email, "Hi from the list");
        ConversationList screen = Robolectric.setupActivity(ConversationList.class);
        ListView rows = (ListView) screen.findViewById(R.id.list_conversation);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Amir Khan", cell(rows, 0, R.id.tv_name_conversation_list));
        rows.performItemClick(null, 0, 0);
        ChatActivity11 chat = open(nextStarted(screen));
        assertEquals("Hi from the list", last((ListView) chat.findViewById(R.id.messagesContainer)));
    }

    @Test
    public void historyListsTripsAndOpensTheDriversChat() throws Exception {
        String email = passenger();
        trip(email);
        server.driverSendsChat(AMIR, email, "Thanks for the ride");
        PassengerHistory history = Robolectric.setupActivity(PassengerHistory.class);
        ListView rows = (ListView) history.findViewById(R.id.history_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The row is built from the adapter rather than taken from the list, so its chat button
        // can be clicked without layout.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Amir Khan", text(row, R.id.name_tv));
        // The start location is checked with endsWith because the row adds text before the
        // address.
        assertTrue(text(row, R.id.start_loc_tv).endsWith("Charing Cross"));
        row.findViewById(R.id.chat_btn).performClick();
        ChatActivity11 chat = open(nextStarted(history));
        assertEquals("Amir Khan", text(chat, R.id.action_bar_tv));
        assertEquals("Thanks for the ride", last((ListView) chat.findViewById(R.id.messagesContainer)));
    }

    @Test
    public void listsLoadPageByPageAndAnEmptyHistoryShowsItsImage() throws Exception {
        // A first passenger with no trips: the empty history shows the noTrip image instead of
        // rows.
        passenger();
        PassengerHistory none = Robolectric.setupActivity(PassengerHistory.class);
        waitFor(() -> none.findViewById(R.id.noTrip).getVisibility() == View.VISIBLE);

        String email = passenger();
        // The second sign-up is the passenger for the rest of the test; 11 trips is one more than
        // a page holds.
        for (int i = 0; i < 11; i++) trip(email);
        PassengerHistory history = Robolectric.setupActivity(PassengerHistory.class);
        ListView trips = (ListView) history.findViewById(R.id.history_list);
        ActivityJobs jobs = Robolectric.setupActivity(ActivityJobs.class);
        ListView booked = (ListView) jobs.findViewById(R.id.list_jobs);
        // Both lists load 10 of the 11 trips at first, so a page holds 10 and the eleventh needs a
        // refresh.
        waitFor(() -> trips.getAdapter().getCount() == 10 && booked.getAdapter().getCount() == 10);
        assertTrue(cell(booked, 0, R.id.jobs_item_booking_id).startsWith("Booking ID: 5"));
        assertEquals("completed", cell(booked, 0, R.id.jobs_item_status));
        // Round 0 loads page 2 and brings both lists to 11; round 1 checks that swiping again at
        // the end adds no duplicates and the count stays 11.
        for (int round = 0; round < 2; round++) {
            swipe(history::onRefresh, 3);
            swipe(jobs::onRefresh, 5);
            waitFor(() -> trips.getAdapter().getCount() == 11 && booked.getAdapter().getCount() == 11);
        }

        // Makes 16 distinct conversations: single receivers a when a == b, pairs "a,b" otherwise;
        // a = 1 gives 6, a = 2 gives 5, a = 3 gives 4 (n = 15) and a = 4 adds "4" (n = 16), where
        // the inner cap stops every later pass.
        for (int a = 1, n = 0; a <= 6; a++) {
            for (int b = a; b <= 6 && n < 16; b++, n++) {
                post("/webservices/send_chat.php", "txtb_sid", email, "txtb_rid", a == b ? "" + a : a + "," + b,
                        "chat_type", "text", "txtb_msg", "hello");
            }
        }
        Inbox inbox = Robolectric.setupActivity(Inbox.class);
        ListView conversations = (ListView) inbox.findViewById(R.id.conversation_list);
        // The inbox's first page shows 15 of the 16 conversations.
        waitFor(() -> conversations.getAdapter().getCount() == 15);
        // The inbox's first registered fragment is the page that owns the list and its refresh
        // handler.
        Inbox.PlaceholderFragment page = (Inbox.PlaceholderFragment) inbox.getSupportFragmentManager().getFragments().get(0);
        swipe(() -> page.onRefresh(null), 3);
        waitFor(() -> conversations.getAdapter().getCount() == 16);
    }

    @Test
    public void howItWorksPagesAndTheAdvanceBookingPicker() {
        Howitworks how = Robolectric.setupActivity(Howitworks.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) how.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Item 3 is the fourth and last page, since ViewPager indexes pages from 0.
        pager.setCurrentItem(3);
        idle();
        boolean shown = false;
        // ViewPager only keeps the current page and its neighbours as children, in no fixed order,
        // so any child showing "4 / 4" is accepted.
        for (int i = 0; i < pager.getChildCount(); i++) shown |= "4 / 4".equals(text(pager.getChildAt(i), R.id.howitworks_page_no));
        assertTrue(shown);

        prefs().edit().putBoolean("full_day_booking", true).commit();
        ActivityAdvanceBooking picker = Robolectric.setupActivity(ActivityAdvanceBooking.class);
        // Picks a day through the calendar callback; the month argument is zero-based as in
        // CalendarView's listener, and the view argument is not needed.
        picker.onSelectedDayChange(null, 2030, 0, 15);
        click(picker, R.id.bSet);
        // Setting a chosen day turns the full-day flag off.
        assertTrue(!prefs().getBoolean("full_day_booking", true));
        click(picker, R.id.bCancel);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aJobsRefreshThatFailsStopsItsSpinner() throws Exception {
        String email = signedUp("Job Rider", "secret1");
        // Eleven trips, so a second page exists and the refresh sends a real request.
        for (int i = 0; i < 11; i++) trip(email);
        ActivityJobs jobs = Robolectric.setupActivity(ActivityJobs.class);
        ListView booked = (ListView) jobs.findViewById(R.id.list_jobs);
        waitFor(() -> booked.getAdapter().getCount() == 10);
        android.support.v4.widget.SwipeRefreshLayout pull = (android.support.v4.widget.SwipeRefreshLayout) jobs.findViewById(R.id.swipe_container);
        // Inside offline the refresh's request fails, and the spinner, switched on by hand first,
        // must still end.
        offline(() -> {
            pull.setRefreshing(true);
            swipe(jobs::onRefresh, 5);
            waitFor(() -> !pull.isRefreshing());
        });
    }

    @Test
    public void aHistoryRowWithoutPaymentTypeIsFilledAndChatsWithItsOwnDriver() {
        passenger();
        PassengerHistory history = Robolectric.setupActivity(PassengerHistory.class);
        java.util.ArrayList<java.util.HashMap<String, String>> trips = new java.util.ArrayList<>();
        // Row 2 has no payment type, so the adapter has to fill that field itself without failing
        // on the null.
        for (String[] t : new String[][]{{"1", "Amir Khan", "cash"}, {"2", "Bea Driver", null}}) {
            java.util.HashMap<String, String> trip = new java.util.HashMap<>();
            trip.put("txtb_id", t[0]);
            trip.put("txtb_name", t[1]);
            trip.put("paymentType", t[2]);
            trips.add(trip);
        }
        com.obvenor.passenger.otherclasses.HistoryAdapter adapter = new com.obvenor.passenger.otherclasses.HistoryAdapter(history, trips);
        // Row 0's view is passed back as the recycled view for row 1, so the test proves the
        // adapter rebinds every field and the chat button to row 1 instead of keeping row 0's
        // driver.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        row.findViewById(R.id.chat_btn).performClick();
        ChatActivity11.isFromInbox = false; // the chat isn't opened here
        Intent chat = nextStarted(history);
        assertEquals("Bea Driver", chat.getStringExtra("name"));
        // The receiver ids given to the chat end with row 1's own txtb_id, 2.
        assertTrue(chat.getStringExtra("RECIVER_IDS").endsWith(",2"));
    }

    @Test
    public void closingTheChatReleasesItsPlayerAndRecorder() throws Exception {
        String email = passenger();
        // The server's answer names the conversation id (txtb_rid) that the chat is opened with
        // below.
        String conversation = post("/webservices/send_chat.php", "txtb_sid", email, "txtb_rid", "1",
                "chat_type", "text", "txtb_msg", "Hello").getString("txtb_rid");
        org.robolectric.android.controller.ActivityController<ChatActivity11> open =
                Robolectric.buildActivity(ChatActivity11.class, new Intent().putExtra("RECIVER_IDS", conversation)).setup();
        ChatActivity11 chat = open.get();
        ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        View send = chat.findViewById(R.id.chatSendButton);
        recordVoice(chat, send);
        // After the text and the voice message, the voice message is row 1.
        click(chat, R.id.ok);
        // Lets the player prepare the recorded file, which ShadowMediaPlayer would otherwise
        // reject as an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        messages.getAdapter().getView(1, null, messages).findViewById(R.id.txtMessageVoice).performClick();
        idle();
        touch(send, MotionEvent.ACTION_DOWN); // records a second message while the first plays
        // Both fields are private, so reflection is the only way to check the objects the activity
        // must release.
        Field player = ChatActivity11.class.getDeclaredField("mPlayer"), recorder = ChatActivity11.class.getDeclaredField("recorder");
        player.setAccessible(true);
        recorder.setAccessible(true);
        android.media.MediaPlayer playing = (android.media.MediaPlayer) player.get(chat);
        android.media.MediaRecorder recording = (android.media.MediaRecorder) recorder.get(chat);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
        open.pause().stop().destroy();
        // END is the shadow player's state after release(), and the recorder must likewise reach
        // the released state once the activity is destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(recording).getState());
    }

    @Test
    public void inboxSwipesEndTheirSpinnerAndALeftInboxIgnoresLateAnswers() throws Exception {
        String email = passenger();
        for (int a = 1, n = 0; a <= 6; a++) {
            for (int b = a; b <= 6 && n < 16; b++, n++) {
                post("/webservices/send_chat.php", "txtb_sid", email, "txtb_rid", a == b ? "" + a : a + "," + b,
                        "chat_type", "text", "txtb_msg", "hello");
            }
        }
        org.robolectric.android.controller.ActivityController<Inbox> open = Robolectric.buildActivity(Inbox.class).setup();
        ListView conversations = (ListView) open.get().findViewById(R.id.conversation_list);
        waitFor(() -> conversations.getAdapter().getCount() == 15);
        Inbox.PlaceholderFragment page = (Inbox.PlaceholderFragment) open.get().getSupportFragmentManager().getFragments().get(0);
        com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout spinner =
                (com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout) open.get().findViewById(R.id.swipe_container);
        // The active network is saved so it can be put back after checking the no-network path.
        android.net.ConnectivityManager net = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        spinner.setRefreshing(true);
        swipe(() -> page.onRefresh(null), 3);
        // With no network the refresh ends its spinner at once, without a request.
        assertTrue(!spinner.isRefreshing());
        shadowOf(net).setActiveNetworkInfo(online);

        // The server can't be reached now; each failed page's answer waits here until let through.
        java.util.List<Runnable> answers = new java.util.ArrayList<>();
        // Replaces the app's Retrofit adapter with one aimed at an unreachable port; requests run
        // inline and their callbacks are queued in answers, so a failure reaches the fragment only
        // when the test runs it.
        Field rest = com.obvenor.utills.MyApplication.class.getDeclaredField("restAdapter");
        rest.setAccessible(true);
        rest.set(app, new retrofit.RestAdapter.Builder().setEndpoint("http://127.0.0.1:1")
                .setExecutors(Runnable::run, answers::add).build());
        spinner.setRefreshing(true);
        swipe(() -> page.onRefresh(null), 3);
        // Delivers the first queued failure; the spinner has to stop on it.
        answers.remove(0).run();
        assertTrue(!spinner.isRefreshing());

        swipe(() -> page.onRefresh(null), 3); // a page that fails once the user has left
        page.onRefresh(null); // and a swipe whose wait ends once the user has left
        // The inbox is left and destroyed while a failed page's answer is still queued.
        open.get().onBackPressed();
        open.pause().stop().destroy();
        idleFor(3);
        // Runs that answer against the destroyed screen; the test passes only if handling it
        // throws nothing.
        answers.remove(0).run();
    }

    @Test
    public void historyRefreshWithoutANetworkStopsTheSpinner() throws Exception {
        String email = passenger();
        for (int i = 0; i < 11; i++) trip(email);
        PassengerHistory history = Robolectric.setupActivity(PassengerHistory.class);
        ListView trips = (ListView) history.findViewById(R.id.history_list);
        waitFor(() -> trips.getAdapter().getCount() == 10);
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        android.support.v4.widget.SwipeRefreshLayout pull =
                (android.support.v4.widget.SwipeRefreshLayout) history.findViewById(R.id.swipe_container);
        pull.setRefreshing(true);
        swipe(history::onRefresh, 3);
        // Without a network the refresh shows the no-internet message and also stops the spinner.
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(!pull.isRefreshing());
    }

    /** Holds the send button while the recorder writes a short voice message, then lets go. */
    private static void recordVoice(ChatActivity11 chat, View send) throws Exception {
        // ACTION_DOWN starts a recording and sets filePath, which must be read only after this
        // touch.
        touch(send, MotionEvent.ACTION_DOWN);
        Field path = ChatActivity11.class.getDeclaredField("filePath");
        path.setAccessible(true);
        // Four bytes are written at the recording path so a non-empty file exists when the button
        // is released and the message is sent.
        Files.write(new File((String) path.get(chat)).toPath(), new byte[]{1, 2, 3, 4});
        touch(send, MotionEvent.ACTION_UP);
    }

}
