/*
 * Copies two fields out of a reply's data object.
 */
package com.belleria.faceu.sdk.common.inf;

import org.json.JSONObject;

/**
 * What the server read from the back of an ID card.
 */
public class IDCardBackInfo {
	public String issued_by;
	public String valid_date;

	public static IDCardBackInfo fromJson(JSONObject data) {
		IDCardBackInfo info = new IDCardBackInfo();
		// optString gives an empty string for a missing key, so no field is left null.
		info.issued_by = data.optString("issued_by");
		info.valid_date = data.optString("valid_date");
		return info;
	}
}
