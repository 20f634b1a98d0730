// Stand-in: the renamed Volley string request, a com.android.volley.toolbox.StringRequest.
package com.support.async.http.volley.toolbox;

import com.android.volley.toolbox.StringRequest;
import com.support.async.http.volley.KF5Response;
import com.support.async.http.volley.VolleyError;

public class KF5StringRequest extends StringRequest {
    public KF5StringRequest(int method, String url, KF5Response.Listener<String> listener, final KF5Response.ErrorListener errorListener) {
        super(method, url, listener, error -> errorListener.onErrorResponse(new VolleyError(error)));
    }
}
