/*
 * Shows a driver's offer for a normal booking and lets the passenger accept or refuse it within a
 * 20-second countdown. onCreate reads the booking Bundle from the launching intent, binds the
 * views and icon maps, then fetches the driver profile and starts the timer. The profile reply
 * fills the driver card and saves driver details to default SharedPreferences. Accepting or
 * refusing cancels the timer and disables both buttons before one network call, and the timer
 * running out sends the same reject call. Replies lead to the driver-accept screen, a broadcast
 * that forwards or resets the call, or onError, which closes the screen.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.network.request.RequestAcceptCall;
import com.obvenor.network.request.RequestDriverData;
import com.obvenor.network.request.RequestRejectCall;
import com.obvenor.utills.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AcceptNormalBooking extends BaseActivity implements  android.view.View.OnClickListener {
    CircularImageView iv_profilePic;
    RelativeLayout rel_accept;
    /**
     * Runs from onCreate until a button, onError or onDestroy cancels it.
     */
    CountDownTimer _cdt;
    RatingBar rt_driverRating;
    Button refuse;
    /**
     * Booking extras from the launch intent; every request reads "txtb_did" and "refference_id"
     * from it, and the accept reply reads "travel_time".
     */
    Bundle data;

    ImageView  iv_serv_airCondition,iv_serv_babyseat,iv_serv_Charger,iv_serv_craditcard,iv_serv_pet,iv_serv_wifi,iv_lang_usa,iv_lang_english,iv_lang_italian,iv_lang_china;
    private TextView tv_plateNo,tv_carBrand,tv_driverRate,tv_timeToreach,tv_driverName,tv_distanceAway,tv_timer,tv_ratingCount;
    /**
     * Keys "1" to "6" give the icon for each position in the '|'-separated services flags; filled
     * before any reply can arrive.
     */
    private HashMap<String,Integer> services=new HashMap<String,Integer>();
    /**
     * Keys "1" to "4" give the icon for each position in the languages flags.
     */
    private HashMap<String,Integer> langs=new HashMap<String,Integer>();
    /**
     * Parsed driver profile; it stays null until a profile reply parses, which is what lets
     * getDriverData skip a second fetch.
     */
    private JSONObject driverData;
    private JSONArray array;
    private SharedPreferences _sp;
    private SharedPreferences.Editor _ed;
    private ReviewsHandler reviewsHandler;
    /**
     * Only a value above zero lets a successful reject broadcast the call onward to another
     * driver.
     */
    private int total=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_acceptance);
        setToolbar();
        setTitle(getString(R.string.driver_check));

        Intent intent=getIntent();
        // Without the "data" Bundle no request can be built, since every call reads the driver id
        // and reference from it, so the screen closes before any view is set up.
        if(intent == null || intent.getExtras() ==null || intent.getBundleExtra("data")==null) {
            Toast.makeText(this,getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        data=intent.getBundleExtra("data");

        initServices();
        initLang();
        try{
          // The count arrives as a string extra; a missing key gives "0" and a non-numeric value
          // is caught, leaving total at 0, which later blocks the forward broadcast.
          total=Integer.parseInt(intent.getExtras().getString("dddddddddd","0"));
            System.out.println("total oncr:"+total);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        System.out.println("normal bundle:"+intent.getExtras());
       setUI();
        setListeners();
        // Preferences must exist before getDriverData, whose reply writes through _ed.
        _sp =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed =_sp.edit();
        getDriverData();
        // The booking is rejected automatically when the countdown runs out
        _cdt=new CountDownTimer(20000, 1000) {

            // Ticks each second; the whole seconds left go through change, so 9500 ms left shows
            // "09".
            public void onTick(long millisUntilFinished) {
                long i= millisUntilFinished / 1000;
                if(i >= 0) {

                    tv_timer.setText(change(i));
                }
            }

            public void onFinish() {
                rejectCall();
            }
        }.start();
    }

    private void setListeners() {
        rel_accept.setOnClickListener(this);
        refuse.setOnClickListener(this);
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", 15 gives "15".
     */
    private String change(long i) {
        return i< 10? "0"+i : ""+i;
    }

    private void setUI() {
        iv_profilePic=(CircularImageView)findViewById(R.id.iv_driver_acceptance);
        iv_lang_english=(ImageView)findViewById(R.id.iv_lang_english);
        iv_lang_usa=(ImageView)findViewById(R.id.iv_lang_usa);
        iv_lang_italian=(ImageView)findViewById(R.id.iv_lang_italian);
        iv_lang_china=(ImageView)findViewById(R.id.iv_lang_china);
        refuse=(Button)findViewById(R.id.refuse);

        iv_serv_airCondition=(ImageView)findViewById(R.id.iv_air_conditioning);
        iv_serv_babyseat=(ImageView)findViewById(R.id.iv_baby_seat);
        iv_serv_Charger=(ImageView)findViewById(R.id.iv_multi_mobile_charger);
        iv_serv_craditcard=(ImageView)findViewById(R.id.iv_credit_cards);
        iv_serv_pet=(ImageView)findViewById(R.id.iv_pets);
        iv_serv_wifi=(ImageView)findViewById(R.id.iv_wifi);
        tv_driverName=(TextView)findViewById(R.id.tv_name_acceptance);
        tv_carBrand=(TextView)findViewById(R.id.tv_brandname_acceptance);
        tv_distanceAway=(TextView)findViewById(R.id.tv_distaceAway_acceptance);
        tv_timeToreach=(TextView)findViewById(R.id.tv_timetoreach_acceptance);
        tv_timer=(TextView)findViewById(R.id.tv_accept_acceptance);
        tv_driverRate=(TextView)findViewById(R.id.tv_perkm);
        rel_accept=(RelativeLayout)findViewById(R.id.rel_accept_acceptance);
        rt_driverRating=(RatingBar)findViewById(R.id.ratingBar1);
        tv_plateNo=(TextView)findViewById(R.id.tv_car_plateNo);
        tv_ratingCount=(TextView)findViewById(R.id.rating_no);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending onFinish from sending a reject call after the screen is gone.
        if(_cdt != null)
            _cdt.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refuse:
                   // Both buttons are disabled and the timer cancelled before the request, so a
                   // second tap or the countdown's end cannot send another call for this booking
                   // from here.
                   refuse.setAlpha(0.5f);
                   rel_accept.setEnabled(false);
                   refuse.setEnabled(false);
                   _cdt.cancel();
                   rejectCall();
                break;
            case R.id.rel_accept_acceptance:
                    // The timer is cancelled first so onFinish cannot reject while the accept
                    // request is in flight.
                    _cdt.cancel();
                    rel_accept.setAlpha(0.5f);
                    refuse.setEnabled(false);
                    rel_accept.setEnabled(false);
                    acceptCall();
                break;

        }

    }

    /**
     * Key order follows the position of each flag in the services string read in onDriverData.
     */
    private void initServices() {
        services.put("1",R.drawable.ic_wifi);
        services.put("2",R.drawable.ic_ac);
        services.put("3",R.drawable.ic_charging);
        services.put("4",R.drawable.ic_pet);
        services.put("5",R.drawable.ic_card);
        services.put("6",R.drawable.ic_child);

    }
    private void initLang()
    {
        langs.put("1",R.drawable.ic_usa);
        langs.put("2",R.drawable.ic_uk);
        langs.put("3",R.drawable.ic_itly);
        langs.put("4",R.drawable.ic_china);
    }
    /**
     * Sends passenger email, driver id and booking reference with the "Normal_Booking" type; a
     * reply body that is not JSON ends in onError.
     */
    private void acceptCall() {
        RestAdapter restAdapter=getRestAdapter();
        RequestAcceptCall acceptCall=restAdapter.create(RequestAcceptCall.class);
        Utils.print("accept ref:"+data.getString("refference_id"));
        acceptCall.onResponse(Utils.getUserMail(this),
                data.getString("txtb_did"),
                data.getString("refference_id"),
                "Normal_Booking",
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            System.out.println("response accept:"+Utils.getBodyString(response));
                            onCallAcceptResponse(new JSONObject(Utils.getBodyString(response)));
                        }
                        catch(Exception w)
                        {
                            w.printStackTrace();
                            onError();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The buttons are disabled and the timer cancelled, so the screen closes
                        // through onError as on any other failed reply.
                        System.out.println("error accept"+error.getMessage());
                        onError();
                    }
                });

    }

    private void onCallAcceptResponse(JSONObject result) {
        if(result == null)
        {
            onError();
            return;
        }
        try {
            // A missing "type" key throws and ends in onError, the same as any type other than 1.
            int type = result.getInt("type");
            Log.i("travel_time", data.getString("travel_time","0").replace(" min",""));
            if(type == 1)
            {
                _ed.putString("ref_id",data.getString("refference_id"));
                // Travel time comes as text such as "12 min"; stripping " min" leaves "12", stored
                // as 12. An empty result becomes "0"; other non-numeric text throws
                // NumberFormatException into onError before commit runs.
                String t=data.getString("travel_time","0").replace(" min","");
                if(t.compareTo("") == 0)
                    t="0";
                _ed.putInt("timer_driver_accept",Integer.parseInt(t));
                _ed.commit();
                Intent in =new Intent(getApplicationContext(),ActivityDriverAccept.class);
                // CLEAR_TASK with NEW_TASK empties the task before the next screen starts, so back
                // cannot return here.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }
            else
               onError();
        }
        catch (Exception f)
        {
            f.printStackTrace();
            onError();
        }

    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Called from the refuse button and from the timer's onFinish, with the same four fields as
     * acceptCall; a JSON reply goes to onRejectResponse.
     */
    private void rejectCall() {
        Utils.print("pass:"+Utils.getUserMail(this)+" driver:"+data.getString("txtb_did")+" refId:"+data.getString("refference_id"));
        RestAdapter restAdapter=getRestAdapter();
        RequestRejectCall rejectCall=restAdapter.create(RequestRejectCall.class);
        rejectCall.onResponse(
                Utils.getUserMail(this),
                data.getString("txtb_did"),
                data.getString("refference_id"),
                "Normal_Booking",
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            System.out.println("response reject:"+Utils.getBodyString(response));
                            onRejectResponse(new JSONObject(Utils.getBodyString(response)));

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                            onError();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onError();
                        System.out.println("reject call:"+error.getMessage());
                    }
                });
    }

    private void onRejectResponse(JSONObject result) {
        if(result==null)
        {
            onError();
            return;
        }
        try {
            int type=result.getInt("type");
            // "total_drivers" is read before the type check, so a reply without it throws into
            // onError even when type is 1.
            String total_driver=result.getString("total_drivers");
            // Type 1 with total above 0 forwards the call with the driver email and count; type 1
            // with total 0 or less sends nothing; any other type resets home. Every case that does
            // not throw closes the screen.
            if(type == 1)
            {
                if(total > 0) {
                    Utils.print("on reject t:"+total_driver);
                    sendCallAgainBroadCast(jsonToBundle(result));
                }
            }
            else
            {
                sendCallResetBroadCast();
            }
                finish();
        }catch(Exception e)
        {
            e.printStackTrace();
            onError();
        }
    }

    /**
     * Only these two fields are copied; a missing one throws JSONException, which onRejectResponse
     * turns into onError.
     */
    private Bundle jsonToBundle(JSONObject result) throws JSONException {
        Bundle b=new Bundle();
        b.putString("driver_email",result.getString("driver_email"));
        b.putString("total_drivers",result.getString("total_drivers"));
        return b;
    }

    /**
     * Shared failure path for every reply handler: stops the countdown so it cannot fire a reject
     * after close, shows the error toast and closes the screen.
     */
    private void onError() {
        if(_cdt != null)
         _cdt.cancel();

        Toast.makeText(getApplicationContext(),getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
        finish();
    }

    private void sendCallAgainBroadCast(Bundle b) {
        // Both broadcasts use the same action; a receiver tells them apart by the tag extra,
        // ACTION_FORWARD_CALL for retry and ACTION_HOME_RESET for reset.
        Intent i=new Intent("com.update.location.upadting");
        i.putExtra("tag",GCMIntentService.ACTION_FORWARD_CALL);
        if(b != null)
            i.putExtra("data", b);
        sendBroadcast(i);
    }
    private void sendCallResetBroadCast()
    {
        Intent i=new Intent("com.update.location.upadting");
        i.putExtra("tag",GCMIntentService.ACTION_HOME_RESET);
        sendBroadcast(i);
    }


    private void getDriverData()
    {
        // Fetched only once; a parsed profile stays in driverData.
        if(driverData == null) {
            // Reads the Bundle again from the intent; onCreate has already checked that it exists.
            Bundle bundle=getIntent().getBundleExtra("data");
            RestAdapter restAdapter = getRestAdapter();
            RequestDriverData driverRequest = restAdapter.create(RequestDriverData.class);
            driverRequest.onResponse(bundle.getString("txtb_did"),new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    String result = null;
                    try {
                        result = Utils.getBodyString(response);
                        // If the body does not parse, driverData stays null, onError closes the
                        // screen and the null check below skips onDriverData.
                        driverData = new JSONObject(result);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        onError();
                    }
                    System.out.println("Driver Profile result:" + result);
                    if(driverData != null)
                        onDriverData();
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println("Driver Profile error:" + error.getMessage());
                    // A failed fetch only shows a toast; the card stays empty while the screen and
                    // countdown carry on.
                    Toast.makeText(getApplicationContext(),getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
                }
            });

        }

    }
    public void onDriverData(){
        JSONObject _JSoNOBJ = driverData;
        Log.e("Cab driver Profile", _JSoNOBJ.toString());
        try {
            // A missing key here stops the remaining saves before commit runs, but the card below
            // is still filled because it has its own try block.
            _ed.putString("driver_name", "" + _JSoNOBJ.getString("txtb_name"));
            _ed.putString("driver_contact", _JSoNOBJ.getString("txtb_contactno"));
            _ed.putString("driver_email", _JSoNOBJ.getString("txtb_email"));
            _ed.putString("driver_photo", _JSoNOBJ.getString("fbid"));
            _ed.putString("driver_address", _JSoNOBJ.getString("txtb_address"));
            _ed.commit();
        }catch(JSONException wt)
        {
            wt.printStackTrace();
        }

        try {
            array=_JSoNOBJ.getJSONArray("lastReviews");
            System.out.println("review size:"+array.length());
            // A missing "lastReviews" array throws here and skips every card update below.
            reviewsHandler = new ReviewsHandler(this, array);
            tv_plateNo.setText(_JSoNOBJ.getString("plateNo")+"");
            tv_driverName.setText(_JSoNOBJ.getString("txtb_name")+"");
            if(_JSoNOBJ.getString("fbid") != null && !_JSoNOBJ.getString("fbid").isEmpty() &&
                    _JSoNOBJ.getString("fbid") != "")
            Utils.loadImage(
                    iv_profilePic.getContext(),
                    _JSoNOBJ.getString("fbid"),
                    iv_profilePic);

            JSONObject vehicalDetail = _JSoNOBJ.getJSONObject("vehicleDetails");
            tv_carBrand.setText(vehicalDetail.getString("txtb_brand") + " "+ vehicalDetail.getString("txtb_year"));
            JSONObject vehicalData = _JSoNOBJ.getJSONObject("vehicleData");
            tv_driverRate.setText(vehicalData.getString("pricePerMile")
                    + " "
                    + _JSoNOBJ.getString("currency")
                    + "/Mile");
            rt_driverRating.setRating(Float.valueOf(_JSoNOBJ.getString("rating")));
                // Time to reach comes from the "travel_time" preference, not from the booking
                // Bundle that onCallAcceptResponse reads, and shows "0" when unset.
                tv_timeToreach.setText(_sp.getString("travel_time","0")+" mins");
            tv_distanceAway.setText(_JSoNOBJ.getString("pass_distence") + " Away");
            tv_ratingCount.setText("("+_JSoNOBJ.getString("ratingCount")+")");
            String servicesValue=_JSoNOBJ.getString("services");
            String languages=_JSoNOBJ.getString("languages");
            // Flags are "y"/"n" values separated by '|'
            String [] arraySer=servicesValue.split("\\|");
            String[] arrayLang=languages.split("\\|");

            // _p is the next free icon slot: each "y" flag fills the next slot, so flags
            // "n|y|y|n|n|n" put the air-conditioning icon in slot 0 and the charging icon in slot
            // 1.
            int _p=0;
            // split drops trailing empty strings, and fewer than six entries throws
            // ArrayIndexOutOfBoundsException, caught below, leaving later service icons and all
            // language icons unset.
            if(arraySer[0].compareTo("y") == 0)
            {
                setServices(_p,services.get("1"));
                _p++;
            }
            if(arraySer[1].compareTo("y") == 0) {
                setServices(_p,services.get("2"));
                _p++;
            }
            if(arraySer[2].compareTo("y") == 0) {
                setServices(_p,services.get("3"));
                _p++;
            }
            if(arraySer[3].compareTo("y") == 0) {
                setServices(_p,services.get("4"));
                _p++;
            }if(arraySer[4].compareTo("y") == 0) {
                setServices(_p,services.get("5"));
                _p++;
            }if(arraySer[5].compareTo("y") == 0)
            {
                // No increment here because no service slot follows the sixth flag.
                setServices(_p,services.get("6"));
            }

            // Languages restart at slot 0 and need four entries; flags "n|y|n|y" put ic_uk in slot
            // 0 and ic_china in slot 1.
            _p=0;
            if(arrayLang[0].compareTo("y") == 0)
            {
                setLanguage(_p,langs.get("1"));
                _p++;
            }
            if(arrayLang[1].compareTo("y") == 0) {
                setLanguage(_p,langs.get("2"));
                _p++;
            }
            if(arrayLang[2].compareTo("y") == 0) {
                setLanguage(_p,langs.get("3"));
                _p++;
            }
            if(arrayLang[3].compareTo("y") == 0) {
                setLanguage(_p,langs.get("4"));
                _p++;
            }
        }catch(Exception e)
        {
            // Any failure in this block is only logged; the card keeps the fields set before it.
            e.printStackTrace();
        }
    }


    /**
     * Slots 0 to 5 map to fixed views in the order wifi, air conditioning, charger, pet, credit
     * card, baby seat; the icon shown is whatever drawable is passed, and a pos outside 0 to 5
     * does nothing.
     */
    private void setServices(int pos,int drawable)
    {
        switch (pos)
        {
            case 0:
                iv_serv_wifi.setVisibility(View.VISIBLE);
                iv_serv_wifi.setImageResource(drawable);
                break;
            case 1:
                iv_serv_airCondition.setVisibility(View.VISIBLE);
                iv_serv_airCondition.setImageResource(drawable);
                break;
            case 2:
                iv_serv_Charger.setVisibility(View.VISIBLE);
                iv_serv_Charger.setImageResource(drawable);
                break;
            case 3:
                iv_serv_pet.setVisibility(View.VISIBLE);
                iv_serv_pet.setImageResource(drawable);
                break;
            case 4:
                iv_serv_craditcard.setVisibility(View.VISIBLE);
                iv_serv_craditcard.setImageResource(drawable);
                break;
            case 5:
                iv_serv_babyseat.setVisibility(View.VISIBLE);
                iv_serv_babyseat.setImageResource(drawable);
                break;
        }
    }
    /**
     * Slots 0 to 3 map to the language views in a fixed order; the icon shown is the drawable
     * passed, and any other pos is ignored.
     */
    private void setLanguage(int pos,int drawable)
    {
        switch (pos)
        {
            case 0:
                iv_lang_english.setVisibility(View.VISIBLE);
                iv_lang_english.setImageResource(drawable);
                break;
            case 1:
                iv_lang_usa.setVisibility(View.VISIBLE);
                iv_lang_usa.setImageResource(drawable);
                break;
            case 2:
                iv_lang_italian.setVisibility(View.VISIBLE);
                iv_lang_italian.setImageResource(drawable);
                break;
            case 3:
                iv_lang_china.setVisibility(View.VISIBLE);
                iv_lang_china.setImageResource(drawable);
                break;
        }

    }
}
