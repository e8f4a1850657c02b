/*
 * Shows a text view whose web addresses are made into tappable links, and sets the toolbar title
 * each time the fragment resumes.
 */
package unnamed;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvilio.insafcabsdriverapp.R;

public class LinkTextFragment extends BaseFragment {

    TextView textView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_hyperlink, container, false);
        // The id comes from the R class of the material progress bar package, so the inflated
        // layout must contain a view with that id.
        textView=(TextView)v.findViewById(me.zhanghai.android.materialprogressbar.R.id.text);
          /*
     * We will make the web URLs mentioned in the text clickable
     * by linking the text
     */
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        // The host activity must be a HomeActivity for this cast to work.
        super.onResume();
        ((HomeActivity)getActivity()).getToolbar().setTitle(R.string.title_link);
    }
}
