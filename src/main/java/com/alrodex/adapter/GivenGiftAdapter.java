/*
 * Shows the gifts the user has given as rows, each with the gift thumbnail, name, quantity and the
 * receiver's avatar. getView reuses rows through a ViewHolder tag and applies an image height
 * computed once in the constructor. The view-gift and WeChat buttons carry their GivenGift in the
 * view tag and forward clicks to the ClickCallBack supplied by the owner. The avatar opens
 * FriendInfoActivity with the receiver's uid. setList must be called before use, since getCount
 * reads list directly.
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
import com.alrodex.models.GivenGift;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.CircularImage;

import java.util.List;

public class GivenGiftAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<GivenGift> list;
	private ClickCallBack mClickCallBack;
	/**
	 * A to_uid equal to this value is treated as a WeChat friend, and such a row hides the avatar.
	 */
	private static final String IS_WECHAT_FRIEND = "0";
	private int itemHeight;
	/**
	 * Horizontal space in dp that is taken off the screen width before it is divided into three.
	 */
	private static final float SPACE = 25;

	public GivenGiftAdapter(Context c,ClickCallBack mClickCallBack) {
		this.context = c;
		// Computed once per adapter from the screen width; for example, a 1080 px width where 25dp
		// converts to 75 px gives (1080 - 75) / 3 = 335 px.
		itemHeight = (context.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(context,SPACE))/3;
		this.mClickCallBack = mClickCallBack;//创建回调
	}

	public List<GivenGift> getList() {
		return list;
	}

	public void setList(List<GivenGift> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GivenGift givenGift = this.list.get(position);
		View view = convertView;
		if(convertView == null){
			this.holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.my_gift_list_item,null);
			holder.giftImage = (ImageView)view.findViewById(R.id.my_gift_img);
			holder.giftTitle = (TextView)view.findViewById(R.id.my_gift_title);
			holder.giftNumber = (TextView)view.findViewById(R.id.my_gift_number);
			holder.checkGiftButton = (Button)view.findViewById(R.id.btn_check_gift);
			holder.wechatFriendButton = (Button)view.findViewById(R.id.btn_wechat_friend);
			holder.userIcon = (CircularImage)view.findViewById(R.id.user_icon);
			view.setTag(holder);
		}else{
			this.holder = (ViewHolder)view.getTag();
		}
		/*重新定义高度*/
		ViewGroup.LayoutParams lp = holder.giftImage.getLayoutParams();
		lp.height = this.itemHeight;
		holder.giftImage.setLayoutParams(lp);
		/*判断是否是微信好友*/
		if(TextUtils.equals(IS_WECHAT_FRIEND, givenGift.getTo_uid())){
			holder.userIcon.setVisibility(View.GONE);
			holder.wechatFriendButton.setVisibility(View.GONE);
		}else{
			holder.userIcon.setVisibility(View.VISIBLE);
			holder.wechatFriendButton.setVisibility(View.GONE);
		}
		AlrodexApp.squareImg.display(holder.giftImage, givenGift.getGift_thumb());
		holder.giftTitle.setText(givenGift.getGift_name());
		// The quantity is formatted into the label_gift_numbers string resource.
		holder.giftNumber.setText(this.context.getString(R.string.label_gift_numbers,this.list.get(position).getQty()));
		// Every completed avatar load calls notifyDataSetChanged, which rebinds all visible rows.
		// The bitmap is set on the avatar view the load was started for.
		AlrodexApp.squareImg.display(holder.userIcon, givenGift.getTo_avatar(), new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				((CircularImage) container).setImageBitmap(bitmap);
				notifyDataSetChanged();
			}

			// A failed load does nothing in this callback.
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {}
		});

		// The gift goes into the button's tag because the callback receives only the View, and the
		// row's gift can be read back from that tag.
		holder.checkGiftButton.setTag(givenGift);
		holder.checkGiftButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The callback may be null, in which case the click is ignored.
				if(mClickCallBack!=null){
					mClickCallBack.onViewGiftClick(v);
				}
			}
		});
		/*跳转到用户信息*/
		holder.userIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// The uid comes from the gift captured for this bind and is passed under the key
				// "uid".
				mBundle.putString("uid", givenGift.getTo_uid());
				mIntent.putExtras(mBundle);
				mIntent.setClass(context, FriendInfoActivity.class);
				context.startActivity(mIntent);
			}
		});
		holder.wechatFriendButton.setTag(givenGift);
		holder.wechatFriendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mClickCallBack!=null){
					mClickCallBack.onWechatClick(v);
				}
			}
		});
		return view;
	}
	/**
	 * 回调接口
	 */
	public interface ClickCallBack{
		/**
		 * Implemented by the owner; both methods receive the clicked button, whose tag holds the
		 * row's GivenGift.
		 */
		void onViewGiftClick(View view);
		void onWechatClick(View view);
	}

	private static class ViewHolder{
		ImageView giftImage;
		TextView giftTitle;
		TextView giftNumber;
		Button checkGiftButton;
		CircularImage userIcon;
		Button wechatFriendButton;
	}
}
