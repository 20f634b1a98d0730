// Stand-in: the renamed Volley error, wrapping com.android.volley.VolleyError.
package com.support.async.http.volley;

public class VolleyError extends com.android.volley.VolleyError {
    public VolleyError(com.android.volley.VolleyError cause) {
        super(cause.getMessage(), cause);
    }
}
