/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), not the real thing: only
 * the completion of an authorization.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);
}
