// Stand-in for the alert banner library (not served here): shows a title and message as a banner over the activity.
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertNotifier {
    /** How long a banner stays, unless tapped away or replaced by the next one. */
    private static final long DURATION_MILLIS = 3000;
    private static final String BANNER_TAG = "AlertNotifier.banner";

    private final Activity activity;
    private String title;
    private String message;
    private int iconResId;

    private AlertNotifier(Activity activity) {
        this.activity = activity;
    }

    public static AlertNotifier create(Activity activity) {
        return new AlertNotifier(activity);
    }

    public AlertNotifier title(String title) {
        this.title = title;
        return this;
    }

    public AlertNotifier message(String message) {
        this.message = message;
        return this;
    }

    public AlertNotifier icon(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    /** Adds the banner at the top of the activity's window, in place of one already showing. */
    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View previous = decor.findViewWithTag(BANNER_TAG);
        if (previous != null) {
            decor.removeView(previous);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        final LinearLayout banner = new LinearLayout(activity);
        banner.setTag(BANNER_TAG);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        banner.setPadding(pad, pad, pad, pad);

        if (iconResId != 0) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(iconResId);
            int size = (int) (32 * density);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = pad;
            banner.addView(iconView, iconParams);
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(16);
        texts.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        texts.addView(messageView);
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                decor.removeView(banner);
            }
        };
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss.run();
            }
        });
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner.postDelayed(dismiss, DURATION_MILLIS);
    }
}
