/*
 * Binds Store entries into activity_choose_store rows showing an image, the name, and either the
 * address or the tag, with a divider on odd positions. The list comes only from setList, so it
 * must be set before the adapter is attached. Two AsyncTasks add or remove a store favorite
 * through FavoriteService off the main thread. Both share one ProgressDialog field, toast the
 * server message, and start LoginActivity for result with request code 8 when the status is "-1".
 * The Context must be an Activity, since row sizing and the login redirect cast it.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.LoginActivity;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Store;
import com.alrodex.services.FavoriteService;
import com.alrodex.utils.UIUtils;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {
	private Context context;
	private List<Store> list;
	private ViewHolder holder;
	private ProgressDialog progressDialog;

	public List<Store> getList() {
		return list;
	}

	public void setList(List<Store> list) {
		this.list = list;
	}

	public StoreListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// Throws NullPointerException until setList has been called, because the constructor
		// leaves the list unset.
		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_choose_store, null);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.img_view);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtRemark = (TextView) convertView
					.findViewById(R.id.txt_remark);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.txt_address);
			holder.txtTag = (TextView) convertView.findViewById(R.id.txt_tag);
			holder.firstSplit = convertView.findViewById(R.id.txt_line);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

	
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The image height starts at two fifths of the screen width less a padding: with a
		// 1080-pixel width and a padding of 72, (1080 - 72) * 2 / 5 = 403 after integer division.
		int imagePadding = UIUtils.dip2px(context, 24.0F);
		int imageItemWidth = dm.widthPixels - imagePadding;
		int scaleImageWidth = imageItemWidth * 2 / 5;
		
		ViewGroup.LayoutParams lp =holder.imgView.getLayoutParams();
		lp.height = scaleImageWidth;
		holder.imgView.setLayoutParams(lp);

		int width = 0;
		WindowManager wm = ((Activity) context)
				.getWindowManager();

		width = wm.getDefaultDisplay().getWidth();

		AlrodexApp.squareImg
				.display(holder.imgView, list.get(position).getImage());
		AlrodexApp.squareImg
				.display(holder.imgView, list.get(position).getImage());

		ViewGroup.LayoutParams linearParams = holder.imgView
				.getLayoutParams();

		// The final size is a square of half the screen width less 58 pixels, replacing the height
		// set above; a 1080-pixel screen gives (1080 - 58) / 2 = 511.
		linearParams.width = (width - 58) / 2;
		linearParams.height = (width - 58) / 2;

		holder.imgView.setLayoutParams(linearParams);

		holder.txtName.setText(list.get(position).getName());

		holder.txtRemark.setVisibility(View.GONE);

		holder.txtAddress.setText(list.get(position).getAddress());
		holder.txtTag.setText(list.get(position).getTag());

		// Only one of address or tag is shown. A non-empty address hides the tag and the divider;
		// an empty address hides both and shows the tag unless the tag is empty too. Both getters
		// must return non-null, as equals is called on them.
		if (list.get(position).getAddress().equals("")) {
			holder.txtAddress.setVisibility(View.GONE);
			holder.firstSplit.setVisibility(View.GONE);
			if (list.get(position).getTag().equals("")) {

				holder.txtTag.setVisibility(View.GONE);

			} else {

				holder.txtTag.setVisibility(View.VISIBLE);

			}

		} else {

			holder.txtAddress.setVisibility(View.VISIBLE);
			holder.firstSplit.setVisibility(View.GONE);
			holder.txtTag.setVisibility(View.GONE);

		}

		// The divider is hidden on even positions (0, 2, 4) and shown on odd ones.
		if (position % 2 == 0) {

			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.view_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}


	private class AddFavoriteTask extends AsyncTask<String, ApiResult, ApiResult> {
		private String vid;
		
		public AddFavoriteTask(String vid){
			this.vid = vid;
		}
		
		@Override
		protected void onPreExecute() {
			// A dialog already showing, for instance from the other task, is reused rather than
			// stacked; onPostExecute dismisses whichever dialog the field holds.
			if (progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.msg_favorite_adding));
			}
			
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			FavoriteService favoriteService = new FavoriteService();
			return favoriteService.addStoreFavorite(vid);
		}
		
		@Override
		protected void onPostExecute(ApiResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
				// Only "-1" triggers an action; "1", "0" and any other status just keep the toast.
				// A null status would throw NullPointerException in this switch.
				switch (result.getStatus()) {
				case "1":
					break;
				case "-1": // Unauthorized
					Intent loginIntent = new Intent(context,LoginActivity.class);
					((Activity)context).startActivityForResult(loginIntent,
							8);
					break;
				case "0":
					break;
				default:
					break;
				}
			} else {
				// A null result gets a fixed failure string, since there is no server message to
				// show.
				Toast.makeText(context, R.string.msg_favorite_add_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class RemoveFavoriteTask extends AsyncTask<String, ApiResult, ApiResult> {
		private String vid;
		
		public RemoveFavoriteTask(String vid) {
			this.vid = vid;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.msg_favorite_removing));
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
			// Handles the result the same way as AddFavoriteTask, only with the remove-failed
			// message.
			if (result != null) {
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "1":
					break;
				case "-1": // Unauthorized
					Intent loginIntent = new Intent(context,LoginActivity.class);
					((Activity)context).startActivityForResult(loginIntent,
							8);
					break;
				case "0":
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(context, R.string.msg_favorite_remove_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private static class ViewHolder {
		ImageView imgView;
		TextView txtName;
		TextView txtRemark;
		TextView txtAddress;
		TextView txtTag;
		View firstSplit;
		View view_line;
		int position;

	}
}
