/*
 * composeStringToSign builds the canonical text and signString its keyed digest; the two share
 * only the UTF-8 encoding.
 */
package com.belleria.faceu.sdk.common.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Signs a request: the method and the fields sorted by name, URL-encoded, under HMAC-SHA1.
 */
public class HmacSHA1Signer {

	private static final String ALGORITHM = "HmacSHA1";

	private static final String ENCODING = "UTF-8";

	/** method + "&" + name=value pairs sorted by name, each URL-encoded, joined by "&". */
	public static String composeStringToSign(JSONObject fields, String method) throws UnsupportedEncodingException {
		List<String> names = new ArrayList<String>();
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			names.add(it.next());
		}
		// Sorting in String order makes the text independent of the JSON key order; capitals sort
		// before lower case.
		Collections.sort(names);
		StringBuilder builder = new StringBuilder(method).append('&');
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				builder.append('&');
			}
			// Example: method POST and fields {b:"2", a:"x y"} give POST&a=x+y&b=2, since
			// URLEncoder turns a space into a plus; with no fields the result is POST&.
			builder.append(URLEncoder.encode(names.get(i), ENCODING)).append('=')
					.append(URLEncoder.encode(fields.optString(names.get(i)), ENCODING));
		}
		return builder.toString();
	}

	/** Base64 (no wrap) of the HMAC-SHA1 of text under key. */
	public static String signString(String text, String key) throws UnsupportedEncodingException {
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key.getBytes(ENCODING), ALGORITHM));
			// The 20-byte digest becomes 28 Base64 characters ending in one pad sign.
			return Base64.encodeToString(mac.doFinal(text.getBytes(ENCODING)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Wrapped as unchecked, so callers need only handle the encoding exception.
			throw new IllegalStateException(e);
		}
	}
}
