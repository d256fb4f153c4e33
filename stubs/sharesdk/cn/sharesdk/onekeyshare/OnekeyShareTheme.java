/*
 * Stand-in for ShareSDK's OnekeyShare themes (cn.sharesdk.onekeyshare), not the real thing.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	SKYBLUE
}
