/*
 * Joins Volley's separate success and error callbacks into one onFinish call. An error comes with
 * a null response, and a response comes with a null error.
 */
package com.misalia.pte.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class ResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
		onFinish(error, null);
	}

	@Override
	public void onResponse(JSONObject response) {
		onFinish(null, response);
	}

	public void onFinish(VolleyError error, JSONObject response) {
	}

}
