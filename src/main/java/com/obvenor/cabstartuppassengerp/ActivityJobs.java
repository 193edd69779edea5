/*
 * Shows a paged list of advance-booking jobs for the current passenger, fetched by POST from a web
 * service. onCreate sets up the HTTP client, an empty list and an adapter bound to that list, then
 * starts the first GetJobs fetch if a network is up, or shows a dialog if not. GetJobs posts the
 * email, the current PageCount and a page size of 10, parses the JSON reply, appends each job as a
 * map keyed by the TAG constants and refreshes the adapter. Pull-to-refresh waits five seconds and
 * fetches again only when the last reply's Next_page is above 1.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvenor.passenger.otherclasses.JobsAdapter;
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

public class ActivityJobs extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Built once in onCreate and reused by every GetJobs run, each of which replaces the post's
	 * form entity before sending.
	 */
	private HttpPost _post;
	private HttpClient _clinet;
	/**
	 * Each TAG value is both a field name read from each job object in the reply and a key in the
	 * maps handed to JobsAdapter.
	 */
	public static final String TAG_ID = "txtb_bid";
	public static final String TAG_STATUS = "txtb_bstatus";
	public static final String TAG_SDT = "txtb_start_datetime";
	public static final String TAG_EDT = "txtb_end_datetime";
	public static final String TAG_NAME = "txtb_name";
	public static final String TAG_IMAGE = "txtb_image";
	public static final String TAG_TRAVEL = "travel_time";
	public static final String TAG_SADD = "start_address";
	public static final String TAG_EADD = "end_address";
	public static final String TAG_MODEL = "txtb_model";
	public static final String TAG_REGNO = "txtb_regno";
	/**
	 * Shared with the adapter; rows are only appended here, so each fetched page adds to the rows
	 * already shown.
	 */
	ArrayList<HashMap<String, String>> jobs_List ;
	private ProgressDialog _pDialogue;
	ListView lv;
	private ImageView iv_back;
	JobsAdapter adapter;
	SwipeRefreshLayout swipe;
	/**
	 * Page number sent as Next_page; starts at 1 and goes up by one after each reply whose jobs
	 * array parses fully.
	 */
	int PageCount = 1;
	/**
	 * Next_page from the last reply, kept as a string; it stays "0" until a reply arrives, so a
	 * refresh before then fetches nothing.
	 */
	String PageNo = "0";
	String totalPages = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobs_listview);
		
		swipe = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		lv = (ListView)findViewById(R.id.list_jobs);
		iv_back = (ImageView)findViewById(R.id.iv_jobs);
		_pDialogue = new ProgressDialog(this);
		_post = new HttpPost(UrlResquest.SERVER_URL1 + "/webservices/advance_booking_jobs.php");
		_clinet = new DefaultHttpClient();
		jobs_List = new ArrayList<HashMap<String, String>>();
		
		if(isOnline()){
			// onPostExecute runs on the UI thread after onCreate returns, so the adapter created
			// below exists before the task uses it.
			new GetJobs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			showInternetDialogue();
		}
		
		iv_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		swipe.setOnRefreshListener(this);
        swipe.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        
        adapter = new JobsAdapter(this, jobs_List);
        lv.setAdapter(adapter);
		
	}
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network gives null here, which counts as offline.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	    
	public void showInternetDialogue()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(ActivityJobs.this);

  		alert.setTitle("Internet not available");
  		alert.setMessage("Please check your internet connection.");
  		

  		// The button only dismisses the dialog; no fetch is retried from here.
  		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface dialog, int whichButton) {
  		}
  		});
  		

  		alert.show();
 
	}
	
	public class GetJobs extends AsyncTask<String, Void, JSONObject>
	{

		@Override
		protected void onPreExecute() {	
			_pDialogue.setMessage("Please wait...");
			// Not cancelable, so the user can't dismiss it while the request is running.
			_pDialogue.setCancelable(false);
			_pDialogue.show();
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// String concatenation turns a null email into the text "null" rather than failing.
			nameValuePairs.add(new BasicNameValuePair("txtb_email", "" + Singleton.getInstance().getEmail()));
			nameValuePairs.add(new BasicNameValuePair("Next_page", "" + PageCount));
			nameValuePairs.add(new BasicNameValuePair("Total_jobs", "10"));
			
			try {
				_post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpResponse response = null;
			try {
				// On an IOException response stays null, so the status check below throws
				// NullPointerException, which the outer catch turns into a null result.
				response = _clinet.execute(_post);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				// Any status other than 200 also ends in a null result.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String data = null;
					try {
						data = EntityUtils.toString(entity);
						Log.e("Jobs", ""+ response);
						
					} catch (ParseException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					JSONObject jsonObject = null;
					try {
						// A body that isn't valid JSON leaves jsonObject null, which is returned
						// as a null result.
						jsonObject = new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return jsonObject;
				}
			} catch (Exception e) {
				// no response received; reported as null
			}
			return null;
			
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			if (_pDialogue.isShowing() )
				_pDialogue.cancel();
			
			// Null covers no response, a non-200 status and an unparseable body alike.
			if(result == null){
				
				Toast.makeText(getApplicationContext(), "Check your Internet", Toast.LENGTH_SHORT).show();
				swipe.setRefreshing(false);
			
			}else{
				
				try {
					// In its own try, so a reply missing these fields still has its jobs read;
					// PageNo then keeps its previous value.
					PageNo = result.getString("Next_page");
					totalPages = result.getString("Total_jobs");
					}
				catch (JSONException e1) {
					e1.printStackTrace();}
				
					JSONArray _Array = new JSONArray();
					try {
						// A job missing any field throws and ends the loop; rows already added
						// stay, and PageCount is not advanced, so the next fetch asks for the same
						// page. Example: on page 2, if the fourth job lacks txtb_regno, three rows
						// are added and PageCount stays 2.
						_Array = result.getJSONArray("jobs");
						for (int i = 0; i < _Array.length(); i++) {
							HashMap<String, String> job = new HashMap<String, String>();
							JSONObject _OBJ = _Array.getJSONObject(i);
							String SDT = _OBJ.getString(TAG_SDT);
							String EDT = _OBJ.getString(TAG_EDT);
							String NAME = _OBJ.getString(TAG_NAME);
							String IMAGE = _OBJ.getString(TAG_IMAGE);
							String ID  = _OBJ.getString(TAG_ID);
							String STATUS  = _OBJ.getString(TAG_STATUS);
							String TRAVEL = _OBJ.getString(TAG_TRAVEL);
							String SADD = _OBJ.getString(TAG_SADD);
							String EADD = _OBJ.getString(TAG_EADD);
							String MODEL = _OBJ.getString(TAG_MODEL);
							String REGNO = _OBJ.getString(TAG_REGNO);
			
							job.put(TAG_ID, ID);
							job.put(TAG_STATUS, STATUS);
							job.put(TAG_SDT, SDT);
							job.put(TAG_EDT, EDT);
							job.put(TAG_NAME, NAME);
							job.put(TAG_IMAGE, IMAGE);
							job.put(TAG_TRAVEL, TRAVEL);
							job.put(TAG_SADD, SADD);
							job.put(TAG_EADD, EADD);
							job.put(TAG_MODEL, MODEL);
							job.put(TAG_REGNO, REGNO);
							
							jobs_List.add(job);
							
						}
						PageCount=PageCount+1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Runs even after a parse error, so partly read pages still show.
					adapter.notifyDataSetChanged();
					// Stops the pull-to-refresh spinner, as the null path above does.
					swipe.setRefreshing(false);
				}
			}
			
		
	}
	// After a short delay, loads the next page if the server reported one
	@Override
	public void onRefresh() {
		// The Handler is created on the UI thread, so the runnable runs there after 5000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: a last Next_page of "3" starts another fetch with the current
				// PageCount; "1" or "0" just stops the spinner. A non-numeric value throws
				// NumberFormatException.
				if (Integer.parseInt(PageNo) > 1) {
					new GetJobs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else
				{
				swipe.setRefreshing(false);
				}
				}
				}, 5000);
	}
	
	}
