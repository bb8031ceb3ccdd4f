/*
 * Volley calls parseNetworkResponse with the raw body. The override returns either a JSONObject,
 * which Volley passes to the listener, or a ParseError, which it passes to the error listener.
 */
package com.misalia.pte.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A JsonObjectRequest that reads the response body as UTF-8, whatever charset the server names.
 */
public class Utf8JsonRequest extends JsonObjectRequest {

	public Utf8JsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			// parseCacheHeaders builds the cache entry from the response headers, so caching works
			// as it does for a plain JsonObjectRequest.
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			// Both a decoding failure and malformed JSON end up as one ParseError type for the
			// error listener.
			return Response.error(new ParseError(e));
		}
	}
}
