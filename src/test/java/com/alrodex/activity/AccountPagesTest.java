/*
 * Tests the web page screen, the feedback and agreement page, and the gift-use result page with
 * its sharing step. Each activity is built by Robolectric from intent extras and checked through
 * its shadows: loaded URLs, action bar title, started intents and toasts. The class inherits the
 * click helper and the API server from AccountScreenTest.
 */
package com.alrodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrodex.JsonHelper;
import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.models.ShareContent;
import com.alrodex.models.UseGiftItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web pages, the use-result page and sharing. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest extends AccountScreenTest {

	/**
	 * The webUrl extra is what the WebView loads. A title reported through the chrome client's
	 * onReceivedTitle must reach both the action bar and the shared content.
	 */
	@Test
	public void webViewShowsThePageAndOffersItToShare() {
		String page = server.url() + "images/page.png";
		webView web = Robolectric.buildActivity(webView.class,
				new Intent().putExtra("webUrl", page).putExtra("thumb", "thumb.png")).setup().get();
		// The test reaches the WebView as the first child of the content root.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "春季礼品节");
		assertEquals("春季礼品节", ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString());

		click(web, R.id.menu_icon);
		// The menu icon starts an activity whose ShareContent extra carries the page's title and
		// URL.
		ShareContent shared = (ShareContent) shadowOf(web).getNextStartedActivity().getSerializableExtra("ShareContent");
		assertEquals("春季礼品节", shared.getShare_title());
		assertEquals(page, shared.getShare_url());
	}

	@Test
	public void feedbackShowsTheAgreement() {
		// The LoadAgreement type selects the agreement title; the URL from LoadUrlKey is loaded as
		// given.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent()
				.putExtra("LoadUrlKey", "http://www.home.example/agreement").putExtra("LoadUrlType", "LoadAgreement")).setup().get();
		assertEquals(feedback.getString(R.string.title_agreement), ((TextView) feedback.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals("http://www.home.example/agreement", shadowOf((WebView) feedback.findViewById(R.id.web_feedback)).getLastLoadedUrl());
	}

	/**
	 * With no LoadUrlType the default feedback label stays in the action bar. Reporting progress
	 * 100 before any page has started must run without throwing, which is all this test requires.
	 */
	@Test
	public void feedbackWithNoTitleTypeKeepsItsTitleAndMayFinishBeforeAPageStarts() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent()
				.putExtra("LoadUrlKey", "http://www.home.example/feedback")).setup().get();
		assertEquals(feedback.getString(R.string.label_more_feedback), ((TextView) feedback.findViewById(R.id.actionbar_title)).getText().toString());
		WebView view = (WebView) feedback.findViewById(R.id.web_feedback);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
	}

	@Test
	public void usedGiftIsSharedFromItsResultPage() {
		// The models are parsed with JsonHelper, as server replies are, and then passed to the
		// screen as serializable extras.
		UseGiftItem gift = JsonHelper.convert("{\"gift_id\":\"1\",\"gift_name\":\"草莓奶油蛋糕\",\"qty\":\"1\",\"thumb\":\"gift.png\",\"from_user\":{\"avatar\":\"a.png\"}}", UseGiftItem.class);
		ApiResult used = JsonHelper.convert("{\"status\":\"1\",\"message\":\"使用成功\"}", ApiResult.class);
		UsingGiftResultActivity result = Robolectric.buildActivity(UsingGiftResultActivity.class,
				new Intent().putExtra("UseGiveResult", used).putExtra("gift", gift)).setup().get();
		click(result, R.id.btn_operation);

		// The share screen is built from the exact intent the result page started, so it receives
		// the gift passed along.
		SharedActivity share = Robolectric.buildActivity(SharedActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		assertEquals("草莓奶油蛋糕", ((TextView) share.findViewById(R.id.txt_share_title)).getText().toString());
		click(share, R.id.btn_share);
		// The toast must contain the share_gift_url format filled with gift id 1, and the share
		// screen must finish afterwards.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(String.format(share.getString(R.string.share_gift_url), "1")));
		assertTrue(share.isFinishing());
	}
}
