/*
 * Receives the outcome of authorization: an XeaAuth, a failure, or cancellation.
 */
package com.ixvirio.opensdk.auth;

public interface IXeaAuthListener {
	void onComplete(XeaAuth auth);

	void onFailed(FailReason failReason);

	void onCancel();
}
