/*
 * An activity that shows one web page full-screen in a WebView, under a custom action bar holding
 * a back icon, a page title and a share icon. onCreate installs the action bar through
 * bindTitleView, then loads the URL from the "webUrl" extra, or a fixed home address when the
 * intent carries no extras. The chrome client copies each received page title into the action bar
 * and into the "test" shared preferences. The share icon's listener reads that stored title back,
 * lets the "desc" and "thumb" extras take its place when present, and starts SharedActivity with a
 * ShareContent for the page now shown.
 */
package com.alrodex.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.models.Member;
import com.alrodex.models.ShareContent;
import com.alrodex.services.MemberService;

public class webView extends FragmentActivity {

	private WebView webview;

	private TextView mTitleView;

	private ImageView mTitleIcon;

	private ImageView mMenuIcon;

	private FrameLayout mActionViewLayout;

	/**
	 * When set, this replaces the title icon's default back behaviour.
	 */
	private OnAtionBarIconClickListener onAtionBarIconClickListener;

	private MemberService memberService;

	/**
	 * Refetched from MemberService on every share tap; its avatar becomes the share image when no
	 * "thumb" extra was passed.
	 */
	private Member member;

	String title1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setActionBarIcon and setMenuIcon below, because those setters
		// silently do nothing while the title views are still null.
		bindTitleView();
		Bundle bundle = this.getIntent().getExtras();

		String sUrl;

		// With no extras bundle at all, the fixed home address is loaded; otherwise the bundle's
		// "webUrl" value is used as given.
		if (bundle != null)
			sUrl = bundle.getString("webUrl");
		else
			sUrl = "http://www.home.example";

		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(sUrl);
		// The WebView itself is the whole content area, so no layout file is inflated for the
		// body.
		setContentView(webview);
		setActionBarIcon(R.drawable.back);
		setMenuIcon(R.drawable.share2);

		final WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
				// Called again each time a page reports its title, so the action bar follows
				// in-page navigation.
				setActionBarTitle(title);
				// keep the page title for the share action
				SharedPreferences mySharedPreferences = getSharedPreferences("test",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("title", title);
				editor.commit();

			}
		};
		webview.setWebChromeClient(wvcc);

		final WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this same WebView; returning true tells WebView the app
				// handled the URL, so no external browser is launched.
				webview.loadUrl(url);
				return true;
			}

		};
		webview.setWebViewClient(wvc);

	}

	/**
	 * Inflates the custom action-bar layout, keeps its title, icon, menu and action-view widgets
	 * in fields, wires the two click handlers, and installs the layout as the bar's only visible
	 * content.
	 */
	private void bindTitleView() {

		View mCustomTitleView = getLayoutInflater().inflate(
				R.layout.custom_actionbar_title, null);
		mTitleView = (TextView) mCustomTitleView
				.findViewById(R.id.actionbar_title);
		mTitleIcon = (ImageView) mCustomTitleView
				.findViewById(R.id.actionbar_icon);
		
		mMenuIcon = (ImageView) mCustomTitleView.findViewById(R.id.menu_icon);
		
		mActionViewLayout = (FrameLayout) mCustomTitleView
				.findViewById(R.id.action_view_layout);
		mTitleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A registered listener takes over the title icon; without one, the icon acts like
				// the back key.
				if (onAtionBarIconClickListener != null) {
					onAtionBarIconClickListener.onCilck();
				} else {
					onBackPressed();
				}
			}
		});
		mMenuIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				memberService = new MemberService(); 
				member = memberService.getLoginUser();  
				getSharedPreferences("test",MODE_PRIVATE);
				
				
				SharedPreferences mySharedPreferences= getSharedPreferences("test",MODE_PRIVATE);
				String title=mySharedPreferences.getString("title", "");
				System.out.println("asadada"+title);
				// The "content" key falls back to an empty string when it is absent.
				String content=mySharedPreferences.getString("content", "");
				Intent intentShare = new Intent(webView.this, SharedActivity.class);

				Intent intent=getIntent();
				String thumb=intent.getStringExtra("thumb");
				String desc=intent.getStringExtra("desc");
				// A "desc" extra supplied by the caller wins over the page title saved by
				// onReceivedTitle.
				if(desc!=null){
					title=desc;
				}else{
					title=mySharedPreferences.getString("title", "");
				}
				String imgeUrl;
				// Likewise, a "thumb" extra wins over the logged-in member's avatar as the share
				// image.
				if(thumb!=null){
					imgeUrl=thumb;
				}else{
				imgeUrl=member.getAvatar();
				}
				ShareContent shareContent = new ShareContent();
				shareContent.setShare_title(title);
				shareContent.setShare_text(content);
				shareContent.setShare_image_url(imgeUrl);
				// getUrl returns the page shown now, which after link navigation can differ from
				// the URL first loaded.
				shareContent.setShare_url(webview.getUrl());
				// This putExtra overload needs ShareContent to be Serializable or Parcelable.
				intentShare.putExtra("ShareContent", shareContent);
				startActivity(intentShare);

				
			}
		});

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		getActionBar().setCustomView(mCustomTitleView, lp);
		getActionBar().setDisplayShowCustomEnabled(true);
		// The default home icon, up arrow, logo and title are turned off, so only the custom view
		// appears.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
	}

	public interface OnAtionBarIconClickListener {
		void onCilck();
	}

	public void setOnAtionBarIconClickListener(
			OnAtionBarIconClickListener onAtionBarIconClickListener) {
		this.onAtionBarIconClickListener = onAtionBarIconClickListener;
	}

	/**
	 * Does nothing until bindTitleView has run; invalidateOptionsMenu asks the activity to rebuild
	 * its options menu afterwards.
	 */
	public void setActionBarTitle(String titile) {
		if (mTitleView != null) {
			mTitleView.setText(titile);
			invalidateOptionsMenu();
		}
	}

	public void setActionBarIcon(int iconId) {
		if (mTitleIcon != null) {
			mTitleIcon.setImageResource(iconId);
			invalidateOptionsMenu();
		}
	}

	/**
	 * As well as setting the image, this makes the action-view container visible.
	 */
	public void setMenuIcon(int iconId) {
		if (mMenuIcon != null) {
			mMenuIcon.setImageResource(iconId);
			mActionViewLayout.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
		}
	}

}
