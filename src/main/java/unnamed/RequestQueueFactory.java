/*
 * Builds and starts a Volley request queue that caches responses on disk in a volley folder under
 * the app's cache directory. It sends requests through the given HTTP stack, or through a new
 * HurlStack when none is given and the platform is API 9 or newer.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueFactory {
    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        String userAgent = "volley/0";
        // The user agent becomes the package name and version code, so version code 7 gives the
        // package name followed by /7. It stays volley/0 if the package lookup throws.
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            int versionCode = info.versionCode;
            userAgent = packageName + "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            // userAgent went only to the HttpClientStack chosen below API 9, a branch SDK 35 cannot
            // build (no org.apache.http). HurlStack does not receive it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                stack = new HurlStack();
            }
        }

        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // The queue is started before it is returned, so callers can add requests right away.
        queue.start();
        return queue;
    }

}
