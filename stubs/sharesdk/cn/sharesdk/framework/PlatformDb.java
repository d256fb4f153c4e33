/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), not the real thing: the user id
 * and token that the stand-in Platform handed out.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String token;

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
