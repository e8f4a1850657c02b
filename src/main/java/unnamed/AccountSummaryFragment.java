/*
 * Shows a driver's account summary: balance, ride count, cancel count, rating and today's
 * earnings. onCreateView binds the five text views and then calls loadSummary. loadSummary posts
 * three values from default SharedPreferences as a JSON body through the shared RequestManager
 * queue. The success listener fills the views, saves the balance back into preferences and
 * relabels a drawer menu item with it, while any failure shows a toast. A non-cancelable progress
 * dialog covers the screen from the request until one of the two listeners dismisses it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvilio.insafcabsdriverapp.DriverPanel;
import com.talvilio.insafcabsdriverapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSummaryFragment extends BaseFragment {
    TextView balanceText;
    TextView rideCountText;
    TextView cancelCountText;
    TextView earningsText;
    TextView ratingText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewroot = inflater.inflate(R.layout.fragment_account_summary, container, false);
        balanceText=(TextView) viewroot.findViewById(R.id.accountBalance);
        rideCountText=(TextView)viewroot.findViewById(R.id.rideNumber);
        cancelCountText=(TextView)viewroot.findViewById(R.id.cancelNumber);
        ratingText=(TextView)viewroot.findViewById(R.id.ratingNumber);
        earningsText=(TextView)viewroot.findViewById(R.id.todayEarning);
        // Runs on every view creation, so each time this screen is shown again a new request goes
        // out. The text view fields must already be bound at this point, because the response
        // listener writes straight into them.
        loadSummary();
        return  viewroot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * The host must be an AppCompatActivity with a support action bar, or the cast or the setTitle
     * call throws. The title is set again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name_1);  // Toolbar title
    }
    public void loadSummary()
    {
        // The final false makes the dialog non-cancelable, so the user cannot close it. Both the
        // success listener and the error listener must dismiss it on their own paths.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Fetching data from server...", false, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        // Each request field takes its value from a preference. A preference that was never stored
        // is sent as an empty string rather than left out of the body.
        Map<String,String> params = new HashMap<String,String>();
        params.put(CertificateHelper.encryptedString178,prefs.getString(CertificateHelper.encryptedString25,""));
        params.put(CertificateHelper.encryptedString179,prefs.getString(CertificateHelper.encryptedString23,""));
        params.put(CertificateHelper.encryptedString180,prefs.getString(CertificateHelper.encryptedString24,""));
        // The URL is the base address, a slash and the endpoint name in encryptedString11. The
        // same name with "Result" appended picks the reply object, and it also serves as the
        // request's tag in the queue.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                                        CertificateHelper.encryptedString1+"/"+CertificateHelper.encryptedString11,
                                        new JSONObject(params),
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    // The dialog is dismissed before any parsing, so it
                                                    // closes even when a getString below throws.
                                                    progressDialog.dismiss();
                                                    // getJSONObject throws JSONException when the key is
                                                    // absent. A reply without the result object
                                                    // therefore lands in the catch below and shows the
                                                    // same toast as a malformed reply.
                                                    if(response.getJSONObject(CertificateHelper.encryptedString11 + "Result")!=null)
                                                    {
                                                        JSONObject jsonObject = response.getJSONObject(CertificateHelper.encryptedString11 + "Result");
                                                        balanceText.setText(jsonObject.getString(CertificateHelper.encryptedString107));
                                                        rideCountText.setText("" + jsonObject.getString(CertificateHelper.encryptedString84));
                                                        ratingText.setText("" + jsonObject.getString(CertificateHelper.encryptedString85));
                                                        earningsText.setText("" + jsonObject.getString(CertificateHelper.encryptedString86));
                                                        cancelCountText.setText("" + jsonObject.getString(CertificateHelper.encryptedString87));
                                                        // The balance is also saved under encryptedString88,
                                                        // and the drawer label below reads it back from
                                                        // there.
                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        editor.putString(CertificateHelper.encryptedString88,jsonObject.getString(CertificateHelper.encryptedString107));
                                                        editor.apply();
                                                        editor.commit();
                                                        // Index 2 is the third item of the static
                                                        // DriverPanel.drawerMenu. With a stored balance of
                                                        // 1500 its title becomes "Balance(PKR 1500)".
                                                        DriverPanel.drawerMenu.getItem(2).setTitle("Balance(PKR " + prefs.getString(CertificateHelper.encryptedString88,"")+")");

                                                    }
                                                    else{
                                                        // The fragment may already be detached when the
                                                        // reply arrives, and getActivity() then returns
                                                        // null, so the toast is skipped.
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
                                                // On this path the dialog is dismissed whether or
                                                // not the fragment is still attached. Only the toast
                                                // depends on getActivity().
                                                if (getActivity()!=null)
                                                Toast.makeText(getActivity(),"Connection problem",Toast.LENGTH_LONG).show();
                                                 progressDialog.dismiss();
                                            }
                                        });
        // Caching is turned off so each call reads the current figures from the server instead of
        // an earlier stored reply.
        jsonObjReq.setShouldCache(false);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjReq,CertificateHelper.encryptedString11);
    }

}
