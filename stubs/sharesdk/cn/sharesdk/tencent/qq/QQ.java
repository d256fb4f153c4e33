/*
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq), not the real thing: only its name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
