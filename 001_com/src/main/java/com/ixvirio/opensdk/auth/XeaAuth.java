package com.ixvirio.opensdk.auth;

import com.ixvirio.opensdk.util.FileUtil;
import com.ixvirio.opensdk.util.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class XeaAuth {
	private String token = null;
	private String openId;

	private long expireTime;

	public XeaAuth() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		try {

			result.put("token", token);
			result.put("open_id", openId);
			result.put("expireTime", expireTime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static XeaAuth load() {
		JSONObject obj = FileUtil.readJson(FileUtil.getFile("auth.dat"));
		XeaAuth auth = new XeaAuth();
		try {
			// 没有保存过授权时返回空的授权
			if (obj != null) {
				LogUtil.debug("object loaded");
				auth.fromJson(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return auth;
	}

	public void fromJson(JSONObject obj) throws JSONException {
		if (obj.has("token")) {
			this.token = obj.getString("token");
		}
		if (obj.has("open_id")) {
			this.openId = obj.getString("open_id");
		}
		if (obj.has("expireTime")) {
			this.expireTime = obj.getInt("expireTime");
		}

	}

	public void save() {
		JSONObject obj = toJson();
		try {
			FileUtil.writeJson(obj, FileUtil.getFile("auth.dat"));
		} catch (Exception e) {
			LogUtil.error("save user info failed!");
			e.printStackTrace();
		}

	}

	public static void clearStored() {
		File stored = FileUtil.getFile("auth.dat");
		if (stored != null && stored.exists()) {
			stored.delete();
		}
	}
}
