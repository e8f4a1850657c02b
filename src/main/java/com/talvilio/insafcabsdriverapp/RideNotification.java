/*
 * Drives one incoming ride request from arrival to a single outcome. onCreate reads the ride
 * Bundle from the launching intent, starts the ringtone, and subscribes the socket to an event
 * named for this driver and this ride. It then loads a static map, and the image callback starts a
 * 30-second CountDownTimer. The accept button waits about five seconds before calling acceptRide.
 * Decline and timeout both go through informAdmin. The listener, the timer, the buttons and the
 * two network callbacks coordinate only through the responded and acceptedByOther fields and the
 * static BaseClass flags.
 */
package com.talvilio.insafcabsdriverapp;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.talvilio.insafcabsdriverapp.IntentServices.UpdateLatLngBeforeStart;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import unnamed.CertificateHelper;
import unnamed.HomeActivity;
import unnamed.JsonObjectRequest;
import unnamed.RequestManager;

/**
 * Screen for an incoming ride request. It rings, gives the driver a 30-second window to accept or
 * decline, and listens on the socket in case another driver takes the ride first. Every outcome
 * sets BaseClass.rideResumed, so Home restarts its location updates, and finishes the activity.
 */
public class RideNotification extends HomeActivity implements OnMapReadyCallback{

    /**
     * Base URL plus the path segment encryptedString13. acceptRide uses the same segment as the
     * prefix of the response key and as the queue tag.
     */
    private String serverUrl = CertificateHelper.encryptedString1+"/"+CertificateHelper.encryptedString13;
    /**
     * Ride details read from the intent extra keyed encryptedString106. Later code reads the ride
     * id (encryptedString35), address, name, coordinates and encryptedString120 from it, and
     * acceptRide forwards the bundle unchanged to PickUpPessenger.
     */
    Bundle rideData;
    ImageButton acceptButton,declineButton;
    ProgressDialog progressDialog;
    /**
     * Set true by either button. Only the countdown's onFinish reads it, so a timeout after the
     * driver has answered does nothing.
     */
    Boolean responded = false;
    /**
     * Set by acceptedListener and read by the delayed accept runnable, which then skips
     * acceptRide.
     */
    boolean acceptedByOther=false;
    /**
     * Stays null until the map callback runs, which is why acceptedListener null-checks it before
     * cancelling.
     */
    CountDownTimer countDownTimer;
    /**
     * Each instance has its own client, disconnected in onDestroy.
     */
    private Socket socketClient;
    private Emitter.Listener acceptedListener;
    /**
     * Default ringtone URI. It is passed to RingtonePlayingService and also played directly
     * through the ringtone field, so two separate Ringtone objects sound at once.
     */
    Uri ringtoneUri;
    Ringtone ringtone;
    TextView nameText,addressText,timerText;



    /**
     * The SSL context must be set before socket(), so it relies on CertificateHelper.sslContext
     * already being installed by Splash. A URISyntaxException is swallowed and socketClient stays
     * null.
     */
    public RideNotification() {
        try {
            IO.setDefaultSSLContext(CertificateHelper.sslContext);
            socketClient = IO.socket(CertificateHelper.encryptedString4);
        } catch (URISyntaxException e) {
        }


        // Fires when another driver has accepted this ride first.
        acceptedListener = new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                // socket.io calls listeners off the main thread, so the dialog, toast and finish
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling stops onFinish from firing, so a ride another driver took is
                        // never declined through informAdmin.
                        if(countDownTimer!=null)
                            countDownTimer.cancel();
                        // Static flag that onFinish also checks. onCreate resets it to false for
                        // each new request.
                        BaseClass.acceptedByAnotherDriver = true;
                        // Lets an accept already in its delay window drop the acceptRide call.
                        acceptedByOther =true;
                        if(progressDialog!=null && !RideNotification.this.isDestroyed())
                            progressDialog.dismiss();
                        Toast.makeText(RideNotification.this, "Another driver has accepted the ride", Toast.LENGTH_LONG).show();
                        if(ringtone!=null)
                            ringtone.stop();
                        // Stops the service's own Ringtone. The stop call above only affects the
                        // activity's instance.
                        stopService(new Intent(RideNotification.this,RingtonePlayingService.class));
                        BaseClass.rideActive = false;
                        BaseClass.rideResumed = true;
                        finish();
                    }
                });

            }

        };
    }


    /**
     * Started, never bound. Each onStartCommand plays the Uri from the intent extra, and
     * stopService triggers onDestroy, which stops it.
     */
    public static class RingtonePlayingService extends Service {

        private Ringtone ringtone;

        @Override
        public IBinder onBind(Intent intent) {



            // Binding is not supported; callers use only startService and stopService.
            return null;
        }


        @Override
        public void onDestroy() {
            // Stops the Ringtone from the latest onStartCommand only, since each start replaces
            // the field.
            ringtone.stop();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {


            // The extra key must match the one written in onCreate, where it is put as a Uri.
            ringtone =  RingtoneManager.getRingtone(this, intent.getParcelableExtra("ringtone-uri"));
            ringtone.play();
            // If the process is killed, the system does not recreate the service, so ringing does
            // not resume on its own.
            return START_NOT_STICKY;
        }
    }

    /**
     * Posts the acceptance to serverUrl. On a positive result it stores the ride state, announces
     * the driver over the socket and opens PickUpPessenger. Any other result, parse failure or
     * network error leaves rideActive false, so Home takes the next request.
     */
    public void acceptRide()
    {
        // The last argument makes the dialog non-cancelable, so only the response and error
        // listeners below dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(RideNotification.this, "", "Accepting pickup...", false, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Request body. Values come from the ride bundle and stored preferences, and any missing
        // value is sent as "".
        Map<String,String > acceptParams = new HashMap<>();
        acceptParams.put(CertificateHelper.encryptedString156,rideData.getString(CertificateHelper.encryptedString35,""));
        acceptParams.put(CertificateHelper.encryptedString157,prefs.getString(CertificateHelper.encryptedString25,""));
        acceptParams.put(CertificateHelper.encryptedString158, prefs.getString(CertificateHelper.encryptedString96,""));
        acceptParams.put(CertificateHelper.encryptedString159,prefs.getString(CertificateHelper.encryptedString39,""));
        acceptParams.put(CertificateHelper.encryptedString160,prefs.getString(CertificateHelper.encryptedString46,""));
        acceptParams.put(CertificateHelper.encryptedString161,prefs.getString(CertificateHelper.encryptedString23,""));
        acceptParams.put(CertificateHelper.encryptedString162,prefs.getString(CertificateHelper.encryptedString24,""));


        JsonObjectRequest jsObjRequest = new JsonObjectRequest(serverUrl, new JSONObject(acceptParams),
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response) {

                        try
                        {
                            // The isDestroyed check skips dismissing when the response arrives
                            // after the activity has already gone.
                            if(dialog!=null &&!RideNotification.this.isDestroyed())
                                dialog.dismiss();
                            // Success requires the object under encryptedString13+"Result" and its
                            // boolean encryptedString80 to be true. A missing key or a non-boolean
                            // value throws JSONException and ends in the catch branch below.
                            if(response.getJSONObject(CertificateHelper.encryptedString13+"Result")!=null  && response.getJSONObject(CertificateHelper.encryptedString13+"Result").getBoolean(CertificateHelper.encryptedString80))
                            {
                                BaseClass.rideActive = true;
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                // Stores status "22", the ride id and zeroed counters for the
                                // pickup screen. Contrast informAdmin, which writes "20" and ride
                                // id "0".
                                editor.putString(CertificateHelper.encryptedString124,"22");
                                editor.putString(CertificateHelper.encryptedString35,rideData.getString(CertificateHelper.encryptedString35,""));
                                editor.putString(CertificateHelper.encryptedString89,"0.0");
                                editor.putString("waitSec","0.0");
                                editor.putInt(CertificateHelper.encryptedString108,0);
                                editor.apply();
                                // commit writes synchronously, so the values are on disk before
                                // PickUpPessenger starts.
                                editor.commit();

                                String mobile  = prefs.getString(CertificateHelper.encryptedString46,"");
                                String carNum  = prefs.getString("CarNumber","");
                                String company  = prefs.getString(CertificateHelper.encryptedString102,"");
                                String name  = prefs.getString("name","");
                                String carName  = prefs.getString("CarModel","");
                                String carImage  = prefs.getString(CertificateHelper.encryptedString101,"");
                                String luckyNo  = prefs.getString(CertificateHelper.encryptedString78,"");

                                // With no stored car image, the name is built from the
                                // encryptedString20 prefix, the stored encryptedString25 value,
                                // "_", the driver name and ".png".
                                if(carImage.length()<=0)
                                    carImage  = CertificateHelper.encryptedString20+prefs.getString(CertificateHelper.encryptedString25,"")+"_"+prefs.getString("name","")+".png";

                                // Payload is carNum + " : " + carName, then "%"-separated name,
                                // company, ride id, mobile, luckyNo and carImage. A receiver
                                // splitting on "%" depends on this order, and a "%" inside any
                                // value shifts the fields that follow.
                                socketClient.emit(CertificateHelper.encryptedString138,carNum+" : "+carName+"%"+name+"%"+company+"%"+rideData.getString(CertificateHelper.encryptedString35,"")+"%"+mobile+"%"+luckyNo+"%"+carImage);

                                // The bundle goes on under the same key it arrived with, so the
                                // next screen reads it the same way.
                                Intent intent= new Intent(RideNotification.this, PickUpPessenger.class);
                                intent.putExtra(CertificateHelper.encryptedString106,rideData);


                                startActivity(intent);
                                BaseClass.rideResumed = true;
                                finish();

                            }
                            else
                            {
                                // A false flag is handled as the ride being taken by someone else.
                                BaseClass.rideActive = false;
                                Toast.makeText(RideNotification.this,"Another driver has accepted the ride",Toast.LENGTH_LONG).show();
                                BaseClass.rideResumed = true;
                                finish();
                            }

                        }
                        catch (JSONException ex)
                        {
                            BaseClass.rideActive = false;
                            Toast.makeText(RideNotification.this,"Exception occured",Toast.LENGTH_LONG).show();
                            BaseClass.rideResumed = true;
                            finish();
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure releases the ride with no retry.
                        Toast.makeText(RideNotification.this,"connection problem",Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                        BaseClass.rideActive = false;
                        if(dialog!=null &&!RideNotification.this.isDestroyed())
                            dialog.dismiss();
                        BaseClass.rideResumed = true;
                        finish();
                    }
                });
        // Disables Volley's response cache, so every accept reaches the server.
        jsObjRequest.setShouldCache(false);

        RequestManager.getInstance(RideNotification.this).addToRequestQueue(jsObjRequest,CertificateHelper.encryptedString13);


    }

    /**
     * Releases the ride and is called by the decline button and the timeout. Stored ride state is
     * reset before the request is sent, so the reset stands even if the request fails. Every path
     * then ends the same way, with rideActive false, rideResumed true and finish; only the toast
     * differs.
     */
    public void informAdmin()
    {
        BaseClass.rideActive = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CertificateHelper.encryptedString77,"");
        editor.putString(CertificateHelper.encryptedString89,"0.0");
        // Clears the ride id to "0" and sets status "20". These are the values acceptRide
        // overwrites with the real id and "22".
        editor.putString(CertificateHelper.encryptedString35,"0");
        editor.putString(CertificateHelper.encryptedString124,"20");
        editor.putInt(CertificateHelper.encryptedString108,0);
        editor.apply();
        editor.commit();
        final ProgressDialog dialog = ProgressDialog.show(RideNotification.this, "", "informing admin...", false, false);

        // Decline body: the ride id and encryptedString120 from the ride bundle, plus stored
        // driver fields.
        Map<String,String > declineParams = new HashMap<>();
        declineParams.put(CertificateHelper.encryptedString191,rideData.getString(CertificateHelper.encryptedString35,""));
        declineParams.put(CertificateHelper.encryptedString192,prefs.getString(CertificateHelper.encryptedString25,""));
        declineParams.put(CertificateHelper.encryptedString193,rideData.getString(CertificateHelper.encryptedString120,""));
        declineParams.put(CertificateHelper.encryptedString194,prefs.getString(CertificateHelper.encryptedString23,""));
        declineParams.put(CertificateHelper.encryptedString195,prefs.getString(CertificateHelper.encryptedString24,""));
        String url = CertificateHelper.encryptedString1+"/"+CertificateHelper.encryptedString19;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, new JSONObject(declineParams),
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response) {

                        try
                        {
                            if(dialog!=null &&!RideNotification.this.isDestroyed())
                                dialog.dismiss();
                            BaseClass.rideActive = false;


                            // Same Result check as acceptRide, keyed by encryptedString19. Either
                            // answer finishes the activity.
                            if(response.getJSONObject(CertificateHelper.encryptedString19+"Result")!=null  && response.getJSONObject(CertificateHelper.encryptedString19+"Result").getBoolean(CertificateHelper.encryptedString80))
                            {
                                BaseClass.rideActive = false;
                                BaseClass.rideResumed = true;
                                finish();



                            }
                            else
                            {
                                BaseClass.rideActive = false;
                                Toast.makeText(RideNotification.this,"Server error occured",Toast.LENGTH_LONG).show();
                                BaseClass.rideResumed = true;
                                finish();
                            }

                        }
                        catch (JSONException ex)
                        {
                            BaseClass.rideActive = false;
                            Toast.makeText(RideNotification.this,"Server error occured",Toast.LENGTH_LONG).show();
                            BaseClass.rideResumed = true;
                            finish();
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RideNotification.this,"connection problem",Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                        BaseClass.rideActive = false;
                        if(dialog!=null &&!RideNotification.this.isDestroyed())
                            dialog.dismiss();
                        BaseClass.rideResumed = true;
                        finish();
                    }
                });
        jsObjRequest.setShouldCache(false);

        RequestManager.getInstance(RideNotification.this).addToRequestQueue(jsObjRequest,CertificateHelper.encryptedString19);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_notification);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg)));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        CircleImageView mapImage = (CircleImageView)findViewById(R.id.profile_pic);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar_layout, null);
        TextView title = (TextView)mCustomView.findViewById(R.id.title_text);
         // Both buttons belong to the inflated action-bar view, not the activity layout. They
         // become visible only after setCustomView further down.
         acceptButton = (ImageButton)mCustomView.findViewById(R.id.action_back);
         declineButton = (ImageButton)mCustomView.findViewById(R.id.action_share);
        title.setText("Ride Requested");
        timerText = (TextView)findViewById(R.id.time_remaining);
        nameText = (TextView)findViewById(R.id.passenger_name);
        addressText = (TextView)findViewById(R.id.pickup_address);
        rideData = getIntent().getBundleExtra(CertificateHelper.encryptedString106);
        addressText.setText(rideData.getString(CertificateHelper.encryptedString60));
        nameText.setText(rideData.getString("name"));

        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // The ringtone is started both through the service and directly here; the accept, decline,
        // timeout and taken paths stop both.
        Intent intent = new Intent(RideNotification.this,RingtonePlayingService.class);
        intent.putExtra("ringtone-uri",ringtoneUri);
        startService(intent);
        ringtone =  RingtoneManager.getRingtone(this, ringtoneUri);
        ringtone.play();
        // Clears a flag left over from an earlier request, so this request's timeout can still
        // decline.
        BaseClass.acceptedByAnotherDriver = false;
        String driverNumber= PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(CertificateHelper.encryptedString46,"");
        socketClient.connect();
        // The event name is encryptedString137 + driver number + ride id. Only the notice for this
        // driver and this ride reaches acceptedListener.
        socketClient.on(CertificateHelper.encryptedString137+driverNumber+rideData.getString(CertificateHelper.encryptedString35,""), acceptedListener);
        BaseClass.rideRequestShown = true;
        // Stops the pre-start location service while the request is on screen.
        stopService(new Intent(this, UpdateLatLngBeforeStart.class));
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing it at
        // once wakes the screen without holding it on.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        wl.acquire();
        wl.release();
        // Map centred on the ride's coordinates. The countdown starts when this image loads, or
        // fails to load, so the request is always released.
        Picasso.with(RideNotification.this)
                .load(CertificateHelper.MAPS_API_BASE+"/staticmap?center="+rideData.getString(CertificateHelper.encryptedString64,"")+","+rideData.getString(CertificateHelper.encryptedString65,"")+"&zoom=13&size=600x300&maptype=roadmap" +
                        "&markers=color:blue%7Clabel:S%7C"+rideData.getString(CertificateHelper.encryptedString64,"")+","+rideData.getString(CertificateHelper.encryptedString65,"") +
                        "&key="+CertificateHelper.encryptedString21)
                .placeholder(R.mipmap.map_default).error(R.drawable.map_error)
                .into(mapImage, new Callback() {
                    @Override
                    public void onSuccess() {


                        System.out.println("SUCCESS");
                        countDownTimer=new CountDownTimer(30000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // Integer seconds, zero-padded below ten. For example, 9500 ms
                                // gives 9 and "00 : 09", and 25000 ms gives "00 : 25".
                                if(millisUntilFinished/1000 < 10){
                                    timerText.setText("00 : 0" +millisUntilFinished / 1000+"");
                                }
                                else{
                                    timerText.setText("00 : "+millisUntilFinished / 1000+"");
                                }

                            }

                            public void onFinish() {
                                // Acts only if no button was pressed. The acceptedByAnotherDriver
                                // check avoids declining a ride that went to someone else.
                                if(!responded)
                                {
                                    timerText.setText("Time Over!");
                                    BaseClass.rideActive = false;
                                    if(ringtone!=null)
                                        ringtone.stop();
                                    stopService(new Intent(RideNotification.this,RingtonePlayingService.class));
                                    if(!BaseClass.acceptedByAnotherDriver)
                                        informAdmin();
                                }

                            }
                        }.start();
                    }

                    @Override
                    public void onError() {

                        System.out.println("FAILURE");
                        onSuccess();
                    }
                });


        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        CircularProgressBar circularProgressBar = (CircularProgressBar) findViewById(R.id.circularProgressBar);
        circularProgressBar.setColor(ContextCompat.getColor(this,R.color.me_red));
        circularProgressBar.setBackgroundColor(ContextCompat.getColor(this,R.color.me_red_lighter));
        circularProgressBar.setProgressBarWidth(30f);
        circularProgressBar.setBackgroundProgressBarWidth(30f);
        // Jumps to full, then drains to 0 over the same 30 s as the countdown. It starts
        // immediately, while the countdown starts only once the map loads or fails, so the two can drift.
        circularProgressBar.setProgressWithAnimation(100f,0);
        int animationDuration = 30000;
        circularProgressBar.setProgressWithAnimation(0,animationDuration);


        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks a second accept and a decline. responded = true stops the countdown's
                // onFinish from releasing the ride.
                acceptButton.setClickable(false);
                declineButton.setClickable(false);
                progressDialog = ProgressDialog.show(RideNotification.this, "", "Processing your response...", false, false);
                responded = true;

                if(ringtone!=null)
                ringtone.stop();
                stopService(new Intent(RideNotification.this,RingtonePlayingService.class));
                // A one-element array, because the anonymous Runnable can only capture final
                // locals but must advance the counter.
                final int[] counter = {0};
                final Handler handler = new Handler();

                // Ticks once a second; after six ticks accepts the ride unless another driver already took it.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        counter[0]++;
                        // Trace: the first run is at 0 ms with counter 1, and it reposts every
                        // second. Run six, at about 5 s, falls through to the accept.
                        if(counter[0] < 6)
                            handler.postDelayed(this, 1000);

                        else{

                            // The Handler was created on the main thread, so this already runs
                            // there and the block executes at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(ringtone!=null)
                                        ringtone.stop();
                                    if(!(acceptedByOther)) {
                                        // This dialog is dismissed before acceptRide opens its
                                        // own.
                                        if(progressDialog!=null &&!RideNotification.this.isDestroyed())
                                            progressDialog.dismiss();
                                        acceptRide();
                                    }
                                }

                            });

                        }
                    }
                }, 0);
            }
        });



        // Locks both buttons and sets responded, so the timeout cannot call informAdmin a second
        // time.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptButton.setClickable(false);
                declineButton.setClickable(false);
                if(ringtone!=null)
                ringtone.stop();
                stopService(new Intent(RideNotification.this,RingtonePlayingService.class));
                responded = true;
                BaseClass.rideActive = false;
                informAdmin();



            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // off() with no arguments removes every listener, so a late event cannot reach the
        // finished activity.
        socketClient.disconnect().off();
    }

    /**
     * Required by OnMapReadyCallback. The map shown is a static image loaded by Picasso, so
     * nothing happens here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
}
