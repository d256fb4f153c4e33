/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult, not the real thing: the custom
 * content (JSON text) of a clicked push notification.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
