/*
 * Wraps a background step in a loading dialog: onPreExecute shows the Dialogs loader on the UI
 * thread and onPostExecute dismisses it. doInBackground returns null, and the map passed to the
 * constructor is kept in param.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.Context;
import android.os.AsyncTask;

import com.obvenor.utills.Dialogs;

import java.util.HashMap;

public class SignUpAsync extends AsyncTask<Void, Integer, String>{

	private Context context;
	private HashMap<String, String> param;
	Dialogs myDialog;
	
	public SignUpAsync(Context c, HashMap<String, String> hm) {
		param = hm;
		context = c;
		myDialog = new Dialogs(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		myDialog.showLoader();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		myDialog.dialogDismiss();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		return null;
	}
	

}
