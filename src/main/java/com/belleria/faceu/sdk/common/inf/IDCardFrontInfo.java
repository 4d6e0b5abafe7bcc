/*
 * Copies six fields out of a reply's data object; FaceidAsyncTaskTest reads them back in
 * declaration order.
 */
package com.belleria.faceu.sdk.common.inf;

import org.json.JSONObject;

/**
 * What the server read from the front of an ID card.
 */
public class IDCardFrontInfo {
	public String name;
	public String gender;
	public String nation;
	public String birthday;
	public String address;
	public String id_no;

	public static IDCardFrontInfo fromJson(JSONObject data) {
		IDCardFrontInfo info = new IDCardFrontInfo();
		// A missing key reads as an empty string, so even an empty data object yields an info with
		// no null field.
		info.name = data.optString("name");
		info.gender = data.optString("gender");
		info.nation = data.optString("nation");
		info.birthday = data.optString("birthday");
		info.address = data.optString("address");
		info.id_no = data.optString("id_no");
		return info;
	}
}
