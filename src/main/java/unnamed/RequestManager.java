/*
 * Lazily created, process-wide holder for one Volley RequestQueue, so every request added through
 * it goes to the same queue. The first context passed to getInstance is kept, and later contexts
 * are ignored. When the system property backend.url is set, the queue sends every request to
 * <backend.url>/api/public/api/<name> instead of the host the request names.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public final class RequestManager {
    private static Context appContext;
    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {
        RequestManager requestManager;
        synchronized (RequestManager.class) {
            if (instance == null) {
                instance = new RequestManager(context);
            }
            requestManager = instance;
        }
        return requestManager;
    }

    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built on the application context taken from the stored context, and
            // only on first use.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), new HurlStack(url -> {
                String base = System.getProperty("backend.url");
                int pathStart = url.indexOf("/api/public/api/");
                return base == null || pathStart < 0 ? url : base + url.substring(pathStart);
            }));
        }
        return requestQueue;
    }

    public final <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
