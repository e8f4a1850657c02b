/*
 * Lets the driver pick a from date and a to date, then lists the trips in that range. Both date
 * buttons open one shared DatePickerDialog, and selectedDateView records which button opened it so
 * onDateSet knows which day, month and year fields to fill. Once the two dates pass the ordering
 * checks, loadHistory posts stored account values together with the range. It turns the reply into
 * TripItem objects in history, shows them through HistoryAdapter with totals, and opens the
 * Receipt screen with a trip's details when a row is tapped.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvilio.insafcabsdriverapp.R;
import com.talvilio.insafcabsdriverapp.Receipt;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends BaseFragment {
    ListView historyList;
    Button fromDateButton;
    Button toDateButton;
    /**
     * Holds whichever date button was tapped last. onDateSet compares it by identity with the two
     * buttons, and while it is null a pick changes neither range.
     */
    View selectedDateView;
    TextView totalAmount;
    TextView tripCount;
    TextView amountLabel;
    DatePickerDialog datePicker;
    RatingBar ratingBar;
    /**
     * The range parts, with 1-based months as shown on the buttons. All of them stay 0 until a
     * date has been picked through their button.
     */
    int fromDay;
    int toDay;
    int fromMonth;
    int toMonth;
    int fromYear;
    int toYear;
    /**
     * A new list replaces this one on every successful reply. The item click listener reads the
     * field at tap time, so it uses the latest load.
     */
    List<TripItem> history;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View viewroot = inflater.inflate(R.layout.fragment_history, container, false);

        fromDateButton=(Button) viewroot.findViewById(R.id.fromDateButton);
        toDateButton=(Button) viewroot.findViewById(R.id.toDateButton);
        amountLabel=(TextView)viewroot.findViewById(R.id.amountLabel);
        totalAmount=(TextView) viewroot.findViewById(R.id.totalAmount);
        tripCount=(TextView)viewroot.findViewById(R.id.trips);
        ratingBar=(RatingBar)viewroot.findViewById(R.id.ratingBar);
        historyList=(ListView)viewroot.findViewById(R.id.historyList);
        // The dialog starts on today's date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date =calendar.get(Calendar.DAY_OF_MONTH);
        datePicker=new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if( selectedDateView == toDateButton)
                {
                    toDay = day;
                    // DatePicker months are 0-based, so month + 1 gives the usual 1 to 12, and
                    // picking the third month shows "3/" first on the button.
                    toMonth = month + 1;
                    toYear = year;
                    toDateButton.setText(toMonth+"/"+toDay+"/"+toYear);
                }else if(selectedDateView == fromDateButton){
                    fromDay = day;
                    fromMonth = month + 1;
                    fromYear = year;
                    fromDateButton.setText(fromMonth+"/"+fromDay+"/"+fromYear);
                }

                /* comparing date */
                if(!toDateButton.getText().toString().equals("To") && fromDateButton.getText().toString().equals("From")){
                    // A to date picked while the from button still carries its "From" label means
                    // the range has no start.
                    Toast.makeText(getActivity(),"Please select proper date order",Toast.LENGTH_LONG).show();
                }else if(toDay >= fromDay && toMonth>=fromMonth && toYear >=fromYear){
                    // The checks compare day, month and year separately. Day 10 to day 15 of the
                    // same month and year passes this first check. Day 20 of one month to day 5 of
                    // the next month in the same year fails it but passes the second. Day 5 of the
                    // last month to day 20 of the first month of the next year passes only the
                    // third. Every check that passes calls loadHistory.
                    loadHistory();
                }else if(toDay <=fromDay && (toMonth>fromMonth && toYear >=fromYear || toYear >fromYear)){
                    loadHistory();
                }else if(toMonth <=fromMonth && (toYear >fromYear)){
                    // A to date before the from date matches none of the checks, and nothing
                    // happens with no message. If only From has been picked, the to fields are
                    // still 0, so nothing loads until To is picked too.
                    loadHistory();
                }
            }
        },year,month,date);
        // Recording the clicked view before show() is what lets onDateSet route the picked date to
        // the right button.
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDateView = v;
                datePicker.show();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDateView = v;
                datePicker.show();
            }
        });

        return  viewroot;
    }

    public void loadHistory()
    {
        // The dialog is non-cancelable, so each of the two listeners below must dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Fetching history from server...", false, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        // Dates go out as month/day/year without zero padding, so day 5 of month 3 becomes "3/5/"
        // followed by the year. Preferences that were never stored are sent as empty strings.
        Map<String,String> params = new HashMap<String,String>();
        params.put(CertificateHelper.encryptedString181,prefs.getString(CertificateHelper.encryptedString25,""));
        params.put(CertificateHelper.encryptedString182,fromMonth+"/"+fromDay+"/"+fromYear);
        params.put(CertificateHelper.encryptedString183,toMonth+"/"+toDay+"/"+toYear);
        params.put(CertificateHelper.encryptedString184,prefs.getString(CertificateHelper.encryptedString23,""));
        params.put(CertificateHelper.encryptedString185,prefs.getString(CertificateHelper.encryptedString24,""));
        // The endpoint name in encryptedString10 forms the URL path, the reply key (with "Result"
        // appended) and the queue tag.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                                        CertificateHelper.encryptedString1+"/"+CertificateHelper.encryptedString10,
                                        new JSONObject(params),
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    // The dialog is dismissed before any parsing, so it
                                                    // closes even when parsing throws.
                                                    progressDialog.dismiss();
                                                    // getJSONArray throws when the key is missing, so
                                                    // that case reaches the catch and its toast.
                                                    if(response.getJSONArray(CertificateHelper.encryptedString10 + "Result")!=null)
                                                    {
                                                        history=new ArrayList<TripItem>();
                                                        JSONArray jarray = response.getJSONArray(CertificateHelper.encryptedString10 + "Result");
                                                        JSONObject jsonObject = new JSONObject();
                                                        // The totals come from the first element only. An
                                                        // empty array leaves no totals and ends in "No
                                                        // record found".
                                                        if (jarray.length() > 0) jsonObject = jarray.getJSONObject(0);
                                                        // optBoolean reads a missing flag as false. The
                                                        // totals are shown only when the first entry has the
                                                        // flag set; otherwise these views keep whatever an
                                                        // earlier load put there.
                                                        if (jsonObject.optBoolean(CertificateHelper.encryptedString80)) {
                                                            totalAmount.setText(jsonObject.getString(CertificateHelper.encryptedString79));
                                                            // The rating arrives as a string and is parsed into
                                                            // a float for the bar.
                                                            ratingBar.setRating(Float.parseFloat(jsonObject.getString(CertificateHelper.encryptedString78)));
                                                            ratingBar.invalidate();
                                                            // The count covers every element of the reply,
                                                            // including entries whose flag is false, which the
                                                            // loop below skips. A reply of 5 elements with 2 of
                                                            // them unflagged shows 5 trips but only 3 rows.
                                                            tripCount.setText(""+jarray.length());
                                                            amountLabel.setText("AMOUNT");
                                                        }
                                                        for (int i = 0; i < jarray.length(); i++) {
                                                            JSONObject object = jarray.getJSONObject(i);

                                                            // getBoolean throws on a missing flag. One such
                                                            // entry sends the whole reply to the catch, and no
                                                            // list is shown.
                                                            if (object.getBoolean(CertificateHelper.encryptedString80)) {
                                                                // decode address to text if it is defined as "Your Location" in the service
                                                                // we need to define a variable for decoding the passed coordinates to address/name
                                                                String locationText = object.getString(CertificateHelper.encryptedString40).equals("Your Location") ?
                                                                                        new AddressResolver(getActivity()).reverseGeocode(new LatLng(Double.parseDouble(object.getString(CertificateHelper.encryptedString41)),
                                                                                                Double.parseDouble(object.getString(CertificateHelper.encryptedString42)))) :
                                                                                        object.getString(CertificateHelper.encryptedString40);
                                                                // locationText, computed just above, replaces a
                                                                // "Your Location" pickup with an address from
                                                                // AddressResolver. Its get() waits for the network
                                                                // on this listener's thread, and a failed lookup
                                                                // gives an empty location. Duration gains " min",
                                                                // and distance joins two fields with a space, so
                                                                // "4.2" and "km" give "4.2 km". The constructor
                                                                // takes bookingId third, after duration and
                                                                // distance.
                                                                history.add(
                                                                        new TripItem
                                                                                (
                                                                                        object.getString(CertificateHelper.encryptedString81)+" min",//duration
                                                                                        object.getString(CertificateHelper.encryptedString82)+" "+object.getString(CertificateHelper.encryptedString83),// distance
                                                                                        object.getString(CertificateHelper.encryptedString59),// bookingId
                                                                                        object.getString(CertificateHelper.encryptedString54),//date
                                                                                        locationText,//location
                                                                                        object.getString(CertificateHelper.encryptedString43),//destination
                                                                                        object.getString(CertificateHelper.encryptedString41),//latitude
                                                                                        object.getString(CertificateHelper.encryptedString42),//longitude
                                                                                        object.getString(CertificateHelper.encryptedString44),//fare
                                                                                        object.getString(CertificateHelper.encryptedString45),//status
                                                                                        object.getString(CertificateHelper.encryptedString51),//driver name
                                                                                        object.getString(CertificateHelper.encryptedString78),  //rating
                                                                                        object.getString(CertificateHelper.vehicleKey)  //vehicle
                                                                                 )
                                                                       );
                                                            }
                                                        }
                                                        // With no entries the list is emptied, so no rows of
                                                        // an earlier load stay.
                                                        historyList.setAdapter(new HistoryAdapter(getActivity(), history));
                                                        // The click listener is attached only when there are
                                                        // rows. After an empty reply, a listener from an
                                                        // earlier load may remain, but the empty list offers
                                                        // nothing to tap.
                                                        if(history.size() >= 1) {
                                                            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                @Override
                                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                    // A tapped position beyond the end of the current
                                                                    // list is ignored.
                                                                    if(history.size() - 1 >= position) {
                                                                        // Receipt receives the trip as one Bundle under the
                                                                        // encryptedString106 extra. Most values are keyed by
                                                                        // the name they were read under, but the date goes
                                                                        // under passengerNameKey, and duration and distance
                                                                        // are not passed.
                                                                        Intent i = new Intent(getActivity(), Receipt.class);
                                                                        Bundle b = new Bundle();
                                                                        b.putString(CertificateHelper.encryptedString59, history.get(position).bookingId);
                                                                        b.putString(CertificateHelper.passengerNameKey, history.get(position).date);
                                                                        b.putString(CertificateHelper.encryptedString40, history.get(position).location);
                                                                        b.putString(CertificateHelper.encryptedString43, history.get(position).destination);
                                                                        b.putString(CertificateHelper.encryptedString41, history.get(position).latitude);
                                                                        b.putString(CertificateHelper.encryptedString42, history.get(position).longitude);
                                                                        b.putString(CertificateHelper.encryptedString44, history.get(position).fare);
                                                                        b.putString(CertificateHelper.encryptedString45, history.get(position).status);
                                                                        b.putString(CertificateHelper.encryptedString51, history.get(position).driverName);
                                                                        b.putString(CertificateHelper.encryptedString78, history.get(position).rating);
                                                                        b.putString(CertificateHelper.vehicleKey, history.get(position).vehicle);
                                                                        i.putExtra(CertificateHelper.encryptedString106, b);
                                                                        // HistoryFragment.this is needed here because a
                                                                        // plain this would be the anonymous listener.
                                                                        HistoryFragment.this.startActivity(i);
                                                                    }
                                                                }
                                                            });
                                                        }else{
                                                            // Shown when every entry was skipped or the reply
                                                            // was empty. The null check covers a fragment that
                                                            // has already been detached.
                                                            if (getActivity()!=null)
                                                            Toast.makeText(getActivity(),"No record found",Toast.LENGTH_SHORT).show();
                                                        }

                                                    }else{
                                                        if (getActivity()!=null)
                                                        Toast.makeText(getActivity(),"someting went wrong, please try later.",Toast.LENGTH_LONG).show();
                                                    }
                                                }catch(JSONException jsone){
                                                    if (getActivity()!=null)
                                                    Toast.makeText(getActivity(),"someting went wrong, please try later.",Toast.LENGTH_LONG).show();

                                                }
                                            }
                                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On this path the dialog is dismissed whether or not the fragment
                                // is still attached.
                                if (getActivity()!=null)
                                Toast.makeText(getActivity(),"Connection problem",Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                             }
                        });
        // Caching is turned off so each range is read fresh from the server.
        jsonObjReq.setShouldCache(false);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjReq, CertificateHelper.encryptedString10);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // super.onSaveInstanceState runs only when there is a saved state, so a first creation
        // skips it.
        if (savedInstanceState != null) {
            super.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // setTitle call throws.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name_2);  //Toolbar title
    }

    /**
     * A non-static inner class, so each item keeps a reference to the fragment that created it.
     * The constructor's arguments come in a different order from the fields: bookingId is third.
     */
    public class TripItem{
        public String duration;
        public String distance;
        public String date;
        public String location;
        public String destination;
        public String latitude;
        public String longitude;
        public String fare;
        public String status;
        public String driverName;
        public String rating;
        public String bookingId;
        public String vehicle;
        public TripItem(String duration, String distance,String bookingId,String date,String location,String destination,String latitude,String longitude,String fare,String status,String driverName,String rating,String vehicle)
        {
            this.duration = duration;
            this.bookingId=bookingId;
            this.distance = distance;
            this.date=date;
            this.location=location;
            this.destination=destination;
            this.latitude=latitude;
            this.longitude=longitude;
            this.fare=fare;
            this.status=status;
            this.driverName=driverName;
            this.rating=rating;
            this.vehicle=vehicle;
        }
    }
}
