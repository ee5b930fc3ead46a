/*
 * Chains authorization into a profile fetch: successful authorization calls sdk.getProfile with
 * the same request listener, while failure and cancellation pass straight to that listener.
 */
package com.ixvirio.opensdk.auth;

class AuthCallback implements IXeaAuthListener {
	private final IRequestListener listener;
	final IxvirioSDK sdk;

	AuthCallback(IxvirioSDK sdk, IRequestListener listener) {
		super();
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void onComplete(XeaAuth auth) {
		// The XeaAuth argument is ignored, so the listener receives the profile JSON instead of
		// the authorization result.
		sdk.getProfile(listener);
	}

	@Override
	public void onFailed(FailReason failReason) {
		listener.onError(failReason);
	}

	@Override
	public void onCancel() {
		listener.onCancel();
	}
}
