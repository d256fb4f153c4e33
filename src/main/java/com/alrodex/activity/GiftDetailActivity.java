/*
 * Shows one gift, loaded by the id in the launching intent. The screen has an auto-advancing
 * square image carousel with page dots, a quantity picker whose total applies a bulk discount,
 * buyer avatars, a favorite checkbox and two-per-row recommendations. GetGiftDetailTask fetches
 * the detail off the UI thread. Its onPostExecute stores giftDetail and then calls
 * initDisplayPhoto, initBuyer, initGiftAdertiserTab and the recommendation drawing, and each of
 * these reads that field. Buy, Request and favorite actions send unsigned users to login, and
 * onActivityResult resumes the action by request code. The tasks share one progressDialog field,
 * and a scheduled executor shares currentItem with the UI thread through handler.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.ContactMember;
import com.alrodex.models.GiftDetail;
import com.alrodex.models.Prices;
import com.alrodex.models.RelGift;
import com.alrodex.services.FavoriteService;
import com.alrodex.services.GiftService;
import com.alrodex.services.MemberService;
import com.alrodex.utils.ScreenManager;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.CircularImage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GiftDetailActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Passed to UIUtils.getSideLength to size the square recommendation thumbnails held in
	 * recommendImageHeight.
	 */
	private static final int PADDING_SIZE = 25;
	/**
	 * Compared as text with the discount fields in initGiftAdertiserTab, where either one equal to
	 * "0" picks the no-discount description.
	 */
	private static final String VALUE_ZERO = "0";

	private GiftDetail giftDetail;
	private Button btnRequest,btnBuy;
	private FrameLayout displayImagesContainer;
	private LinearLayout buyerContainer;
	private TextView giftNameView;
	private TextView venue;
	private TextView tag;
	private TextView priceText;
	private TextView giftQuantity;
	private TextView giftDetailContent;
	private ScrollView scrollView;
	private LinearLayout recommendContainerLayout;

	private String gift_name;
	/**
	 * Total for the current qty after any bulk discount, recomputed by setPrice.
	 */
	private double discountPrice;
	/**
	 * Two-decimal text of discountPrice; this string, not the double, goes to the order and
	 * request screens as "discountPrice".
	 */
	private String standardPrice;

	/**
	 * Starts at 1, and the minus button never takes it below 1.
	 */
	private int qty = 1;

	private RelativeLayout recommendSplitBg;
	private TextView recommendText;

	private View recommendView = null;

	/**
	 * Always prints two decimals, so 12.5 becomes "12.50" and 48 becomes "48.00".
	 */
	DecimalFormat decimalFormat = new DecimalFormat(".00");

	private ProgressDialog progressDialog;

	private List<String> giftImages;
	/**
	 * Divisor for the carousel's wrap-around in ViewPagerTask, set from the image list in
	 * initDisplayPhoto.
	 */
	private int imageCount = 1;

	private View bg_bar;

	private ViewPager mViewPager;
	private ViewPagerAdapter adapter;
	private LinearLayout dotViewContainter;
	private ArrayList<ImageView> images;
	private ArrayList<View> dots;
	/**
	 * Written both by ViewPagerTask on the executor thread and by onPageSelected on the UI thread,
	 * then read by handler.
	 */
	private int currentItem;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * True while a recommendation row has its left half filled and is waiting for a right half
	 * before it is added to the layout.
	 */
	private boolean isCouple = false;
	/**
	 * Index of the dot currently drawn as focused, so the next page change can reset it.
	 */
	private int oldPosition = 0;

	private int recommendImageHeight;

	private String gift_id;

	/**
	 * Built with the activity on the UI thread, so handleMessage runs there; ViewPagerTask posts
	 * an empty message here because the pager can only be moved from that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gift_detail);
		hideActionBar();
		initial();
		ScreenManager.getScreenManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The executor exists only after a detail has loaded; shutting it down stops further
		// carousel ticks once the screen is gone.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.minus:
			// At 1 the value is kept, so the quantity floor is 1.
			qty = (qty == 1) ? qty : qty - 1;
			giftQuantity.setText(String.valueOf(qty));
			// Recomputes the total for the new qty; this needs giftDetail, which setPrice reads
			// without a null check.
			setPrice();
			break;
		case R.id.plus:
			qty++;
			giftQuantity.setText(String.valueOf(qty));

			setPrice();
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.advertiser_info:
			Intent storeDetailIntent = new Intent(this,
					StoreDetailActivity.class);
			// The store id comes from the loaded detail, so before the load completes the click
			// does nothing.
			if (null != giftDetail) {
				storeDetailIntent.putExtra("vid", giftDetail.getVid());
				startActivity(storeDetailIntent);
			}
			break;

		case R.id.share:
			share();
			break;

		case R.id.btnRequest:
			MemberService mRequestMemberService = new MemberService();
			if (!mRequestMemberService.isSignIn()) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
				// Request code 9 lets onActivityResult call requestGift once login succeeds.
				startActivityForResult(loginIntent, 9);
			} else {
				requestGift();
			}
			break;

		case R.id.btnBuy:
			MemberService mAddOrderService = new MemberService();
			if (!mAddOrderService.isSignIn()) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
				// Request code 8 lets onActivityResult call addOrder once login succeeds.
				startActivityForResult(loginIntent, 8);
			}else{
				addOrder();
			}
			
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * 付钱给别人
	 * */
	private void addOrder(){
		// Prices, name and images all come from the loaded detail, so nothing is opened before it
		// arrives.
		if (null == giftDetail) {
			return;
		}
		/**
		 * 多价格
		 * */
		
		List<Prices> prices = giftDetail.getPrices();
		
		// A null price list counts as zero tiers and takes the single-price branch below.
		int size = prices == null ? 0 : prices.size();
		
	    if(prices != null && size != 0 ){
	    	
	    	if(size % 2 == 0){
	    		for(int i=0;i<size;i++){
	    			Prices prices2 = prices.get(i);
	    		}
	    	}else{
	    		for(int i=0;i<size;i++){
	    			Prices prices2 = prices.get(i);
	    		}
	    	}
	    	
	    }
		
		// Several price tiers open ChooseMorePrice with three parallel arrays of titles, prices
		// and ids. For example, three tiers give arrays of length 3, where index i of each array
		// describes the same tier.
		if(size != 0){
			/**
			 * 多价格选择
			 * */
			String[] title_arr = new String[giftDetail.getPrices().size()];
			String[] price_arr = new String[giftDetail.getPrices().size()];
			String[] price_id_arr = new String[giftDetail.getPrices().size()];
			
			for(int i=0;i < giftDetail.getPrices().size();i++){
				String title = giftDetail.getPrices().get(i).getTitle().toString();
				String price = giftDetail.getPrices().get(i).getPrice().toString();
				String price_id = giftDetail.getPrices().get(i).getPrice_id().toString();
				
				title_arr[i] = title;
				price_arr[i] = price;
				price_id_arr[i] = price_id;
			}
			
		    // price1 is the first tier's price and price2 the last tier's, in list order; with one
		    // tier both are the same value.
		    String price1 = giftDetail.getPrices().get(0).getPrice().toString();
		    String price2 = giftDetail.getPrices().get(giftDetail.getPrices().size()-1).getPrice().toString();
			
			
			System.out.println("多价格选择"+title_arr);
			
			Intent mIntent = new Intent();
			
			Bundle mBundle = new Bundle();
			mBundle.putString("gift_id", gift_id);
			mBundle.putString("gift_name", gift_name);
			mBundle.putString("qty",
					String.valueOf(qty));
			mBundle.putString("discountPrice",
					standardPrice);
			mBundle.putString("price",giftDetail.getPrice());
			mBundle.putString("price1",price1);
			mBundle.putString("price2",price2);
			mBundle.putStringArray("title_arr", title_arr);
			mBundle.putStringArray("price_arr",price_arr);
			mBundle.putStringArray("price_id_arr",price_id_arr);
			// The same 0 marker is sent by the single-price path and by requestGift.
			mBundle.putInt("IndentGivenChooseFriend",0);
			// The receiving screen gets the first carousel image, or an empty string when the gift
			// has none.
			if (null != giftImages
					&& 1 <= giftImages.size()) {
				mBundle.putString("gift_image",
						giftImages.get(0));
			} else {
				mBundle.putString("gift_image", "");
			}
			
			mIntent.putExtras(mBundle);
			
			mIntent.setClass(GiftDetailActivity.this, ChooseMorePrice.class);
			startActivity(mIntent);
		}else{
			
			System.out.println("多价格选择");
			
			// With no tiers, the quantity total in standardPrice is the price, and the flow goes
			// straight to choosing a friend.
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("gift_id", gift_id);
			mBundle.putString("gift_name", gift_name);
			mBundle.putString("qty",String.valueOf(qty));
			mBundle.putString("discountPrice",standardPrice);
			mBundle.putInt("IndentGivenChooseFriend",0);
			if (null != giftImages && 1 <= giftImages.size()) {
				mBundle.putString("gift_image",
						giftImages.get(0));
			} else {
				mBundle.putString("gift_image", "");
			}
			mIntent.putExtras(mBundle);
			mIntent.setClass(GiftDetailActivity.this, ChooseFriendActivity.class);
			startActivity(mIntent);
		}
		
	
	}

	/**
	 * Opens RequestGiftActivity with the same bundle keys as the single-price order path. It reads
	 * the fields that a detail load fills in (gift_name, standardPrice, giftImages), not
	 * giftDetail itself.
	 */
	private void requestGift() {
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("gift_id", gift_id);
		mBundle.putString("gift_name", gift_name);
		mBundle.putString("qty", String.valueOf(qty));
		mBundle.putString("discountPrice", standardPrice);
		mBundle.putInt("IndentGivenChooseFriend", 0);
		if (null != giftImages
				&& 1 <= giftImages.size()) {
			mBundle.putString("gift_image",
					giftImages.get(0));
			// Put on the intent directly rather than in mBundle; putExtras then adds the bundle's
			// keys, so both reach the receiving screen.
			mIntent.putExtra("shareImage", giftImages.get(0));
		} else {
			mBundle.putString("gift_image", "");
		}
		mIntent.putExtras(mBundle);
		mIntent.setClass(GiftDetailActivity.this, RequestGiftActivity.class);
		startActivity(mIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login launched from this screen comes back with request code 8 (Buy), 9 (Request) or
		// 10 (favorite), and RESULT_OK counts as success. Request code 102 comes back from a
		// buyer's profile, and result code 1 triggers a reload.
		switch (requestCode) {
		case 8:
			if (resultCode == RESULT_OK) {
				new GetGiftDetailTask(gift_id).execute();
				
				// After a successful login (RESULT_OK), the detail reload starts and the order
				// screen opens right away. The reload runs asynchronously, so addOrder still sees
				// the giftDetail loaded before the login.
				addOrder();
				
				
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				new GetGiftDetailTask(gift_id).execute();
				// As with code 8, this runs with the detail loaded before the login, while the
				// reload is still running.
				requestGift();
			}
			break;
		case 10:
			if (resultCode == RESULT_OK) {
				// The click toggles the box again and runs the favorite task as the signed-in user.
				// The reload queued after it then shows the saved state.
				findViewById(R.id.add_to_favorites).performClick();
				new GetGiftDetailTask(gift_id).execute();
			}
			break;
			
		case 102:
			if(resultCode == 1){
				new GetGiftDetailTask(gift_id).execute();
			} 
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Total is qty × price, multiplied by discount_percent/100 once qty reaches discount_num. Both
	 * discount fields must parse as integers, and a zero in either turns the discount off.
	 * Example: price "20", discount_num "3", discount_percent "80": qty 2 gives 40.00, and qty 3
	 * gives 3×20×80/100 = 48.00.
	 */
	private void setPrice() {
		if (Integer.valueOf(giftDetail.getDiscount_num()).intValue() == 0
				|| Integer.valueOf(giftDetail.getDiscount_percent()).intValue() == 0) {
			this.discountPrice = qty
					* Double.parseDouble(giftDetail.getPrice());
		} else {
			if (qty >= Integer.valueOf(giftDetail.getDiscount_num()).intValue()) {
				this.discountPrice = qty
						* Double.parseDouble(giftDetail.getPrice())
						* Double.parseDouble(giftDetail.getDiscount_percent())
						/ 100;
			} else {
				this.discountPrice = qty
						* Double.parseDouble(giftDetail.getPrice());
			}
		}
		standardPrice = decimalFormat.format(discountPrice);
		// Inserts the formatted amount into the label_rmb_logo resource string before it is shown.
		String priceLogo = String.format(
				getResources().getString(R.string.label_rmb_logo),
				standardPrice);
		priceText.setText(priceLogo);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Log.i("scrollY", scrollView.getScrollY() + "");
			// Fades the top bar in with scrolling, for example scrollY 500 gives alpha 0.5 and 0
			// gives fully transparent.
			bg_bar.setAlpha((float) (scrollView.getScrollY() / 1000.0));
		}
		// Returning false leaves the event to the ScrollView, so it still scrolls normally.
		return false;
	}

	/**
	 * Finds and wires the views once, then starts the first detail load for the "gift_id" extra;
	 * the views must be bound before the task's onPostExecute fills them.
	 */
	private void initial() {
		bg_bar = findViewById(R.id.bg_bar);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.setOnTouchListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.add_to_favorites).setOnClickListener(
				new OnFavoriteClickListener());
		dotViewContainter = (LinearLayout) findViewById(R.id.dotViewContainter);
		displayImagesContainer = (FrameLayout) findViewById(R.id.display_images_container);
		giftNameView = (TextView) findViewById(R.id.gift_name);
		venue = (TextView) findViewById(R.id.venue);
		tag = (TextView) findViewById(R.id.tag);
		buyerContainer = (LinearLayout) findViewById(R.id.buyerContainer);

		priceText = (TextView) findViewById(R.id.price);
		giftQuantity = (TextView) findViewById(R.id.tv_gift_num);
		findViewById(R.id.minus).setOnClickListener(this);
		findViewById(R.id.plus).setOnClickListener(this);

		giftDetailContent = (TextView) findViewById(R.id.gift_detail_content);
		findViewById(R.id.advertiser_info).setOnClickListener(this);

		recommendSplitBg = (RelativeLayout) this
				.findViewById(R.id.recommend_split_bg);
		recommendText = (TextView) this.findViewById(R.id.label_title_recommend);

		recommendContainerLayout = (LinearLayout) findViewById(R.id.layout_gift_recommend);
		
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);
		
		btnRequest = (Button) findViewById(R.id.btnRequest);
		btnRequest.setOnClickListener(this);
		recommendImageHeight = UIUtils.getSideLength(this, PADDING_SIZE);
		gift_id = getIntent().getStringExtra("gift_id");
		new GetGiftDetailTask(gift_id).execute();
	}

	/**
	 * The pages are the ImageView objects in images, and instantiateItem returns the view itself,
	 * which is why isViewFromObject can compare identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			// Removes the same ImageView instance that instantiateItem added for that position.
			view.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(images.get(position));
			return images.get(position);
		}

	}

	/**
	 * Builds the carousel from giftDetail and is called again on every reload. Each call replaces
	 * the image and dot lists, the adapter and the timer.
	 */
	public void initDisplayPhoto() {
		ViewGroup.LayoutParams lp = displayImagesContainer
				.getLayoutParams();
		// Making the height equal to the screen width keeps the image area square.
		lp.height = getResources().getDisplayMetrics().widthPixels;
		displayImagesContainer.setLayoutParams(lp);

		gift_name = giftDetail.getGift_name();
		giftImages = giftDetail.getImages();
		imageCount = giftImages.size();
		images = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		// Cleared first so a reload does not repeat the dots.
		dotViewContainter.removeAllViews();
		for (int i = 0, count = giftImages.size(); i < count; ++i) {

			ImageView imageView = new ImageView(this);
			AlrodexApp.squareImg.display(imageView, giftImages.get(i));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			images.add(imageView);
			View dotView = null;
			// Only the first dot starts focused, which matches the pager opening on page 0 and
			// oldPosition 0.
			if (i == 0) {
				dotView = View.inflate(this, R.layout.gift_detail_dot_focused,
						null);
			} else {
				dotView = View.inflate(this, R.layout.gift_detail_dot_normal,
						null);
			}
			dotViewContainter.addView(dotView);
			dots.add(dotView);
		}
		giftNameView.setText(gift_name);
		venue.setText("  " + giftDetail.getVenue());
		tag.setText("  " + giftDetail.getTag());
		mViewPager = (ViewPager) findViewById(R.id.vp_display_images);
		adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Each dot layout must be a LinearLayout whose first child carries the dot
				// background; the old one is set back to normal before the new one is focused.
				LinearLayout mLinearLayoutOld = (LinearLayout) dotViewContainter
						.getChildAt(oldPosition);
				mLinearLayoutOld.getChildAt(0).setBackgroundResource(
						R.drawable.viewpager_dot_normal);
				LinearLayout mLinearLayoutCurrent = (LinearLayout) dotViewContainter
						.getChildAt(position);
				mLinearLayoutCurrent.getChildAt(0).setBackgroundResource(
						R.drawable.viewpager_dot_focused);
				oldPosition = position;
				// Syncing currentItem with a manual swipe makes the timer continue from the page
				// the user chose.
				currentItem = position;
			}
		});

		// A reload replaces the carousel, so the previous timer stops.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes 4 seconds after load, then each one 4 seconds after the previous
		// run ends.
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 4,
				4, TimeUnit.SECONDS);
		// Closes the dialog that GetGiftDetailTask opened, now that the carousel and text are
		// filled in.
		progressDialog.dismiss();
	}

	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Wraps to the start, so with 3 images the sequence is 0, 1, 2, 0.
			currentItem = (currentItem + 1) % (imageCount);
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Shows the current total and one avatar per buyer. Each avatar and its 15-pixel spacer are
	 * added only when its image finishes loading, so avatars appear in load order, and a failed
	 * load adds nothing.
	 */
	private void initBuyer() {
		setPrice();
		List<ContactMember> buyers = giftDetail.getBuyer();
		buyerContainer.removeAllViews();
		for (final ContactMember buyer : buyers) {
			final CircularImage cover_user_photo = new CircularImage(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					UIUtils.dip2px(GiftDetailActivity.this, 50),
					UIUtils.dip2px(GiftDetailActivity.this, 50));

			cover_user_photo.setLayoutParams(lp);
			cover_user_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Intent detailIntent = new Intent(GiftDetailActivity.this,
							FriendInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", buyer.getFriend_uid());
					detailIntent.putExtras(bundle);
					// Request code 102 makes onActivityResult reload the detail when the profile
					// screen returns result code 1.
					startActivityForResult(detailIntent,102);
				}
			});

			AlrodexApp.squareImg.display(cover_user_photo, buyer.getAvatar(),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							cover_user_photo.setImageBitmap(bitmap);
							buyerContainer.addView(cover_user_photo);
							TextView textView = new TextView(
									GiftDetailActivity.this);
							textView.setMinimumWidth(15);
							textView.setMaxWidth(15);
							textView.setMinHeight(15);
							textView.setMaxHeight(15);
							buyerContainer.addView(textView);

						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {

						}
					});

		}
	}

	/**
	 * Picks the description template by the discount fields. The discounted template also takes
	 * the discount count and percent, while the other takes only the name, expiry days and
	 * description.
	 */
	private void initGiftAdertiserTab() {
		String content = null;
		if (TextUtils.equals(VALUE_ZERO, giftDetail.getDiscount_percent())
				|| TextUtils.equals(VALUE_ZERO, giftDetail.getDiscount_num())) {
			content = String.format(
					getString(R.string.label_gift_detail_day_no_discount),
					giftDetail.getGift_name(), giftDetail.getExpired_days(),
					giftDetail.getGift_desc());
		} else {
			content = String.format(getString(R.string.label_gift_detail_day),
					giftDetail.getGift_name(), giftDetail.getDiscount_num(),
					giftDetail.getDiscount_percent(),
					giftDetail.getExpired_days(), giftDetail.getGift_desc());
		}
		giftDetailContent.setText(content);
	}

	/**
	 * Fills recommendations two per row. A call with isCouple false inflates a new row and fills
	 * its left half; the next call fills the right half and only then adds the row to the
	 * container.
	 */
	private void drawRecommend(final RelGift relGift) {

		if (isCouple == false) {
			recommendView = View.inflate(this, R.layout.you_may_like, null);
			ImageView leftImage = (ImageView) recommendView
					.findViewById(R.id.thumb_image_left);
			ViewGroup.LayoutParams lp = leftImage.getLayoutParams();
			lp.width = recommendImageHeight;
			lp.height = recommendImageHeight;
			leftImage.setLayoutParams(lp);
			AlrodexApp.squareImg.display(leftImage, relGift.getThumb_image());

			TextView name = (TextView) recommendView
					.findViewById(R.id.rel_gift_name_left);
			name.setText(relGift.getGift_name());

			TextView price = (TextView) recommendView
					.findViewById(R.id.price_left);
			String priceString = String.format(
					getResources().getString(R.string.label_RMB),
					relGift.getPrice());
			price.setText(priceString);
			isCouple = true;
			LinearLayout leftLayout = (LinearLayout) recommendView
					.findViewById(R.id.recommend_left);
			leftLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("gift_id",
							relGift.getGift_id());
					intent.setClass(GiftDetailActivity.this,
							GiftDetailActivity.class);
					startActivity(intent);

				}
			});

		} else {

			ImageView rightImage = (ImageView) recommendView
					.findViewById(R.id.thumb_image_right);
			ViewGroup.LayoutParams lp = rightImage.getLayoutParams();
			lp.width = recommendImageHeight;
			lp.height = recommendImageHeight;
			rightImage.setLayoutParams(lp);
			AlrodexApp.squareImg.display(rightImage, relGift.getThumb_image());

			TextView name = (TextView) recommendView
					.findViewById(R.id.rel_gift_name_right);
			name.setText(relGift.getGift_name());

			TextView price = (TextView) recommendView
					.findViewById(R.id.price_right);
			String priceString = String.format(
					getResources().getString(R.string.label_RMB),
					relGift.getPrice());
			price.setText(priceString);

			// A row enters the layout only once both halves are filled; the flag then resets so
			// the next call starts a new row.
			recommendContainerLayout.addView(recommendView);
			isCouple = false;

			LinearLayout rightLayout = (LinearLayout) recommendView
					.findViewById(R.id.recommend_right);
			rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("gift_id",
							relGift.getGift_id());
					intent.setClass(GiftDetailActivity.this,
							GiftDetailActivity.class);
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * Fetches the detail for the id captured at construction. On success it fills the whole
	 * screen, and on any failure it ends the activity.
	 */
	private class GetGiftDetailTask extends
			AsyncTask<String, Void, ApiResponse<GiftDetail>> {
		private GiftService mGiftService = new GiftService();
		private String gift_id;

		public GetGiftDetailTask(final String gift_id) {
			this.gift_id = gift_id;
		}

		@Override
		protected void onPreExecute() {
			// Keeps a dialog that is already showing, so a reload started while another dialog is
			// up does not stack a second one.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog
						.show(GiftDetailActivity.this,
								"",
								getString(R.string.msg_member_gift_detail));
			}
		}

		@Override
		protected ApiResponse<GiftDetail> doInBackground(String... params) {
			return mGiftService.detail(gift_id);
		}

		@Override
		protected void onPostExecute(ApiResponse<GiftDetail> apiResponse) {
			// Only status "1" with non-null data fills the screen. Anything else, a null response
			// included, closes the dialog and this activity.
			if (apiResponse != null
					&& "1".equals(apiResponse
							.getStatus()) && null != apiResponse.getData()) {
				giftDetail = apiResponse.getData();
				if (null != giftDetail) {
					initDisplayPhoto();
					initBuyer();

					CheckBox chkFavoriteBox = (CheckBox) findViewById(R.id.add_to_favorites);
					// setChecked does not fire the checkbox's click listener, so restoring the
					// saved state starts no favorite task.
					chkFavoriteBox.setChecked("1".equals(giftDetail.getIs_fav()));
					
					initGiftAdertiserTab();
					
					// Only the value "1" shows the Request button; any other value hides it.
					if(giftDetail.getRequest_allowed().equals("1")){
						btnRequest.setVisibility(View.VISIBLE);
					}else{
						btnRequest.setVisibility(View.GONE);
					}
					List<RelGift> relGifts = giftDetail.getRel_gift();
					int size = relGifts == null ? 0 : relGifts.size();
					// Cleared first so a reload does not repeat the rows.
					recommendContainerLayout.removeAllViews();
					if (relGifts != null && size != 0) {
						recommendSplitBg.setVisibility(View.VISIBLE);
						recommendText.setVisibility(View.VISIBLE);
						recommendContainerLayout.setVisibility(View.VISIBLE);
						// An even count fills complete rows. With an odd count, the last item goes
						// to drawRecommendSingle: for 5 items, four fill two rows and the fifth
						// gets a row alone.
						if (size % 2 == 0) {
							for (int i = 0; i < size; i++) {
								RelGift relGift = relGifts.get(i);
								drawRecommend(relGift);
							}
						} else {
							for (int i = 0; i < size; i++) {
								final RelGift relGift = relGifts.get(i);
								if (i != size - 1) {
									drawRecommend(relGift);
								} else {
									drawRecommendSingle(relGift);
								}
							}
						}
					}
				}
			} else {
				progressDialog.dismiss();
				finish();
			}
		}
	}

	/**
	 * Runs after a click has already checked the box. Status "0", "-1" and a null result uncheck
	 * it again, and "-1" also opens login with request code 10.
	 */
	private class AddFavoritesTask extends
			AsyncTask<String, ApiResult, ApiResult> {
		private FavoriteService mFavoriteService = new FavoriteService();
		private String gift_id;
		private CheckBox target;

		public AddFavoritesTask(final String gift_id, final CheckBox target) {
			this.gift_id = gift_id;
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(GiftDetailActivity.this, "",
					getString(R.string.msg_favorite_adding));
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			return mFavoriteService.addGiftFavorite(gift_id);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(GiftDetailActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":
					// 添加收藏失败
					target.setChecked(false);
					break;
				case "1":
					// 添加收藏成功
					break;
				case "-1":
					// 未登录，跳转到登录
					target.setChecked(false);
					Intent loginIntent = new Intent(GiftDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(loginIntent,
							10);
					break;
				}
			} else {
				Toast.makeText(GiftDetailActivity.this,
						R.string.msg_favorite_add_failed, Toast.LENGTH_SHORT)
						.show();
				// 添加收藏失败
				target.setChecked(false);
			}
		}
	}

	/**
	 * Mirror of AddFavoritesTask for a click that unchecked the box: any failure checks it again,
	 * and status "-1" also opens login with request code 10.
	 */
	private class RemoveFavoritesTask extends
			AsyncTask<String, ApiResult, ApiResult> {
		private FavoriteService mFavoriteService = new FavoriteService();
		private String gift_id;
		private CheckBox target;

		public RemoveFavoritesTask(final String gift_id, final CheckBox target) {
			this.gift_id = gift_id;
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(GiftDetailActivity.this, "",
					getString(R.string.msg_favorite_removing));
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			return mFavoriteService
					.RemoveGiftFavorites(gift_id);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(GiftDetailActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":
					// 取消失败
					target.setChecked(true);
					break;
				case "1":
					// 取消成功
					break;
				case "-1":
					// 未登录，跳转到登录
					target.setChecked(true);
					Intent loginIntent = new Intent(GiftDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(loginIntent,
							10);
					break;
				}
			} else {
				Toast.makeText(GiftDetailActivity.this,
						R.string.msg_favorite_remove_failed, Toast.LENGTH_SHORT)
						.show();
				// 取消收藏失败
				target.setChecked(true);
			}
		}
	}

	private class OnFavoriteClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The click has already toggled the box, so isChecked is the state the user wants.
			CheckBox chkFavorites = (CheckBox) v;
			boolean isChecked = chkFavorites.isChecked();
			MemberService mMemberService = new MemberService();

			// 未登录，跳转到登录
			if (!mMemberService.isSignIn()) {
				// Undoes the toggle, so after login onActivityResult's performClick toggles it
				// back to the wanted state and runs the matching task.
				chkFavorites.setChecked(!isChecked);
				Toast.makeText(GiftDetailActivity.this,
						R.string.msg_login_first, Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(GiftDetailActivity.this,
						LoginActivity.class);
				loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
				startActivityForResult(loginIntent,
						10);
				return;
			}
			// A newly checked box adds the favorite and an unchecked box removes it.
			if (isChecked) {
				new AddFavoritesTask(gift_id, chkFavorites)
						.execute();
			} else {
				new RemoveFavoritesTask(gift_id,
						chkFavorites).execute();
			}
		}
	}

	/**
	 * Shares the gift link, its name and first image through a one-tap share dialog limited to the
	 * WeChat platform, after registering that platform's app details.
	 */
	private void share() {
		// Before the detail arrives, the click does nothing.
		if (null == giftDetail) {
			return;
		}
		String shareUrlPre = "http://www.giftapp.example/gift/detail/";
		// The link is the fixed prefix followed by the gift id from the launching intent.
		String shareUrl = shareUrlPre + this.gift_id;

		System.out.println(this.gift_id);

		// initialize the sdk
		ShareSDK.initSDK(getApplicationContext(), "SHARESDK_APP_KEY");
		// setup platform device info
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("AppId", "WECHAT_APP_ID");
		map.put("Enable", "true");
		map.put("BypassApproval", "false");
		ShareSDK.setPlatformDevInfo(Wechat.NAME, map);

		// share
		OnekeyShare oks = new OnekeyShare();
		String giftName = giftDetail.getGift_name();
		oks.setTitle("我有礼 |" + giftName);
		oks.setText("我通过<我有礼>获得了喜爱的礼物哦");
		// The image is set only when the gift has at least one; otherwise the share carries only
		// text and link.
		if (!giftDetail.getImages().isEmpty()) {
			oks.setImageUrl(giftDetail.getImages().get(0));
		}
		// Strips any double quotes that came in with the id before the link is used.
		String url = shareUrl.replace("\"", "");
		oks.setUrl(url);
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.setDialogMode();
		oks.setPlatform(Wechat.NAME);
		oks.show(this);
	}

	/**
	 * Fills only the left half of a new row and adds it at once. Because the calls before it
	 * always come in pairs, isCouple is already false here and is left unchanged.
	 */
	private void drawRecommendSingle(final RelGift relGift) {
		recommendView = View.inflate(this, R.layout.you_may_like, null);

		ImageView leftImage = (ImageView) recommendView
				.findViewById(R.id.thumb_image_left);
		ViewGroup.LayoutParams lp = leftImage.getLayoutParams();
		lp.width = recommendImageHeight;
		lp.height = recommendImageHeight;
		leftImage.setLayoutParams(lp);
		AlrodexApp.squareImg.display(recommendView.findViewById(R.id.thumb_image_left),
						relGift.getThumb_image());

		TextView name = (TextView) recommendView
				.findViewById(R.id.rel_gift_name_left);
		name.setText(relGift.getGift_name());

		TextView price = (TextView) recommendView.findViewById(R.id.price_left);
		String priceString = String.format(
				getResources().getString(R.string.label_RMB),
				relGift.getPrice());
		price.setText(priceString);

		recommendContainerLayout.addView(recommendView);
		LinearLayout leftLayout = (LinearLayout) recommendView
				.findViewById(R.id.recommend_left);

		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("gift_id",
						relGift.getGift_id());
				intent.setClass(GiftDetailActivity.this, GiftDetailActivity.class);
				startActivity(intent);
			}
		});
	}
}
