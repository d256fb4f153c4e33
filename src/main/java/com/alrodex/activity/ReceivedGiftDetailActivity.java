/*
 * Shows the details of one received gift, identified by the ug_id of the MyGift passed in the
 * starting intent, and lets the user accept, reject, use, share or hand on the gift. initial()
 * binds the views and starts GetGiftDetailTask. When it succeeds, initDisplayPhoto() builds the
 * image carousel and initUI() fills the texts and picks the visible buttons from the gift status.
 * The background tasks write back into the shared receivedGiftDetail, progressDialog and
 * scrollLayoutParams fields. Button handlers depend on receivedGiftDetail, so most of them assume
 * the detail request has already finished.
 */
package com.alrodex.activity;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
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
import com.alrodex.models.ReceivedGiftDetail;
import com.alrodex.models.ShareContent;
import com.alrodex.models.ShipData;
import com.alrodex.models.UseGiftItem;
import com.alrodex.models.WriteAddress;
import com.alrodex.services.GiftService;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ReceivedGiftDetailActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

    /**
     * Decision code passed to DealGiftTask; it picks both the progress text and the service call
     * (acceptGift).
     */
    private static final int ACCEPT_GIFT = 0;

    /**
     * Decision code for DealGiftTask that selects rejectGift and the rejecting texts.
     */
    private static final int REJECT_GIFT = 1;

    /**
     * Value of is_anonymous that hides the sender's avatar in initUI().
     */
    private static final String IS_ANONYMOUS = "1";

    /**
     * One dialog shared by every task in this activity; a task shows a new one only when none is
     * showing, so a dialog that is still open gets reused.
     */
    private ProgressDialog progressDialog;

    private FrameLayout displayImagesContainer;

    private TextView giftNameView;

    private TextView venue;

    private TextView tag;

    private TextView priceText;

    private TextView giftNumber;

    private TextView message;

    private TextView address;

    private LinearLayout waitingReceiveLayout;

    private LinearLayout waitingUseLayout;

    private RelativeLayout addresslayout;

    private RelativeLayout messagelayout;

    private RelativeLayout addressbg;

    private RelativeLayout messagebg;

    private Button exchange_gift;

    private View bg_bar;

    private Button btn_given;

    private ReceivedGiftDetail receivedGiftDetail;

    private MyGift myGift;

    private String ug_id;

    private ArrayList<ImageView> images;

    private ArrayList<View> dots;

    private ScheduledExecutorService scheduledExecutorService;

    private ViewPager mViewPager;

    private ViewPagerAdapter adapter;

    private LinearLayout dotViewContainter;

    private TextView giftDetailContent;

    /**
     * Starts at 1 so the carousel modulo never divides by zero before the images are counted;
     * initDisplayPhoto() sets it to the real image count.
     */
    private int imageCount = 1;

    /**
     * Index of the dot that is currently highlighted, so the page listener can reset it when the
     * page changes.
     */
    private int oldPosition = 0;

    /**
     * Written by the carousel timer thread and by the page listener on the main thread; it is read
     * on the main thread through the handler.
     */
    private int currentItem;

    private CircularImage userIcon;

    /**
     * Parsed from given_allowed in initUI(); 1 means the hand-on button is shown and the scroll
     * area leaves room for two buttons.
     */
    int givenAllow;

    private ScrollView scrollView;

    /**
     * The static height fields are recomputed on every initial() call, so the latest screen's
     * density and status bar height are the ones used.
     */
    private static int statusHeight;

    private static final int singleHeight = 86;//单个按钮高度(dp)

    /**
     * Example with density 2.0 and a 50 px status bar: 86 dp becomes 172 px, plus 50 gives 222 px
     * taken from the scroll view height.
     */
    private static int singleButtonHeight;//单个按钮所占高度(含状态栏)

    private static final int doubleHeight = 151;//双个按钮高度(dp)

    /**
     * With the same numbers, 151 dp becomes 302 px, plus 50 gives 352 px, so a 1920 px screen
     * leaves 1568 px for the scroll view.
     */
    private static int doubleButtonHeight;//双个按钮所占高度(含状态栏)

    /**
     * Layout params object that is changed in place by initUI(), the tasks and onActivityResult;
     * each change takes effect only after it is passed back through setLayoutParams.
     */
    private ViewGroup.LayoutParams scrollLayoutParams;

    private int screenHeight;

    private ShipData data;

    /**
     * Option key taken from the delivery data in WriteAddressTask; as a field it keeps its last
     * value between runs.
     */
    String Choose_size;

    /**
     * Created in a field initializer, so it is bound to the main thread's looper; timer ticks from
     * the executor thread can therefore move the pager safely through it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Each message carries no data; the target page comes from currentItem, which
            // ViewPagerTask has already advanced.
            mViewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * initial() runs after setContentView because it looks up views from this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_gift_detail);
        hideActionBar();

        initial();

    }

    /**
     * Shutting the executor down stops the carousel timer; without this its thread would keep
     * posting page changes after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click that has this activity as its listener, keyed by view id.
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
            // The intent is built every time, but the store screen opens only once the details
            // have loaded and supplied a vid.
            case R.id.advertiser_info:
                Intent storeDetailIntent = new Intent(this,StoreDetailActivity.class);
                if(receivedGiftDetail != null){
                    storeDetailIntent.putExtra("vid",receivedGiftDetail.getVid());
                    startActivity(storeDetailIntent);
                }
                break;
            // Accepting needs no confirmation, while rejecting below goes through a yes/no dialog
            // first.
            case R.id.btn_accept://点击确定按钮
                // 接受礼物
                new DealGiftTask(ACCEPT_GIFT).execute();
                break;
            case R.id.btn_reject:
                new AlertDialog.Builder(ReceivedGiftDetailActivity.this)
                        .setTitle(R.string.label_reject_gift)
                        .setMessage(R.string.msg_gift_rejected_confirm)
                        .setPositiveButton(R.string.msg_more_version_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 放弃礼物
                                        new DealGiftTask(REJECT_GIFT).execute();
                                    }
                                }
                        )
                        .setNegativeButton(R.string.msg_more_version_no, null)
                        .show();
                break;
            // This button's meaning depends on is_ship; for shipped gifts initDisplayPhoto() has
            // relabelled it as share.
            case R.id.exchange_gift://点击兑换礼物按钮
                // is_ship "1" reuses the share flow; any other value asks for confirmation and
                // then uses the gift through UseGiftTask.
                if(receivedGiftDetail.getIs_ship().equals("1")){//判断是不是实体礼物
                    Intent intent = new Intent(this, SharedActivity.class);
                    ShareContent Content = new ShareContent();
                    String image = myGift.getGift_thumb();
                    String giftID = myGift.getGift_id();
                    Content.setShare_title(receivedGiftDetail.getGift_name());
                    Content.setShare_text(getString(R.string.share_content));
                    // The share image is the thumbnail's file in the rectImg disk cache, or none
                    // when the thumbnail has not been cached yet.
                    File thumbFile = AlrodexApp.rectImg.getBitmapFileFromDiskCache(image);
                    Content.setShare_image_path(thumbFile == null ? null : thumbFile.getPath());
                    Content.setShare_image_url(image);
                    Content.setShare_url(String.format(getString(R.string.share_gift_url), giftID));
                    intent.putExtra("ShareContent", Content);
                    startActivity(intent);
                }else {
                    new AlertDialog.Builder(ReceivedGiftDetailActivity.this)
                            .setTitle(R.string.msg_exchange_gift_title)
                            .setMessage(R.string.msg_exchange_gift_content)
                            .setPositiveButton(R.string.msg_more_version_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 兑换礼物
                                            new UseGiftTask(myGift.getUg_id()).execute();
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.msg_more_version_no, null)
                            .show();
                }

                break;
            // For shipped gifts the same button collects delivery data through WriteAddressTask;
            // otherwise it opens the friend picker.
            case R.id.btn_given:
                // 转赠好友
                if(receivedGiftDetail.getIs_ship().equals("1")){
                    new WriteAddressTask(myGift.getUg_id()).execute();
                }else{
                    Intent givenIntent = new Intent(this, ChooseFriendActivity.class);
                    // 绑定要传输的数据
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("myGift", myGift);
                    // Request code 1 here matches the case in onActivityResult that closes this
                    // screen after a successful hand-on.
                    bundle.putInt("IndentGivenChooseFriend",1); //我要转赠传的值
                    givenIntent.putExtras(bundle);
                    startActivityForResult(givenIntent, 1);
                }
                break;
            case R.id.btn_share:
                // The share title comes from the details, so before they load the click does
                // nothing.
                if (receivedGiftDetail == null) {
                    break;
                }
                Intent intentShare = new Intent(this, SharedActivity.class);
                ShareContent shareContent = new ShareContent();
                String imageUrl = myGift.getGift_thumb();
                String giftID = myGift.getGift_id();
                shareContent.setShare_title(receivedGiftDetail.getGift_name());
                shareContent.setShare_text(getString(R.string.share_content));
                File imageFile = AlrodexApp.rectImg.getBitmapFileFromDiskCache(imageUrl);
                shareContent.setShare_image_path(imageFile == null ? null : imageFile.getPath());
                shareContent.setShare_image_url(imageUrl);
                shareContent.setShare_url(String.format(getString(R.string.share_gift_url), giftID));
                intentShare.putExtra("ShareContent", shareContent);

                startActivity(intentShare);
                break;
        }

    }

    /**
     * Fades the top bar in while the user drags the scroll view; returning false lets the
     * ScrollView still handle the touch and scroll.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
            Log.i("scrollY",scrollView.getScrollY()+"");
            // Opacity grows in step with the scroll offset, e.g. scrollY 250 gives alpha 0.25 and
            // scrollY 1000 gives full opacity.
            bg_bar.setAlpha((float) (scrollView.getScrollY() / 1000.0));
        }
        return false;
    }

    /**
     * The order here matters: sizes are measured first, then views are bound and listeners set,
     * and the detail request is started last, after every view its callbacks touch has been
     * assigned.
     */
    private void initial() {
        // The screen height is the base from which every scroll view height in this class is
        // derived.
        screenHeight = getResources().getDisplayMetrics().heightPixels;//获取屏幕高度
        //计算按钮所占高度
        statusHeight = UIUtils.getStatusBarHeight();
        singleButtonHeight = UIUtils.dip2px(this, singleHeight) + statusHeight;
        doubleButtonHeight = UIUtils.dip2px(this, doubleHeight) + statusHeight;

        bg_bar = findViewById(R.id.bg_bar);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Registers onTouch so the top bar's opacity follows scrolling.
        scrollView.setOnTouchListener(this);

        // Kept for later edits, so each task changes the height on the same params object.
        scrollLayoutParams = scrollView.getLayoutParams();

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        dotViewContainter = (LinearLayout) findViewById(R.id.dotViewContainter);
        messagelayout = (RelativeLayout) findViewById(R.id.message_layout);//留言布局
        addresslayout = (RelativeLayout) findViewById(R.id.address_layout);//地址布局
        messagebg = (RelativeLayout) findViewById(R.id.message_bg);//留言背景

        exchange_gift = (Button) findViewById(R.id.exchange_gift);

        // 转赠好友
        btn_given = (Button) findViewById(R.id.btn_given);//转赠朋友按钮
        btn_given.setOnClickListener(this);

        // 待接收礼物操作布局（接收、放弃）
        waitingReceiveLayout = (LinearLayout) findViewById(R.id.layout_waiting_receive);

        // 确定
        findViewById(R.id.btn_accept).setOnClickListener(this);
        // 放弃
        findViewById(R.id.btn_reject).setOnClickListener(this);//放弃按钮

        // 待使用礼物操作布局
        waitingUseLayout = (LinearLayout) findViewById(R.id.layout_waiting_use);

        // 兑换礼物
        exchange_gift.setOnClickListener(this);

        //图片轮播展示的父容器
        displayImagesContainer = (FrameLayout) findViewById(R.id.display_images_container);

        // 礼物名称
        giftNameView = (TextView) findViewById(R.id.gift_name);
        // 指定的使用地点
        venue = (TextView) findViewById(R.id.venue);
        // 标签
        tag = (TextView) findViewById(R.id.tag);

        // 送礼人的图像
        userIcon = (CircularImage) findViewById(R.id.user_icon);
        priceText = (TextView) findViewById(R.id.tv_price);
        giftNumber = (TextView) findViewById(R.id.tv_gift_num);
        // 送礼留言
        message = (TextView) findViewById(R.id.message);
        // 收货地址
        address = (TextView) findViewById(R.id.address);
        //图文详情
        giftDetailContent = (TextView) findViewById(R.id.gift_detail_content);
        findViewById(R.id.advertiser_info).setOnClickListener(this);

        // The starting intent must carry a serialized MyGift under "myGift"; its ug_id keys every
        // service call made here.
        Bundle bundle = getIntent().getExtras();
        myGift = (MyGift) bundle.getSerializable("myGift");
        ug_id = myGift.getUg_id();


        // 获取接收礼物详情异步任务
        new GetGiftDetailTask(ug_id).execute();

    }

    /**
     * Request 1 comes from the friend picker and the delivery form, 800 opens the store
     * confirmation, and 102 reloads the details when the result code is 1. Request 8 (login) has
     * no case here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                if(resultCode == RESULT_OK){
                    waitingReceiveLayout.setVisibility(View.GONE);
                    waitingUseLayout.setVisibility(View.GONE);
                    // The action bars are hidden, so the scroll view is given the full screen
                    // height before the result is passed up and the screen closes.
                    scrollLayoutParams.height = screenHeight;
                    scrollView.setLayoutParams(scrollLayoutParams);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 800:
                if(resultCode == RESULT_OK){
                    Intent storeConfirmIntent = new Intent(this,StoreConfirmActivity.class);
                    startActivity(storeConfirmIntent);
                }
                break;
            // This check compares against the literal 1, not RESULT_OK.
            case 102:
                if (resultCode == 1) {
                    new GetGiftDetailTask(ug_id).execute();
                }
                break;
        }
    }

    /**
     * Builds the carousel from the loaded details. It must run after receivedGiftDetail is set and
     * before initUI(); it also closes the progress dialog that GetGiftDetailTask opened.
     */
    public void initDisplayPhoto() {
        // 宽高一样

        ViewGroup.LayoutParams lp = displayImagesContainer.getLayoutParams();
        // Setting the height to the screen width makes the image area square.
        lp.height = getResources().getDisplayMetrics().widthPixels;
        displayImagesContainer.setLayoutParams(lp);


        // 礼物名称
        String gift_name = receivedGiftDetail.getGift_name();
        // 礼物图片列表
        List<String> giftImages = receivedGiftDetail.getImages();
        // The image count sets the number of pages and dots and is the modulus used by the timer.
        imageCount = giftImages.size();
        System.out.println("is_ship:"+receivedGiftDetail.getIs_ship());
        // Shipped gifts relabel the two bottom buttons; onClick checks the same flag to send them
        // to the share and delivery flows.
        if(receivedGiftDetail.getIs_ship().equals("1")){
            // 按钮改为分享 与 输入地址
            exchange_gift.setText("分享");
            btn_given.setText("输入配送信息");
        }


        // The images and dots lists are rebuilt on each call; the adapter returns these same
        // ImageView objects as its pages.
        images = new ArrayList<ImageView>();
        dots = new ArrayList<View>();
        // 添加小点

        View dotView;
        // Each image gets one page view and one dot, and only the first dot starts in the focused
        // style, matching page 0.
        for (int i = 0; i < giftImages.size(); i++) {
            ImageView imageView = new ImageView(this);
            // Each call loads its image into the view asynchronously; FIT_XY then stretches it to
            // fill the square page.
            new BitmapUtils(this).display(imageView, giftImages.get(i));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            images.add(imageView);
            if (i == 0) {
                dotView = View.inflate(ReceivedGiftDetailActivity.this, R.layout.gift_detail_dot_focused, null);
            } else {
                dotView = View.inflate(ReceivedGiftDetailActivity.this, R.layout.gift_detail_dot_normal, null);
            }
            dotViewContainter.addView(dotView);
            dots.add(dotView);
        }


        // 设置礼物名称
        giftNameView.setText(gift_name);
        venue.setText("  " + receivedGiftDetail.getVenue());
        tag.setText("  " + receivedGiftDetail.getTag());

        // The pager is bound here, not in initial(), because it needs the images list to exist
        // before the adapter is set.
        mViewPager = (ViewPager) findViewById(R.id.vp_display_images);

        adapter = new ViewPagerAdapter();
        mViewPager.setAdapter(adapter);

        // Moves the focus highlight between dots. Each dot layout must have a LinearLayout root
        // whose first child is the visible dot.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 0 to 1 resets child 0 to the normal style, focuses
                // child 1, and records 1 as both the old and the current position.
                LinearLayout mLinearLayoutOld = (LinearLayout) dotViewContainter.getChildAt(oldPosition);
                mLinearLayoutOld.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_normal);
                LinearLayout mLinearLayoutCurrent = (LinearLayout) dotViewContainter.getChildAt(position);
                mLinearLayoutCurrent.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_focused);
                oldPosition = position;
                currentItem = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A single thread is enough for the carousel timer; onDestroy shuts it down.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        // The first tick comes after 4 seconds, and each later tick 4 seconds after the previous
        // one finishes.
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 4, 4, TimeUnit.SECONDS);
        progressDialog.dismiss();

    }

    /**
     * Fills the text fields and picks the button layout from the loaded details; it must run after
     * receivedGiftDetail is set.
     */
    private void initUI() {
        // 是否允许转赠
        givenAllow = Integer.parseInt(receivedGiftDetail.getGiven_allowed());

        // 判断是否匿名送出
        if (TextUtils.equals(IS_ANONYMOUS, receivedGiftDetail.getIs_anonymous())) {
            // For anonymous gifts the avatar is hidden and no profile link is attached.
            userIcon.setVisibility(View.GONE);
        } else {
            userIcon.setVisibility(View.VISIBLE);
            // 送礼人的图像
            if (!TextUtils.isEmpty(receivedGiftDetail.getFrom_avatar())) {
                // The callback sets the loaded bitmap on the icon itself; a failed load leaves the
                // icon as it is.
                AlrodexApp.squareImg.display(userIcon, receivedGiftDetail.getFrom_avatar(), new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        userIcon.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(View view, String uri, Drawable drawable) {
                    }
                });
            }

            // Tapping the avatar opens the sender's profile, keyed by from_uid.
            userIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("uid", receivedGiftDetail.getFrom_uid());
                    mIntent.putExtras(mBundle);
                    mIntent.setClass(ReceivedGiftDetailActivity.this, FriendInfoActivity.class);
                    startActivity(mIntent);
                }

            });
        }

        // The message is compared with equals, so it has to be non-null; an empty message hides
        // the message block.
        String message_msg = receivedGiftDetail.getMessage();
        String address_msg = receivedGiftDetail.getShip();//收货地址
        // Price and quantity are filled in both branches; only the message block differs.
        if (message_msg.equals("")) {
            priceText.setText(String.format(getResources().getString(R.string.label_rmb_logo),
                    receivedGiftDetail.getPrice()));
            // 礼物数量
            giftNumber.setText(String.format(getResources().getString(R.string.label_gift_number),
                    receivedGiftDetail.getQty()));
            messagelayout.setVisibility(View.GONE);
            messagebg.setVisibility(View.GONE);
        } else {
            priceText.setText(String.format(getResources().getString(R.string.label_rmb_logo),
                    receivedGiftDetail.getPrice()));
            // 礼物数量
            giftNumber.setText(String.format(getResources().getString(R.string.label_gift_number),
                    receivedGiftDetail.getQty()));
            message.setText(receivedGiftDetail.getFrom_username() + "想告诉你:" + "\n" +
                    message_msg);
        }

        // An empty or null address hides both the address block and its text.
        if (!TextUtils.isEmpty(address_msg)) {
            address.setText("礼物即将送达地址\n\n" + address_msg + "\n\n如有疑问,请联系:021-00000000");
        } else {
            addresslayout.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
        }

        //处理页面显示
        //获取接收礼物的状态,显示相应的按钮
        if(receivedGiftDetail.getStatus() != null){
            // The button layout is chosen only when status is non-null, but the number that is
            // parsed comes from ug_status.
            int status = Integer.parseInt(receivedGiftDetail.getUg_status());
            System.out.println(status);
            // 0 and unlisted values show both action layouts at full height; 1 shows use and
            // hand-on; 2, 3 and -1 hide both layouts.
            switch (status){
                case 0:
                    waitingUseLayout.setVisibility(View.VISIBLE);
                    waitingReceiveLayout.setVisibility(View.VISIBLE);
                    scrollLayoutParams.height = screenHeight;
                    break;
                // Example for status 1 with givenAllow 0: only the use button is shown, and the
                // scroll view gets the screen height minus singleButtonHeight.
                case 1:
                    exchange_gift.setVisibility(View.VISIBLE);
                    if (givenAllow == 1){
                        btn_given.setVisibility(View.VISIBLE);
                        scrollLayoutParams.height = screenHeight - doubleButtonHeight;
                    }else{
                        btn_given.setVisibility(View.GONE);
                        scrollLayoutParams.height = screenHeight - singleButtonHeight;
                    }
                    waitingUseLayout.setVisibility(View.VISIBLE);
                    waitingReceiveLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    waitingUseLayout.setVisibility(View.GONE);
                    waitingReceiveLayout.setVisibility(View.GONE);
                    scrollLayoutParams.height = screenHeight;
                    break;
                case 3:
                    waitingUseLayout.setVisibility(View.GONE);
                    waitingReceiveLayout.setVisibility(View.GONE);
                    scrollLayoutParams.height = screenHeight;
                    break;
                case -1:
                    waitingUseLayout.setVisibility(View.GONE);
                    waitingReceiveLayout.setVisibility(View.GONE);
                    scrollLayoutParams.height = screenHeight;
                    break;
                default:
                    waitingUseLayout.setVisibility(View.VISIBLE);
                    waitingReceiveLayout.setVisibility(View.VISIBLE);
                    scrollLayoutParams.height = screenHeight;
                    break;
            }
            // The changed height reaches the view only through this call.
            scrollView.setLayoutParams(scrollLayoutParams);
        }

        // The format string receives five arguments in this order: name, discount number, discount
        // percent, expiry days, description.
        String content = String.format(getString(R.string.label_gift_detail_day),
                receivedGiftDetail.getGift_name(),
                receivedGiftDetail.getDiscount_num(),
                receivedGiftDetail.getDiscount_percent(),
                receivedGiftDetail.getExpired_days(),
                receivedGiftDetail.getGift_desc()
        );

        giftDetailContent.setText(content);

    }

    /**
     * 接受礼物、放弃礼物异步任务
     */
    private class DealGiftTask extends AsyncTask<String, Void, ApiResult> {
        /**
         * A new service instance is created for each task.
         */
        private GiftService giftService;

        private int decision;


        /**
         * The decision is fixed at construction; a value other than the two codes shows no dialog
         * and calls no service.
         */
        public DealGiftTask(int decision) {
            giftService = new GiftService();
            this.decision = decision;
        }

        @Override
        protected void onPreExecute() {
            // When a dialog is already up, it is kept, and its text is not changed.
            if (progressDialog == null || !progressDialog.isShowing()) {
                switch (decision) {
                    case ACCEPT_GIFT:
                        progressDialog = ProgressDialog.show(ReceivedGiftDetailActivity.this, "", getString(R.string.msg_gift_accepting));
                        break;
                    case REJECT_GIFT:
                        progressDialog = ProgressDialog.show(ReceivedGiftDetailActivity.this, "", getString(R.string.msg_gift_rejecting));
                        break;
                }
            }
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            // Stays null for an unknown decision, which leads to the failure branch in
            // onPostExecute.
            ApiResult apiResult = null;
            switch (decision) {
                case ACCEPT_GIFT:
                    apiResult = giftService.acceptGift(ug_id);
                    break;
                case REJECT_GIFT:
                    apiResult = giftService.rejectGift(ug_id);
                    break;
            }
            return apiResult;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // The dialog is dismissed before any branch, so a status that none of the cases handle
            // still closes it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Status "1" means success, "0" means failure, and "-1" sends the user to login. A
            // null result counts as failure.
            if (result != null) {
                switch (result.getStatus()) {
                    case "1":
                        // After a successful accept, the screen switches to the use layout with
                        // the same height rule as status 1 in initUI().
                        if (decision == ACCEPT_GIFT) {
                            Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_accept_gift_success, Toast.LENGTH_SHORT).show();

                            // 操作布局设置
                            exchange_gift.setVisibility(View.VISIBLE);
                            exchange_gift.setText("分享");
                            if (givenAllow == 1) {
                                btn_given.setVisibility(View.VISIBLE);
                                scrollLayoutParams.height = screenHeight - doubleButtonHeight;
                            }else{
                                btn_given.setVisibility(View.GONE);
                                scrollLayoutParams.height = screenHeight - singleButtonHeight;
                            }
                            waitingReceiveLayout.setVisibility(View.VISIBLE);
                            waitingUseLayout.setVisibility(View.VISIBLE);
                            // RESULT_OK tells the screen that opened this one that the gift's
                            // state changed; the success screen then opens on top with the same
                            // MyGift.
                            setResult(RESULT_OK);
                            Intent receiveSuccessIntent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("myGift", myGift);
                            receiveSuccessIntent.putExtras(mBundle);
                            receiveSuccessIntent.setClass(ReceivedGiftDetailActivity.this, ReceiveGiftSuccessActivity.class);
                            startActivity(receiveSuccessIntent);

                        } else if (decision == REJECT_GIFT) {
                            // A rejected gift has no further actions, so both layouts are hidden
                            // and the scroll view takes the full height.
                            Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_reject_gift_success, Toast.LENGTH_SHORT).show();
                            waitingReceiveLayout.setVisibility(View.GONE);
                            waitingUseLayout.setVisibility(View.GONE);
                            scrollLayoutParams.height = screenHeight;
                        }
                        scrollView.setLayoutParams(scrollLayoutParams);
                        break;
                    // The failure toast depends on which action was attempted.
                    case "0":
                        if (decision == ACCEPT_GIFT) {
                            Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_accept_gift_fail, Toast.LENGTH_SHORT).show();
                        } else if (decision == REJECT_GIFT) {
                            Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_reject_gift_fail, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // The server's message is shown, then login opens with request code 8.
                    case "-1":
                        Toast.makeText(ReceivedGiftDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(ReceivedGiftDetailActivity.this, LoginActivity.class);
                        startActivityForResult(loginIntent, 8);
                        break;
                }
            } else {
                if (decision == ACCEPT_GIFT) {
                    Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_accept_gift_fail, Toast.LENGTH_SHORT).show();
                } else if (decision == REJECT_GIFT) {
                    Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_reject_gift_fail, Toast.LENGTH_SHORT).show();
                }
            }
            // The activity is still open after this task, so the user can retry.
            super.onPostExecute(result);
        }
    }

    /**
     * 获取接收礼物详情的异步任务
     */
    private class GetGiftDetailTask extends AsyncTask<String, Void, ApiResponse<ReceivedGiftDetail>> {
        /**
         * This field shadows the activity's ug_id; the detail request uses the value given to the
         * constructor.
         */
        private GiftService mGiftService;

        private String ug_id;

        /**
         * Takes the ug_id explicitly, so onActivityResult can reload the same gift.
         */
        public GetGiftDetailTask(String ug_id) {
            mGiftService = new GiftService();
            this.ug_id = ug_id;
        }

        @Override
        protected void onPreExecute() {

            // Shows the loading dialog unless one is already showing; on success
            // initDisplayPhoto() dismisses it.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(ReceivedGiftDetailActivity.this, "", getString(R.string.msg_member_gift_detail));
            }
        }

        /**
         * Runs off the main thread; the response is handled in onPostExecute.
         */
        @Override
        protected ApiResponse<ReceivedGiftDetail> doInBackground(String... params) {
            return mGiftService.getReceivedGiftDetail(ug_id);
        }

        @Override
        protected void onPostExecute(ApiResponse<ReceivedGiftDetail> apiResponse) {

            // Only a "1" with data returns early after filling the screen; every other path closes
            // the activity.
            if (apiResponse != null) {
                switch (apiResponse.getStatus()) {
                    case "1":
                        // The shared field is set first, because both init methods and later
                        // clicks read it.
                        receivedGiftDetail = apiResponse.getData();
                        if (receivedGiftDetail != null) {
                            //为界面加载数据

                            // 初始化轮播图片（数据）
                            initDisplayPhoto();
                            //初始化UI
                            initUI();
                            // The return skips the failure handling below.
                            return;
                        }
                        break;
                    // Shows the server message first; the break then falls through to the generic
                    // failure steps below.
                    case "0":
                        progressDialog.dismiss();
                        Toast.makeText(ReceivedGiftDetailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        //返回到上一个界面
                        finish();
                        break;
                    // Starts login, closes this screen and returns before the generic failure
                    // toast.
                    case "-1":
                        progressDialog.dismiss();
                        Toast.makeText(ReceivedGiftDetailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(ReceivedGiftDetailActivity.this, LoginActivity.class);
                        startActivityForResult(loginIntent, 8);
                        finish();
                        return;
                }
            }
            // Reached by status "0", by status "1" without data, by any status the switch does
            // not list and by a null response.
            progressDialog.dismiss();
            Toast.makeText(ReceivedGiftDetailActivity.this, R.string.label_get_gift_detaitl_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 兑换礼物异步任务
     */
    private class UseGiftTask extends AsyncTask<String, ApiResult, ApiResult> {
        /**
         * Gift instance to use; it is passed in from the dialog in onClick.
         */
        private String ug_id;

        public UseGiftTask(String ug_id) {
            this.ug_id = ug_id;
        }

        /**
         * The dialog is shown here without checking for an existing one, unlike the other tasks.
         */
        @Override
        protected void onPreExecute() {
            // Shows the using-gift progress message.
            progressDialog = ProgressDialog.show(ReceivedGiftDetailActivity.this, "", getString(R.string.msg_using_gift));
        }

        /**
         * The use request is sent with a new service instance.
         */
        @Override
        protected ApiResult doInBackground(String... params) {
            return new GiftService().useGift(ug_id);
        }

        /**
         * The dismiss comes first, so every outcome closes the dialog.
         */
        @Override
        protected void onPostExecute(ApiResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The result item is built from the loaded details before the status is read; it
            // describes the gift and its sender for the result screen.
            if (result != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                UseGiftItem giftItem = new UseGiftItem();
                Buyer buyer = new Buyer();
                buyer.setAvatar(receivedGiftDetail.getFrom_avatar());
                buyer.setUid(receivedGiftDetail.getFrom_uid());

                giftItem.setFrom_user(buyer);
                giftItem.setGift_id(receivedGiftDetail.getGift_id());
                giftItem.setGift_name(receivedGiftDetail.getGift_name());
                giftItem.setQty(receivedGiftDetail.getQty());
                // The first detail image becomes the thumbnail, so the details must include at
                // least one image.
                giftItem.setThumb(receivedGiftDetail.getImages().get(0));

                // Both "1" and "0" open the result screen with the item and the raw result; only
                // "1" also clears the action layouts.
                switch (result.getStatus()) {
                    case "1":
                        // A used gift has no remaining actions here, so the layouts are hidden and
                        // the full height is restored.
                        waitingReceiveLayout.setVisibility(View.GONE);
                        waitingUseLayout.setVisibility(View.GONE);

                        scrollLayoutParams.height = screenHeight;
                        scrollView.setLayoutParams(scrollLayoutParams);
                        bundle.putSerializable("gift", giftItem);
                        bundle.putSerializable("UseGiveResult",result);
                        intent.putExtras(bundle);
                        intent.setClass(ReceivedGiftDetailActivity.this,UsingGiftResultActivity.class);
                        startActivity(intent);
                        break;
                    // The result screen opens without any layout change here.
                    case "0":
                        bundle.putSerializable("gift", giftItem);
                        bundle.putSerializable("UseGiveResult", result);
                        intent.putExtras(bundle);
                        intent.setClass(ReceivedGiftDetailActivity.this, UsingGiftResultActivity.class);
                        startActivity(intent);
                        break;
                    // The login screen opens with request code 8, as in the other tasks.
                    case "-1":
                        Toast.makeText(ReceivedGiftDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(ReceivedGiftDetailActivity.this, LoginActivity.class);
                        startActivityForResult(loginIntent, 8);
                        break;

                }
            } else {
                Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_use_gift_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the executor thread; it only advances the index and hands the page change to the
     * main-thread handler.
     */
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {

            // The index wraps around, e.g. with 3 images it goes 0, 1, 2, 0.
            currentItem = (currentItem + 1) % imageCount;
            // Sends an empty message; handleMessage reads currentItem on the main thread.
            handler.obtainMessage().sendToTarget();

        }
    }

    /**
     * 填充adapter
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * The page count is the number of loaded gift images.
         */
        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the page's ImageView by position from the shared images list.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }

        /**
         * Adds the cached ImageView to the pager and returns it as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position));
            return images.get(position);
        }
    }
    //输入配送信息
    private class WriteAddressTask extends AsyncTask<String, ApiResult, WriteAddress> {
        /**
         * Gift instance whose delivery data is fetched.
         */
        private String ug_id;

        public WriteAddressTask(String ug_id) {
            this.ug_id = ug_id;
        }

        /**
         * Runs the delivery data request in the background, with no progress dialog of its own.
         */
        @Override
        protected WriteAddress doInBackground(String... params) {
            return new GiftService().writeAddress(ug_id);
        }

        /**
         * Reads the delivery data, opens the delivery form with it and then closes this screen. A
         * null result only shows a toast.
         */
        @Override
        protected void onPostExecute(WriteAddress result) {
            // Closes any dialog still left open by an earlier task.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result != null) {

                // The fields optional, optional2, optional2_name, province, city and district must
                // all exist in the data, because each is read without a null check.
                JsonNode rootJsonNode = result.getData();

                    JsonNode optional = rootJsonNode.get("optional");
                    JsonNode optional2 = rootJsonNode.get("optional2");
                    JsonNode optional2_name = rootJsonNode.get("optional2_name");
                    try {
                        // The Jackson node is turned into JSON text and parsed again by Jettison
                        // to list its keys.
                        JSONObject jasonObj = new JSONObject(optional.toString());
                        Iterator it = jasonObj.keys();
                        // Each key overwrites the last, so Choose_size ends as the last key
                        // listed; if there are no keys, it keeps its earlier value.
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            // Stored in the field so it can be bundled below.
                            Choose_size = key;
                            System.out.println("key 是什么" + key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("rootJsonNode" + rootJsonNode);
                    rootJsonNode.get("ship_status").toString();
                    JsonNode province = rootJsonNode.get("province");
                    JsonNode city = rootJsonNode.get("city");
                    JsonNode district = rootJsonNode.get("district");
                    System.out.println("optional.toString()" + optional.toString());

                    // Size stays null unless an option key was found.
                    String Size = null;
                    // Size is the JSON text of the value under the chosen key.
                    if (optional.toString() != null && Choose_size != null) {
                        Size = optional.get(Choose_size).toString();
                    }
                    // toString on a JsonNode gives its JSON form, so text values are passed on
                    // with their quotes.
                    String Color = optional2.toString();
                    String Province = province.toString();
                    String City = city.toString();
                    String District = district.toString();
                    String Optional2_name = optional2_name.toString();

                    System.out.println(optional);
                    System.out.println(optional2);
                    System.out.println(Optional2_name);
                    // The delivery form gets the same hand-on flag and request code as the friend
                    // picker.
                    Intent givenIntent = new Intent(ReceivedGiftDetailActivity.this, WriteAddressActivity.class);
                    // 绑定要传输的数据
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("myGift", myGift);
                    // ship_limit comes from the loaded details, not from this response.
                    bundle.putString("ship_limit", receivedGiftDetail.getShip_limit());
                    bundle.putString("choose_size", Choose_size);
                    bundle.putString("size", Size);
                    bundle.putString("color", Color);
                    bundle.putString("province", Province);
                    bundle.putString("city", City);
                    bundle.putString("district", District);
                    bundle.putString("Optional2_name", Optional2_name);
                    bundle.putInt("IndentGivenChooseFriend", 1); //我要转赠传的值
                    givenIntent.putExtras(bundle);
                    // Uses request code 1, the same code onActivityResult handles after a hand-on.
                    startActivityForResult(givenIntent, 1);
                    // This screen closes right after starting the form.
                    finish();

            } else {
                // A null result shows the use-failed message; the screen stays open.
                Toast.makeText(ReceivedGiftDetailActivity.this, R.string.msg_use_gift_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
