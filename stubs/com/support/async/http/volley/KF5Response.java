// Stand-in: the renamed Volley response callbacks; the requests in toolbox hand them to com.android.volley.
package com.support.async.http.volley;

public class KF5Response {
    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
