/*
 * Shows a list of FavoriteStore stores, each row with a thumbnail, the store name and a gift-count
 * line formatted through the label_gift_count string. It uses the same favorite_list_item layout
 * and square-image sizing as the gift and fans adapters. The caller must supply the list through
 * setList before display and call notifyDataSetChanged after replacing it.
 */
package com.alrodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.FavoriteStore;
import com.alrodex.utils.UIUtils;

import java.util.List;

public class FavoriteStoreAdapter extends BaseAdapter{
    private Context context;
    private ViewHolder holder;
    private List<FavoriteStore> list;
    /**
     * Side length in pixels for each store thumbnail.
     */
    private int imageWidth;
    public List<FavoriteStore> getList() {
        return list;
    }

    public void setList(List<FavoriteStore> list) {
        this.list = list;
    }

    public FavoriteStoreAdapter(Context context, int imageWidth) {
        this.imageWidth = imageWidth;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.img_view);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtRemark = (TextView) convertView.findViewById(R.id.txt_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Works only when the context is an Activity, since the display metrics come from its
        // window.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two fifths of the screen width minus 24dp; at 480px wide with 24dp as 36px, (480 - 36) *
        // 2 / 5 = 177.
        final int imageHeight = (dm.widthPixels - UIUtils.dip2px(context, 24)) * 2 / 5;
        final ViewGroup.LayoutParams lp = holder.imgView.getLayoutParams();
        lp.height = imageHeight;
        holder.imgView.setLayoutParams(lp);
        AlrodexApp.rectImg.display(holder.imgView,list.get(position).getThumb_image());
        ViewGroup.LayoutParams linearParams = holder.imgView.getLayoutParams();
        // This second pass sets both sides to imageWidth, replacing the height just computed.
        linearParams.width = imageWidth;
        linearParams.height = imageWidth;
        holder. imgView.setLayoutParams(linearParams);

        holder.txtName.setText(list.get(position).getName());
        // The store's gift count fills the label_gift_count placeholder.
        holder.txtRemark.setText(String.format(context.getString(R.string.label_gift_count), list.get(position).getGift_count()));

        return convertView;
    }

    private static class ViewHolder {
        ImageView imgView;
        TextView txtName;
        TextView txtRemark;
    }
}
