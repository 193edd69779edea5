/*
 * Receives Google Cloud Messaging pushes for the passenger app and turns each one into saved
 * preference flags, broadcasts to open screens, or notifications. onMessage picks a branch by the
 * exact text of the Message extra. Ride-status branches write flags to the default
 * SharedPreferences and broadcast a tag code on the tracking action. The Chat branch fetches the
 * chat record through Retrofit, and onResponseGetChat either forwards it to the open chat screen
 * by local broadcast or posts a notification. The preferences editor is set in onMessage and
 * reused by that later callback, so the callback depends on onMessage having run first.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvenor.network.request.RequestChatHistory;
import com.obvenor.passenger.chat.ChatActivity11;
import com.obvenor.passenger.otherclasses.Singleton;
import com.obvenor.utills.MyApplication;
import com.obvenor.utills.Utils;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Passed to the base service constructor as the sender id the device registers under.
     */
    public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";
    /**
     * Codes put under the tag extra of outgoing broadcasts so receivers can tell which ride event
     * arrived.
     */
    public static final int ACTION_CALL_ACCEPTED = 52561;
    public static final int ACTION_FORWARD_CALL = 52431;
    public static final int ACTION_START_BOARDING = 52571;
    public static final int ACTION_END_BOARDING = 52573;
    public static final int ACTION_CANCEL_BOARDING = 52575;
    public static final int ACTION_TREEPED_CALL = 52577;
    public static final int ACTION_DRIVER_ARRIVED = 52579;
    public static final int ACTION_HOME_RESET = 53731;
    /**
     * Action string for the ride-status broadcasts sent with sendBroadcast; receivers must
     * register for exactly this text to get them.
     */
    public static final String TRACKING_RECEIVER = "com.cabstartuppassengerp.tracking_receiver";
    /**
     * Action for the local broadcast that hands a chat message to the open chat screen;
     * LocalBroadcastManager delivers it only inside this app's process.
     */
    public static final String CHAT_UPDATE = "com.sgtaxi.cabstartuppassengerp.GCMIntentService.action.CHAT_UPDATE";
    public static String recieverID;
    /**
     * Plays the chat alert; its completion listener releases it and sets this field back to null.
     */
    MediaPlayer mPlayer;
    private HttpClient _client;
    private HttpPost _post;
    /**
     * _sp and _ed are assigned at the start of each onMessage; onResponseGetChat also writes
     * through _ed, so it must run after onMessage.
     */
    private SharedPreferences _sp;
    private SharedPreferences.Editor _ed;
    private String driver_email;
    /**
     * Chat id from the latest Chat push, passed on to getChatWithRetrofit.
     */
    private String Chat_id;

    public GCMIntentService() {
        super(GCM_KEY);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
        Singleton.getInstance().setRegId("" + registrationId);
        Utils.updateGcmKey(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    /**
     * Posts a sounded, auto-cancelling notification whose tap opens ActivityDriverAccept with
     * title and msg extras; the visible text is msgText, while title only travels as an extra. The
     * fixed id 42901 makes a newer call replace the earlier notification, and FLAG_UPDATE_CURRENT
     * with request code 0 swaps the extras on the existing pending intent.
     */
    private void createNotification(String title, String msgText) {


        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The sound is the raw resource addressed by an android.resource URI built from the
        // package name and the resource id.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chat_alert_sound);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
                .setContentText("" + msgText).setSound(soundUri).setAutoCancel(true);
        Intent dialogIntent = new Intent(getApplicationContext(), ActivityDriverAccept.class);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("msg", "" + msgText);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        nManager.notify(42901, builder.build());
    }

    @SuppressWarnings("deprecation")
    private void createNotForEndRide(String title, String msgText) {

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chat_alert_sound);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
                .setContentText("" + msgText).setSound(soundUri).setAutoCancel(true);
        Intent dialogIntent = new Intent(getApplicationContext(), PaymentDetailsActivity.class);
        dialogIntent.putExtra("title", title);
        dialogIntent.putExtra("msg", "" + msgText);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        nManager.notify(42501, builder.build());
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        if (null == intent || null == intent.getExtras() || null == intent.getExtras().getString("Message"))
            return;
        // Set before any branch because the Chat branch's callback later writes through _ed as
        // well.
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();
        Utils.print("Message Notification: " + intent.getExtras().getString("Message"));
        Intent receiver;
        if (intent.getExtras().getString("Message").compareTo("Driver Respond For Call") == 0) {
            receiver = new Intent("com.update.location.upadting");
            receiver.putExtra("tag", ACTION_CALL_ACCEPTED);
            // The whole push bundle goes along so the receiver can read the driver details itself.
            receiver.putExtra("data", intent.getExtras());

            sendBroadcast(receiver);
            // Strips the unit so the stored value is a bare number text, e.g. "12 min" becomes
            // "12"; a missing travel_time stores "0".
            Log.i("travel_time", intent.getExtras().getString("travel_time", "0").replace(" min", ""));
            _ed.putString("travel_time", intent.getExtras().getString("travel_time", "0").replace(" min", ""));
            _ed.commit();
            System.out.println("call accepted :yes " + intent.getExtras());

        }

        else if (intent.getExtras().getString("Message").compareTo("Driver Arrived") == 0) {

            // A notification is posted only when ActivityDriverAccept reports it is not showing;
            // otherwise the broadcast alone updates the screen.
            if (!ActivityDriverAccept.activityDriverAcceptStatus) {
                createNotification(getString(R.string.app_name), intent.getExtras().getString("Message"));
            }

            // Saved as a flag as well, so a screen that was not registered for the broadcast can
            // read the state when it next starts.
            _ed.putBoolean("start_trip", true);
            _ed.commit();

            receiver = new Intent(TRACKING_RECEIVER);
            receiver.putExtra("tag", ACTION_DRIVER_ARRIVED);

            sendBroadcast(receiver);
        }

        else if (intent.getExtras().getString("Message").compareTo("Driver Boarding") == 0) {

            if (!ActivityDriverAccept.activityDriverAcceptStatus) {
                // The notification text here is fixed rather than taken from the push.
                createNotification(getString(R.string.app_name), "Driver Start Trip");
            }
            _ed.putBoolean("driver_boarding", true);
            _ed.commit();

            receiver = new Intent(TRACKING_RECEIVER);
            receiver.putExtra("tag", ACTION_START_BOARDING);

            sendBroadcast(receiver);
        }

        else if (intent.getExtras().getString("Message").compareTo("Chat") == 0) {

            Log.i("Chat Message", intent.getExtras().getString("Message"));

            Chat_id = intent.getExtras().getString("chat_id");

            intent.getExtras().getString("Type");

            // The push carries only the id; sender, text and time come from the server request
            // that follows.
            getChatWithRetrofit(Chat_id);


        }

        else if (intent.getExtras().getString("Message").compareTo("Driver End Ride") == 0) {

            // Ending the ride notifies with the payment screen as tap target instead of the accept
            // screen.
            if (!ActivityDriverAccept.activityDriverAcceptStatus) {

                createNotForEndRide(getString(R.string.app_name), intent.getExtras().getString("Message"));
            }

            receiver = new Intent(TRACKING_RECEIVER);
            receiver.putExtra("tag", ACTION_END_BOARDING);
            sendBroadcast(receiver);
        }
        else if (intent.getExtras().getString("Message").compareTo("Driver End Ride Cancelled") == 0) {

            // No notification in this case; only the flag and the ACTION_CANCEL_BOARDING
            // broadcast.
            _ed.putBoolean("driver_end_ride_cancelled", true);
            _ed.commit();

            receiver = new Intent(TRACKING_RECEIVER);
            receiver.putExtra("tag", ACTION_CANCEL_BOARDING);
            sendBroadcast(receiver);
        }

        else if (intent.getExtras().getString("Message").compareTo("Driver Tripped Call") == 0) {

            String msg_id = intent.getExtras().getString("Msg_id");
            intent.getExtras().getString("txtb_did");
            // Records the dropped-trip event and its message id, and clears both resume flags so
            // the last trip is not resumed afterwards.
            _ed.putBoolean("DriverTripedCall", true);
            _ed.putString("DriverTrippedCallMessage", msg_id);
            _ed.putBoolean("resume_last_trip_boarding", false);
            _ed.putBoolean("resume_last_trip_end_of_ride", false);
            _ed.commit();
            receiver = new Intent(TRACKING_RECEIVER);
            receiver.putExtra("tag", ACTION_TREEPED_CALL);

            // The message id is broadcast as well as saved, for receivers that are already
            // running.
            receiver.putExtra("DriverTrippedCallMessage", msg_id);

            sendBroadcast(receiver);

        }else if (intent.getExtras().getString("Message").compareTo("Driver_Confirm_booking") == 0) {

            // Only the exact value Confirmed sets the confirm flag; any other status sets the
            // cancel flag.
            if(intent.getExtras().getString("Call_status").compareTo("Confirmed") == 0){
                _ed.putBoolean("Driver_Confirm_booking", true);
                _ed.commit();
            }else{
                _ed.putBoolean("Driver_Cancel_booking", true);
                _ed.commit();
            }

        }  else if (intent.getExtras().getString("Message").compareTo("Cabstartup Message") == 0) {

            // Admin messages build their notification inline: the text comes from the data extra,
            // a tap opens AdminNotification, and id 42001 keeps it apart from the ride
            // notifications.
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chat_alert_sound);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
                    .setContentText("" + intent.getExtras().getString("data")).setSound(soundUri).setAutoCancel(true);
            Intent dialogIntent = new Intent(getApplicationContext(), AdminNotification.class);
            dialogIntent.putExtra("title", "Ride Service Admin");
            dialogIntent.putExtra("msg", "" + intent.getExtras().getString("data"));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            nManager.notify(42001, builder.build());
        }

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {

    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }



    /**
     * Fetches the chat record for one id asynchronously through the app's shared RestAdapter; the
     * callback parses the raw body to JSON and passes it to onResponseGetChat. On a network
     * failure nothing happens, and a body that fails to read or parse is only logged, so no
     * notification appears.
     */
    private void getChatWithRetrofit(String Chat_id) {

        RequestChatHistory requestChatHistory = ((MyApplication) getApplication()).getRestAdapter().create(RequestChatHistory.class);

        requestChatHistory.requestGetChat(Chat_id, new Callback<Response>() {

            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(Response serverResponse, Response response2) {

                try {

                    JSONObject jobj = new JSONObject(Utils.getBodyString(serverResponse));
                    onResponseGetChat(jobj);

                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Saves the fields of one chat record to preferences, then delivers it either to the open chat
     * screen or as a notification; a null record shows a connectivity toast instead.
     */
    private void onResponseGetChat(JSONObject JSONObjectRespchat) {
        String sender = null, message = null, type = null, time = null, imgUrl = null, reciversIds = null, UserType = null;
        // Fixed id, so each new chat notification replaces the previous one rather than piling up.
        int NOTIFICATION_ID = 12345;

        if (JSONObjectRespchat != null) {
            try {


                Log.i("Recived Message", "" + JSONObjectRespchat);


                // Fields are read in order, so a missing key makes the JSONException skip the
                // rest, including the commit; e.g. a record without txtb_time keeps sender and
                // message, leaves time, type, image and receiver null, and saves nothing.
                sender = JSONObjectRespchat.getString("txtb_name");
                message = JSONObjectRespchat.getString("txtb_msg");
                UserType = JSONObjectRespchat.getString("user_type");

                // Any user_type other than "p" is shown as Driver.
                if (UserType.equals("p")) {

                    UserType = "Passenger";

                } else {
                    UserType = "Driver";
                }

                time = JSONObjectRespchat.getString("txtb_time");
                type = JSONObjectRespchat.getString("chat_type");
                imgUrl = "" + JSONObjectRespchat.getString("txtb_image");
                reciversIds = JSONObjectRespchat.getString("txtb_rid");

                _ed.putString("sender", sender);
                _ed.putString("message", message);
                _ed.putString("userType", UserType);
                _ed.putString("chatType", type);
                _ed.putString("imgUrl", imgUrl);
                _ed.putString("receiverId", reciversIds);
                _ed.putString("time", time);
                _ed.commit();

            } catch (JSONException e) {

                e.printStackTrace();
            }
            // Sender and message are needed by both delivery paths; without them the record is
            // dropped.
            if (null == sender || null == message)
                return;

            if (isRunning()) {

                // Delivery goes straight into the chat screen only when it is running and showing
                // the same receiver ids; a chat for another conversation falls through to a
                // notification.
                if ((ChatActivity11.reciverIds).equals(reciversIds)) {

                    mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.chat_alert_sound);

                    // Stopping and releasing on completion frees the native player; clearing the
                    // field lets the next message create a fresh one.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            mp.release();
                            mPlayer = null;

                        }
                    });

                    mPlayer.start();
                    Intent intent = new Intent(CHAT_UPDATE);
                    intent.putExtra("sender", sender);
                    intent.putExtra("message", message);
                    intent.putExtra("message_type", type);
                    intent.putExtra("time", time);
                    intent.putExtra("sender_img", imgUrl);
                    // These extras mirror those on the notification's target intent, so the screen
                    // gets the same data by either path.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {

                    NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chat_alert_sound);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("Message from " + UserType).setContentText("" + sender).setSound(soundUri)
                            .setAutoCancel(true);
                    // The tap opens the chat screen with the receiver ids under RECIVER_IDS,
                    // letting it pick the conversation.
                    Intent targetIntent = new Intent(getApplicationContext(), ChatActivity11.class);
                    targetIntent.putExtra("RECIVER_IDS", reciversIds);
                    targetIntent.putExtra("sender", sender);
                    targetIntent.putExtra("message", message);
                    targetIntent.putExtra("message_type", type);
                    targetIntent.putExtra("time", time);
                    targetIntent.putExtra("sender_img", imgUrl);

                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);

                    nManager.notify(NOTIFICATION_ID, builder.build());
                }

            } else {

                // Same notification as in the non-matching branch above, used when no chat screen
                // is running.
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chat_alert_sound);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Message from " + UserType).setContentText("" + sender).setSound(soundUri)
                        .setAutoCancel(true);
                Intent targetIntent = new Intent(getApplicationContext(), ChatActivity11.class);
                targetIntent.putExtra("RECIVER_IDS", reciversIds);
                targetIntent.putExtra("sender", sender);
                targetIntent.putExtra("message", message);
                targetIntent.putExtra("message_type", type);
                targetIntent.putExtra("time", time);
                targetIntent.putExtra("sender_img", imgUrl);

                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.notify(NOTIFICATION_ID, builder.build());
            }
        }else{

            Toast.makeText(getApplicationContext(), "Check your internet", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reads a static flag owned by ChatActivity11; this service never sets it.
     */
    public boolean isRunning() {
        return ChatActivity11.isChatRunning;
    }

    /**
     * Shows a one-button dialog from the service's own context; with no activity window to attach
     * to, it uses the system alert window type, which Android allows only with the system alert
     * window permission.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog d = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
    }

    /**
     * Same dialog as showAlertDialog, but built on the given context.
     */
    public void showEndofRideDialog(String title, String message,Context context) {
        AlertDialog d = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
    }

    /**
     * Fetches an advance booking's details and shows them in an alert; execute must receive the
     * reference id as its first argument.
     */
    public class getBookingDetails extends
            AsyncTask<String, Void, JSONObject> {
        private HttpClient _clinetBookingDetail;
        private HttpPost _postBookingDetailRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Client and request are created on the calling thread before doInBackground uses
            // them.
            _clinetBookingDetail = new DefaultHttpClient();
            _postBookingDetailRequest = new HttpPost(UrlResquest.SERVER_URL1 + "/webservices/get_normal_booking_details.php");


        }

        @Override
        protected JSONObject doInBackground(String... params) {
            ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
            // The server expects the key spelled refference_id.
            parms.add(new BasicNameValuePair("refference_id", params[0]));

            try {
                _postBookingDetailRequest
                        .setEntity(new UrlEncodedFormEntity(parms));
            } catch (UnsupportedEncodingException e2) {

                e2.printStackTrace();
            }
            HttpResponse response = null;
            try {
                response = _clinetBookingDetail.execute(_postBookingDetailRequest);
            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

            try {
                // Only a 200 reply is parsed; any other status, and any exception in this block,
                // ends with null so onPostExecute shows nothing.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = null;

                    try {
                        data = EntityUtils.toString(entity);
                    } catch (ParseException e1) {

                        e1.printStackTrace();
                    } catch (IOException e1) {

                        e1.printStackTrace();
                    }

                    JSONObject jsonobject = null;

                    try {
                        jsonobject = new JSONObject(data);
                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }
                    // Can still be null when the body is not valid JSON.
                    return jsonobject;
                }

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            // Keys missing from the reply print as null in the message, e.g. a reply without
            // travel_time ends with "Travel Time: null".
            if (null != result) {
                Log.i("Booking Response", "" + result);
                String roadDistance = null;
                String travelTime = null;
                String startAddress = null;
                String endAddress = null;
                try {
                    try {
                        roadDistance = result.getString("road_distance");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    try {
                        startAddress = result.getString("start_address");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    try {
                        endAddress = result.getString("end_address");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    try {
                        travelTime = result.getString("travel_time");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }

                String message = "Driver E-mail: "+ driver_email + "\n"
                        +"Start Address: "+ startAddress+ "\n"
                        +"End Address: "+ endAddress + "\n"
                        +"Road Distance: "+ roadDistance + "\n"
                        +"Travel Time: "+travelTime;

                showAlertDialog("Advance Booking Alert!", message);
            }
        }

    }
}
