package info.com.dev.hkmobile.chatonline.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The one Volley request queue of the process. It has no disk cache, so it needs no Context.
 */
public class VolleySingleTon {
    private static VolleySingleTon sInstance;
    private RequestQueue mRequestQueue;

    private VolleySingleTon() {
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleySingleTon getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleTon();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
