/*
 * Hosts a screen that offers to share the sharing_text string through several apps or by mail, or
 * to skip ahead to ActivityNearDriverMap. The activity only adds PlaceholderFragment. The fragment
 * binds its views in onViewCreated, then routes each click by view id to a share method. That
 * method builds an intent and starts it, showing a toast when no app can take it.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class SocialMediaSharing extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_media_sharing);
		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, and adding it again would stack a second copy.
		if(savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_social_media_sharing, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if(id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends Fragment implements View.OnClickListener{
		
		TextView _title;
		Button laterButton;
		TextView google,facebook,whatsapp,mail, twitter, instagram;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_social_media_sharing, container, false);
			return rootView;
		}
		
		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Views must be bound before setListeners, which dereferences each field.
			initializeViews(view);
			setListeners();
		}
		
		private void setListeners(){
			laterButton.setOnClickListener(this);
			google.setOnClickListener(this);
			facebook.setOnClickListener(this);
			mail.setOnClickListener(this);
			twitter.setOnClickListener(this);
			whatsapp.setOnClickListener(this);
		}
		
		public void initializeViews(View view){
			
			_title = (TextView) view.findViewById(R.id.action_bar_tv);
			laterButton = (Button) view.findViewById(R.id.later_button);
			_title.setText("Social Media Sharing");
			
//			===== Sharing Methods ======
			google = (TextView) view.findViewById(R.id.google_tv);
			facebook = (TextView) view.findViewById(R.id.facebook_tv);
			whatsapp = (TextView) view.findViewById(R.id.whatsapp_tv);
			mail = (TextView) view.findViewById(R.id.mail_tv);
			twitter = (TextView) view.findViewById(R.id.twitter_tv);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			case R.id.google_tv:
				shareText("com.google.android.apps.plus");
				break;
				
			case R.id.whatsapp_tv:
				shareText("com.whatsapp");
				break;
				
			case R.id.facebook_tv:
				shareAppLinkViaFacebook(getActivity(), getString(R.string.sharing_text));
				break;
				
			case R.id.twitter_tv:
				shareText("com.twitter.android");
				break;
				
			case R.id.mail_tv:
				shareByMail();
				break;
				
			case R.id.later_button:
				// CLEAR_TOP reuses an ActivityNearDriverMap already in the task and drops the
				// activities above it; this screen then finishes, so back does not return to it.
				startActivity(new Intent(getActivity(), ActivityNearDriverMap.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
				break;
			default:
				break;
			}
		}
		
		private void checkIfAppExists(Intent appIntent){
			try {
				startActivity(appIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.app_not_exist), Toast.LENGTH_SHORT).show();
			}
		}
		
		private void shareByMail(){
			try {
				// SENDTO with a mailto address and an empty recipient limits the chooser to mail
				// apps; the subject is the asap string.
				Intent _emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
				_emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.asap));
				_emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text));
				getActivity().startActivity(Intent.createChooser(_emailIntent, "Send Email"));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.app_not_exist), Toast.LENGTH_LONG).show();
			}
		}
		
		private void shareText(String packageName){
			try {
				
				Intent shareIntent = new Intent();
	            shareIntent.setAction(Intent.ACTION_SEND);
	            // Setting the package sends the text only to that app. If the app is not
	            // installed, startActivity throws ActivityNotFoundException, which becomes a
	            // toast.
	            shareIntent.setPackage(packageName);
	            shareIntent.setType("text/plain");
	            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text));
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.app_not_exist), Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Tries an explicit composer activity in the named package first. On any failure it opens
		 * a web sharer page with ACTION_VIEW, and if nothing handles that, the error is only
		 * printed. The text is appended to the address exactly as given.
		 */
		public static void shareAppLinkViaFacebook(Context context,
	            String urlToShare) {
	        try {
	            Intent intent = new Intent();
	            intent.setClassName("com.facebook.katana",
	                    "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
	            intent.setAction("android.intent.action.SEND");
	            intent.setType("text/plain");
	            intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
	            context.startActivity(intent);
	        } catch (Exception e) {
	            try {
					String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
							+ urlToShare;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(sharerUrl));
					context.startActivity(intent);
				} catch (ActivityNotFoundException e1) {
					e1.printStackTrace();
				}
	        }
	    }
	}
}
