/*
 * Shows one received gift's details and lets the user accept or reject it, redeem it, pass it to a
 * friend or share it. onCreate sets up the views in initial(), reads the MyGift extra and starts
 * GetGiftDetailTask. A successful load stores receivedGiftDetail. initDisplayPhoto then builds an
 * image carousel, which a single-thread scheduler advances every four seconds through the Handler.
 * initUI fills in the text and picks which button bar to show from the gift's status. UseGiftTask
 * and DealGiftTask call GiftService in the background, then resize the scroll view to fit
 * whichever bar stays visible. All three tasks share the progressDialog field, and several
 * handlers read receivedGiftDetail, which stays null until a load succeeds.
 */
package com.alrodex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Buyer;
import com.alrodex.models.MyGift;
import com.alrodex.models.ReceivedNewGiftItem;
import com.alrodex.models.ShareContent;
import com.alrodex.models.UseGiftItem;
import com.alrodex.services.GiftService;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is itself the click listener for back, share, give, exchange and store info, and
 * the touch listener for the scroll view.
 */
public class ReceivedNewGiftDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Compared with getIs_anonymous() through TextUtils.equals, so a null flag counts as not
     * anonymous.
     */
    private static final String IS_ANONYMOUS = "1"; // 匿名
    /**
     * ACCEPT_GIFT and REJECT_GIFT are the decision codes given to DealGiftTask. Each one picks
     * both the progress text and which GiftService call runs.
     */
    private static final int ACCEPT_GIFT = 0; // 接受礼物
    private static final int REJECT_GIFT = 1; // 拒绝礼物

    private FrameLayout displayImagesContainer;
    private ViewPager mViewPager;
    private ViewPagerAdapter adapter; // 内容适配器
    /**
     * Carousel page index. ViewPagerTask writes it on the scheduler thread and onPageSelected
     * writes it on the main thread; the Handler reads it to move the pager.
     */
    private int currentItem; // 当前页面
    /**
     * Created each time initDisplayPhoto runs, and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService; // 定时自动切换广告条线程池

    // 存放ImageView的集合
    private ArrayList<ImageView> images;
    // 存放View的集合
    private ArrayList<View> dots;

    // 底划线容器
    private LinearLayout dotViewContainter;
    /**
     * Shared by all three tasks. GetGiftDetailTask and DealGiftTask open a new dialog only when
     * none is showing, while UseGiftTask always opens a new one.
     */
    private ProgressDialog progressDialog;
    // 加载图片数量
    private int imageCount = 1;
    // 标识选中哪个Image
    private int oldPosition = 0;

    private TextView giftNameView;
    private TextView venue;
    private TextView tag;

    private CircularImage userIcon;
    private TextView priceText;
    private TextView giftNumber;
    private TextView giftDetailContent;

    /**
     * Passed in by the caller under "myGift". It supplies ug_id and the share thumbnail and id,
     * and it is forwarded to ChooseFriendActivity and ReceiveGiftSuccessActivity.
     */
    private MyGift myGift;
    /**
     * Stays null until GetGiftDetailTask gets status "1" with data.
     */
    private ReceivedNewGiftItem receivedGiftDetail;
    /**
     * Id of this received gift. It is used to reload the detail and for accept or reject.
     */
    private String ug_id;
    // 是否允许转赠
    int givenAllow;

    /*-- 待领取布局 --*/
    private LinearLayout waitingReceiveLayout;
    /*-- 待使用布局 --*/
    private LinearLayout waitingUseLayout;
    /*-- 详细内容的布局参数 --*/
    private ViewGroup.LayoutParams scrollLayoutParams;
    /*-- 详细内容 --*/
    private ScrollView scrollView;
    private Button exchange_gift;
    private Button btn_given;
    /*-- actionbar --*/
    private View bg_bar;

    /*-- 屏幕高度 --*/
    private int screenHeight;
    /*-- 带有可领取按钮高度 151dp --*/
    private static final int doubleHeight = 151;
    /**
     * Pixel height kept free below the scroll view when the two-button bar shows: 151dp through
     * UIUtils.dip2px, plus the status bar. Because the field is static, every run of initial()
     * recomputes it.
     */
    private static int doubleButtonHeight;
    /*-- 带有领取按钮高度 86dp --*/
    private static final int singleHeight = 86;
    /**
     * The one-button version of the same height. For example, if dip2px returns 172 for 86 and the
     * status bar is 50, it comes to 222.
     */
    private static int singleButtonHeight;
    /*-- 状态栏 --*/
    private static int statusHeight;

    /**
     * Built during field setup, so it is bound to the main thread. ViewPagerTask runs on the
     * scheduler thread and only sends a message here, because the ViewPager must be changed on the
     * UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mViewPager.setCurrentItem(currentItem);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_gift_detail);
        // hide actionbar
        hideActionBar();
        // setContentView has to come first, because initial() looks up every view by id.
        initial();
    }

    @Override
    protected void onDestroy() {
        // Still null if the detail never loaded, because only initDisplayPhoto creates the
        // executor. Shutting it down stops further page flips once the screen is gone.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        // 店铺
        case R.id.advertiser_info:
            Intent storeDetailIntent = new Intent(this, StoreDetailActivity.class);
            // Does nothing until the detail has loaded, because the store id comes from it.
            if (receivedGiftDetail != null) {
                storeDetailIntent.putExtra("vid", receivedGiftDetail.getVid());
                this.startActivity(storeDetailIntent);
            }
            break;
        case R.id.exchange_gift:
            // Asks for confirmation before redeeming. Only the positive button starts UseGiftTask,
            // using myGift's ug_id.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.msg_exchange_gift_title)
                    .setMessage(R.string.msg_exchange_gift_content)
                    .setPositiveButton(R.string.msg_more_version_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new UseGiftTask(myGift.getUg_id()).execute();
                        }
                    })
                    .setNegativeButton(R.string.msg_more_version_no, null).show();
            break;
        case R.id.btn_given:
            // Opens the friend chooser with myGift and flag 1. Request code 1 comes back to
            // onActivityResult, where RESULT_OK closes this screen.
            Intent givenIntent = new Intent(this, ChooseFriendActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("myGift", myGift);
            bundle.putInt("IndentGivenChooseFriend", 1);
            givenIntent.putExtras(bundle);
            startActivityForResult(givenIntent, 1);
            break;
        case R.id.btn_share:
            // The share title comes from the detail, so before it loads the click does nothing.
            if (receivedGiftDetail == null) {
                break;
            }
            Intent intentShare = new Intent(ReceivedNewGiftDetailActivity.this, SharedActivity.class);
            ShareContent shareContent = new ShareContent();
            String imageUrl = myGift.getGift_thumb();
            String gift_id = myGift.getGift_id();

            shareContent.setShare_title(receivedGiftDetail.getGift_name());
            shareContent.setShare_text(getString(R.string.share_content));
            // The share image is the file that AlrodexApp.rectImg keeps in its disk cache for the
            // thumbnail URL, or none when the thumbnail has not been cached yet.
            File imageFile = AlrodexApp.rectImg.getBitmapFileFromDiskCache(imageUrl);
            shareContent.setShare_image_path(imageFile == null ? null : imageFile.getPath());
            shareContent.setShare_image_url(imageUrl);
            // The share link is the share_gift_url format string filled in with the gift id.
            shareContent.setShare_url(String.format(getString(R.string.share_gift_url),gift_id));
            intentShare.putExtra("ShareContent", shareContent);
            startActivity(intentShare);
            break;
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only ACTION_MOVE changes the bar. Its alpha is scrollY / 1000, so scrollY 250 gives
		// 0.25, and the bar fades in over the first 1000 pixels of scrolling.
		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			Log.i("scrollY",""+scrollView.getScrollY());
			bg_bar.setAlpha((float)(scrollView.getScrollY()/1000.0));
		}
		// Returning false passes the event on to the ScrollView, so scrolling still works.
		return false;
	}

    private void initial() {
    	// The full screen height is the base that initUI and the tasks subtract the bar heights
    	// from.
    	screenHeight = getResources().getDisplayMetrics().heightPixels;
    	statusHeight = UIUtils.getStatusBarHeight();
    	
    	singleButtonHeight = UIUtils.dip2px(this, singleHeight)+statusHeight;
    	doubleButtonHeight = UIUtils.dip2px(this, doubleHeight)+statusHeight;
    	
    	bg_bar = findViewById(R.id.bg_bar);
    	
    	scrollView = (ScrollView)findViewById(R.id.scrollview);
    	scrollView.setOnTouchListener(this);
    	// Kept so later code can change only the height and apply it again.
    	scrollLayoutParams = scrollView.getLayoutParams();
    	
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        dotViewContainter = (LinearLayout) findViewById(R.id.dotViewContainter);
        exchange_gift = (Button) findViewById(R.id.exchange_gift);
        btn_given = (Button) findViewById(R.id.btn_given);
        btn_given.setOnClickListener(this);
        waitingUseLayout = (LinearLayout) findViewById(R.id.layout_waiting_use);
        waitingReceiveLayout = (LinearLayout) findViewById(R.id.layout_waiting_receive);
        exchange_gift.setOnClickListener(this);
        // 轮播器
        displayImagesContainer = (FrameLayout) findViewById(R.id.display_images_container);
        // 礼物名字
        giftNameView = (TextView) findViewById(R.id.gift_name);
        // 地点
        venue = (TextView) findViewById(R.id.venue);
        // 类型
        tag = (TextView) findViewById(R.id.tag);
        // 头像
        userIcon = (CircularImage) findViewById(R.id.user_icon);
        // 价格
        priceText = (TextView) findViewById(R.id.tv_price);
        // 礼物数量
        giftNumber = (TextView) findViewById(R.id.tv_gift_num);
        // 优惠内容
        giftDetailContent = (TextView) findViewById(R.id.gift_detail_content);
        // 店铺信息
        findViewById(R.id.advertiser_info).setOnClickListener(this);
        // Needs the "myGift" extra; getExtras() and the cast expect the caller to supply it.
        myGift = (MyGift) getIntent().getExtras().getSerializable("myGift");
        ug_id = myGift.getUg_id();
        // Only starts the load. The carousel and text are filled in later, in the task's
        // onPostExecute.
        new GetGiftDetailTask(ug_id).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the request codes this screen responds to.
        switch (requestCode) {
        case 102:
            // Request 102 reloads the detail only when the result code is 1.
            if (resultCode == 1) {
                new GetGiftDetailTask(ug_id).execute();
            }
            break;
        case 1:
            // After a successful give, both bars hide, the scroll view takes the full height and
            // RESULT_OK goes back to the caller before this screen closes.
            if (resultCode == RESULT_OK) {
                waitingReceiveLayout.setVisibility(View.GONE);
                waitingUseLayout.setVisibility(View.GONE);
                scrollLayoutParams.height = screenHeight;
            	scrollView.setLayoutParams(scrollLayoutParams);
                setResult(RESULT_OK);
                finish();
            }
            break;
        case 800:
            // Request 800 with RESULT_OK opens StoreConfirmActivity.
            if (resultCode == RESULT_OK) {// 登录成功后继续完成下单操作
                Intent storeConfirmIntent = new Intent(this, StoreConfirmActivity.class);
                startActivity(storeConfirmIntent);
            }
            break;
        }
    }

    @SuppressWarnings("deprecation")
	public void initDisplayPhoto() {
        // Makes the carousel square by setting its height to the screen width; for example, 1080
        // pixels wide gives 1080 pixels tall.
        ViewGroup.LayoutParams lp = displayImagesContainer.getLayoutParams();
        lp.height = getResources().getDisplayMetrics().widthPixels;
        displayImagesContainer.setLayoutParams(lp);
        // 礼物名字
        String gift_name = receivedGiftDetail.getGift_name();
        List<String> giftImages = receivedGiftDetail.getImages();

        imageCount = giftImages.size();
        images = new ArrayList<ImageView>();
        dots = new ArrayList<View>();

        int count = giftImages.size();
        // Adds one full-size ImageView and one dot per image URL, in URL order, so dot i belongs
        // to page i. Each image is loaded through a new BitmapUtils instance.
        for (int index = 0; index < count; index++) {
            ImageView imageView = new ImageView(this);
            new BitmapUtils(this).display(imageView, giftImages.get(index));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            images.add(imageView);

            View dotView = null;

            // Only the first dot starts focused, to match oldPosition's starting value of 0.
            if (index == 0) {
                // 默认选中第一张图片
                dotView = View.inflate(this, R.layout.gift_detail_dot_focused, null);
            } else {
                dotView = View.inflate(this, R.layout.gift_detail_dot_normal, null);
            }

            dotViewContainter.addView(dotView);
            dots.add(dotView);

        }

        giftNameView.setText(gift_name);
        // The venue and the tag are each shown after two leading spaces.
        venue.setText("  " + receivedGiftDetail.getVenue());
        tag.setText("  " + receivedGiftDetail.getTag());

        mViewPager = (ViewPager) findViewById(R.id.vp_display_images);
        adapter = new ViewPagerAdapter();
        mViewPager.setAdapter(adapter);
        // The deprecated setOnPageChangeListener is the reason for the method's SuppressWarnings.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // 取出的是上一个position 对应的线性布局
                LinearLayout mLinearLayoutOld = (LinearLayout) dotViewContainter.getChildAt(oldPosition);
                // 取出此线性布局中的 第一个 底划线
                mLinearLayoutOld.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_normal);

                // 取得当前索引对应的线性布局
                LinearLayout mLinearLayoutCurrent = (LinearLayout) dotViewContainter.getChildAt(position);
                mLinearLayoutCurrent.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_focused);
                // 保存当前位置
                oldPosition = position;
                // Keeps the auto-advance in step with manual swipes. If the user swipes to page 2
                // of 4, the next tick moves to page 3.
                currentItem = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // The first flip comes after 4 seconds. Each later one comes 4 seconds after the previous
        // run ends, because the delay is fixed, not the rate.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 4, 4, TimeUnit.SECONDS);

        // On the success path the loading dialog closes here, not in
        // GetGiftDetailTask.onPostExecute, which returns right after initUI.
        progressDialog.dismiss();
    }

    private void initUI() {
        // 可否转赠
        givenAllow = Integer.parseInt(receivedGiftDetail.getGiven_allowed());

        // 赠送信息
        if (TextUtils.equals(IS_ANONYMOUS, receivedGiftDetail.getIs_anonymous())) {
            // 匿名赠送者头像
            userIcon.setVisibility(View.GONE);
        } else {
            // 非匿名获取头像
            userIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(receivedGiftDetail.getFrom_avatar())) {

                // Loaded through the shared AlrodexApp.squareImg. On success the callback sets the
                // bitmap; on failure the view is left as it was.
                AlrodexApp.squareImg.display(userIcon, receivedGiftDetail.getFrom_avatar(),
                        new BitmapLoadCallBack<View>() {

                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {

                                userIcon.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(View container, String uri, Drawable drawable) {

                            }
                        });
            }

            // Tapping the avatar opens FriendInfoActivity for the sender's uid.
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("uid", receivedGiftDetail.getFrom_uid());
                    mIntent.putExtras(mBundle);
                    mIntent.setClass(ReceivedNewGiftDetailActivity.this, FriendInfoActivity.class);
                    ReceivedNewGiftDetailActivity.this.startActivity(mIntent);
                }
            });
        }

        priceText.setText(String.format(getResources().getString(R.string.label_rmb_logo),
                receivedGiftDetail.getPrice()));

        giftNumber.setText(String.format(getResources().getString(R.string.label_gift_number),
                receivedGiftDetail.getQty()));

        // The null check is on getStatus(), but the switch value is parsed from getUg_status().
        // -1, 2 and any other value hide both bars and give full height. 0 shows the receive bar,
        // and 1 shows the use bar. For example, with screenHeight 1920 and doubleButtonHeight 350,
        // status 0 gives the scroll view 1570.
        if (receivedGiftDetail.getStatus() != null) {
            int status = Integer.parseInt(receivedGiftDetail.getUg_status());
            switch (status) {
            case -1:
                waitingUseLayout.setVisibility(View.GONE);
                waitingReceiveLayout.setVisibility(View.GONE);
            	scrollLayoutParams.height = screenHeight;
                break;
            case 0:
                waitingUseLayout.setVisibility(View.GONE);
                waitingReceiveLayout.setVisibility(View.VISIBLE);
                scrollLayoutParams.height = screenHeight - doubleButtonHeight;
                break;
            case 1:
                exchange_gift.setVisibility(View.VISIBLE);
                // Passing on is allowed only when givenAllow is 1, which also needs the taller
                // two-button allowance.
                if (givenAllow == 1) {
                    btn_given.setVisibility(View.VISIBLE);
                	scrollLayoutParams.height = screenHeight - doubleButtonHeight;
                } else {
                    btn_given.setVisibility(View.GONE);
                	scrollLayoutParams.height = screenHeight - singleButtonHeight;
                }
                waitingUseLayout.setVisibility(View.VISIBLE);
                waitingReceiveLayout.setVisibility(View.GONE);
                break;
            case 2:
                waitingUseLayout.setVisibility(View.GONE);
                waitingReceiveLayout.setVisibility(View.GONE);
            	scrollLayoutParams.height = screenHeight;
                break;
            default:
            	waitingUseLayout.setVisibility(View.GONE);
                waitingReceiveLayout.setVisibility(View.GONE);
            	scrollLayoutParams.height = screenHeight;
                break;
            }
            // The edited params only take effect once they are set on the view again.
            scrollView.setLayoutParams(scrollLayoutParams);
        }
        // The label_gift_detail_day format gets, in order: name, discount count, discount percent,
        // days until expiry and description.
        String content = String.format(getString(R.string.label_gift_detail_day), receivedGiftDetail.getGift_name(),
                receivedGiftDetail.getDiscount_num(), receivedGiftDetail.getDiscount_percent(),
                receivedGiftDetail.getExpired_days(), receivedGiftDetail.getGift_desc());

        giftDetailContent.setText(content);
    }

    /**
     * Each page is the ImageView built in advance at that index. instantiateItem adds it to the
     * container and returns the view itself as the key, and isViewFromObject compares keys by
     * identity.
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the pager; the ImageView stays in images and is added
            // again when the page comes back.
            container.removeView(images.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position));
            return images.get(position);
        }

    }

    /**
     * Wraps the index back to 0 after the last image, so with 3 images the order is 0, 1, 2, 0.
     * The actual page change happens in handleMessage on the main thread.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            currentItem = (currentItem + 1) % imageCount;

            handler.obtainMessage().sendToTarget();
        }

    }

    /**
     * 使用礼物
     */
    private class UseGiftTask extends AsyncTask<String, ApiResult, ApiResult> {
        /**
         * Set from the constructor argument; the varargs passed to execute() are not used.
         */
        private String ug_id;

        public UseGiftTask(String ug_id) {
            this.ug_id = ug_id;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ReceivedNewGiftDetailActivity.this, "", getString(R.string.msg_using_gift));
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            // The network call runs on the AsyncTask's worker thread.
            return new GiftService().useGift(ug_id);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The summary handed to the result screen comes from receivedGiftDetail, with the
            // first image as its thumbnail.
            if (result != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                UseGiftItem gift = new UseGiftItem();
                Buyer buyer = new Buyer();
                // 赠送者
                buyer.setAvatar(receivedGiftDetail.getFrom_avatar());
                buyer.setUid(receivedGiftDetail.getFrom_uid());
                gift.setFrom_user(buyer);
                // 礼物ID
                gift.setGift_id(receivedGiftDetail.getGift_id());
                gift.setGift_name(receivedGiftDetail.getGift_name());
                gift.setQty(receivedGiftDetail.getQty());
                gift.setThumb(receivedGiftDetail.getImages().get(0));
                // "0" and "1" both open UsingGiftResultActivity with the summary and the result,
                // but "1" hides both bars first. "-1" shows the message and opens LoginActivity,
                // and any other status does nothing.
                switch (result.getStatus()) {
                case "0":// 失败
                    bundle.putSerializable("gift", gift);
                    bundle.putSerializable("UseGiveResult", result);
                    intent.putExtras(bundle);
                    intent.setClass(ReceivedNewGiftDetailActivity.this, UsingGiftResultActivity.class);
                    ReceivedNewGiftDetailActivity.this.startActivity(intent);
                    break;
                case "1":// 成功
                    waitingReceiveLayout.setVisibility(View.GONE);
                    waitingUseLayout.setVisibility(View.GONE);
                    scrollLayoutParams.height = screenHeight;
                    scrollView.setLayoutParams(scrollLayoutParams);
                    bundle.putSerializable("gift", gift);
                    bundle.putSerializable("UseGiveResult", result);
                    intent.putExtras(bundle);
                    intent.setClass(ReceivedNewGiftDetailActivity.this, UsingGiftResultActivity.class);
                    ReceivedNewGiftDetailActivity.this.startActivity(intent);
                    break;
                case "-1":
                    Toast.makeText(ReceivedNewGiftDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(ReceivedNewGiftDetailActivity.this, LoginActivity.class);
                    startActivityForResult(loginIntent, 8);
                    break;
                }
            } else {
                Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.msg_use_gift_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 接受或拒绝礼物
     */
    private class DealGiftTask extends AsyncTask<String, Void, ApiResult> {
        /**
         * Each task creates its own GiftService.
         */
        private GiftService giftService = new GiftService();
        private int decision;

        public DealGiftTask(int decision) {
            this.decision = decision;
        }

        @Override
        protected void onPreExecute() {
            // If a dialog from another task is still showing, it is reused and no new one opens.
            if (progressDialog == null || !progressDialog.isShowing()) {
                switch (decision) {
                case ACCEPT_GIFT:
                    progressDialog = ProgressDialog.show(ReceivedNewGiftDetailActivity.this, "",
                            getString(R.string.msg_gift_accepting));
                    break;
                case REJECT_GIFT:
                    progressDialog = ProgressDialog.show(ReceivedNewGiftDetailActivity.this, "",
                            getString(R.string.msg_gift_rejecting));
                    break;
                }
            }
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            // Stays null for any decision other than the two constants, which then takes the
            // failure branch in onPostExecute.
            ApiResult apiResult = null;
            switch (decision) {
            // 接受礼物
            case ACCEPT_GIFT:
                apiResult = giftService.acceptGift(ug_id);
                break;
            // 拒绝礼物
            case REJECT_GIFT:
                apiResult = giftService.rejectGift(ug_id);
                break;
            }
            return apiResult;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                switch (result.getStatus()) {
                case "0": // 请求失败
                    if (decision == ACCEPT_GIFT) {
                        Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.msg_accept_gift_fail,
                                Toast.LENGTH_SHORT).show();
                    } else if (decision == REJECT_GIFT) {
                        Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.msg_reject_gift_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "1":// 请求成功
                    // A successful accept sets the same layout that initUI uses for status 1. It
                    // reports RESULT_OK to the caller and opens ReceiveGiftSuccessActivity with
                    // myGift.
                    if (decision == ACCEPT_GIFT) {
                        Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.msg_accept_gift_success,
                                Toast.LENGTH_SHORT).show();
                        exchange_gift.setVisibility(View.VISIBLE);
                        if (givenAllow == 1) {
                            btn_given.setVisibility(View.VISIBLE);
		                	scrollLayoutParams.height = screenHeight - doubleButtonHeight;
                        } else {
                            btn_given.setVisibility(View.GONE);
		                	scrollLayoutParams.height = screenHeight - singleButtonHeight;
                        }
                        waitingReceiveLayout.setVisibility(View.GONE);
                        waitingUseLayout.setVisibility(View.VISIBLE);
                        setResult(RESULT_OK);
                        // 跳转到领取成功界面
                        Intent receiveSuccessIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("myGift", myGift);
                        receiveSuccessIntent.putExtras(mBundle);
                        receiveSuccessIntent.setClass(ReceivedNewGiftDetailActivity.this, ReceiveGiftSuccessActivity.class);
                        startActivity(receiveSuccessIntent);

                    } else if (decision == REJECT_GIFT) {
                        // A successful reject hides both bars and gives the scroll view the full
                        // height.
                        Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.msg_reject_gift_success,
                                Toast.LENGTH_SHORT).show();
                        waitingReceiveLayout.setVisibility(View.GONE);
                        waitingUseLayout.setVisibility(View.GONE);
	                	scrollLayoutParams.height = screenHeight;
                    }
                	// Applies whichever height the branch above set; with any other decision value
                	// the height stays as it was.
                	scrollView.setLayoutParams(scrollLayoutParams);
                    break;
                case "-1": // 未登录
                    Toast.makeText(ReceivedNewGiftDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(ReceivedNewGiftDetailActivity.this, LoginActivity.class);
                    startActivityForResult(loginIntent, 8);
                    break;
                }
            } else {
                if (decision == ACCEPT_GIFT) {
                    Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.msg_accept_gift_fail, Toast.LENGTH_SHORT)
                            .show();
                } else if (decision == REJECT_GIFT) {
                    Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.msg_reject_gift_fail, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Loads the gift detail. On success it builds the carousel and the rest of the screen. On any
     * other status, or with no data or no response, it closes the screen, or asks for login and
     * then closes.
     */
    private class GetGiftDetailTask extends AsyncTask<String, Void, ApiResponse<ReceivedNewGiftItem>> {

        /**
         * This field hides the activity's own ug_id.
         */
        private String ug_id;
        private GiftService mGiftService = new GiftService();

        public GetGiftDetailTask(String ug_id) {
            this.ug_id = ug_id;
        }

        @Override
        protected void onPreExecute() {
            // Skips opening a new dialog when a dialog is already showing, for example during the
            // reload that request 102 starts.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(ReceivedNewGiftDetailActivity.this, "",
                        getString(R.string.msg_member_gift_detail));
            }
        }

        @Override
        protected ApiResponse<ReceivedNewGiftItem> doInBackground(String... params) {
            // Runs on the worker thread and returns null or a response with a status and data.
            return mGiftService.getReceivedNewGiftDetail(ug_id);
        }

        @Override
        protected void onPostExecute(ApiResponse<ReceivedNewGiftItem> response) {
            if (response != null) {
                // A "0" status shows the server's message, then the generic failure message
                // below, and finishes in both places.
                switch (response.getStatus()) {
                case "0": // 请求失败
                    progressDialog.dismiss();
                    Toast.makeText(ReceivedNewGiftDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case "1":
                    // Kept in the field so initUI and the click handlers can read it later.
                    receivedGiftDetail = response.getData();
                    // With no data in a "1" response, the carousel and details are not built, and
                    // the screen closes as on any other failure.
                    if (receivedGiftDetail != null) {
                        ReceivedNewGiftDetailActivity.this.initDisplayPhoto();
                        ReceivedNewGiftDetailActivity.this.initUI();
                        return;
                    }
                    break;
                case "-1": // 未登录
                    progressDialog.dismiss();
                    Toast.makeText(ReceivedNewGiftDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(ReceivedNewGiftDetailActivity.this, LoginActivity.class);
                    startActivityForResult(loginIntent, 8);
                    // The login screen opens and this screen closes in the same step, so nothing
                    // here waits for the login result.
                    finish();
                    return;
                }
            }
            // Reached by status "0", by status "1" without data, by any status the switch does
            // not list and by a null response.
            progressDialog.dismiss();
            Toast.makeText(ReceivedNewGiftDetailActivity.this, R.string.label_get_gift_detaitl_fail,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
