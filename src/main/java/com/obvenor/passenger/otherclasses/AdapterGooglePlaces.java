/*
 * Adapter that shows a list of place maps, one row per map, with the "name" and "address" text, in
 * the same row layout the Foursquare list uses. Even and odd rows get different backgrounds.
 */
package com.obvenor.passenger.otherclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvenor.cabstartuppassengerp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterGooglePlaces extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	/**
	 * Reassigned to the current row's map inside getView, so its value is only meaningful during
	 * that call.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	public AdapterGooglePlaces(Context context,ArrayList<HashMap<String, String>> arraylist){
		this.context=context;
		data=arraylist;
	}
	@Override
	public int getCount() {
			return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview;
		LayoutInflater infl=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// convertView is not reused; every call inflates a new row.
		itemview=infl.inflate(R.layout.listitems_googlefoursqure, null);
		resultp = data.get(position);
		TextView tv_name=(TextView)itemview.findViewById(R.id.from);
		TextView tv_add=(TextView)itemview.findViewById(R.id.tv_address);
		// If the map lacks "name" or "address", null is passed and the TextView shows nothing.
		tv_name.setText(resultp.get("name"));
		tv_add.setText(resultp.get("address"));
		// The position's parity picks the background, so row 2 is transparent and row 5 is
		// White_trans.
		if(position %2 ==0)
			itemview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		else
			itemview.setBackgroundColor(context.getResources().getColor(R.color.White_trans));
		return itemview;
		}

}
