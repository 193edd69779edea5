/*
 * Shows one inbox row per conversation from string maps, reading the keys time, senderName and
 * senderImage. Each getView inflates a fresh row and rewrites the stored time from the input
 * pattern into the output pattern. It loads the sender image with Picasso when a URL is present.
 */
package com.obvenor.passenger.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.cabstartuppassengerp.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ConversationAdater extends BaseAdapter {
    private final String inFormat = "dd/MM/yyyy HH:mm:ss a";
    private final String outFormat = "hh:mm a dd MMM yyyy";
    /**
     * SimpleDateFormat keeps internal state and is not thread-safe; here these instances are used
     * only from getView.
     */
    private SimpleDateFormat inFormatter = new SimpleDateFormat(inFormat, Locale.US);
    private SimpleDateFormat outFormatter = new SimpleDateFormat(outFormat, Locale.US);
    private Context context;
    /**
     * Held by reference, so rows the caller appends appear after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> passConversationList;

    ConversationAdater(Context c, ArrayList<HashMap<String, String>> passConList) {
        this.context = c;
        this.passConversationList = passConList;
    }

    @Override
    public int getCount() {
        return passConversationList.size();

    }

    @Override
    public Object getItem(int position) {
        return passConversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call instead of reusing the passed view, so no earlier
        // row's text or image needs clearing.
        View view1 = LayoutInflater.from(context).inflate(R.layout.item_list_inbox_activity, viewGroup, false);

        TextView name = (TextView) view1.findViewById(R.id.tv_name_conversation_list);
        TextView dateTime = (TextView) view1.findViewById(R.id.tv_date_conversation_list);
        ImageView image = (ImageView) view1.findViewById(R.id.iv_conversation_list);

        // A time that does not match the input pattern leaves the date field with its layout text.
        try {
            dateTime.setText(outFormatter.format(inFormatter.parse(passConversationList.get(position).get("time").trim())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only a non-empty URL starts a load, resized to 300 by 300 and center-cropped; rows with
        // an empty image keep the layout's default image.
        if (passConversationList.get(position).get("senderImage") != null && !passConversationList.get(position).get("senderImage").isEmpty())
            Picasso.with(context).load(passConversationList.get(position).get("senderImage")).
                    resize(300, 300).centerCrop().
                    placeholder(R.drawable.driver_avater)
                    .into(image);

        name.setText(passConversationList.get(position).get("senderName"));
        return view1;
    }

}
