/*
 * Adapter that shows a list of place maps, each row holding the "name" and "address" values. Row
 * backgrounds alternate so that neighbouring rows differ.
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

public class AdapterFourSquare extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	/**
	 * This field is overwritten with the current row's map on every getView call, so it only holds
	 * meaning during that call.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	public AdapterFourSquare(Context context,ArrayList<HashMap<String, String>> arraylist){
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
		
		// A fresh row view is inflated for every position and convertView is ignored.
		itemview=infl.inflate(R.layout.listitems_googlefoursqure, null);
		resultp = data.get(position);
		TextView tv_name=(TextView)itemview.findViewById(R.id.from);
		TextView tv_add=(TextView)itemview.findViewById(R.id.tv_address);
		// A missing "name" or "address" key gives null, which leaves that TextView empty.
		tv_name.setText(resultp.get("name"));
		tv_add.setText(resultp.get("address"));
		// Even positions get a transparent background and odd ones White_trans. For example,
		// position 0 is transparent and position 3 is White_trans.
		if(position %2 ==0)
			itemview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		else
			itemview.setBackgroundColor(context.getResources().getColor(R.color.White_trans));
		return itemview;
		}

}
