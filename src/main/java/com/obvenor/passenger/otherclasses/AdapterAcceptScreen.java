/*
 * Binds a JSON array to a list in which each row shows a star rating from "txtb_stars" and a name
 * from "pass_name". getCount follows the array's length, while getItem always returns null and
 * getItemId always returns 0.
 */
package com.obvenor.passenger.otherclasses;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvenor.cabstartuppassengerp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterAcceptScreen extends BaseAdapter{
	public AdapterAcceptScreen(Activity context,JSONArray Array){
		_array=	Array;
		_context=context;
		}
	
	JSONArray _array;
	Activity _context;
	
	@Override
	public int getCount() {
		return _array.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RatingBar rt;
		
		// A new row is inflated on every call and convertView is not reused.
		View v = _context.getLayoutInflater().inflate(R.layout.acceptance_list_items,null);
		rt = (RatingBar) v.findViewById(R.id.rt_ecceptance_listitem);
		TextView tvName=(TextView)v.findViewById(R.id.tv_name_of_viewer);
		tvName.setClickable(false);
		try {
			// The star value is stored as text and parsed to a float. A bad number or a missing
			// key leaves the bar at its layout default, and the separate try lets the name still
			// be set.
			rt.setRating(Float.valueOf(_array.getJSONObject(position).getString("txtb_stars")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			tvName.setText(""+_array.getJSONObject(position).getString("pass_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The row is disabled so that it does not respond as a selectable item.
		v.setEnabled(false);
		return v;
	}

}
