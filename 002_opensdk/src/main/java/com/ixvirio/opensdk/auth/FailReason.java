package com.ixvirio.opensdk.auth;

public class FailReason {
    public int errorCode;
    public String errorMsg;
	public static final int NET_ERROR = 1000;
	public static final int EXPIRED_ERROR = 9007;
	public FailReason(int code,String msg){
		errorCode = code;
		errorMsg = msg;
	}
	
	public FailReason(int code){
		errorCode = code;
		errorMsg =getErrorMsg(code);
	}
	
	public String getErrorMsg(int code){
		return "unknown";
	}
}
