/*
 * Plain data holder with a single public user name field.
 */
package com.ixvirio.opensdk.model;

public class Profile {
	public String usrName;
}
