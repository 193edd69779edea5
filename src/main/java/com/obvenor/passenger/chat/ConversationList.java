/*
 * Inbox screen that fetches the user's conversations page by page, posting page_no, a page size of
 * 10 and the user's email, and appends each conversation to a list shown through
 * ConversationAdater. GetConversationList runs the request off the main thread and on success
 * fills three lists in step: display rows, receiver ids and model objects. PageCount advances
 * after each parsed page, and the server's Next_page value decides whether a later pull-to-refresh
 * fetches again. Tapping a row opens the chat screen with that row's receiver id.
 */
package com.obvenor.passenger.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.cabstartuppassengerp.UrlResquest;
import com.obvenor.passenger.otherclasses.Singleton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationList extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    public static String TAG_USERIDS = "txtb_rid", TAG_ID = "txtb_id",
            TAG_NAME = "txtb_name", TAG_EMAIL = "txtb_email";
    /**
     * Set true before a chat is opened; nothing in this class resets them.
     */
    public static boolean isConversationActivity = false;
    public static boolean isConversation = false;
    ArrayList<HashMap<String, String>> _conList;
    HttpPost _post;
    HttpClient _client;
    ListView _list;
    private ImageView iv_back;
    ConversationAdater Adapter;
    ArrayList<ModelConversationList> listConversationList;
    private ProgressDialog _pDialogue;

    /**
     * sIdList stays index-aligned with _conList, so a ListView position also indexes the receiver
     * id.
     */
    ArrayList<String> nameList = new ArrayList<String>(), sIdList = new ArrayList<String>();
    /**
     * Next_page from the last response, kept as a string; starting at 0 means a refresh does
     * nothing until a response raises it above 1.
     */
    String PageNo = "0";
    /**
     * Page number sent with the next request; starts at 1 and advances only after a page parses
     * fully.
     */
    int PageCount = 1;
    SwipeRefreshLayout swipeLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list);
        Initilize();
        listConversationList = new ArrayList<ModelConversationList>();
        // The first page is requested before Adapter is created below; onPostExecute runs on the
        // main thread only after onCreate returns, so Adapter is set by then.
        new GetConversationList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationList.isConversationActivity = true;
                ConversationList.isConversation = true;
                // The row position maps straight to a receiver id because rows and ids are
                // appended together.
                String ReciverIDs = sIdList.get(position);
                Intent ii = new Intent(ConversationList.this, ChatActivity11.class);
                ii.putExtra("RECIVER_IDS", ReciverIDs);
                startActivity(ii);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeLay.setOnRefreshListener(this);
        // Set the colour scheme of the loadingindicator
        swipeLay.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        Adapter = new ConversationAdater(this, _conList);
        _list.setAdapter(Adapter);
    }


    private void Initilize() {
        _list = (ListView) findViewById(R.id.list_conversation);
        iv_back = (ImageView) findViewById(R.id.iv_conversation);
        swipeLay = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        _conList = new ArrayList<HashMap<String, String>>();
        // One HttpPost and one client serve every page; each request replaces the post's form
        // entity.
        _post = new HttpPost(UrlResquest.SERVER_URL1 + UrlResquest.CONVERSATION_LIST_URL);
        _client = new DefaultHttpClient();
        _pDialogue = new ProgressDialog(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // After a fixed 5000 ms delay, another page is fetched only when Next_page exceeds 1;
        // Next_page 3 fetches page PageCount, while 0 or 1 just stops the spinner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetching data from server
                if (Integer.parseInt(PageNo) > 1) {
                    new GetConversationList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    swipeLay.setRefreshing(false);
                }

            }
        }, 5000);
    }

    public class GetConversationList extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            _pDialogue.setMessage("Please wait...");
            _pDialogue.setCancelable(true);
            _pDialogue.show();

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Form body: page_no from PageCount, page_rd fixed at 10, and the email held by the
            // Singleton.
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("page_no", "" + PageCount));
            list.add(new BasicNameValuePair("page_rd", "10"));
            list.add(new BasicNameValuePair("txtb_email", Singleton.getInstance().getEmail()));

            try {
                _post.setEntity(new UrlEncodedFormEntity(list));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // If execute throws, response stays null and the status check below throws; the outer
            // catch absorbs this and the task returns null.
            HttpResponse response = null;
            try {
                //Get data from url which we passed in httppost
                response = _client.execute(_post);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Only status 200 yields a JSON object; any other status, an unreadable body or
                // invalid JSON ends in null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    //If HTTP Status code == 200 means request is successfully send to server and server send data to us
                    HttpEntity httpEntity = response.getEntity();
                    //Get data from HttpEntity instance
                    String data = null;
                    try {
                        data = EntityUtils.toString(httpEntity);
                        Log.e("Nain", "" + response);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    JSONObject _result = null;

                    try {
                        _result = new JSONObject(data);
                        return _result;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return _result;
                }
            } catch (Exception ex) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (_pDialogue.isShowing())
                _pDialogue.cancel();
            // A null result means the request or parsing failed; the user sees a connectivity
            // message and no list changes.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Check your Internet", Toast.LENGTH_SHORT).show();
                swipeLay.setRefreshing(false);
            } else {
                try {
                    // If Next_page is missing, the previous value stays.
                    PageNo = result.getString("Next_page");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONArray _Array = new JSONArray();
                Log.e("Conversation Result", "" + result);
                try {
                    _Array = result.getJSONArray("messages");
                    for (int i = 0; i < _Array.length(); i++) {

                        ModelConversationList listItem = new ModelConversationList();
                        String  sId = _Array.getJSONObject(i).getString("txtb_rid");
                        String time = _Array
                                .getJSONObject(i).getString("txtb_time");
                        listItem.setDate(time);
                        JSONArray users = new JSONArray();
                        users = _Array.getJSONObject(i).getJSONArray("all_users");
                        String name = "";
                        // More than one participant marks a group: the model gets the group_chat
                        // marker and the display row an empty image so the adapter skips loading.
                        // Otherwise the single user's fbid is the image. An empty all_users array
                        // makes getJSONObject(0) throw, which ends the loop through the outer
                        // catch.
                        if (users.length() > 1) {
                            listItem.setImage_url("group_chat");
                        } else {
                            listItem.setImage_url(users.getJSONObject(0).getString("fbid"));
                        }
                        // Names are joined with commas and the trailing comma trimmed, so users A
                        // and B give A,B.
                        for (int j = 0; j < users.length(); j++) {
                            name += users.getJSONObject(j).getString("txtb_name") + ",";

                        }

                        if (name.length() > 0 && name.charAt(name.length() - 1) == ',') {
                            name = name.substring(0, name.length() - 1);
                        }
                        listItem.setName("" + name);
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put("time", time);
                        row.put("senderImage", users.length() > 1 ? "" : users.getJSONObject(0).getString("fbid"));
                        row.put("senderName", name);
                        // Row, receiver id and model are added together to keep the lists
                        // index-aligned.
                        _conList.add(row);
                        sIdList.add(sId);
                        listConversationList.add(listItem);
                    }
                    // Advanced only when the whole array parsed; a JSONException part-way keeps
                    // the rows already added and leaves PageCount unchanged, so the next fetch
                    // asks for the same page.
                    PageCount = PageCount + 1;
                } catch (JSONException e1) {

                    e1.printStackTrace();
                }
                // Runs even after a parse error so rows added before it appear, then stops the
                // refresh spinner.
                Adapter.notifyDataSetChanged();
                swipeLay.setRefreshing(false);
            }

        }
    }


}
