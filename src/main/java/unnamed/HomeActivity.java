package unnamed;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.talvilio.insafcabsdriverapp.R;

/**
 * Base of the app's activities.
 */
public class HomeActivity extends AppCompatActivity {

    /** The toolbar DriverPanel installs as its action bar. */
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
