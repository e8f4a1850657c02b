package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the drawer's screens, which DriverPanel swaps into its container.
 */
public class BaseFragment extends Fragment {
}
