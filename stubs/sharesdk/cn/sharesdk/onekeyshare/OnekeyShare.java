/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not the real sharing service:
 * asked to share, it shows what would be shared (title, text and link) in a toast, and the share
 * is finished as done. Nothing is sent anywhere; image, platform, theme,
 * dialog mode and silence change nothing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	private String title, text, url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void setPlatform(String platform) {
	}

	public void show(Context context) {
		Toast.makeText(context, title + "\n" + text + "\n" + url, Toast.LENGTH_LONG).show();
	}
}
