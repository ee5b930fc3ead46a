/*
 * Maps any error code to the same generic network error message.
 */
package com.ixvirio.opensdk.net;

public class ErrorCode {

	public static String getErrorMsg(int errorCode) {
		return "net work error";
	}
}
