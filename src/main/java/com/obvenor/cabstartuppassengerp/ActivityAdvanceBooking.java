/*
 * Lets the passenger pick a date on a CalendarView and a time on a TimePicker for an advance
 * booking. onCreate binds the views and listeners, then sets date to today in d-m-yyyy form, so a
 * date exists even if the calendar is never touched. Each calendar change rewrites date and the
 * static year, month and day fields. Pressing Set builds a 12-hour time string and stores
 * full_day_booking as false, while Cancel and the back icon close the screen.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityAdvanceBooking extends Activity implements android.view.View.OnClickListener, CalendarView.OnDateChangeListener {
    private TimePicker _timePicker;
    private Calendar cal2;
    private CalendarView _calendarView;
    SharedPreferences _sp;
    SharedPreferences.Editor _ed;

    private Button _bCancel, _bSet;
    private String time, date;
    /**
     * Static, so the last picked date is shared by every instance; month is stored 1-based.
     */
    private static int year;
    private static int month;
    private static int dayOfMonth;
    private ImageView iv_back;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_booking);
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();
        InitializeViews();
        setListners();
        // intializeOthers clears date, so today's value must be written after this call.
        intializeOthers();
        Calendar cal=Calendar.getInstance();
         int yyy= cal.get(Calendar.YEAR);
         int mm=cal.get(Calendar.MONTH);
         int dd=cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, hence the +1; day 5 of month index 2 gives "5-3-" followed
        // by the year.
        date = dd + "-" + (mm+1) + "-" + yyy;
    }

    private void intializeOthers() {
        time = "";
        date = "";
    }

    private void setListners() {
        _bSet.setOnClickListener(this);
        _bCancel.setOnClickListener(this);
        _calendarView.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        _calendarView.setOnDateChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    private void InitializeViews() {
        _timePicker = (TimePicker) findViewById(R.id.timePicker1);
        _calendarView = (CalendarView) findViewById(R.id.calendarView1);
        _bSet = (Button) findViewById(R.id.bSet);
        _bCancel = (Button) findViewById(R.id.bCancel);
        iv_back = (ImageView) findViewById(R.id.iv_advbooking);
    }

    /**
     * Two-digit day and month separated by dots, a different form from the d-m-yyyy text kept in
     * date.
     */
    public String date_to_str(Date date) {
        String date_format = "dd.MM.yyyy";
        SimpleDateFormat date_format_obj = new SimpleDateFormat(date_format);
        return date_format_obj.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bSet:
                // Converts the 24-hour picker value to 12-hour text: 14:05 gives "2:5 pm" since
                // minutes are not padded, 12:30 gives "12:30 am" and 0:07 gives "0:7 am".
                if (_timePicker.getCurrentHour() > 12) {
                    time = (_timePicker.getCurrentHour() - 12) + ":" + _timePicker.getCurrentMinute() + " pm";
                } else
                    time = _timePicker.getCurrentHour() + ":"
                            + _timePicker.getCurrentMinute() + " am";
                if (date.compareTo("") == 0
                        || time.compareTo("") == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Please select Date", Toast.LENGTH_SHORT).show();
                } else {
               String dateTime=date + " " + time;
               // Marks the booking as not full-day; commit writes the preference synchronously.
               _ed.putBoolean("full_day_booking", false);
               _ed.commit();
                }
                break;
            case R.id.bCancel:
                try {

                        finish();

                } catch (Exception e) {

                }
                break;

            case R.id.iv_advbooking:
                try {

                    finish();

                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month,int dayOfMonth) {
        this.year=year;
        // CalendarView months are 0-based; the static month and the date string both use the
        // 1-based value.
        this.month=month+1;
        this.dayOfMonth=dayOfMonth;
        date = (dayOfMonth) + "-" + (month + 1) + "-" + year;
    }
}
