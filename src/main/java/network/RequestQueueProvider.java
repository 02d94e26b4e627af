package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley request queue of the app, shared by the weather widgets and config screens.
 * A setting may point the app's web calls at another server: when the JVM system property
 * "weather.api.base" holds a base such as http://127.0.0.1:8080, each request's scheme and host
 * are replaced by it (path and query stay); unset, URLs go out as the code built them.
 */
public final class RequestQueueProvider {

    private static RequestQueue requestQueue;
    private static Context queueContext;

    private RequestQueueProvider() {
    }

    /**
     * Synchronized so that concurrent callers never build two queues or stop one in use.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the queue; the old one is stopped first so its
        // dispatcher threads end.
        if (requestQueue == null || queueContext != appContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }

    /**
     * A new started queue, as Volley.newRequestQueue builds one, with the rewriting stack (its
     * legacy HttpClient branch is left out).
     */
    public static RequestQueue newRequestQueue(Context context) {
        // The response cache lives in the "volley" folder under the app's cache directory.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack(RequestQueueProvider::rewriteUrl)));
        queue.start();
        return queue;
    }

    static String rewriteUrl(String url) {
        // Spaces go out percent-encoded, as Android's HTTP stack sends them (the location config
        // screens put the typed place into the query as it is); the JVM's would send them raw.
        url = url.replace(" ", "%20");
        String base = System.getProperty("weather.api.base");
        // This is the first slash after "://", so the scheme and host are dropped and the path and
        // query are kept. A URL with no slash after its host is returned unchanged.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        if (base == null || base.isEmpty() || pathStart < 0) {
            return url;
        }
        return base + url.substring(pathStart);
    }
}
