package com.ixvirio.opensdk.auth;

public interface XeaOpenAPI {
	public boolean installed();
	public boolean certificateValid();
	public void clearAuth();
	public void authorize(final IXeaAuthListener listener);
	public void getUserInfo(final IRequestListener listener);
	

}
