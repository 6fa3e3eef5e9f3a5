/*
 * Adds query parameters to a Uri through its builder and reads an int parameter back with a
 * fallback.
 */
package com.symezo.android.utils;

import android.net.Uri;

public class UriHelper {

	private static final String BATCH_OPERATION_PARAM = "batch_operation";

	public static Uri appendBulkParam(Uri uri) {
		return uri.buildUpon()
				.appendQueryParameter(BATCH_OPERATION_PARAM, "1")
				.build();
	}

	public static Uri appendName(Uri uri, String name) {
		return uri.buildUpon()
				.appendQueryParameter("name", name)
				.build();
	}

	/**
	 * A missing parameter yields null, which parseInt rejects like text, so both return
	 * defaultValue.
	 */
	public static int getIntParam(Uri uri, String queryParameter, int defaultValue) {
		int intParam;
		try {
			intParam = Integer.parseInt(uri.getQueryParameter(queryParameter));
		} catch (NumberFormatException e) {
			intParam = defaultValue;
		}
		return intParam;
	}
}
