/*
 * Shows the signed-in passenger's past trips in a list that grows one server page at a time.
 * onCreate sets up the views and the adapter, then starts a GetHistory task, and each
 * pull-to-refresh waits three seconds and starts another. GetHistory posts the user's email and
 * the current page number, parses the JSON reply on the main thread and appends each trip as a map
 * of strings to the shared history_List. It then advances PageCount, so the next refresh asks for
 * the following page.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.passenger.otherclasses.HistoryAdapter;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class PassengerHistory extends Activity implements
		SwipeRefreshLayout.OnRefreshListener  {
	SwipeRefreshLayout swipelayout;
	ListView lv;
	ArrayList<HashMap<String, String>> history_List;
	/**
	 * Starts at "1" so the first refresh passes the check in onRefresh; after each reply it holds
	 * the server's "Next_page" value.
	 */
	String pageNo="1";
	String totalPages;
	/**
	 * Sent as page_no. It goes up by one only when a reply holds at least one trip, so an empty
	 * page is requested again on the next refresh.
	 */
	int PageCount = 1;
	private HttpClient _clinet;
	private HttpPost _post;
	HistoryAdapter adapter;
	/**
	 * Each TAG value serves as both the JSON key read from a trip object and the map key under
	 * which that field is stored in a row.
	 */
	public static final String TAG_TRIP_ID = "tripID";
	public static final String TAG_FROM = "start_address";
	public static final String TAG_TO = "end_address";
	public static final String TAG_STIME = "txtb_starttime";
	public static final String TAG_PAYMENT_TYPE = "paymentType";
	public static final String TAG_USERNAME = "txtb_name";
	public static final String TAG_TOTAL_AMMOUNT = "paymentAmount";
	public static final String TAG_USER_IMAGE = "fbid";
	public static final String TAG_ID = "txtb_id";
	private ImageView iv_back;
	private TextView title;
	private boolean isActivity;
	private Dialogs loader;
	private ImageView noTrip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_listview);
		isActivity=true;
		initializeViews();

		swipelayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		iv_back.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.history));
		// The adapter is given the list made in initializeViews, so that method must run first.
		// Later pages are added to this same list, never swapped for a new one.
		adapter = new HistoryAdapter(PassengerHistory.this, history_List);
		lv.setAdapter(adapter);
		
		// The thread-pool executor lets this task run beside other AsyncTasks instead of waiting
		// behind them on the default serial executor.
		new GetHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		iv_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The back icon does the same as the system back button.
				onBackPressed();

			}
		});
		
	}

	
	

	

	private void initializeViews() {
		swipelayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		lv=(ListView)findViewById(R.id.history_list);
		iv_back=(ImageView)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.action_bar_tv);
		noTrip=(ImageView) findViewById(R.id.noTrip);
		// Created once; rows from every loaded page are appended here.
		history_List = new ArrayList<HashMap<String,String>>();
		loader=new Dialogs(PassengerHistory.this);
		// Registering the activity makes onRefresh run when the user pulls the list down.
		swipelayout.setOnRefreshListener(this);
		
	}




	public  class GetHistory extends AsyncTask<String, Void, JSONObject>

	{


		@Override
		protected void onPreExecute() {

			// Runs on the main thread before each request, building a fresh post and client in the
			// activity fields that doInBackground then uses.
			_post = new HttpPost(UrlResquest.GET_PASSENGER_JOURNEY_HISTORY);
			_clinet = new DefaultHttpClient();

		}




		@Override
		protected JSONObject doInBackground(String... params) {

			ArrayList<NameValuePair> params_list = new ArrayList<NameValuePair>();

			params_list.add(new BasicNameValuePair("txtb_email",""+com.obvenor.utills.Utils.getUserMail(PassengerHistory.this)));
			params_list.add(new BasicNameValuePair("page_no",PageCount+""));
			params_list.add(new BasicNameValuePair("page_rd","10"));

			try {
				_post.setEntity(new UrlEncodedFormEntity(params_list));
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}

			HttpResponse response = null;
			try {
				response = _clinet.execute(_post);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}



			try {

				// A status other than 200 skips this block and reaches the final return of null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity local_entity = response.getEntity();
					String data = null;
					try {

						data = EntityUtils.toString(local_entity);
						Log.e("Dev", response+"");

					} catch (ParseException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}

					// If parsing fails this stays null and is returned, so a malformed body gives
					// the same toast as a network failure.
					JSONObject json_data = null;
					try {
						json_data = new JSONObject(data);
					} catch (JSONException e) {

						e.printStackTrace();
					}

					return json_data;

				}



			} catch (Exception e) {
				// a missing response ends here and yields null

			}

			return null;

		}


		@Override
		protected void onPostExecute(JSONObject jobj) {
			
			// Null covers a failed request, a non-200 status and an unparsable body.
			if (jobj == null) {

				Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();

			} else {
				
				noTrip.setVisibility(View.GONE);
				try {
					// If either key is missing the error is only logged, and the trip list is
					// still read.
					pageNo=jobj.getString("Next_page");
					totalPages=jobj.getString("Total_trips");
				} catch (JSONException e1) {

					e1.printStackTrace();
				}
				

				JSONArray series_list = new JSONArray();

				try {
					series_list = jobj.getJSONArray("journies");
					
					// An empty "journies" array shows the no-trip image and leaves PageCount
					// unchanged.
					if(series_list.length()==0){
						noTrip.setVisibility(View.VISIBLE);
					}else{
						noTrip.setVisibility(View.GONE);

						// A trip that lacks any of the nine keys throws and ends the loop. Rows
						// added before it stay in the list, PageCount is not advanced, and the
						// error toast is shown.
						for (int i = 0; i < series_list.length(); i++) {

							HashMap<String, String> _hashMap = new HashMap<String, String>();

							_hashMap.put(TAG_USERNAME, series_list.getJSONObject(i)
									.getString(TAG_USERNAME));

							_hashMap.put(
									TAG_PAYMENT_TYPE,
									series_list.getJSONObject(i).getString(
											TAG_PAYMENT_TYPE));
							_hashMap.put(
									TAG_TO,
									series_list.getJSONObject(i).getString(TAG_TO));
							_hashMap.put(
									TAG_FROM,
									series_list.getJSONObject(i)
											.getString(TAG_FROM));
							_hashMap.put(
									TAG_STIME,
									series_list.getJSONObject(i).getString(TAG_STIME));
							_hashMap.put(
									TAG_TRIP_ID,
									series_list.getJSONObject(i)
											.getString(TAG_TRIP_ID));
							_hashMap.put(
									TAG_TOTAL_AMMOUNT,
									series_list.getJSONObject(i).getString(
											TAG_TOTAL_AMMOUNT));
							_hashMap.put(TAG_USER_IMAGE, series_list.getJSONObject(i)
									.getString(TAG_USER_IMAGE));
							_hashMap.put(
									TAG_ID,
									series_list.getJSONObject(i)
											.getString(TAG_ID));

							history_List.add(_hashMap);
							
						}
						// For example, the first load sends page_no 1 and, if trips come back, the
						// next pull sends 2.
						PageCount=PageCount+1;
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(PassengerHistory.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

				}
			}
			// Reached on every path, including errors, so the refresh spinner stops after each
			// task.
			adapter.notifyDataSetChanged();
			swipelayout.setRefreshing(false);

		}
	}





	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}




	@Override
	public void onRefresh() {
        // The request starts 3000 ms after the pull. The spinner keeps turning until onPostExecute
        // or one of the branches below clears it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		// A pageNo below 1, such as "0" from the server, stops paging: no request is made
        		// and only the spinner is cleared.
        		if(Integer.parseInt(pageNo)>=1){
        			if (Utils.haveInternet(PassengerHistory.this)) {
        		       new GetHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        			 }else{
        				 // Without a connection no task starts, so the spinner must be stopped
        				 // here.
        				 Toast.makeText(PassengerHistory.this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        				 swipelayout.setRefreshing(false);
        			 }
        		}else{
        			swipelayout.setRefreshing(false);
        		}
             }
           }, 3000);
		
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivity=false;
	}


	

}
