/*
 * Binds a list of ChatMessage objects to a ListView as chat bubbles, picking one of two row
 * layouts per message by its direction and caching each row's child views in a tag holder. getView
 * labels each message's date as Today, Yesterday, a weekday name for two to six days back, or the
 * raw date. It shows that header only where the date differs from the previous row. Voice messages
 * get a play icon whose clicks go, with the row position, to the listener set through setListener.
 * The message list is held by reference, so add writes into the caller's list.
 */
package com.obvenor.passenger.chat;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.widgets.CircularImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    /**
     * TYPE_OUT and TYPE_IN are the two values getItemViewType returns; ListView needs view types
     * in the range 0 to getViewTypeCount minus one, so they must stay 0 and 1.
     */
    public static final int TYPE_OUT = 0;
    public static final int TYPE_IN = 1;
    /**
     * Pattern used only by getTimeText.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss";
    /**
     * Held by reference, not copied; getCount treats a null list as empty.
     */
    private final List<ChatMessage> chatMessages;
    private Context context;
    private OnItemClickListener listener;

    public ChatAdapter(Context context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }


    @Override
    public int getViewTypeCount() {
        // Two row layouts exist, and this count lets ListView keep a separate recycling pool per
        // type, so a convertView passed to getView always comes from the layout of the requested
        // type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // isDirection true marks an outgoing message and selects the out layout; false selects the
        // incoming layout.
        return chatMessages.get(position).isDirection() ? TYPE_OUT : TYPE_IN;
    }

    @Override
    public int getCount() {
        return chatMessages != null ? chatMessages.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatMessages != null ? chatMessages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        //it is used to get Adapter id by its position
        return position;
    }

    /**
     * Builds or rebinds one row. It resolves the holder, loads the avatar and sets the date header
     * and its visibility. It then fills either the text or the voice view, and last the time,
     * avatar visibility and sender name.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ChatMessage chatMessage = getItem(position);
        int listViewItemType = getItemViewType(position);
        // Incoming rows use the green play and pause drawables in setPlayIcon.
        boolean isGreen = false;
        if (TYPE_IN == listViewItemType) {
            isGreen = true;
        }


        final ChatAdapter.ViewHolder holder;


        // Inflate only when no recycled row is given; the holder is stored as the tag so later
        // binds skip findViewById, and the cast on the reuse path holds because the type pools
        // keep the two layouts apart.
        if (convertView == null) {
            if (listViewItemType == TYPE_OUT) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_message_out, null);
            } else {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_message_in, null);
            }
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatAdapter.ViewHolder) convertView.getTag();
        }

        String imgUrl = chatMessage.getImgUrl();
        // A null or empty URL cancels any pending Picasso load on this recycled image view before
        // setting the default avatar, so an earlier row's image cannot arrive late and replace it.
        if (imgUrl != null && imgUrl.compareTo("") != 0) {
            Picasso.with(context).load(imgUrl).placeholder(R.drawable.avatar_user).into(holder.imgPessanger);
        } else {
            Picasso.with(context).cancelRequest(holder.imgPessanger);
            holder.imgPessanger.setImageResource(R.drawable.avatar_user);
        }

        // Reset to visible first because a recycled row may have been hidden by the same-date
        // check further down.
        holder.txtDate.setVisibility(View.VISIBLE);
        // Reference dates are formatted as dd/MM/yyyy and compared as strings with the message
        // date, so a match needs the message date in exactly that form. For example, a message
        // dated three days before today matches day3 and shows that day's weekday name, while one
        // from seven days back falls through to the raw date text.
        String date = getDateText();
        String yesterday = getYesterdayDateString();
        String day2 = getday2DateString();
        String day3 = getday3DateString();
        String day4 = getday4DateString();
        String day5 = getday5DateString();
        String day6 = getday6DateString();
        String dayofweek;

        if (date.equals(chatMessage.getDate())) {
            holder.txtDate.setText("Today");
        } else if (yesterday.equals(chatMessage.getDate())) {
            holder.txtDate.setText("Yesterday");
        } else if (day2.equals(chatMessage.getDate())) {
            // For two to six days back the message date is parsed back into a Date only so its
            // weekday name can be formatted.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            try {
                day = formatter.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                holder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day3.equals(chatMessage.getDate())) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            try {
                day = formatter.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                holder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day4.equals(chatMessage.getDate())) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            try {
                day = formatter.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                holder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day5.equals(chatMessage.getDate())) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            try {
                day = formatter.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                holder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day6.equals(chatMessage.getDate())) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            try {
                day = formatter.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                holder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            holder.txtDate.setText(chatMessage.getDate());
        }

        // Only the first of a run of messages with equal date strings keeps its header, which
        // groups by day when the list is in date order.
        if (position != 0) {
            // Hide the date header when the previous message has the same date
            if (chatMessage.getDate().equals(chatMessages.get(position - 1).getDate())) {
                holder.txtDate.setVisibility(View.GONE);
            }
        }

        // Any type other than text is treated as voice. The click listener is set again on every
        // bind so the captured position matches the current row. It reads the listener field at
        // click time, so a listener set later still receives clicks.
        if (chatMessage.getType().equals("text")) {
            holder.txtMessage.setText(chatMessage.getMessage());
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtMessageVoice.setVisibility(View.GONE);
        } else {
            holder.txtMessage.setVisibility(View.GONE);
            holder.txtMessageVoice.setVisibility(View.VISIBLE);
            holder.txtMessageVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickItem(v, position);
                    }
                }
            });
            // Each bind starts with the play icon; a caller can switch it through the public
            // setPlayIcon while audio plays.
            setPlayIcon(holder.txtMessageVoice, false, isGreen);
        }

        // Both branches set the time text; only the avatar's visibility depends on whether a time
        // exists.
        if (chatMessage.getTime() != null) {
            holder.txtInfo.setText(chatMessage.getTime());
            holder.imgPessanger.setVisibility(View.VISIBLE);
        } else {
            holder.txtInfo.setText(chatMessage.getTime());
            holder.imgPessanger.setVisibility(View.GONE);
        }

        if (chatMessage.getSender() != null) {
            holder.txtName.setText("" + chatMessage.getSender());
        } else {
            holder.txtName.setText("");
        }

        // Only outgoing rows show the sender name. Incoming layouts are recycled only as incoming
        // rows, so a hidden name never carries over into an outgoing row.
        if (listViewItemType != TYPE_OUT) {
            holder.txtName.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Picks one of four background drawables: greenFlag selects the green set and play selects
     * pause over play, so greenFlag true with play false gives the green play wave.
     */
    public void setPlayIcon(TextView tv, boolean play, boolean greenFlag) {
        if (greenFlag) {
            if (play) {
                tv.setBackgroundResource(R.drawable.wave_pause_green);
            } else {
                tv.setBackgroundResource(R.drawable.wave_play_green);
            }
        } else {
            if (play) {
                tv.setBackgroundResource(R.drawable.wave_pause);
            } else {
                tv.setBackgroundResource(R.drawable.wave_play);
            }
        }
    }

    /**
     * Appends without notifying; callers need notifyDataSetChanged afterwards for the ListView to
     * redraw.
     */
    public void add(ChatMessage message) {
        //this method is to add messsge to chatMessahe  ArrayList
        chatMessages.add(message);
    }

    public void add(List<ChatMessage> messages) {
        //this method is to add list of messages  to chatMessahe  ArrayList
        chatMessages.addAll(messages);
    }

    /**
     * Places a bubble on the right when not incoming and on the left otherwise by editing the
     * layout params of the holder views. The casts assume contentWithBG, txtMessage and txtInfo
     * sit in a LinearLayout and imgPessanger and content in a RelativeLayout. The left branch
     * clears ALIGN_PARENT_RIGHT with 0 before adding ALIGN_PARENT_LEFT, so a reused row does not
     * carry both rules. The right margin of 70 is in pixels.
     */
    private void setAlignment(ChatAdapter.ViewHolder holder, boolean isIncoming) {
        if (!isIncoming) {
            holder.contentWithBG.setBackgroundResource(R.drawable.incoming_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imgPessanger.getLayoutParams();
            lp.alignWithParent = true;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            holder.imgPessanger.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp1.rightMargin = 70;
            holder.content.setLayoutParams(lp1);

            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtInfo.setLayoutParams(layoutParams);
        } else {
            holder.contentWithBG.setBackgroundResource(R.drawable.outgoing_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imgPessanger.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            holder.imgPessanger.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp1.addRule(RelativeLayout.RIGHT_OF, holder.imgPessanger.getId());

            holder.content.setLayoutParams(lp1);

            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtInfo.setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks up each child once per inflated row; both row layouts must provide these ids, and a
     * missing id leaves that field null.
     */
    private ChatAdapter.ViewHolder createViewHolder(View v) {
        ChatAdapter.ViewHolder holder = new ChatAdapter.ViewHolder();
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.txtMessageVoice = (TextView) v.findViewById(R.id.txtMessageVoice);
        holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
        holder.content = (LinearLayout) v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.imgPessanger = (CircularImageView) v.findViewById(R.id.imgPessenger);
        holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
        holder.txtName = (TextView) v.findViewById(R.id.txtName);
        return holder;
    }

    /**
     * Formats with DATE_FORMAT through Android's DateFormat helper.
     */
    private String getTimeText(Date date) {
        return DateFormat.format(DATE_FORMAT, date).toString();
    }

    /**
     * Today's date in dd/MM/yyyy, the form getView compares message dates against.
     */
    private String getDateText() {
        Date d = new Date();
        return DateFormat.format("dd/MM/yyyy", d).toString();
    }

    /**
     * Each of these helpers moves a fresh Calendar back by whole days from now, so month and year
     * boundaries roll over; one day before the first of a month gives the last day of the previous
     * month.
     */
    private String getYesterdayDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }

    private String getday2DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);
        return dateFormat.format(calendar.getTime());
    }

    private String getday3DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -3);
        return dateFormat.format(calendar.getTime());
    }

    private String getday4DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -4);
        return dateFormat.format(calendar.getTime());
    }

    private String getday5DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -5);
        return dateFormat.format(calendar.getTime());
    }

    private String getday6DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -6);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * EEEE yields the full weekday name in the device's default locale.
     */
    private String getDayofWeek(Date d) {

        return DateFormat.format("EEEE", d).toString();

    }

    /**
     * May be left unset, in which case voice clicks do nothing.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked voice view and its row position.
     */
    public interface OnItemClickListener {
        void onClickItem(View view, int position);
    }

    /**
     * Caches one row's child views; stored as that row's tag.
     */
    private static class ViewHolder {
        public TextView txtMessage;
        public TextView txtMessageVoice;
        public TextView txtDate;
        public LinearLayout content;
        public LinearLayout contentWithBG;
        public CircularImageView imgPessanger;
        public TextView txtInfo;
        public TextView txtName;
    }
}
