/*
 * Runs a screen where the user confirms the code sent for their phone number. The activity adds
 * one fragment, which prefills the code field and reads the phone number from the launching
 * intent's extras. Submit sends the number and the typed code through the CodeVerification
 * Retrofit interface while a loader is shown. A positive result opens the login screen and
 * finishes this activity, and a negative one shows the server's message. Either way the result
 * flag is passed to PhoneVerificationData.persistVerification, and back always returns to the
 * phone verification screen.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.CodeVerification;
import com.obvenor.network.response.CommonResponse;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.PhoneVerificationData;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * for verifying code from text
 */
public class ActivityCodeVerification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verication);
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the existing one, so adding it again would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the phone verification screen and finishes this one instead of popping the
        // back stack, so the user can re-enter the number.
        startActivity(new Intent(ActivityCodeVerification.this, ActivityPhoneVerification.class));
        finish();
    }

    public static class PlaceholderFragment extends BaseFragment {
        private EditText code;
        private Button submit;
        private String codeVerify;
        private String phoneNumber;
        private TextView actionBarTitle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_code_verication, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            code = (EditText) view.findViewById(R.id.code_et);
            submit = (Button) view.findViewById(R.id.submit_btn);
            // The launching intent must carry extras, since getExtras() is dereferenced directly;
            // "phoneCode" only prefills the field and the user may still edit it.
            code.setText(getActivity().getIntent().getExtras().getString("phoneCode"));
            phoneNumber = getActivity().getIntent().getExtras().getString("phoneNumber");
            actionBarTitle = (TextView) view.findViewById(R.id.action_bar_tv);
            actionBarTitle.setText(getString(R.string.verify));
            listeners();

        }


        public void listeners() {

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
        }

        /**
         * send the request with the code that you received from the text
         */
        private void sendRequest() {
            final Dialogs dialogs = new Dialogs(getActivity());
            dialogs.showLoader();
            CodeVerification verify = getRestAdapter().create(CodeVerification.class);
            // The code is read at click time, so whatever the field holds when submit is tapped is
            // what gets sent, not the prefilled value.
            codeVerify = code.getText().toString();
            verify.verify(phoneNumber, codeVerify, new retrofit.Callback<CommonResponse>() {
                @Override
                public void success(CommonResponse commonResponse, Response response) {
                    // The response can arrive after the fragment is detached; getActivity() is
                    // then null and all UI work is skipped, leaving the result unpersisted.
                    if (getActivity() == null) {
                        return;
                    }
                    if (dialogs != null) {
                        dialogs.dialogDismiss();
                    }
                    // isType() false means the code was rejected, so the server's own message is
                    // shown and the user stays on this screen to retry.
                    if (!commonResponse.isType()) {
                        Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(getActivity(), ActivityLoginAndFacebook.class));
                        getActivity().finish();

                    }
                    // This still runs after finish() on success, because finish() only schedules
                    // destruction and the fragment remains attached within this callback.
                    PhoneVerificationData.persistVerification(getActivity(), commonResponse.isType());
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (dialogs != null) {
                        dialogs.dialogDismiss();
                    }
                    Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
