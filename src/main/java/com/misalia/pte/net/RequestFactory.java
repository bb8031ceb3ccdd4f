/*
 * Builds Volley GET requests for JSON under one base address. The same listener gets both success
 * and error, and each request has a 10-second timeout, one retry and a backoff multiplier of 1.
 */
package com.misalia.pte.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class RequestFactory {

	public static String SERVER_URL = "https://pte-data.example/android/";
	/**
	 * Computed once, when the class loads, so a later change to SERVER_URL does not alter it,
	 * though createGetJsonRequest reads the new base.
	 */
	public static String GET_VERSIONS = SERVER_URL + "versions.json";

	public static Utf8JsonRequest createGetVersionsRequest(ResponseListener listener) {
		Utf8JsonRequest request = new Utf8JsonRequest(Request.Method.GET, GET_VERSIONS, null,
				listener, listener);
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		return request;
	}

	public static Utf8JsonRequest createGetJsonRequest(String url, ResponseListener listener) {
		String fullUrl = SERVER_URL + url;

		Utf8JsonRequest request = new Utf8JsonRequest(Request.Method.GET, fullUrl, null, listener,
				listener);
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

		return request;
	}

}
