/*
 * Stand-in for ShareSDK's Weibo platform (cn.sharesdk.sina.weibo), not the real thing: only its
 * name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
