package com.ixvirio.opensdk.auth;

/**
 * 开放平台接口
 */
public interface XeaOpenAPI {

	/**
	 * 引导用户进入授权, 授权结果通过定义的listener回调。
	 * 
	 * @see IXeaAuthListener
	 */
	void authorize(IXeaAuthListener listener);

	/**
	 * 请求用户信息
	 */
	void getUserInfo(IRequestListener listener);

	/**
	 * 判断是不是已经安装客户端
	 */
	boolean installed();

	/**
	 * 检查授权的有效性，如果返回true，则表示已经授权，也可以调用getUserInfo。
	 */
	boolean certificateValid();

	/**
	 * 清除保存的授权数据
	 */
	void clearAuth();

}
