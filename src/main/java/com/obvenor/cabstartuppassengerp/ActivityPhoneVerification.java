/*
 * The activity only hosts PlaceholderFragment, which trims and checks the typed number, checks the
 * connection, and then sends the number through the PhoneVerification request built from the base
 * fragment's rest adapter. A loader covers the request and is dismissed in both callbacks. The
 * reply decides the next step: a positive type opens the code screen and closes this one.
 * Otherwise the server's message, or a general error, is shown as a toast.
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

import com.obvenor.network.request.PhoneVerification;
import com.obvenor.network.response.ResCodeVerification;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * First screen of a new install: sends the phone number so the server texts a code, then opens
 * ActivityCodeVerification with the extras "phoneNumber" and "phoneCode" from the reply.
 */
public class ActivityPhoneVerification extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verification);
		// This runs only on a fresh start, because after a restore the fragment manager brings the
		// fragment back itself; adding it again would put a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener {

		private EditText phone;
		private String phoneValue;
		private Button submitBtn;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_phone_verification_fragment, container, false);
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setToolbar();
			setTitle("Phone Verification");
			initializeViews(view);
		}

		private void initializeViews(View v) {
			phone = (EditText) v.findViewById(R.id.phone_verification_number_et);
			submitBtn = (Button) v.findViewById(R.id.phone_verification_submit_btn);
			submitBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_verification_submit_btn:
				// The value is trimmed so that a number made only of spaces counts as empty and
				// surrounding spaces are not sent. It is kept in the field because the request and
				// the reply's fallback both read it.
				phoneValue = phone.getText().toString().trim();
				if (phoneValue.length() == 0) {
					phone.setError(getString(R.string.error_field_must_not_be_empty));
					phone.requestFocus();
				} else if (!Utils.haveInternet(getActivity())) {
					new Dialogs(getActivity()).makeToast(getString(R.string.error_internet));
				} else {
					sendPhoneVerificationRequest();
				}
				break;
			}
		}

		private void sendPhoneVerificationRequest() {
			// The loader is final so that both callbacks dismiss the same one; each request makes
			// its own.
			final Dialogs mDialog = new Dialogs(getActivity());
			mDialog.showLoader();
			PhoneVerification verification = getRestAdapter().create(PhoneVerification.class);
			verification.verify(phoneValue, new Callback<ResCodeVerification>() {
				@Override
				public void success(ResCodeVerification result, Response response) {
					mDialog.dialogDismiss();
					// The reply can arrive after the fragment has left its activity. Without this
					// check, getString and startActivity would have no activity to work with.
					if (getActivity() == null) {
						return;
					}
					// A null reply or a false type is not a success, so the branches below show
					// the server's message when present and the general error otherwise.
					if (result != null && result.isType()) {
						// The reply's number is the one the code was issued for; the typed one is
						// the fallback.
						String number = result.getPhoneNumber() != null ? result.getPhoneNumber() : phoneValue;
						Intent intent = new Intent(getActivity(), ActivityCodeVerification.class);
						intent.putExtra("phoneNumber", number);
						intent.putExtra("phoneCode", result.getPhoneCode());
						startActivity(intent);
						// Finishing takes this screen off the back stack, so pressing back on the
						// code screen does not return here.
						getActivity().finish();
					} else if (result != null && result.getMessage() != null) {
						mDialog.makeToast(result.getMessage());
					} else {
						mDialog.makeToast(getString(R.string.error_occured));
					}
				}

				@Override
				public void failure(RetrofitError error) {
					mDialog.dialogDismiss();
					// This is checked before getString, which needs the fragment's activity.
					if (getActivity() != null) {
						mDialog.makeToast(getString(R.string.error_occured));
					}
				}
			});
		}

	}

}
