/*
 * Plain mutable holder for an HTTP failure's status, error code and content.
 */
package com.ixvirio.opensdk.net;

public class HttpErrMsg {
    public int    httpStatusCode;
    public int    errCode;

    public int    contentInt;
    public String contentString;
    public String params;
}
