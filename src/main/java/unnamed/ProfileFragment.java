/*
 * Fills the profile screen only from values already saved in default SharedPreferences, so nothing
 * here talks to a server except Picasso's image load. The rating bar, the name, email, phone and
 * car count texts and the photo are each read from their own preference key. When no photo URL is
 * stored, one is built from a base address, another stored preference and the name.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talvilio.insafcabsdriverapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends BaseFragment {
    CircleImageView photo;
    RatingBar ratingBar;
    TextView nameText;
    TextView phoneText;
    TextView emailText;
    TextView carCountText;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View viewroot = inflater.inflate(R.layout.fragment_profile, container, false);
        nameText=(TextView)viewroot.findViewById(R.id.profileName);
        emailText=(TextView)viewroot.findViewById(R.id.emailText);
        phoneText=(TextView)viewroot.findViewById(R.id.phoneText);
        carCountText=(TextView)viewroot.findViewById(R.id.carCountText);
        ratingBar=(RatingBar)viewroot.findViewById(R.id.profileBar);
        photo=(CircleImageView)viewroot.findViewById(R.id.profilePhoto);
        // The icons sit at the start of each text, and the zeros leave the other three sides
        // without a drawable.
        phoneText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ios_phone_portrait, 0, 0, 0);
        emailText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.e_mail, 0, 0, 0);
        carCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.car_count, 0, 0, 0);
        prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Float.parseFloat throws NumberFormatException on the "" default, so the rating must
        // already hold a number when this screen opens.
        ratingBar.setRating(Float.parseFloat(prefs.getString(CertificateHelper.encryptedString78,"")));
        nameText.setText(prefs.getString("name",""));
        emailText.setText(prefs.getString(CertificateHelper.encryptedString100,""));
        // A stored CarCount of 2 shows "Registered 2 cars"; with no stored value the text reads
        // "Registered  cars".
        carCountText.setText("Registered "+prefs.getString("CarCount","")+" cars");
        phoneText.setText(prefs.getString(CertificateHelper.encryptedString102,""));
        String photoUrl = prefs.getString(CertificateHelper.encryptedString101,"");
        // An absent or empty photo URL switches to the built one. With stored values "7" and
        // "driver", it becomes the base address followed by "7_driver.png".
        if( photoUrl.length() <= 0 ) photoUrl = CertificateHelper.encryptedString20+prefs.getString(CertificateHelper.encryptedString25,"")+"_"+prefs.getString("name","")+".png"; //loading default photo url
        // The placeholder and error images are looked up by name at runtime, and getIdentifier
        // returns 0 for a name it cannot find. The loaded image is resized to 250 by 200 pixels
        // before it goes into the circular view.
        Picasso.with(getActivity()).load(photoUrl).placeholder(getResources().getIdentifier("splash_logo", "drawable",getActivity().getPackageName())).error(getResources().getIdentifier("profile_icon", "drawable",getActivity().getPackageName())).resize(250,200).into(photo);


        return  viewroot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name_0);  //Toolbar Title
    }
}
