/*
 * Holds an error code and message for failed requests; the code-only constructor takes its message
 * from getErrorMsg, which returns "unknown" for every code.
 */
package com.ixvirio.opensdk.auth;

public class FailReason {
	public static final int NET_ERROR = 1000;
	public static final int EXPIRED_ERROR = 9007;
	public int errorCode;
	public String errorMsg;

	public FailReason(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public FailReason(int errorCode) {
		this.errorCode = errorCode;
		this.errorMsg = getErrorMsg(errorCode);
	}

	public String getErrorMsg(int errorCode) {
		return "unknown";
	}
}
