/*
 * Shows the signed-in passenger's conversations as a paged list and opens a chat when a row is
 * tapped. The activity only hosts PlaceholderFragment, which asks the server for 15 conversations
 * per page and turns each JSON message into a map of strings. These maps go into a list that the
 * adapter also holds, and each new page is appended to it. A swipe asks for the next page after a
 * 3-second delay, but only when the last response's Next_page value is 1 or more. The pageNo and
 * nextPage fields carry the paging state between responses.
 */
package com.obvenor.passenger.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.cabstartuppassengerp.BaseActivity;
import com.obvenor.cabstartuppassengerp.BaseFragment;
import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.network.request.GetPassengerConversation;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Inbox extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the existing fragment and adding another would stack two copies in the
		// container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() closes the activity even when super.onBackPressed() only popped a fragment
		// back-stack entry.
		finish();
	}
	
	public static class PlaceholderFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener{
		public Dialogs loader;
		private ConversationAdater adapter;
		private ArrayList<HashMap<String, String>> passConversationList;
		private  ListView conversationList;
		/**
		 * The page number sent with the next request starts at 1 and goes up by one only after a
		 * page that returned messages.
		 */
		private int pageNo =1;
		/**
		 * Holds the server's Next_page value as text, and onRefresh parses it as an int. It starts
		 * at "0", so a swipe before the first response arrives loads nothing.
		 */
		private String nextPage="0";
		private ImageView noMsgs;
		private ImageView back;
		private TextView actionBarTitle;
		private SwipyRefreshLayout refreshConversationList;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_inbox,
					container, false);
			return rootView;
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// initialize must run first, because setListeners and the lines below read the view
			// fields it sets.
			initialize(view);
			setListeners();
			loader = new Dialogs(getActivity());
			// parseJsonResult appends to this same list object, which the adapter also reads, so
			// the list must not be replaced after this point.
			passConversationList = new ArrayList<HashMap<String, String>>();
			/*
			 * Attached Adapter To list
			 */
			adapter = new ConversationAdater(getActivity(), passConversationList);
			conversationList.setAdapter(adapter);
		    refreshConversationList.setColorScheme(android.R.color.holo_blue_bright,
	                android.R.color.holo_green_light,
	                android.R.color.holo_orange_light,
	                android.R.color.holo_red_light);
			actionBarTitle.setText(getString(R.string.inbox));
			back.setVisibility(View.VISIBLE);
			getPassengerConversationRetrofitRequest();
			
		}


		/**
		 * Sends the user's mail, pageNo as text and a fixed page size of "15". On success it
		 * dismisses the loader, parses the body and stops the refresh spinner. On failure it
		 * dismisses the loader, stops the spinner and shows a toast if the fragment is still
		 * attached.
		 */
		private void getPassengerConversationRetrofitRequest() {
			if (loader != null && !loader.isShowing())
				loader.showLoader();
			
			GetPassengerConversation passConversation = getRestAdapter().create(GetPassengerConversation.class);
			passConversation.request(Utils.getUserMail(getActivity()),pageNo+"","15",new retrofit.Callback<Response>() {
				
				@Override
				public void success(Response response, Response resp) {
					
					if (loader != null && loader.isShowing())
						loader.dialogDismiss();
					
					try {
						// Parse errors inside the body are reported in parseJsonResult; only a
						// failure to read the body reaches the toast below.
						parseJsonResult(Utils.getBodyString(response));
					} catch (IOException e) {
						Toast.makeText(getActivity(), response.getReason().toString(), Toast.LENGTH_SHORT).show();
						
					}
					refreshConversationList.setRefreshing(false);
					
				}
				
				@Override
				public void failure(RetrofitError retrofiterror) {
					if (loader != null && loader.isShowing())
						loader.dialogDismiss();
					refreshConversationList.setRefreshing(false);
					
					// getString needs an attached fragment, so the toast is skipped once the user
					// has left the screen.
					if (isAdded())
						Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
					
				}
			});
		}

		private void setListeners() {
			conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
					startChat(position);
					
				}
			});
			
			// The fragment itself handles swipes through onRefresh below.
			refreshConversationList.setOnRefreshListener(this);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
					
				}
			});
		}

		private void initialize(View v) {
			noMsgs = (ImageView)v.findViewById(R.id.no_msgs);
			actionBarTitle=(TextView)v.findViewById(R.id.action_bar_tv);
			back = (ImageView) v.findViewById(R.id.back);
			conversationList = (ListView) v.findViewById(R.id.conversation_list);
			refreshConversationList=(SwipyRefreshLayout)v.findViewById(R.id.swipe_container);
		}
		
		
		  /**
		   * Expects an object with "Next_page" and a "messages" array. Each message whose
		   * "all_users" array is non-empty becomes one row, with sender fields taken from the
		   * first user. A JSONException stops parsing, shows a toast and leaves any rows already
		   * added in the list.
		   */
		  private void parseJsonResult(String result) {
		        if(result != null) {
		        	Log.i("Conversation List", result.toString());
		            try {
		                // Locate the array name in JSON
		            	JSONObject parentObject = new JSONObject(result);
		            	// Next_page is read before the messages, so it is updated even when the
		            	// page turns out empty.
		            	nextPage = parentObject.getString("Next_page");
		                JSONArray jsonArray = parentObject.getJSONArray("messages");
		                // An empty page leaves pageNo unchanged, and shows the placeholder image
		                // only while the list has no rows.
		                if(jsonArray.length()==0) {
		                	if(passConversationList.isEmpty())
		                		noMsgs.setVisibility(View.VISIBLE);
		                } else {
		                	noMsgs.setVisibility(View.GONE);
		                    for (int i = 0; i < jsonArray.length(); i++) {
		                    	
		                    	if(jsonArray.getJSONObject(i)!=null&&jsonArray.getJSONObject(i).getJSONArray("all_users") != null
		                    			&& jsonArray.getJSONObject(i).getJSONArray("all_users").length() != 0) {
		                    	
		                            HashMap<String, String> temp = new HashMap<String, String>();
		                            // referenceId is later passed as RECIVER_IDS by startChat.
		                            temp.put("referenceId", jsonArray.getJSONObject(i).getString("txtb_rid"));
		                            temp.put("time", jsonArray.getJSONObject(i).getString("txtb_time"));
		                            temp.put("senderName", jsonArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("txtb_name"));
		                            temp.put("senderEmail", jsonArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("txtb_email"));
		                            temp.put("senderImage", jsonArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("fbid"));
		                            temp.put("senderId", jsonArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("txtb_id"));
		                            passConversationList.add(temp);
		                    	}
		                    }
		                    // pageNo advances whenever the array was non-empty, even if no entry
		                    // had users. For example, page 1 with rows makes the next request ask
		                    // for page 2.
		                    pageNo +=1;
		                    // The adapter reads the shared list, so it must be told that rows were
		                    // appended.
		                    adapter.notifyDataSetChanged();
		            		refreshConversationList.setRefreshing(false);
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		                if (isAdded())
		                	Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
		            }
		        } else {
		            // A null body is reported as an internet error.
		            Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
		        }
		    }


		/**
		 * Uses the row's stored referenceId and senderName, so the position must index
		 * passConversationList in the same order the adapter shows it.
		 */
		public void startChat(int position) {
			Intent i = new Intent(getActivity(), ChatActivity11.class);
			i.putExtra("RECIVER_IDS", passConversationList.get(position).get("referenceId"));
			i.putExtra("name", passConversationList.get(position).get("senderName"));
			// The flag is static, so it stays set for later launches until other code changes it.
			ChatActivity11.isFromInbox=true;
			startActivity(i);
		}

		@Override
		public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
			// The Handler is created on the thread that called onRefresh, and runs the load there
			// 3000 ms later while the spinner stays visible. For example, Next_page "2" triggers a
			// request, while "0" only stops the spinner.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The user may have left the inbox during the delay
					if (!isAdded())
						return;
					// Load the next page only when the server reports one
					if(Integer.parseInt(nextPage)>=1) {
						if(com.obvenor.utills.utils.Utils.haveInternet(getActivity()))
							getPassengerConversationRetrofitRequest();
						else {
							Toast.makeText(getActivity(), getString(R.string.error_internet),Toast.LENGTH_SHORT).show();
							refreshConversationList.setRefreshing(false);
						}
					} else
						refreshConversationList.setRefreshing(false);
				}
			}, 3000);
			
		}
	}

}
