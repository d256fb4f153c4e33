/*
 * Binds the user's received gifts to list rows, and each gift's ug_status decides the button
 * labels and the visible status text. The two action buttons carry their MyGift as the view tag
 * and pass clicks to the CallBack given at construction, so the owner reads the gift back from the
 * clicked view. Gift thumbnails and sender avatars load through the shared AlrodexApp.squareImg
 * loader, with a bundled drawable on failure. Tapping the avatar opens FriendInfoActivity for the
 * sender, and anonymous gifts swap the avatar for a text label. setList must be called before the
 * adapter is attached, since getCount reads the list directly.
 */
package com.alrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.FriendInfoActivity;
import com.alrodex.models.MyGift;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.CircularImage;

import java.util.List;

/**
 * 我的礼品Adapter
 */

public class MyGiftAdapter extends BaseAdapter {

    private static final float SPACE = 25;
    /**
     * Compared with getAnonymous through TextUtils.equals, so a null value counts as not
     * anonymous.
     */
    private static final String IS_ANONYMOUS = "1";//1为匿名，0为不匿名
    private Context context;
    private List<MyGift> list;
    /**
     * Thumbnail height in pixels, computed once in the constructor.
     */
    private int itemHeight;

    /**
     * Holds the row currently being bound; it is reassigned on every getView call, so it only has
     * meaning inside that call.
     */
    private ViewHolder holder;

    //按钮点击回调
    private CallBack mCallBack;
    private int type;
    private final int TAB_WAITING_RECEIVE = 0;//待领取
    private final int TAB_UNUSED = 1;//未使用
    private final int TAB_USED = 2;//已使用

    public MyGiftAdapter(Context context, int type, CallBack mCallBack) {
        this.context = context;
        // A third of the screen width after subtracting 25dp; on a 1080-pixel screen where 25dp is
        // 75 pixels, this gives (1080 - 75) / 3 = 335.
        itemHeight = (context.getResources().getDisplayMetrics().widthPixels
                - UIUtils.dip2px(context, SPACE)
        ) / 3;
        this.type = type;
        this.mCallBack = mCallBack;
    }

    public List<MyGift> getList() {
        return list;
    }

    public void setList(List<MyGift> list) {
        this.list = list;

    }

    @Override
    public int getCount() {

        // Throws if setList has not been called, since the constructor leaves list null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyGift myGift = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_gift_list_item, null);

            holder.giftImage = (ImageView) convertView
                    .findViewById(R.id.my_gift_img);

            holder.giftTitle = (TextView) convertView
                    .findViewById(R.id.my_gift_title);

            holder.giftNumber = (TextView) convertView
                    .findViewById(R.id.my_gift_number);
            holder.tv_rejected = (TextView) convertView
                    .findViewById(R.id.tv_rejected);
            holder.checkGiftButton = (Button) convertView
                    .findViewById(R.id.btn_check_gift);
            holder.shareButton = (Button) convertView
                    .findViewById(R.id.btn_share);

            holder.userIcon = (CircularImage) convertView
                    .findViewById(R.id.user_icon);
            holder.txtAnonymous = (TextView) convertView
                    .findViewById(R.id.txt_anonymous);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //按钮状态
        //被拒绝
        switch (Integer.parseInt(myGift.getUg_status())) {
            // The switch parses ug_status with Integer.parseInt, which throws on null or non-digit
            // text. Status -1 marks a rejected gift: it shows the rejection label and hides
            // sharing.
            case -1:
                holder.checkGiftButton.setText(R.string.label_menu_view_gift);
                holder.tv_rejected.setText(R.string.label_gift_rejected);
                holder.shareButton.setVisibility(View.GONE);
                holder.tv_rejected.setVisibility(View.VISIBLE);
                break;
            //待领取
            case 0:
                holder.checkGiftButton.setText(R.string.label_to_receive);
                holder.shareButton.setVisibility(View.GONE);
                holder.tv_rejected.setVisibility(View.GONE);
                break;
            //未使用
            case 1:
                holder.checkGiftButton.setText(R.string.label_menu_view_gift);
                // is_ship is parsed as well, so it must be numeric; any positive value switches
                // the check button to the delivery label.
                int isShip = Integer.valueOf(myGift.getIs_ship());
                System.out.println("i:" + isShip);
                if (isShip > 0 ) {
                    holder.checkGiftButton.setText("配送");
                }
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.tv_rejected.setVisibility(View.GONE);
                break;
            // Status 3 shows the waiting-for-store-confirmation text and hides sharing. It does
            // not set the check button's label, so that button keeps whatever text it already had.
            case 3:
                holder.tv_rejected.setText(R.string.label_waiting_store_confirm);
                holder.shareButton.setVisibility(View.GONE);
                holder.tv_rejected.setVisibility(View.VISIBLE);
                break;
            //已使用
            case 2:
                holder.checkGiftButton.setText(R.string.label_menu_view_gift);
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.tv_rejected.setVisibility(View.GONE);
                break;
            //默认
            default:
                // Any other status falls back to the plain view label with sharing shown.
                holder.checkGiftButton.setText(R.string.label_menu_view_gift);
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.tv_rejected.setVisibility(View.GONE);
                break;
        }
        holder.giftNumber.setText(myGift.getExpired_time());
        // These tags let CallBack implementations recover the gift from the clicked button.
        holder.checkGiftButton.setTag(myGift);
        holder.shareButton.setTag(myGift);

        // Only the height is forced; the width stays as the layout defines it.
        ViewGroup.LayoutParams lp = holder.giftImage.getLayoutParams();
        lp.height = itemHeight;
        holder.giftImage.setLayoutParams(lp);

        // A new listener is set on each bind because the captured gift differs per row; when
        // mCallBack is null, the buttons do nothing.
        holder.checkGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onViewGiftDetail(v);
                }
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onShare(v);
                }
            }
        });

        //获取礼品缩略图
        AlrodexApp.squareImg.display(holder.giftImage, myGift.getGift_thumb(),
                new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View view, String url,
                                                Bitmap bitmap, BitmapDisplayConfig config,
                                                BitmapLoadFrom from) {
                        ((ImageView) view).setImageBitmap(bitmap);
                        // After a load completes, the adapter asks the list to rebind its visible
                        // rows.
                        MyGiftAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoadFailed(View view, String url,
                                             Drawable defaultDrawable) {
                        ((ImageView) view).setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.android)); // 替换成默认图标
                    }
                });

        holder.giftTitle.setText(myGift.getGift_name());

        // 用户图像 获取用户头像资源
        AlrodexApp.squareImg.display(holder.userIcon, myGift.getFrom_avatar(),
                new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View view, String url,
                                                Bitmap bitmap, BitmapDisplayConfig config,
                                                BitmapLoadFrom from) {
                        ((CircularImage) view).setImageBitmap(bitmap);
                        MyGiftAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoadFailed(View view, String url,
                                             Drawable defaultDrawable) {
                        ((CircularImage) view).setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.android)); // 替换成默认图标
                    }
                });

        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // The sender's id goes into a Bundle under "uid" for FriendInfoActivity to read.
                mBundle.putString("uid", myGift.getFrom_uid());
                mIntent.putExtras(mBundle);
                mIntent.setClass(context, FriendInfoActivity.class);
                context.startActivity(mIntent);
            }
        });
        // Anonymous gifts hide the avatar, which also removes it as the tap target that opens the
        // sender's profile.
        if (TextUtils.equals(IS_ANONYMOUS, myGift.getAnonymous())) {
            holder.txtAnonymous.setVisibility(View.VISIBLE);
            holder.userIcon.setVisibility(View.GONE);
        } else {
            holder.txtAnonymous.setVisibility(View.GONE);
            holder.userIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    /**
     * Implemented by the screen that owns the list; each method receives the clicked button, whose
     * tag is that row's MyGift.
     */
    public static interface CallBack {
        /**
         * 查看礼品
         */
        public void onViewGiftDetail(View v);

        /**
         * 分享礼品
         */
        public void onShare(View v);
    }

    /**
     * Child views of one row, kept as the row view's tag.
     */
    private static class ViewHolder {

        ImageView giftImage;
        TextView giftTitle, giftNumber;
        TextView tv_rejected;
        Button checkGiftButton, shareButton;

        CircularImage userIcon;
        TextView txtAnonymous;
    }


}
