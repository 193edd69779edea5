/*
 * Lets a passenger ask the server to reset a lost password. The activity only hosts the fragment
 * and sends the back key to the login screen. The fragment checks the typed email, sends it with
 * the "p" flag and shows the server's reply or the network error in a toast.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvenor.network.request.RequestLostPassWord;
import com.obvenor.network.response.CommonResponse;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityLostPassword extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_lost_password);
		// The fragment is added only on the first creation; after a recreation the fragment
		// manager restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * Back opens a new login screen and closes this one, because the login screen finished itself
	 * before opening this one.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, ActivityLoginAndFacebook.class));
		finish();
	}

	public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener {

		private EditText email;
		private String emailValue;
		private Button submitBtn;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_activity_lost_password, container, false);
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setToolbar();
			setTitle("Lost Password");
			setEnableHomeButton(true);
			setEnableHomeButton(true);
			initializeViews(view);
		}

		private void initializeViews(View v) {
			email = (EditText) v.findViewById(R.id.lostpass_email_et);
			submitBtn = (Button) v.findViewById(R.id.lostpass_submit_btn);
			submitBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lostpass_submit_btn:
				// Stored trimmed in a field because sendLostPasswordRequest reads it from there
				// rather than from a parameter.
				emailValue = email.getText().toString().trim();
				if (!Utils.hasEmail(emailValue)) {
					Toast.makeText(getActivity(), "Invalid Email Address", Toast.LENGTH_SHORT).show();
				} else {
					sendLostPasswordRequest();
				}
				break;
			}
		}

		private void sendLostPasswordRequest(){
			// A new loader is made for each request and dismissed by whichever callback runs.
			final Dialogs mDialog = new Dialogs(getActivity());
			mDialog.showLoader();
			RequestLostPassWord lost = getRestAdapter().create(RequestLostPassWord.class);
			lost.lost(emailValue, "p", new Callback<CommonResponse>() {
				@Override
				public void success(CommonResponse commonResponse, Response response) {
					// The reply can arrive after the fragment is detached; getActivity is then
					// null and the callback returns before touching the dialog or showing a toast.
					if (getActivity() == null) {
						return;
					}
					mDialog.dialogDismiss();
					Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void failure(RetrofitError error) {
					if (getActivity() == null) {
						return;
					}
					mDialog.dialogDismiss();
					// On failure the raw Retrofit error message is shown instead of a fixed
					// string.
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}

	}

}
