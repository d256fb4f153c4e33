/*
 * Fills a share screen from a ShareContent in the launching intent. When the button is tapped, it
 * passes the same four values to a WeChat-only OnekeyShare and then closes. onClick reads the card
 * that onCreate stored.
 */
package com.alrodex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.AlrodexApp;
import com.alrodex.R;
import com.alrodex.models.ShareContent;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 分享: shows the ShareContent passed under "ShareContent" and shares it to WeChat through
 * OnekeyShare, as GiftDetailActivity.share does, then closes.
 */
public class SharedActivity extends BaseActivity implements View.OnClickListener {
	private ShareContent shareContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.label_share);

		// The launching intent must carry a ShareContent under this key. Its title, text and link
		// go to the text views, and its image address is loaded into img_share.
		shareContent = (ShareContent) getIntent().getSerializableExtra("ShareContent");
		((TextView) findViewById(R.id.txt_share_title)).setText(shareContent.getShare_title());
		((TextView) findViewById(R.id.txt_share_text)).setText(shareContent.getShare_text());
		((TextView) findViewById(R.id.txt_share_url)).setText(shareContent.getShare_url());
		AlrodexApp.squareImg.display((ImageView) findViewById(R.id.img_share), shareContent.getShare_image_url());
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Initialises ShareSDK on the application context each time, before the share sheet is
		// built.
		ShareSDK.initSDK(getApplicationContext(), "SHARESDK_APP_KEY");
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(Wechat.NAME);
		oks.setTitle(shareContent.getShare_title());
		oks.setText(shareContent.getShare_text());
		oks.setImageUrl(shareContent.getShare_image_url());
		oks.setUrl(shareContent.getShare_url());
		oks.show(this);
		// Closes as soon as show returns, without waiting for the share to end.
		finish();
	}
}
