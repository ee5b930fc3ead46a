/*
 * Holds one authorization result (access token, open id and expiry) and stores it as
 * DesUtils-encoded JSON in auth.dat in the common directory, through DiskUtil.
 * AuthActivity.getData fills one in and saves it, getXeaAuthFromLocal rebuilds one from disk, and
 * clearCache deletes the file. The JSON keys are "token", "open_id" and "expireTime".
 */
package com.ixvirio.opensdk.auth;

import com.ixvirio.opensdk.Utils.DiskUtil;
import com.ixvirio.opensdk.Utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class XeaAuth {
	private static final String FILENAME = "auth.dat";
    private String accessToken;
    private String openId;
    private long expiredTime;

    public String getAccessToken() {
        return accessToken;
    }
    
    public void setAccessToken(String access_token) {
        this.accessToken = access_token;
    }
    
    public String getOpenId() {
        return openId;
    }
    
    public void setOpenId(String openId) {
        this.openId = openId;
    }
    
    public long getExpiredTime() {
        return expiredTime;
    }
    
    public void setExpiredTime(long expired_time) {
        this.expiredTime = expired_time;
    }
    
    /**
     * Keys must match the ones loadFromJson reads; org.json's put with a null value removes the
     * key, so a null token or open id is simply absent.
     */
    public JSONObject createJson(){
		JSONObject tempobj = new JSONObject();
		try {
			tempobj.put("token", accessToken);
			tempobj.put("open_id", openId);
			tempobj.put("expireTime", expiredTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tempobj;
	}
    
    /**
     * Never returns null: a missing file decodes to an empty object and a failed read gives null,
     * and both leave the fields at their defaults (null strings, expiry 0).
     */
    public static XeaAuth getXeaAuthFromLocal() {
		JSONObject json = DiskUtil.decryptJsonFromFile(DiskUtil.getCommonFile(FILENAME));
		XeaAuth auth = new XeaAuth();
		try {
			if(json !=null){
				LogUtil.d("object" + json.toString());
				auth.loadFromJson(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return auth;
	}
    
    /**
     * Each field is overwritten only when its key is present; the others keep their current
     * values.
     */
    public void loadFromJson(JSONObject token) throws JSONException {
		if (token.has("token")) {
			this.accessToken = token.getString("token");
		}
		if (token.has("open_id")) {
			this.openId = token.getString("open_id");
		}
		if (token.has("expireTime")) {
			this.expiredTime = token.getInt("expireTime");
		}
	}
    
    /**
     * Replaces auth.dat with this object's JSON through DiskUtil's tmp-file write.
     */
    public void save() {
        try {
        	DiskUtil.encryptJsonToFile(createJson(), DiskUtil.getCommonFile(FILENAME));
        } catch (Exception e) {
            LogUtil.e("save user info failed!");
            e.printStackTrace();
        }
    }
    
    /**
     * After the file is deleted, getXeaAuthFromLocal returns an XeaAuth with all fields at their
     * defaults.
     */
    public static void clearCache(){
    	File file = DiskUtil.getCommonFile(FILENAME);
    	if(file != null){
    		if(file.exists()){
    			file.delete();
    		}
    	}
    }
}
