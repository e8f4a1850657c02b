/*
 * Shows a list of rides fetched from the server. onCreateView inflates the list layout, creates an
 * empty bookings list and calls loadBookings. loadBookings posts a JSON body built from three
 * saved preference values and fills bookings from the result array. The response listener then
 * sets a BookingsAdapter, which reads bookings for each row's start time, fare and two addresses.
 * It also sets a click listener that packs every field of the tapped Booking into a Bundle and
 * opens MyBookingsDetails. A progress dialog covers the request and is dismissed in both the
 * success and the error listener.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvilio.insafcabsdriverapp.MyBookingsDetails;
import com.talvilio.insafcabsdriverapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingsFragment extends BaseFragment {

    ListView listView;
    ImageView emptyView;
    /**
     * Filled only by the response listener in loadBookings. The adapter and the click listener
     * both index into it by list position, so row order is the server array's order with the
     * placeholder entries left out.
     */
    List<Booking> bookings;

    private void loadBookings() {
        // The last argument makes the dialog non-cancelable, so it stays on screen until one of
        // the two listeners below dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Getting Rides Details...", false, false);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        HashMap<String,String> params=new HashMap<>();
        // Each parameter value is read from the default shared preferences, with an empty string
        // when the key was never stored. The map becomes the JSON request body.
        params.put(CertificateHelper.OWVHGHM,pref.getString(CertificateHelper.encryptedString25,""));
        params.put(CertificateHelper.ICVHWFXOFVIODSQ,pref.getString(CertificateHelper.encryptedString23,""));
        params.put(CertificateHelper.ICVHWFXOFVIOFDSOQ,pref.getString(CertificateHelper.encryptedString24,""));
        // The URL is the base string and the method path joined by a slash. Because a body object
        // is passed, this JsonObjectRequest constructor picks method 1, which is POST in Volley.
        JsonObjectRequest bookingsRequest=new JsonObjectRequest(CertificateHelper.encryptedString1+"/"+"CSVASKKRYUIZKOIUO", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               try {
                   progressDialog.dismiss();
                   // getJSONArray throws JSONException when the key is missing or is not an array,
                   // and that case lands in the catch block below.
                   if (response.getJSONArray("CSVASKKRYUIZKOIUOResult")!=null) {
                       JSONArray array=response.getJSONArray("CSVASKKRYUIZKOIUOResult");
                       for(int i=0;i<array.length();i++){
                           JSONObject object=array.getJSONObject(i);
                           // An entry whose start_time is the text "null" and whose net_fare is
                           // "0" counts as no booking. It shows the empty image and a toast
                           // instead of being added to the list.
                           if (object.getString("start_time").trim().equals("null") && object.getString("net_fare").trim().equals("0")) {
                               emptyView.setVisibility(View.VISIBLE);
                               // The response can arrive after the fragment is detached, so the
                               // toast is shown only while getActivity() is non-null.
                               if (getActivity()!=null)
                               Toast.makeText(getActivity().getApplicationContext(), "No bookings found", Toast.LENGTH_SHORT).show();
                           } else {
                               // Arguments follow the Booking constructor, which takes phone_no
                               // after FireBasedToken. That is not the order in which Booking
                               // declares its fields.
                               bookings.add(new Booking(object.getString("start_time"), object.getString("net_fare"), object.getString("destination_from"), object.getString("destination_to"), object.getString("VehicleType"), object.getString("PassengerName"), object.getString("destination_from_Lat"), object.getString("destination_from_Long"), object.getString("destination_to_Lat"), object.getString("destination_to_Long"), object.getString("Ride_ID"), object.getString("FireBasedToken"), object.getString("phone_no"), object.getString("Passenger_ID"), object.getString("Invoice_no")));
                           }
                       }
                       // The adapter is set once, after the loop, so it covers every booking added
                       // from this response.
                       listView.setAdapter(new BookingsAdapter());
                       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                           @Override
                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                               // The click position indexes bookings directly, since each adapter
                               // row maps to the list element at the same index.
                               Bundle extras = new Bundle();
                               extras.putString(CertificateHelper.encryptedString51, bookings.get(position).startTime);
                               extras.putString(CertificateHelper.encryptedString52, bookings.get(position).netFare);
                               extras.putString(CertificateHelper.encryptedString60, bookings.get(position).pickupAddress);
                               extras.putString(CertificateHelper.dropoffAddressKey, bookings.get(position).destinationAddress);
                               // Literal keys such as "vehicleType", "fcmToken" and "psngr_id" sit
                               // beside the CertificateHelper constants. MyBookingsDetails must
                               // read the same keys to get these values back.
                               extras.putString("vehicleType",bookings.get(position).vehicleType);
                               extras.putString(CertificateHelper.passengerNameKey,bookings.get(position).passengerName);
                               extras.putString(CertificateHelper.encryptedString64,bookings.get(position).pickupLat);
                               extras.putString(CertificateHelper.encryptedString65,bookings.get(position).pickupLng);
                               extras.putString(CertificateHelper.dropoffLatKey,bookings.get(position).destLat);
                               extras.putString(CertificateHelper.dropoffLngKey,bookings.get(position).destLng);
                               extras.putString(CertificateHelper.encryptedString35,bookings.get(position).rideId);
                               extras.putString("fcmToken",bookings.get(position).fcmToken);
                               extras.putString(CertificateHelper.passengerPhoneKey,bookings.get(position).phoneNo);
                               extras.putString("psngr_id",bookings.get(position).passengerId);
                               extras.putString(CertificateHelper.encryptedString59,bookings.get(position).invoiceNo);

                               Intent intent = new Intent(getActivity(), MyBookingsDetails.class);
                               // The fields travel as one nested Bundle under encryptedString106, not
                               // as flat extras.
                               intent.putExtra(CertificateHelper.encryptedString106, extras);
                               startActivity(intent);
                           }
                       });
                   }else{
                       if (getActivity()!=null)
                       Toast.makeText(getActivity(),"someting went wrong, please try later.",Toast.LENGTH_LONG).show();
                   }
               }catch (JSONException e){
                   // A missing key in any entry also ends up here. Bookings added before the
                   // failure stay in the list, but no adapter or click listener is set.
                   if (getActivity()!=null)
                   Toast.makeText(getActivity(),"someting went wrong, please try later.",Toast.LENGTH_LONG).show();
               }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and ParseError results from JsonObjectRequest arrive here. The
                // toast is skipped if the fragment is detached.
                if (getActivity()!=null)
                Toast.makeText(getActivity(),"Connection problem",Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
            }
        });
        // With caching off, each call goes to the server rather than returning a stored response.
        bookingsRequest.setShouldCache(false);
        // The method path string doubles as the request's tag in the queue.
        RequestManager.getInstance(getActivity()).addToRequestQueue(bookingsRequest,"CSVASKKRYUIZKOIUO");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_details_list, container, false);
        listView = (ListView) v.findViewById(R.id.list);
        emptyView=(ImageView)v.findViewById(R.id.empty_img);
        // A new list is made on every view creation, so coming back to this fragment reloads the
        // rides instead of adding to the old list.
        bookings = new ArrayList<>();
        loadBookings();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The toolbar title is reset on every resume. The cast requires the host activity to be a
     * HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getToolbar().setTitle(R.string.title_booking);
    }

    /**
     * Every method reads bookings live, so the ListView sees the list as it stands when it asks.
     */
    public class BookingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bookings.size();
        }

        @Override
        public Object getItem(int position) {
            return bookings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created on each call but replaced by the tagged one when a row view is
            // recycled. Only newly inflated rows look up their views and get their icons.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_details_list_item, parent, false);
                holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
                holder.fareView = (TextView) convertView.findViewById(R.id.fare);
                holder.fromView = (TextView) convertView.findViewById(R.id.from);
                holder.toView = (TextView) convertView.findViewById(R.id.to);

                // Only the left drawable is set; a zero resource id means no drawable for top,
                // right and bottom.
                holder.toView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_point2, 0, 0, 0);
                holder.fromView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pickup_point2, 0, 0, 0);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.startTimeView.setText(bookings.get(position).startTime);
            holder.fareView.setText(bookings.get(position).netFare);
            holder.fromView.setText(bookings.get(position).pickupAddress);
            holder.toView.setText(bookings.get(position).destinationAddress);
            return convertView;
        }
    }

    /**
     * Keeps a row's four text views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView startTimeView, fareView, fromView, toView;
    }

    /**
     * Holds one ride's fields exactly as the strings the server sent, including coordinates, fare
     * and ids.
     */
    public class Booking {
        String startTime, netFare, pickupAddress, destinationAddress, vehicleType, passengerName, pickupLat, pickupLng, phoneNo, destLat, destLng, rideId, fcmToken, passengerId,invoiceNo;

        public Booking(String startTime, String netFare, String pickupAddress, String destinationAddress, String vehicleType, String passengerName, String pickupLat, String pickupLng, String destLat, String destLng, String rideId, String fcmToken, String phoneNo, String passengerId,String invoiceNo) {
            this.startTime = startTime;
            this.netFare = netFare;
            this.pickupAddress = pickupAddress;
            this.destinationAddress = destinationAddress;
            this.vehicleType = vehicleType;
            this.passengerName = passengerName;
            this.pickupLat = pickupLat;
            this.pickupLng = pickupLng;
            this.phoneNo = phoneNo;
            this.destLat = destLat;
            this.destLng = destLng;
            this.rideId = rideId;
            this.fcmToken = fcmToken;
            this.passengerId = passengerId;
            this.invoiceNo=invoiceNo;
        }
    }
}
