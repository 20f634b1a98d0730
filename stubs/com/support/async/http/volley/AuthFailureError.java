// Stand-in: the renamed Volley AuthFailureError, so getParams() overrides may declare it.
package com.support.async.http.volley;

public class AuthFailureError extends com.android.volley.AuthFailureError {
}
