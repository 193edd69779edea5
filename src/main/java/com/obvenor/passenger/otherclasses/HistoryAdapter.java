/*
 * Lists past trips, one map per trip, with text, a payment icon, a profile picture loaded through
 * Picasso, and a chat button. Default shared preferences supply the currency sign, the fee and the
 * tax that are added into the shown total, and the user id used for chat. Rows are recycled
 * through ViewHolder, and every view is set again on each bind.
 */
package com.obvenor.passenger.otherclasses;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.passenger.chat.ChatActivity11;
import com.obvenor.widgets.CircularImageView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter  {
	ArrayList<HashMap<String, String>> data;
	SharedPreferences sp;
	// Declare Variables
	Context context;
	/**
	 * The inflater is static and every constructor replaces it, so all instances use the one from
	 * the most recent constructor.
	 */
	private static LayoutInflater inflater = null;


	public HistoryAdapter(Context context,
                          ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowItem = convertView;
		ViewHolder holder;

		// Reuses recycled rows through the ViewHolder tag; every field below is set on each call,
		// so reused rows never keep old text or pictures.
		if (rowItem == null) {
			rowItem = inflater.inflate(R.layout.history_list_item, null);
			holder = new ViewHolder(rowItem);
			rowItem.setTag(holder);
		} else
			holder = ((ViewHolder) rowItem.getTag());

		try {
			// String concatenation prints a missing value as "null", and this applies to tripID
			// and both addresses.
			holder.tripId.setText(context.getString(R.string.trip_id)+" "+data.get(position).get("tripID"));
			holder.userName.setText(data.get(position).get("txtb_name"));
			// When the amount is missing the total is cleared, so a recycled row can't show the
			// previous trip's total.
			if (data.get(position).get("paymentAmount") != null) {
				// The shown total is the amount plus the stored fee and tax, followed by the
				// currency, which defaults to "$".
				holder.totalAmount.setText(context.getString(R.string.total_amount_tv)+"  "+ formatAmmount(data.get(position).get("paymentAmount")) + " "+ sp.getString("currency", "$"));
			} else
				holder.totalAmount.setText("");
			holder.startLoc.setText(context.getString(R.string.driver_history_start_location)+"  "+data.get(position).get("start_address"));
			holder.endLoc.setText(context.getString(R.string.driver_history_end_ride)+"  "+data.get(position).get("end_address"));
			holder.dateTime.setText(data.get(position).get("txtb_starttime"));
			// A missing "paymentType" shows the card icon.
			if ("cash".equalsIgnoreCase(data.get(position).get("paymentType"))) {
				holder.paymentType.setBackground(context.getResources()
						.getDrawable(R.drawable.ic_cash));
			} else {
				holder.paymentType.setBackground(context.getResources()
						.getDrawable(R.drawable.ic_payment_card));
			}

			// ****************** imageLoader setting ******************************
			if(data!=null &&data.get(position)!=null && data.get(position).get("fbid")!=null && !data.get(position).get("fbid").isEmpty() && data.get(position).get("fbid")!=""){
				// Only loads when the image value is non-empty; otherwise the row shows the
				// placeholder, so a recycled row can't keep the previous picture.
				Picasso.with(context)
		        .load(data.get(position).get("fbid"))
		        .resize(300, 300)
		        .placeholder(R.drawable.avatar_user)
		        .centerCrop()
		        .into(holder.userImage);
			} else
				Picasso.with(context).load((String) null).placeholder(R.drawable.avatar_user).into(holder.userImage);
			
			// *****************  Call driver ***********************************
			holder.callBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});

			// ***************** Chat With driver ***********************************
			holder.chatBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent chatIntent = new Intent(context,ChatActivity11.class);
					ChatActivity11.isFromInbox=true;
					// RECIVER_IDS is the stored userId and the row's txtb_id joined by a comma,
					// for example "12,34".
					chatIntent.putExtra("RECIVER_IDS", sp.getString("userId", "")+","+data.get(position).get("txtb_id"));
					chatIntent.putExtra("name", data.get(position).get("txtb_name"));
					context.startActivity(chatIntent);
					
					
				}
			});
			
		} catch (Exception e) {
			// Any exception while binding, such as a non-numeric amount in formatAmmount, shows
			// the exception text and leaves the row partly filled.
			Toast.makeText(context,e.toString(), Toast.LENGTH_LONG).show();
			
		}
		return rowItem;
	}

	/**
	 * Adds the amount, the fee and the tax, with fee and tax defaulting to "0", then formats the
	 * sum with at most two decimals and no trailing zeros. For example, "10" + "1.5" + "0.25"
	 * gives "11.75", and a sum of 12.0 gives "12". A value that is not a number throws
	 * NumberFormatException to the caller.
	 */
	private String formatAmmount(String ammount) {
		DecimalFormat df = new DecimalFormat("##.##");
		String amt = df
				.format(Double.parseDouble(ammount)
						+ Double.parseDouble(sp.getString("fee", "0"))
						+ Double.parseDouble(sp.getString("tax", "0")));
		Log.i("format amount: ", amt);
		return amt;
	}

	/**
	 * Each child view is looked up once per inflated row and cached in the row's tag.
	 */
	public static class ViewHolder {

		public TextView dateTime;
		public TextView startLoc, endLoc;
		public TextView totalAmount, tripId;
		public CircularImageView userImage;
		public TextView userName;
		public Button callBtn;
		public Button paymentType;
		public Button chatBtn;

		public ViewHolder(View rowItem) {
			dateTime = (TextView) rowItem.findViewById(R.id.date_time_tv);
			startLoc = (TextView) rowItem.findViewById(R.id.start_loc_tv);
			endLoc = (TextView) rowItem.findViewById(R.id.end_ride_tv);
			totalAmount = (TextView) rowItem.findViewById(R.id.total_amount_tv);
			userName = (TextView) rowItem.findViewById(R.id.name_tv);
			tripId=(TextView) rowItem.findViewById(R.id.tripId_tv);
			userImage = (CircularImageView) rowItem.findViewById(R.id.user_imgView);
			paymentType=(Button) rowItem.findViewById(R.id.payment_imgView);
			callBtn=(Button) rowItem.findViewById(R.id.call_btn);
			chatBtn=(Button) rowItem.findViewById(R.id.chat_btn);

		}
	}

}
