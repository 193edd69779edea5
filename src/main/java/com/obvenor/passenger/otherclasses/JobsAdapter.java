/*
 * Binds each job map to a jobs_list_item row. getView inflates a row only when none is recycled
 * and keeps its views in a ViewHolder stored as the row's tag. It then fills every text through
 * text() and loads the image url with Picasso, falling back to the default avatar. The position
 * doubles as the item id.
 */
package com.obvenor.passenger.otherclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.cabstartuppassengerp.ActivityJobs;
import com.obvenor.cabstartuppassengerp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the advance booking jobs; each row is a map keyed by ActivityJobs' TAG_ constants.
 * The list is the one ActivityJobs keeps filling, so it only has to call notifyDataSetChanged.
 */
public class JobsAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public JobsAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		View rowItem = convertView;
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so findViewById runs once per
		// inflated row rather than on every bind.
		if (rowItem == null) {
			rowItem = inflater.inflate(R.layout.jobs_list_item, parent, false);
			holder = new ViewHolder(rowItem);
			rowItem.setTag(holder);
		} else {
			holder = (ViewHolder) rowItem.getTag();
		}

		HashMap<String, String> job = data.get(position);
		// Every value goes through text(), so a missing key shows only its label, for example
		// "Booking ID: ".
		holder.bookingId.setText("Booking ID: " + text(job.get(ActivityJobs.TAG_ID)));
		holder.status.setText(text(job.get(ActivityJobs.TAG_STATUS)));
		holder.name.setText(text(job.get(ActivityJobs.TAG_NAME)));
		// The model and the registration number are joined with two spaces. If the model is
		// missing, the row shows only the two spaces and the number, for example "  AB12".
		holder.vehicle.setText(text(job.get(ActivityJobs.TAG_MODEL)) + "  " + text(job.get(ActivityJobs.TAG_REGNO)));
		holder.startAddress.setText("From: " + text(job.get(ActivityJobs.TAG_SADD)));
		holder.endAddress.setText("To: " + text(job.get(ActivityJobs.TAG_EADD)));
		holder.startTime.setText("Start: " + text(job.get(ActivityJobs.TAG_SDT)));
		holder.endTime.setText("End: " + text(job.get(ActivityJobs.TAG_EDT)));
		holder.travelTime.setText("Travel time: " + text(job.get(ActivityJobs.TAG_TRAVEL)));

		String image = job.get(ActivityJobs.TAG_IMAGE);
		// A missing or blank url goes straight to the default avatar instead of a load.
		if (image != null && !image.trim().isEmpty()) {
			Picasso.with(context).load(image).placeholder(R.drawable.avatar_user).into(holder.image);
		} else {
			// The avatar is set explicitly because a recycled row would otherwise keep the
			// previous job's picture.
			holder.image.setImageResource(R.drawable.avatar_user);
		}
		return rowItem;
	}

	/**
	 * The server may send missing values as null or the text "null"; both show as empty.
	 */
	private static String text(String value) {
		return value == null || value.equals("null") ? "" : value;
	}

	/**
	 * Holds the row's views, found once when the row is inflated. Each id must exist in
	 * jobs_list_item, or its field stays null and the binding in getView fails on it.
	 */
	static class ViewHolder {
		ImageView image;
		TextView bookingId, status, name, vehicle, startAddress, endAddress, startTime, endTime, travelTime;

		ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.jobs_item_image);
			bookingId = (TextView) v.findViewById(R.id.jobs_item_booking_id);
			status = (TextView) v.findViewById(R.id.jobs_item_status);
			name = (TextView) v.findViewById(R.id.jobs_item_name);
			vehicle = (TextView) v.findViewById(R.id.jobs_item_vehicle);
			startAddress = (TextView) v.findViewById(R.id.jobs_item_start_address);
			endAddress = (TextView) v.findViewById(R.id.jobs_item_end_address);
			startTime = (TextView) v.findViewById(R.id.jobs_item_start_time);
			endTime = (TextView) v.findViewById(R.id.jobs_item_end_time);
			travelTime = (TextView) v.findViewById(R.id.jobs_item_travel_time);
		}
	}
}
