/*
 * Feeds the avatar cells of the horizontal buyer list inside an order row, one CircularImage per
 * Buyer. Each avatar's tag holds the buyer's uid, and tapping it opens FriendInfoActivity with
 * that uid in a bundle under "uid". The Context must be an Activity, since the click handler casts
 * it before starting the activity.
 */
package com.alrodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.FriendInfoActivity;
import com.alrodex.models.Buyer;
import com.alrodex.utils.StringUtils;
import com.alrodex.views.CircularImage;

import java.util.List;

public class OrderHeadAdapter extends BaseAdapter {
	private Context context;
	private List<Buyer> receiver;
	private ViewHolder holder;
	


	public OrderHeadAdapter(Context context, List<Buyer> receiver) {
		this.context = context;
		this.receiver = receiver;
	}

	@Override
	public int getCount() {
		return receiver.size();
	}

	@Override
	public Object getItem(int position) {
		// Item and id are just the position, so callers get an Integer, not the Buyer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_head_item, null);
			holder.imgHead = (CircularImage) convertView
					.findViewById(R.id.image_given_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlrodexApp.squareImg.display(holder.imgHead, receiver.get(position)
				.getAvatar());
		// The uid is read back from the tag at click time, so a recycled cell opens the buyer it
		// was last bound to.
		holder.imgHead.setTag(receiver.get(position).getUid());
		holder.imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty uid or "0" is treated as no user, and the tap does nothing.
				if (!StringUtils.IsNullOrEmpty(view.getTag().toString())
						&& !"0".equals(view.getTag().toString())) {
					Intent intent = new Intent(context,
							FriendInfoActivity.class);

					Bundle bundle = new Bundle();

					bundle.putString("uid", view.getTag().toString());

					intent.putExtras(bundle);

					((Activity) context).startActivity(intent);
				}
			}
		});
		
		

		return convertView;

	}

	private static class ViewHolder {
		CircularImage imgHead;
	}
}
