/*
 * Binds a list of favorite stores to list rows, and each row keeps its child views in a ViewHolder
 * stored as the row's tag. getView sizes the thumbnail from the screen width, loads it through the
 * shared AlrodexApp.squareImg loader, and shows the store name, a formatted gift count and an
 * optional tag. RemoveFavoriteTask removes one favorite through FavoriteService off the main
 * thread, using the shared progressDialog field for feedback. When the server reports success, it
 * asks the owning MyFavoritesFragment to refresh. setList must be called before the adapter is
 * attached, and the context must be an Activity because getView casts it to one.
 */
package com.alrodex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.LoginActivity;
import com.alrodex.fragments.MyFavoritesFragment;
import com.alrodex.models.ApiResult;
import com.alrodex.models.MyFavoriteStore;
import com.alrodex.services.FavoriteService;
import com.alrodex.utils.UIUtils;

import java.util.List;

/**
 * 我的收藏的店铺
 */

public class MyFavoriteStoreAdapter extends BaseAdapter {

	private Context context;

	private List<MyFavoriteStore> list;

	/**
	 * Holds the row currently being bound; it is reassigned on every getView call, so it only has
	 * meaning inside that call.
	 */
	private ViewHolder holder;

	/**
	 * Shared by every RemoveFavoriteTask so that a later task can see whether a dialog is already
	 * on screen.
	 */
	private ProgressDialog progressDialog;
	private int screenWidth;

	private MyFavoritesFragment myFavoritesFragment;

	private static class ViewHolder {
		View firstSplit, secondSplit, view_line;
		ImageView imgView;
		CheckBox chkFavorite;
		TextView txtName, txtRemark, txtAddress, txtTag;

		int position;
	}

	public List<MyFavoriteStore> getList() {
		return list;
	}

	public void setList(List<MyFavoriteStore> list) {
		this.list = list;

	}

	public MyFavoriteStoreAdapter(Context context,
			MyFavoritesFragment myFavoritesFragment) {

		this.context = context;
		this.myFavoritesFragment = myFavoritesFragment;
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

		// Only a newly inflated row looks up its child views; a recycled row gets them back from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_favoritestore_list_item, null);

			holder.imgView = (ImageView) convertView
					.findViewById(R.id.img_view);

			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);

			holder.txtRemark = (TextView) convertView
					.findViewById(R.id.txt_remark);

			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.txt_address);

			holder.txtTag = (TextView) convertView.findViewById(R.id.txt_tag);
			holder.view_line = convertView.findViewById(R.id.view_line);
			holder.secondSplit = convertView.findViewById(R.id.txt_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast requires the adapter's context to be an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Two fifths of the screen width after subtracting 24dp; on a 1080-pixel screen where 24dp
		// is 72 pixels, this gives (1080 - 72) * 2 / 5 = 403.
		int imageHeight = (dm.widthPixels - UIUtils.dip2px(context, 24)) * 2 / 5;
		ViewGroup.LayoutParams lp = holder.imgView.getLayoutParams();
		lp.height = imageHeight;
		holder.imgView.setLayoutParams(lp);

		WindowManager wm = this.myFavoritesFragment.getActivity()
				.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		AlrodexApp.squareImg.display(holder.imgView, list.get(position)
				.getThumb_image());
		AlrodexApp.squareImg.display(holder.imgView, list.get(position)
				.getThumb_image());
		ViewGroup.LayoutParams linearParams = holder.imgView.getLayoutParams(); // 取图片控件当前的布局参数
		// The thumbnail becomes a square of half the screen width minus 58 pixels, e.g. (1080 -
		// 58) / 2 = 511, and this replaces the height set above.
		linearParams.width = (width - 58) / 2;
		linearParams.height = (width - 58) / 2;
		holder.imgView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		holder.txtName.setText(list.get(position).getName());
		holder.txtRemark.setText(String.format(
				context.getString(R.string.label_gift_count),
				list.get(position).getGift_count()));

		holder.txtName.setText(list.get(position).getName());
		holder.txtRemark.setText(String.format(
				context.getString(R.string.label_gift_count),
				list.get(position).getGift_count()));

		holder.txtAddress.setVisibility(View.GONE);
		holder.txtTag.setText(list.get(position).getTag());
		// The tag must be non-null because equals is called on it; an empty tag hides both the tag
		// text and its separator. Both branches set visibility so that a recycled row never keeps
		// the previous store's state.
		if (list.get(position).getTag().equals("")) {
			holder.secondSplit.setVisibility(View.GONE);

			holder.txtTag.setVisibility(View.GONE);
		} else {
			holder.secondSplit.setVisibility(View.VISIBLE);
			holder.txtTag.setVisibility(View.VISIBLE);
		}

		// The name must also be non-null; an empty name hides the name view.
		if (list.get(position).getName().equals("")) {
			holder.txtName.setVisibility(View.GONE);
		} else {
			holder.txtName.setVisibility(View.VISIBLE);
		}
		holder.position = position;

		// Even positions hide the divider line and odd positions show it, so positions 0 and 2
		// hide it while 1 and 3 show it.
		if (position % 2 == 0) {
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.view_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class RemoveFavoriteTask extends
			AsyncTask<String, ApiResult, ApiResult> {

		private String vid;
		private int position;

		public RemoveFavoriteTask(String vid, int position) {

			this.vid = vid;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {

			// A new dialog is created only when none is showing, so overlapping removals share one
			// dialog.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog
						.show(context, "", context
								.getString(R.string.msg_favorite_removing));
			}
		}

		@Override
		protected ApiResult doInBackground(String... params) {

			FavoriteService favoriteService = new FavoriteService();
			return favoriteService.RemoveStoreFavorites(vid);
		}

		@Override
		protected void onPostExecute(ApiResult result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result != null) {

				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT)
						.show();

				// "1" means the store was removed, so the fragment reloads. "-1" opens
				// LoginActivity for result with request code 8. "0" and any other status only show
				// the server message.
				switch (result.getStatus()) {

				case "1":

					myFavoritesFragment.RefreshFavoriteStore();
					break;
				case "0":

					break;
				case "-1":
					Intent loginIntent = new Intent(context,
							LoginActivity.class);
					((Activity) context).startActivityForResult(loginIntent,
							8);

					break;
				default:
					break;
				}
			} else {

				// A null result means no usable response, so a fixed failure message replaces the
				// server message.
				Toast.makeText(context, R.string.msg_favorite_remove_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
