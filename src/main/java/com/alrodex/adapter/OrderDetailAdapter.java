/*
 * Binds each Order_Items of a list into an order_item row showing the gift image, name, quantity
 * and price, with the three texts built by String.format from string resources. Every row also
 * gets a fresh OrderHeadAdapter that fills its HorizontalListView with the item's users as
 * avatars. Tapping the gift image reads the row's item back from the image's tag and opens
 * GiftDetailActivity with the gift id and image. Rows are recycled through a ViewHolder stored as
 * the row view's tag.
 */
package com.alrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.GiftDetailActivity;
import com.alrodex.models.Order_Items;
import com.alrodex.views.HorizontalListView;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Order_Items> list;
	private ViewHolder holder;

	public List<Order_Items> getList() {
		return list;
	}

	public void setList(List<Order_Items> list) {
		this.list = list;
	}

	public OrderDetailAdapter(Context context, List<Order_Items> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// Throws NullPointerException if the list was set to null through the constructor or
		// setList.
		return list.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The holder field is reassigned on every call, so it only describes the row being
			// bound in the current call.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			holder.imgGift = (ImageView) convertView
					.findViewById(R.id.img_gift);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txt_gift_name);
			holder.txtQty = (TextView) convertView
					.findViewById(R.id.txt_gift_qty);
			holder.txtFee = (TextView) convertView
					.findViewById(R.id.txt_should_pay);
			holder.listHead = (HorizontalListView) convertView
					.findViewById(R.id.list_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlrodexApp.squareImg.display(holder.imgGift, list.get(position)
				.getGift_image());

		// The item is kept on the image view so the click handler works from the view it receives
		// rather than from a position.
		holder.imgGift.setTag(list.get(position));
		holder.imgGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getTag() instanceof Order_Items) {
					Order_Items item = (Order_Items) view.getTag();
					Intent detailIntent = new Intent();
					detailIntent.putExtra("gift_id", item.getGift_id());
					detailIntent.putExtra("shareImage", item.getGift_image());
					System.out.println("!!!!!!!!!!!!!!!!!!!!!" + item.getGift_image());
					detailIntent.setClass(context, GiftDetailActivity.class);
					context.startActivity(detailIntent);
				}
			}
		});


		
		holder.txtName.setText(String.format(context
				.getString(R.string.label_gift_name), list.get(position)
				.getGift_name()));
		holder.txtQty.setText(String.format(context
				.getString(R.string.label_gift_number), list.get(position)
				.getQty()));
		holder.txtFee.setText(String.format(context
				.getString(R.string.label_should_pay), list.get(position)
				.getPrice()));
		// A new adapter is built on each bind, so a recycled row never keeps the previous item's
		// users.
		OrderHeadAdapter adapter = new OrderHeadAdapter(context, list.get(
				position).getUsers());
		holder.listHead.setAdapter(adapter);
		Intent intent = new Intent();
		intent.putExtra("giftName", list.get(position).getGift_name());

		return convertView;
	}

	private static class ViewHolder {
		ImageView imgGift;
		TextView txtName;
		TextView txtQty;
		TextView txtFee;
		HorizontalListView listHead;

	}
}
