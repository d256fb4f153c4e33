package com.alrodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.AlrodexApp;
import com.alrodex.R;
import com.alrodex.models.Gift;

import java.util.List;

/**
 * Home grid items: the picture (the item's venue, the same address the home panel hands to
 * webView as its thumbnail) and the tag. setList must be called before use.
 */
public class HomePageAdapter extends BaseAdapter {
	private Context context;
	private List<Gift> list;

	public HomePageAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Gift> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * The home panel reads the tapped Gift through getItemAtPosition.
	 */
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_page_item, null);
		}
		Gift gift = list.get(position);
		AlrodexApp.rectImg.display((ImageView) convertView.findViewById(R.id.img_view), gift.getVenue());
		((TextView) convertView.findViewById(R.id.txt_tag)).setText(gift.getTag());
		return convertView;
	}
}
