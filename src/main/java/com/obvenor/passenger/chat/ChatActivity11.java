/*
 * Runs a chat screen that lists a conversation's messages, sends new text and voice messages, and
 * plays voice messages. On start, initViews fills the list from a server history request and
 * sometimes from a message carried in the launching intent. While the screen is resumed,
 * ChatServiceReceiver adds messages that arrive as local broadcasts. All of these paths add
 * ChatMessage rows to chatMessagesList, which ChatAdapter shows. Pressing and holding the send
 * button while the text field is empty records audio. Releasing it offers OK or cancel, and OK
 * uploads the recorded file. Static flags set by the caller choose how messages are loaded, and
 * isChatRunning, mirrored in default shared preferences, tells other code whether the screen is in
 * front.
 */
package com.obvenor.passenger.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.network.request.RequestChatHistory;
import com.obvenor.network.request.RequestSendMessage;
import com.obvenor.utills.Dialogs;
import com.obvenor.utills.MyApplication;
import com.obvenor.utills.Utils;
import com.obvenor.widgets.FontButton;
import com.obvenor.widgets.FontTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements OnPreparedListener so that a voice message's MediaPlayer starts only after its
 * asynchronous preparation finishes, in onPrepared.
 */
public class ChatActivity11 extends Activity implements OnPreparedListener {
	private ListView messagesContainer;
	/**
	 * Receiver id or ids of the current conversation, held statically. It is read from the
	 * RECIVER_IDS extra in onCreate and replaced in onActivityResult and by the txtb_rid of each
	 * send response. History and send requests use it.
	 */
	public static String reciverIds = null;
	private EditText messageEditText;
	private Button sendButton;

	private ChatAdapter adapter;
	/**
	 * Set true in onCreate and onResume and false in onPause. onResume and onPause also commit it
	 * to preferences under the same key.
	 */
	public static boolean isChatRunning = false;

	/**
	 * Callers set these before launching. isFromInbox is read in onCreate for the title before
	 * initViews reads it and resets it, so that order must hold. initViews also resets isFromMap,
	 * so each of these two flags applies to one launch only.
	 */
	public static boolean isFromInbox = false;
	public static boolean isFromMap = false;
	public static boolean isFromHistory = false;
	public static boolean isFromCalling = false;
	public static boolean isFromGroup = false;

	private SharedPreferences.Editor _ed;
	private ChatServiceReceiver chatReceiver;
	private SharedPreferences _sp;
	private TextView title;
	private Dialogs _pDialogue;
	private ImageView btnRecord;
	private FrameLayout btnInbox, btnGroup;
	private RelativeLayout voiceDialog;
	private FontButton oK, cancel;
	private Chronometer counter;
	private String filePath;
	private FontTextView voiceCounter;
	/**
	 * True only after recorder.start() succeeds. stopRecording uses it to decide whether stop()
	 * may be called.
	 */
	private boolean isRecording = false;
	private MediaRecorder recorder = null;
	/**
	 * Index into output_formats and file_exts, which pair by position: 0 gives MPEG_4 with ".mp4",
	 * and 1 gives THREE_GPP with ".3gp".
	 */
	private int currentFormat = 0;
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
	/**
	 * Only one voice message plays at a time. While this is true, tapping any voice row stops
	 * playback instead of starting another.
	 */
	private boolean isMsgPlaying = false;

	@SuppressLint("InlinedApi")
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };

	private String[] file_exts = { AUDIO_RECORDER_FILE_EXT_MP4,
			AUDIO_RECORDER_FILE_EXT_3GP };

	public static void start(Context context, Bundle data) {
		Intent intent = new Intent(context, ChatActivity11.class);
		intent.putExtras(data);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// When there are no extras, the previous static receiver ids are kept.
		if (getIntent() != null && getIntent().getExtras() != null) {
			reciverIds = getIntent().getStringExtra("RECIVER_IDS");
		}
		isChatRunning = true;
		title = (TextView) findViewById(R.id.action_bar_tv);

		if (isFromInbox && getIntent() != null
				&& getIntent().getExtras() != null
				&& getIntent().getExtras().getString("name") != null
				&& !getIntent().getExtras().getString("name").isEmpty()) {
			title.setText(getIntent().getExtras().getString("name"));
		}
		_sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		_ed = _sp.edit();
		_ed.putBoolean("isChatRunning", true);
		initViews();
		
		ImageView tvBack = (ImageView) findViewById(R.id.back); // Back
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcast messages are added only while the
		// screen is in front.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
		isChatRunning = false;
		_ed.putBoolean("isChatRunning", false);
		_ed.commit();
	}

	@Override
	protected void onResume() {
		isChatRunning = true;
		_ed.putBoolean("isChatRunning", true);
		_ed.commit();
		// A new receiver is made on each resume so that the one unregistered in onPause is always
		// the one registered here.
		IntentFilter chatFilter = new IntentFilter("com.sgtaxi.cabstartuppassengerp.GCMIntentService.action.CHAT_UPDATE");
		chatReceiver = new ChatServiceReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, chatFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The player or recorder can still be held if the user leaves during playback or
		// recording, so both are released here.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}

	/**
	 * Turns a chat-update broadcast into an incoming row built from the extras sender, message,
	 * time, message_type and sender_img.
	 */
	public class ChatServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String sender = intent.getStringExtra("sender");
			String message = intent.getStringExtra("message");
			String time = intent.getStringExtra("time");
			String type = intent.getStringExtra("message_type");
			String img = intent.getStringExtra("sender_img");
			try {
				String date = "";
				// break time into date and time
				String[] tokens = time.split(" ");
				time = "";
				for (int x = 0; x < tokens.length; x++) {

					if (x == 0) {
						date = tokens[x];
					} else {
						time = time + " " + tokens[x];
					}
				}

				chatMessagesList.add(new ChatMessage(sender, message, type,
						time, true, img, date));
				adapter.notifyDataSetChanged();
				scrollDown();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onBackPressed() {

		// While the voice panel is open, back closes it and sends nothing. When cancel is showing,
		// recording has already been stopped on release, so stopRecording only releases any
		// leftover recorder.
		if (voiceDialog.getVisibility() == View.VISIBLE) {
			if (cancel.getVisibility() == View.VISIBLE) {
				try {
					stopRecording();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			dismissVoiceDialog();

		} else {
			super.onBackPressed();
		}

	}

	private TextView txtMessageVoice;

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts here once the player is prepared, and the tapped row's icon switches to
		// the playing state. isGreen picks the icon variant for incoming or outgoing rows.
		mp.start();
		adapter.setPlayIcon(txtMessageVoice, true, isGreen);
	}

	private boolean isGreen = false;
	private boolean groupAdd = false;
	private MediaPlayer mPlayer;
	/**
	 * Releases the finished player and resets the flag and icon, so the next tap creates a new
	 * player.
	 */
	private OnCompletionListener onCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				isMsgPlaying = false;
				adapter.setPlayIcon(txtMessageVoice, false, isGreen);
			}
		}
	};
	/**
	 * Backing list shared with the adapter. Each add is followed by notifyDataSetChanged so the
	 * ListView stays in step.
	 */
	private ArrayList<ChatMessage> chatMessagesList = new ArrayList<ChatMessage>();
	/**
	 * Sent as the page number in history requests, with a fixed page size of "15".
	 */
	private int pageNo = 1;

	private void initViews() {
		messagesContainer = (ListView) findViewById(R.id.messagesContainer);
		messageEditText = (EditText) findViewById(R.id.messageEdit);
		sendButton = (Button) findViewById(R.id.chatSendButton);
		TextView meLabel = (TextView) findViewById(R.id.meLabel);
		TextView companionLabel = (TextView) findViewById(R.id.companionLabel);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		btnGroup = (FrameLayout) findViewById(R.id.group);
		btnInbox = (FrameLayout) findViewById(R.id.inbox);
		// Cleared before the adapter is built so the screen starts with no rows.
		chatMessagesList.clear();
		adapter = new ChatAdapter(ChatActivity11.this, chatMessagesList);

		messagesContainer.setAdapter(adapter);
		oK = (FontButton) findViewById(R.id.ok);
		cancel = (FontButton) findViewById(R.id.cancel);
		voiceDialog = (RelativeLayout) findViewById(R.id.main_audio);
		voiceCounter = (FontTextView) findViewById(R.id.voice_dialog_counter);
		counter = (Chronometer) findViewById(R.id.chronometer);

		container.removeView(meLabel);
		container.removeView(companionLabel);

		_pDialogue = new Dialogs(ChatActivity11.this);
		// Inbox launches load history only, and map launches clear the list and load history.
		// Other launches load history and also add the message carried in the intent.
		// getChatHistory is asynchronous, so the notify and scroll calls here run before history
		// arrives, and history rows are added after the intent message.
		if (isFromInbox) {
			isFromInbox = false;
			getChatHistory(reciverIds);

		} else if (isFromMap) {
			isFromMap = false;

			chatMessagesList.clear();
			getChatHistory(reciverIds);
			adapter.notifyDataSetChanged();
			scrollDown();
		} else {
			getChatHistory(reciverIds);
			loadMessage();
			adapter.notifyDataSetChanged();
			scrollDown();
		}

		adapter.setListener(new ChatAdapter.OnItemClickListener() {
			@Override
			public void onClickItem(View view, final int position) {

				// Only voice rows respond to taps. isGreen is true for incoming rows.
				if (chatMessagesList.get(position).getType().equals("voice")) {
					isGreen = adapter.getItemViewType(position) == ChatAdapter.TYPE_IN;
					if (!isMsgPlaying) {
						isMsgPlaying = true;
						txtMessageVoice = (TextView) view;
						adapter.setPlayIcon(txtMessageVoice, true, isGreen);

						// A new player is made for each playback. A voice row's message holds the
						// audio location: a server URL from history or a local file path for voice
						// messages sent from this screen.
						mPlayer = new MediaPlayer();
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						try {

							String url = chatMessagesList.get(position)
									.getMessage();
							mPlayer.setDataSource(url);

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// If setDataSource failed above, the player has no data source, so
						// prepareAsync throws IllegalStateException. Playback state is then reset
						// here.
						try {

							mPlayer.setOnPreparedListener(ChatActivity11.this);
							mPlayer.prepareAsync();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							mPlayer.release();
							isMsgPlaying = false;
							adapter.setPlayIcon(txtMessageVoice, false, isGreen);
						}

						mPlayer.setOnCompletionListener(onCompletionListener);

					} else {
						// A tap while playing stops the current message, whichever voice row was
						// tapped.
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
							isMsgPlaying = false;
							adapter.setPlayIcon(txtMessageVoice, false, isGreen);
						}
					}
				}
			}
		});

		messageEditText.addTextChangedListener(watcher);

		// Clears the field, which makes the watcher switch back to the mic icon. The outgoing row
		// is added at once with local time and date, before the server confirms the send.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String lastMsg = messageEditText.getText().toString();
				if (!TextUtils.isEmpty(lastMsg)) {

					messageEditText.setText("");
					Log.d("Sent msg : ", "text : " + reciverIds + " " + lastMsg);
					sendchat("text", reciverIds, lastMsg);
					String time = getTimeText();
					String date = getDateText();
					chatMessagesList.add(new ChatMessage(_sp.getString("name",
							""), lastMsg, "text", time, false, _sp.getString(
							"Image", ""), date));
					adapter.notifyDataSetChanged();
					scrollDown();

				}
			}
		});

		// Returning true consumes every event, so the click handler runs only through performClick
		// on release, when text is present. With an empty field, press starts recording and
		// release ends it.
		sendButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					if (messageEditText.getText().length() == 0) {
						try {
							showVoiceDialog();
							startRecording();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					if (messageEditText.getText().length() != 0) {
						v.performClick();
					} else {

						// isRecording must be read before stopRecording resets it. A successful
						// recording shows OK and cancel, while a failed start just closes the
						// panel.
						if (isRecording)
							visibleDialogButtons();
						else
							dismissVoiceDialog();

						try {
							stopRecording();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}

				return true;
			}
		});

		btnInbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the Chat_history preference is true, this finishes and returns to the
				// screen that launched this one instead of opening Inbox.
				if (_sp.getBoolean("Chat_history", false)) {
					finish();
				} else {
					Intent i = new Intent(ChatActivity11.this, Inbox.class);
					startActivity(i);

				}
			}
		});

	}

	/**
	 * Switches the send button between the mic icon and the send label, depending on whether the
	 * field is empty.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				showMic();
			} else {
				showSendText();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Builds one incoming row from the launching intent's extras and uses the sender as the title.
	 * A missing time extra throws at the split, and the catch skips the row.
	 */
	private void loadMessage() {
		try {
			String sender = getIntent().getStringExtra("sender");
			String message = getIntent().getStringExtra("message");
			String time = getIntent().getStringExtra("time");
			String type = getIntent().getStringExtra("message_type");
			String img = getIntent().getStringExtra("sender_img");

			title.setText(sender);
			String date = "";
			// break time into date and time
			String[] tokens = time.split(" ");
			time = "";
			for (int x = 0; x < tokens.length; x++) {

				if (x == 0) {
					date = tokens[x];
				} else {
					time = time + " " + tokens[x];
				}
			}
			if (sender != null && message != null && time != null && type != null) {

				chatMessagesList.add(new ChatMessage(sender, message, type,
						time, true, img, date));
			}

			adapter.notifyDataSetChanged();
			scrollDown();
		} catch (Exception e) {

		}

	}

	/**
	 * Clears the label and puts the mic drawable in the top slot.
	 */
	private void showMic() {
		sendButton.setText("");
		sendButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.ic_mic_send_bar), null, null);
	}

	private void showSendText() {
		sendButton.setText(getString(R.string.send));
		sendButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
	}

	/**
	 * Called after every press whether or not recording started. The finally block releases and
	 * clears the recorder even when stop() throws, for example when stop comes too soon after
	 * start. The exception still reaches the caller.
	 */
	private void stopRecording() throws IllegalStateException {
		if (isRecording) {
			counter.stop();

			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
				isRecording = false;
			}
		} else {

			// A recorder whose prepare or start failed still holds resources, so it is released
			// here as well.
			if (null != recorder) {
				recorder.release();
			}

			recorder = null;
			isRecording = false;
		}
	}

	/**
	 * Hides OK and cancel while recording is in progress. They appear on release through
	 * visibleDialogButtons.
	 */
	private void showVoiceDialog() {
		oK.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		voiceDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Listeners are attached again each time the buttons are shown. OK sends the file at filePath,
	 * the path most recently set by getFilename. Cancel only hides the panel, and the recorded
	 * file stays on disk.
	 */
	private void visibleDialogButtons() {
		oK.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		oK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissVoiceDialog();

				sendchat("voice", reciverIds, filePath);
				chatMessagesList.add(new ChatMessage(_sp.getString("name", ""),
						filePath, "voice", getTimeText(), false, _sp.getString(
								"Image", ""), getDateText()));
				adapter.notifyDataSetChanged();
				scrollDown();

			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissVoiceDialog();
			}
		});
	}

	private void dismissVoiceDialog() {
		oK.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		voiceDialog.setVisibility(View.GONE);
	}

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {

		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {

		}
	};

	/**
	 * MediaRecorder needs this order: source, output format, encoder, output file, then prepare
	 * and start. The chronometer base is reset so it counts from the press. If prepare or start
	 * fails, a toast is shown and isRecording stays false.
	 */
	@SuppressLint("InlinedApi")
	private void startRecording() {

		counter.setBase(SystemClock.elapsedRealtime());
		recorder = new MediaRecorder();

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(output_formats[currentFormat]);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(getFilename());

		recorder.setOnErrorListener(errorListener);
		recorder.setOnInfoListener(infoListener);

		try {
			recorder.prepare();
			recorder.start();
			counter.start();
			isRecording = true;
		} catch (IllegalStateException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates the AudioRecorder folder under external storage if missing and also stores the path
	 * in filePath. For example, a time of 123456 ms with currentFormat 0 gives
	 * ".../AudioRecorder/123456.mp4".
	 */
	private String getFilename() {
		String storagePath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(storagePath, AUDIO_RECORDER_FOLDER);

		if (!file.exists()) {
			file.mkdirs();
		}

		filePath = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + file_exts[currentFormat]);
		return filePath;

	}

	private void scrollDown() {
		messagesContainer.setSelection(messagesContainer.getCount() - 1);
	}

	/**
	 * Posts the EMAIL preference, pageNo, page size "15" and the receiver ids. The loader is
	 * dismissed before either callback handles the result. Parse and IO errors are shown as
	 * toasts, and request failures as a generic error toast.
	 */
	private void getChatHistory(String receiverIds) {
		final Dialogs loader = new Dialogs(ChatActivity11.this);
		loader.showLoader();
		Log.i("chat history", _sp.getString("EMAIL", "") + " , "
				+ receiverIds);
		RequestChatHistory chatHistory = ((MyApplication) getApplication())
				.getRestAdapter().create(RequestChatHistory.class);
		chatHistory.request(_sp.getString("EMAIL", ""), pageNo + "", "15",
				receiverIds, new Callback<Response>() {
					@Override
					public void success(Response arg0, Response arg1) {

						if (loader != null && loader.isShowing()) {
							loader.dialogDismiss();
						}

						try {
							onResponseGetChatHistory(new JSONObject(Utils
									.getBodyString(arg0)));

						} catch (JSONException e) {
							Toast.makeText(ChatActivity11.this, e.toString(),
									Toast.LENGTH_SHORT).show();
						} catch (IOException e) {

							Toast.makeText(ChatActivity11.this, e.toString(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError arg0) {

						if (loader != null && loader.isShowing()) {
							loader.dialogDismiss();
						}
						Toast.makeText(ChatActivity11.this,
								getString(R.string.error_occured),
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * Adds history rows to whatever the list already holds. A JSONException on any field ends the
	 * loop, but rows added before it remain and the list is still refreshed.
	 */
	private void onResponseGetChatHistory(JSONObject json) {

		if (json != null) {

			JSONArray users = new JSONArray();
			try {
				JSONArray chatmessages = json.getJSONArray("messages");

				// server returns newest first; add oldest first
				for (int n = chatmessages.length() - 1; n >= 0; n--) {

					String sender = chatmessages.getJSONObject(n).getString(
							"txtb_sid");
					String message = chatmessages.getJSONObject(n).getString(
							"txtb_msg");
					String type = chatmessages.getJSONObject(n).getString(
							"chat_type");

					String time = chatmessages.getJSONObject(n).getString(
							"txtb_time");
					String direction = chatmessages.getJSONObject(n).getString(
							"direction");
					String img = chatmessages.getJSONObject(n).getString(
							"txtb_sid_img");

					boolean in;
					// For incoming messages, the sender email is replaced by the matching
					// txtb_name from that message's users array, and stays as the email if none
					// matches. Outgoing messages use the user's own name preference.
					if (direction.equals("in")) {
						in = true;
						users = new JSONArray();
						users = chatmessages.getJSONObject(n).getJSONArray(
								"users");
						for (int k = 0; k < users.length(); k++) {

							String email = users.getJSONObject(k).getString(
									"txtb_email");
							if (sender.equals(email)) {
								sender = users.getJSONObject(k).getString(
										"txtb_name");
								break;
							}

						}
					} else {
						in = false;
						sender = (_sp.getString("name", ""));
					}

					String date = "";
					// break time into date and time
					String[] tokens = time.split(" ");
					time = "";
					for (int x = 0; x < tokens.length; x++) {

						if (x == 0) {
							date = tokens[x];
						} else {
							time = time + " " + tokens[x];
						}
					}

					chatMessagesList.add(new ChatMessage(sender, message, type,
							time, in, img, date));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			scrollDown();
		}

	}

	/**
	 * The type check ignores case. Any type other than "voice" is sent as text.
	 */
	private void sendchat(String msgType, String reciverIds, String msg) {
		RequestSendMessage sendMessage = ((MyApplication) getApplication())
				.getRestAdapter().create(RequestSendMessage.class);

		if (msgType.compareToIgnoreCase("voice") == 0) {
			sendChatVoiceMsg(sendMessage, reciverIds, msg);
		} else {
			sendChatMsg(sendMessage, reciverIds, msg);
		}
	}

	/**
	 * Sends the sender's mail, receiver ids, the type "voice" and the recorded file, each
	 * converted to typed request parts by Utils.
	 */
	private void sendChatVoiceMsg(RequestSendMessage sendMessage,
			String reciverIds, String filePath) {
		sendMessage.requestForVoiceMsg(Utils.convertStringToTypeString(Utils
				.getUserMail(ChatActivity11.this)), Utils
				.convertStringToTypeString(reciverIds), Utils
				.convertStringToTypeString("voice"), Utils
				.convertFileToTypeFile(new File(filePath)),
				new Callback<Response>() {
					@Override
					public void success(Response arg0, Response arg1) {
						try {
							onSendChatResponse(new JSONObject(Utils
									.getBodyString(arg0)));

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.i("error", error.toString());
						Toast.makeText(ChatActivity11.this,
								getString(R.string.error_occured),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void sendChatMsg(RequestSendMessage sendMessage,
			String reciverIds, String message) {
		sendMessage.requestForMsg(Utils.convertStringToTypeString(Utils
				.getUserMail(ChatActivity11.this)), Utils
				.convertStringToTypeString(reciverIds), Utils
				.convertStringToTypeString("text"), Utils
				.convertStringToTypeString(message), new Callback<Response>() {
			@Override
			public void success(Response arg0, Response arg1) {
				try {
					onSendChatResponse(new JSONObject(Utils
							.getBodyString(arg0)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(ChatActivity11.this,
						getString(R.string.error_occured), Toast.LENGTH_SHORT)
						.show();
			}

		});

	}

	/**
	 * Re-enables the send button. The receiver ids are overwritten with the server's txtb_rid, so
	 * later sends use that value. Only the exact text "Chat Message Sent" counts as success, and a
	 * missing key is caught. The row added earlier stays either way.
	 */
	private void onSendChatResponse(JSONObject json) {
		sendButton.setClickable(true);

		if (json == null) {
			Toast.makeText(getApplicationContext(), "Check your internet",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				Log.i("Message Sent Response", "" + json);
				String res = json.getString("Message");
				reciverIds = json.getString("txtb_rid");

				if (res.equals("Chat Message Sent")) {
					Toast.makeText(getApplicationContext(), "Message sent.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"Message not sent.", Toast.LENGTH_SHORT).show();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 12-hour format. For example, 4:05 in the afternoon gives "04:05 PM". Unlike times parsed
	 * from the server, this has no leading space.
	 */
	private String getTimeText() {
		Date d = new Date();
		CharSequence s = DateFormat.format("hh:mm a", d);
		return s.toString();

	}

	/**
	 * Day, month, then four-digit year, zero-padded and separated by slashes.
	 */
	private String getDateText() {
		Date d = new Date();
		CharSequence s = DateFormat.format("dd/MM/yyyy", d);
		return s.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches the conversation to the returned RECIVER_IDS and empties the list. No history
		// is requested here.
		if (resultCode == Activity.RESULT_OK) {
			reciverIds = data.getStringExtra("RECIVER_IDS");
			chatMessagesList.clear();
			adapter.notifyDataSetChanged();
			scrollDown();
		}
	}
}
