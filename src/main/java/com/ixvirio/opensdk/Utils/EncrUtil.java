/*
 * Computes the signature the SDK attaches to requests. paramsSignature turns a JSON object of
 * parameters into one canonical string and md5 hashes it, so the same parameters give the same
 * signature whatever order they were added in.
 */
package com.ixvirio.opensdk.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EncrUtil {

	/**
	 * 请求签名：参数按名称排序，name=value 以 & 连接，再接上 appKey + 包名 + appSecret，取 MD5
	 */
	public static String paramsSignature(JSONObject params) throws JSONException {
		List<String> names = new ArrayList<String>();
		@SuppressWarnings("rawtypes")
		Iterator it = params.keys();
		while (it.hasNext()) {
			names.add(it.next().toString());
		}
		Collections.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// getString turns non-string values into text; for example {"ts":100,"a":"x"} gives
			// "a=x&ts=100" before the app signature is appended.
			sb.append(name).append("=").append(params.getString(name));
		}
		sb.append(CommonUtils.getAppSig());
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and formatting with %02x keeps each byte as exactly two
				// lowercase hex digits, so 0x0a becomes "0a" and the digest is always 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
