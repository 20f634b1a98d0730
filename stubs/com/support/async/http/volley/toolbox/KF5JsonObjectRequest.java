// Stand-in: the renamed Volley JSON object request, a com.android.volley.toolbox.JsonRequest.
package com.support.async.http.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.support.async.http.volley.KF5Response;
import com.support.async.http.volley.VolleyError;

import org.json.JSONObject;

public class KF5JsonObjectRequest extends JsonRequest<JSONObject> {
    public KF5JsonObjectRequest(int method, String url, String body, KF5Response.Listener<JSONObject> listener, final KF5Response.ErrorListener errorListener) {
        super(method, url, body, listener, error -> errorListener.onErrorResponse(new VolleyError(error)));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
