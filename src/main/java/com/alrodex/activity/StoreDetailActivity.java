/*
 * Shows the details of one store. The store id comes from the launching intent, and the detail is
 * loaded off the main thread. On success the screen fills a 4:3 image carousel with dot indicators
 * that advances every four seconds, plus address, phone and opening-hours rows and a two-column
 * list of related gifts. Row taps open a map or place a call, and the favorite checkbox adds or
 * removes the store through background tasks that undo the tick when they fail. mStoreDetail gates
 * the row taps, and all three tasks share one progressDialog.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.RelGift;
import com.alrodex.models.StoreDetail;
import com.alrodex.services.FavoriteService;
import com.alrodex.services.MemberService;
import com.alrodex.services.StoreService;
import com.alrodex.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens both as the click handler for the back, address, phone and opening-time views and as the
 * touch handler of the scroll view.
 */
public class StoreDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String LABEL_RMB = "RMB ";
    /**
     * Passed to UIUtils.getSideLength to size the square recommendation thumbnails stored in
     * recommendImageHeight.
     */
    private static final int PADDING_SIZE = 25;
    /**
     * Divider views paired with each info row; they are hidden together with their row when that
     * field is empty.
     */
    View open_time_view,phone_view,address_view;
    RelativeLayout Rel_address,Rel_phone;
    TextView Rel_open_time;
    LinearLayout linear;

        private ScrollView scrollView; 
        private ViewPager mViewPager;
        private FrameLayout displayImagesContainer;
        private LinearLayout dotViewContainter;
        private ArrayList<ImageView> images;
        private ArrayList<View> dots;
        private ViewPagerAdapter adapter;
        private ScheduledExecutorService scheduledExecutorService;//一个线程池
        /**
         * Shared by the page-change listener, the timer task and the handler, so a manual swipe
         * also moves the point the auto-advance continues from.
         */
        private int currentItem=0;//当前ViewPager的位置
        /**
         * Index of the dot currently drawn as focused, so the next page change can reset exactly
         * that dot to normal.
         */
        private int oldPosition = 0;
        /**
         * Replaced by the real image count in initDisplayPhoto; the timer uses it as the modulus
         * for wrapping back to the first image.
         */
        private int imageCount = 1;
        private StoreDetail mStoreDetail;
        private TextView address,phone,open_time;
        private View bg_bar;
        private ProgressDialog progressDialog;
        private LinearLayout recommendContainer;
        private View recommendView = null;
        /**
         * Toggle for drawRecommend: false means the next gift starts a new two-slot row, true
         * means it fills the right slot of the pending row in recommendView.
         */
        private boolean isCouple=false;
        private int recommendImageHeight;
        private TextView store_name,store_description;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        hideActionBar();
        
        
        Intent mIntent = getIntent();
        // The store id arrives as the "vid" string extra; an empty value falls back to the fixed
        // id used below.
        String vid =mIntent.getExtras().getString("vid");
        
        
        displayImagesContainer=(FrameLayout)findViewById(R.id.display_images_container);
        dotViewContainter = (LinearLayout)findViewById(R.id.dotViewContainter);
        store_name = (TextView) findViewById(R.id.store_name);
        store_description = (TextView) findViewById(R.id.store_description);
        address = (TextView) findViewById(R.id.address);
        phone = (TextView) findViewById(R.id.phone);
        open_time = (TextView) findViewById(R.id.open_time);
        recommendContainer = (LinearLayout) findViewById(R.id.layout_gift_recommend);
        
        Rel_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        Rel_phone.setOnClickListener(this);
        Rel_address = (RelativeLayout) findViewById(R.id.rl_address);
        Rel_address.setOnClickListener(this);
        // This is the same view as open_time; it is clickable, but onClick has no case for its id,
        // so a tap does nothing.
        Rel_open_time=(TextView) findViewById(R.id.open_time);
        Rel_open_time.setOnClickListener(this);
        open_time_view=findViewById(R.id.open_time_view);
        phone_view=findViewById(R.id.phone_view);
        address_view=findViewById(R.id.address_view);
        
        linear=(LinearLayout) findViewById(R.id.linear);
        findViewById(R.id.rl_address).setOnClickListener(this);
                        bg_bar = findViewById(R.id.bg_bar);
                        scrollView =(ScrollView) findViewById(R.id.scrollview);
                        // Each touch on the scroll view goes through onTouch, which fades the top
                        // bar by scroll position.
                        scrollView.setOnTouchListener(this);
                        // Computed once here and applied as both width and height of every
                        // recommendation thumbnail.
                        recommendImageHeight = UIUtils.getSideLength(this, PADDING_SIZE);
        findViewById(R.id.back).setOnClickListener(this);
        // The listener takes the same id as the load below, the fallback included.
        findViewById(R.id.add_to_favorites).setOnClickListener(new OnFavoriteClickListener(vid.isEmpty() ? "92" : vid));
        
        
                // Only the store id reaches the service; uid and token are passed as null.
                if (!vid.isEmpty()) {
            new GetStoreDetailTask(vid, null, null).execute();
                        } else {
                                new GetStoreDetailTask("92", null, null).execute();
                        }
             
    }

    @Override
    protected void onDestroy() {
        // Null when the detail never loaded, because the executor is created only in
        // initDisplayPhoto; shutting it down stops further auto-advance runs.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onDestroy();
    }

    

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only move events update the bar, so the alpha follows the finger during a drag.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Log.i("scrollY", scrollView.getScrollY() + "");
                // Alpha grows linearly with scroll offset: scrollY 250 gives 0.25, and the bar is
                // fully opaque by 1000 px.
                bg_bar.setAlpha((float) (scrollView.getScrollY() / 1000.0));
                
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rl_address:
                // mStoreDetail is only set once the detail load succeeds; before that the row does
                // nothing.
                if (mStoreDetail == null) {
                    break;
                }
                Intent mapIntent = new Intent(this, StoreMapActivity.class);
                // Sends the displayed text, which carries the leading space added in
                // initDisplayPhoto, together with the store coordinates.
                mapIntent.putExtra("address", address.getText());
                mapIntent.putExtra("lat", mStoreDetail.getLat());
                mapIntent.putExtra("lng", mStoreDetail.getLng());
                startActivity(mapIntent);
                break;
                //点击拨打电话
            case R.id.rl_phone:
                if (mStoreDetail == null) {
                    break;
                }
                // ACTION_CALL dials the number at once instead of just opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + mStoreDetail.getPhone()));
                startActivity(intent); 
                break;
            default:
                break;
            }
        }
        //这里是显示页面的内容并且填充里面的数据
        public void initDisplayPhoto() {
                        // Called only from GetStoreDetailTask after mStoreDetail is set. It builds
                        // one ImageView and one dot per store image, fills the text rows, wires
                        // the pager and its dot syncing, starts the four-second auto-advance, and
                        // finally closes the loading dialog opened by the task.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Gives the carousel a 4:3 box: on a 1080 px wide screen the height is
                        // 1080 * 3 / 4 = 810 px.
                        int contentHeight = dm.widthPixels * 3 / 4;

                        ViewGroup.LayoutParams lp = displayImagesContainer.getLayoutParams();
                        lp.height = contentHeight;
                        displayImagesContainer.setLayoutParams(lp);

                        List<String> storeImages = mStoreDetail.getImages();
                        // The images list and the dot children are built in the same loop, so
                        // pager position n always matches dot child n.
                        imageCount = storeImages.size();
                        images = new ArrayList<ImageView>();
                        dots = new ArrayList<View>();
                        for (int index = 0, j = storeImages.size(); index < j; index++) {
                                ImageView imageView = new ImageView(this);
                                AlrodexApp.rectImg43.display(imageView, storeImages.get(index));
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                images.add(imageView);

                                View dotView;
                                // The first dot starts focused because the pager opens on page 0,
                                // which matches oldPosition starting at 0.
                                if (0 == index) {
                                        dotView = View.inflate(this, R.layout.gift_detail_dot_focused, null);
                                } else {
                                        dotView = View.inflate(this, R.layout.gift_detail_dot_normal, null);
                                }
                                dotViewContainter.addView(dotView);
                                dots.add(dotView);
                        }

                        store_name.setText(mStoreDetail.getName());
                        store_description.setText(mStoreDetail.getDescription());
                        address.setText(" " + mStoreDetail.getAddress());
                        phone.setText(" " + mStoreDetail.getPhone());
                        open_time.setText(" " + mStoreDetail.getOpen_time());
                // Only an exact empty string hides a row; a null field does not match "" and
                // leaves the row visible.
                if("".equals(mStoreDetail.getAddress()))
                    {
                    Rel_address.setVisibility(View.GONE);
                    address_view.setVisibility(View.GONE);
                    }
                if("".equals(mStoreDetail.getPhone()))
                    {
                    Rel_phone.setVisibility(View.GONE);
                    phone_view.setVisibility(View.GONE);
                    }
                if("".equals(mStoreDetail.getOpen_time()))
                    {
                    Rel_open_time.setVisibility(View.GONE);
                    open_time_view.setVisibility(View.GONE);
                    }
                // When all three fields are empty, the whole info block is hidden as well as each
                // row.
                if("".equals(mStoreDetail.getAddress()) && "".equals(mStoreDetail.getPhone()) && "".equals(mStoreDetail.getOpen_time())){
                    linear.setVisibility(View.GONE);
                }
                        mViewPager = (ViewPager)findViewById(R.id.vp_display_images);
                        adapter = new ViewPagerAdapter();
                        mViewPager.setAdapter(adapter);
                        mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {//页面变化时的监听器
                        @Override
                        public void onPageSelected(int position) {//页面选中事件
                            // Each inflated dot layout is cast to LinearLayout, and its first
                            // child is the view whose background shows the state, so both dot
                            // layouts need that shape.
                            LinearLayout mLinearLayoutOld = (LinearLayout) dotViewContainter.getChildAt(oldPosition);
                            mLinearLayoutOld.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_normal);

                            LinearLayout mLinearLayoutCurrent = (LinearLayout) dotViewContainter.getChildAt(position);
                            mLinearLayoutCurrent.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_focused);
                            // Recording the new position here lets the next selection clear this
                            // dot, and it lets the timer continue from a page the user swiped to.
                            oldPosition = position;
                            currentItem = position;
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {//页面滚动事件                            

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {//页面滚动状态改变
                        }
                            
                        });
                        // A single background thread runs ViewPagerTask first after four seconds
                        // and then four seconds after each run ends.
                        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.scheduleWithFixedDelay( new ViewPagerTask(), 4, 4, TimeUnit.SECONDS);

                        // The dialog is closed here on success and in
                        // GetStoreDetailTask.onPostExecute on failure.
                        progressDialog.dismiss();
                    }                //门店图片的适配器

        /**
         * Serves the prebuilt ImageViews from images; each page object is the view itself.
         */
        private class ViewPagerAdapter extends PagerAdapter{

            @Override
            public int getCount() {
                    return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                    // Works because instantiateItem returns the page view as its key object.
                    return view==object;
            }
            @Override
            public void destroyItem(ViewGroup view, int position, Object object)                
            {
                    // Removes the same ImageView instance that instantiateItem added, so it can be
                    // added again when the page comes back.
                    view.removeView(images.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup view, int position) 
            {
                    view.addView(images.get(position));
                    return images.get(position);
            }
    }

                // 每次执行切换到下一张图片
                private class ViewPagerTask implements Runnable{

                        @Override
                        public void run() {
                            // Steps to the next image and wraps around: with 3 images, index 2
                            // becomes (2 + 1) % 3 = 0.
                            currentItem = (currentItem+1)%imageCount;
                            // The task runs on the executor thread, so it only posts a message;
                            // the pager itself is changed in the handler.
                            handler.obtainMessage().sendToTarget();
                        }
                    }

                /**
                 * Created with the activity on the main thread, so handleMessage runs there and
                 * may touch the ViewPager safely.
                 */
                private Handler handler=new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            // Every message means "show currentItem"; the message content is
                            // ignored.
                            mViewPager.setCurrentItem(currentItem);
            };
            };


            /**
             * Loads the store detail on a background thread and then, on the main thread, fills
             * the screen and the gift recommendations.
             */
            private class GetStoreDetailTask extends AsyncTask<String, Void, ApiResponse<StoreDetail>>  {
                private StoreService mStoreService = new StoreService();
                private String vid;
                private String uid;
                private String token;

                public GetStoreDetailTask(String vid, String uid, String token) {
                    this.vid = vid;
                    this.uid = uid;
                    this.token = token;
                }

                @Override
                protected void onPreExecute() { 
                                        // Opens the loading dialog only when none is already
                                        // showing, so the shared progressDialog is not replaced
                                        // while visible.
                                        if (progressDialog == null || !progressDialog.isShowing()) {
                                                progressDialog = ProgressDialog.show(StoreDetailActivity.this, "",
                                                                getString(R.string.msg_loading_store_detail));
                                        }
                                    }

                @Override
                protected ApiResponse<StoreDetail> doInBackground(String... params) {
                    // Runs off the main thread; the service result goes straight to onPostExecute.
                    return mStoreService.getStoreDetail(vid);

                }

                @Override
                protected void onPostExecute(ApiResponse<StoreDetail> apiResponse) {
                    // Only status "1" with data counts as success. Anything else, a null response
                    // included, just closes the dialog.
                    if (apiResponse != null && "1".equals(apiResponse.getStatus()) && apiResponse.getData() != null) {
                        mStoreDetail = apiResponse.getData();
                        if (mStoreDetail != null) {
                            // The images and text rows are filled before the recommendations;
                            // initDisplayPhoto also closes the loading dialog.
                            initDisplayPhoto();
                            List<RelGift> relGifts = mStoreDetail.getRel_gift();
                           // A null list counts as size 0, so the recommendation section stays
                           // hidden.
                           final int size = relGifts == null ? 0 : relGifts.size();
                            if (relGifts != null && size != 0) {
                                findViewById(R.id.recommend_split).setVisibility(View.VISIBLE);
                                findViewById(R.id.recommend_split_bg).setVisibility(View.VISIBLE);
                                findViewById(R.id.label_title_recommend).setVisibility(View.VISIBLE);
                                recommendContainer.setVisibility(View.VISIBLE);
                                // An even count fills only full rows: 4 gifts give two rows of
                                // two.
                                if (size % 2 == 0) {
                                    for (int i = 0; i < size; i++) {
                                        final RelGift relGift = relGifts.get(i);
                                        drawRecommend(relGift);
                                    }
                                } else {
                                    for (int i = 0; i < size; i++) {
                                        final RelGift relGift = relGifts.get(i);
                                        // With an odd count, every gift but the last is paired,
                                        // and the last gets a row of its own: 5 gifts give rows
                                        // {0,1}, {2,3}, {4}.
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
                                                // On failure the dialog is closed here, because
                                                // initDisplayPhoto is skipped.
                                                progressDialog.dismiss();
                    }
                }
            }

            /**
             * Fills one slot of a two-gift row and alternates by isCouple. The row is added to
             * recommendContainer only when its right slot is filled, so a lone left half is never
             * shown, which is why the odd last gift goes through drawRecommendSingle.
             */
            private void drawRecommend(final RelGift relGift) {
                if (!isCouple) {
                    // Starts a new row and keeps it in recommendView until the next call fills its
                    // right slot.
                    recommendView = View.inflate(this, R.layout.you_may_like, null);
                    ImageView leftImage = (ImageView) recommendView.findViewById(R.id.thumb_image_left);
                    android.view.ViewGroup.LayoutParams lp = leftImage.getLayoutParams();
                    lp.width = recommendImageHeight;
                    lp.height = recommendImageHeight;
                    leftImage.setLayoutParams(lp);
                    AlrodexApp.squareImg.display(leftImage, relGift.getThumb_image());
                    TextView name = (TextView) recommendView.findViewById(R.id.rel_gift_name_left);
                    name.setText(relGift.getGift_name());
                    TextView price = (TextView) recommendView.findViewById(R.id.price_left);
                    price.setText(LABEL_RMB + relGift.getPrice());
                    // The next call will fill the right slot of this same row.
                    isCouple = true;

                    LinearLayout leftLayout = (LinearLayout) recommendView.findViewById(R.id.recommend_left);
                    leftLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent= new Intent();
                            intent.putExtra("gift_id",relGift.getGift_id());
                            intent.setClass(StoreDetailActivity.this, GiftDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Fills the right slot of the row inflated by the previous call.
                    ImageView rightImage = (ImageView ) recommendView.findViewById(R.id.thumb_image_right);
                    android.view.ViewGroup.LayoutParams lp = rightImage.getLayoutParams();
                    lp.width = recommendImageHeight;
                    lp.height = recommendImageHeight;
                    rightImage.setLayoutParams(lp);
                    AlrodexApp.squareImg.display(rightImage, relGift.getThumb_image());
                    TextView name = (TextView) recommendView.findViewById(R.id.rel_gift_name_right);
                    name.setText(relGift.getGift_name());
                    TextView price = (TextView) recommendView.findViewById(R.id.price_right);
                    price.setText(LABEL_RMB + relGift.getPrice());
                    // The row is complete, so it is attached now and the next gift starts a new
                    // row.
                    recommendContainer.addView(recommendView);
                    isCouple = false;

                    LinearLayout rightLayout = (LinearLayout) recommendView.findViewById(R.id.recommend_right);
                    rightLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent= new Intent();
                            intent.putExtra("gift_id", relGift.getGift_id());
                            intent.setClass(StoreDetailActivity.this, GiftDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }

            /**
             * Builds a row with only the left slot filled and attaches it at once, for the last
             * gift of an odd-sized list.
             */
            private void drawRecommendSingle(final RelGift relGift) {
                recommendView = View.inflate(this, R.layout.you_may_like, null);
                ImageView leftImage = (ImageView) recommendView.findViewById(R.id.thumb_image_left);
                android.view.ViewGroup.LayoutParams lp = leftImage.getLayoutParams();
                lp.width = recommendImageHeight;
                lp.height = recommendImageHeight;
                leftImage.setLayoutParams(lp);
                AlrodexApp.squareImg.display(recommendView.findViewById(R.id.thumb_image_left), relGift.getThumb_image());
                TextView textView = (TextView) recommendView.findViewById(R.id.rel_gift_name_left);
                textView.setText(relGift.getGift_name());
                TextView price = (TextView) recommendView.findViewById(R.id.price_left);
                price.setText(LABEL_RMB + relGift.getPrice());
                // Added immediately and without touching isCouple, so the pairing state of
                // drawRecommend is unchanged.
                recommendContainer.addView(recommendView);

                LinearLayout leftLayout = (LinearLayout) recommendView.findViewById(R.id.recommend_left);
                leftLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent= new Intent();
                        intent.putExtra("gift_id",relGift.getGift_id());
                        intent.setClass(StoreDetailActivity.this, GiftDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
            /**
             * Handles taps on the favorite checkbox; it holds the store id chosen at creation, the
             * fallback included.
             */
            private class OnFavoriteClickListener implements View.OnClickListener {
                private String vid;

                public OnFavoriteClickListener(String vid) {
                    this.vid = vid;
                }

                @Override
                public void onClick(View view) {
                    CheckBox chkFavorites = (CheckBox) view;
                    // A CheckBox toggles itself before its click listener runs, so this is the
                    // state the user just asked for.
                    boolean isChecked = chkFavorites.isChecked();
                    MemberService mMemberService = new MemberService();
                    if (!mMemberService.isSignIn()) {
                        // Not signed in: the toggle is undone so the box still shows the server
                        // state, then the login screen opens.
                        chkFavorites.setChecked(!isChecked);
                        Toast.makeText(StoreDetailActivity.this, R.string.msg_login_first,
                                Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(StoreDetailActivity.this,
                                LoginActivity.class);
                        loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
                        // The login screen is started with request code 8.
                        startActivityForResult(loginIntent, 8);
                        return;
                    }

                    // A ticked box means add to favorites, an unticked box means remove.
                    if (isChecked) {
                        new AddFavoritesTask(vid, chkFavorites).execute();
                    } else {
                        new RemoveFavoritesTask(vid, chkFavorites).execute();
                    }
                }
            }

            /**
             * Sends an add-favorite request for the store, shows the server message and unticks
             * the checkbox unless the request succeeds.
             */
            private class AddFavoritesTask extends AsyncTask<String, ApiResult, ApiResult> {
                private FavoriteService mFavoriteService = new FavoriteService();
                private String vid;
                private CheckBox target;

                public AddFavoritesTask(String vid, CheckBox target) {
                    this.vid = vid;
                    this.target = target;
                }

                @Override
                protected void onPreExecute() {
                    // Replaces the shared progressDialog with this task's own dialog.
                    progressDialog = ProgressDialog.show(StoreDetailActivity.this, "",
                            getString(R.string.msg_favorite_adding));
                }

                @Override
                protected ApiResult doInBackground(String... params) {
                    return mFavoriteService.addStoreFavorite(vid);
                }

                @Override
                protected void onPostExecute(ApiResult result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Any non-null result shows its message first; the status then decides whether
                    // the tick stays.
                    if (result != null) {
                        Toast.makeText(StoreDetailActivity.this, result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        // Status "1" keeps the tick; an unlisted status also leaves the box
                        // unchanged.
                        switch (result.getStatus()) {
                        case "1":
                            break;
                        // Status "0" is treated as a failed add, so the box returns to unticked.
                        case "0":
                            target.setChecked(false);
                            break;
                        // Status "-1" unticks and sends the user to the login screen with the same
                        // request code 8 as the listener.
                        case "-1":
                            target.setChecked(false);
                            Intent loginIntent = new Intent(StoreDetailActivity.this, LoginActivity.class);
                            startActivityForResult(loginIntent, 8);
                            break;
                        }
                    } else {
                        // With no result at all, a fixed failure message is shown and the tick is
                        // undone.
                        Toast.makeText(StoreDetailActivity.this, R.string.msg_favorite_add_failed,
                                Toast.LENGTH_SHORT).show();
                        target.setChecked(false);
                    }
                }
            }

            /**
             * Mirrors AddFavoritesTask for removal: every failure path ticks the box again so it
             * keeps showing the store as a favorite.
             */
            private class RemoveFavoritesTask extends AsyncTask<String, ApiResult, ApiResult> {
                private FavoriteService mFavoriteService = new FavoriteService();
                private String vid;
                private CheckBox target;

                public RemoveFavoritesTask(String vid, CheckBox target) {
                    this.vid = vid;
                    this.target = target;
                }

                @Override
                protected void onPreExecute() {
                    // Replaces the shared progressDialog with this task's own dialog.
                    progressDialog = ProgressDialog.show(StoreDetailActivity.this, "",
                            getString(R.string.msg_favorite_removing));
                }

                @Override
                protected ApiResult doInBackground(String... params) {
                    return mFavoriteService.RemoveStoreFavorites(vid);
                }

                @Override
                protected void onPostExecute(ApiResult result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (result != null) {
                        Toast.makeText(StoreDetailActivity.this, result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        // Same status handling as AddFavoritesTask, but with the revert direction
                        // reversed.
                        switch (result.getStatus()) {
                        case "1":
                            break;
                        case "0":
                            target.setChecked(true);
                            break;
                        // Status "-1" also opens the login screen with request code 8.
                        case "-1":
                            target.setChecked(true);
                            Intent loginIntent = new Intent(StoreDetailActivity.this, LoginActivity.class);
                            startActivityForResult(loginIntent, 8);
                            break;
                        }
                    } else {
                        // With no result at all, a fixed failure message is shown and the box is
                        // ticked again.
                        Toast.makeText(StoreDetailActivity.this, R.string.msg_favorite_remove_failed,
                                Toast.LENGTH_SHORT).show();
                        target.setChecked(true);
                    }
                }
            }
}
