/*
 * Lists the user's favorite gifts; each row has a checkbox that starts checked, and unchecking it
 * removes the favorite through RemoveFavoriteTask. On status "1" the owning MyFavoritesFragment is
 * asked to refresh its favorites rather than the row being changed here, and on failure the box is
 * re-checked. Rows are reused through a ViewHolder tag, and the image height is two fifths of the
 * screen width less 24dp. setList must be called before the adapter is used.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.LoginActivity;
import com.alrodex.fragments.MyFavoritesFragment;
import com.alrodex.models.ApiResult;
import com.alrodex.models.MyFavoriteGift;
import com.alrodex.services.FavoriteService;
import com.alrodex.utils.UIUtils;

import java.util.List;

public class MyFavoriteGiftAdapter extends BaseAdapter{
	private Context context;
	private ProgressDialog progressDialog;
	private ViewHolder holder;
	private List<MyFavoriteGift> list;
	/**
	 * Asked to reload the favorites after a removal succeeds.
	 */
	private MyFavoritesFragment myFavoritesFragment;
	
	public List<MyFavoriteGift> getList() {
		return list;
	}

	public void setList(List<MyFavoriteGift> list) {
		this.list = list;
	}

	public MyFavoriteGiftAdapter(Context c, MyFavoritesFragment myFavoritesFragment){
		this.context = c;
		this.myFavoritesFragment = myFavoritesFragment;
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
		View view = convertView;
		if(convertView == null){
			this.holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.my_favorite_list_item, null);
			holder.chkFavorite = (CheckBox)view.findViewById(R.id.chk_favorite);
			holder.imgView = (ImageView) view.findViewById(R.id.img_view);
			holder.txtName = (TextView) view.findViewById(R.id.txt_name);
			holder.txtRemark = (TextView) view.findViewById(R.id.txt_remark);
			holder.txtAddress = (TextView) view.findViewById(R.id.txt_address);
			holder.txtTag = (TextView)view.findViewById(R.id.txt_tag);
			view.setTag(holder);
		}else{
			this.holder = (ViewHolder)view.getTag();
		}
		
		//重新定义高度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Same sizing as the gift list: for example, (1080 - 72) * 2 / 5 = 403 px when 24dp
		// converts to 72 px on a 1080 px wide screen.
		int height = (dm.widthPixels - UIUtils.dip2px(this.context, 24))*2/5;
		android.view.ViewGroup.LayoutParams lp = holder.imgView.getLayoutParams();
		lp.height = height;
		holder.imgView.setLayoutParams(lp);
		
		AlrodexApp.rectImg.display(this.holder.imgView, this.list.get(position).getThumb_image());
		this.holder.txtName.setText(this.list.get(position).getGift_name());
		// Here txtRemark shows the current price with the RMB label, not an original price.
		this.holder.txtRemark.setText(String.format(this.context.getString(R.string.label_RMB), this.list.get(position).getPrice()));
		this.holder.txtAddress.setText(this.list.get(position).getVenue());
		this.holder.txtTag.setText(this.list.get(position).getTag());		
		holder.position = position;
		// setChecked runs while the previous bind's listener is still attached; a change to true
		// is ignored by that listener, since it acts only on false.
		holder.chkFavorite.setChecked(true);
		// onCheckedChanged also fires for changes made in code, so when a task re-checks the box
		// to true, the change passes through here without starting anything.
		holder.chkFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					// The box is passed in so the task can re-check it when the removal fails.
					new RemoveFavoriteTask(list.get(position).getGift_id(), position, buttonView).execute();
				}
			}
		});
		return view;
	}
	
	private static class ViewHolder{
		ImageView imgView;
		TextView txtName;
		TextView txtRemark;
		TextView txtAddress;
		TextView txtTag;
		CheckBox chkFavorite;
		int position;
	}
	
	private class RemoveFavoriteTask extends AsyncTask<String,ApiResult,ApiResult> {
		private String gift_id;
		private int position;
		private CompoundButton chkFavorite;

		public RemoveFavoriteTask(String gift_id, int position, CompoundButton chkFavorite) {
			this.gift_id = gift_id;
			this.position = position;
			this.chkFavorite = chkFavorite;
		}

		@Override
		protected void onPreExecute() {
			// Shows a new dialog only if none is showing, so several quick removals share one
			// dialog.
			if(progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
				progressDialog = ProgressDialog.show(context, "", context.getString(R.string.msg_favorite_removing));
			}
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			// Runs on a background thread; a null return is handled in onPostExecute as a failure.
			FavoriteService favoriteService = new FavoriteService();
			return favoriteService.RemoveGiftFavorites(gift_id);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(null != result) {
				// The server message is shown for every non-null result, before the status is
				// handled.
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":
					chkFavorite.setChecked(true);//如果出现错误，则重新选中
					break;
				case "1":
					myFavoritesFragment.RefreshFavoriteGift();//刷新数据
					break;
				case "-1":
		 			chkFavorite.setChecked(true);//如果出现错误，则重新选中
					Intent loginIntent = new Intent(context, LoginActivity.class);
					((Activity)context).startActivityForResult(loginIntent, 8); //跳到登录页面
					break;
				// Any other status leaves the box unchecked and the list unrefreshed.
				default:
					break;
				}
			} else {
				Toast.makeText(context, R.string.msg_favorite_remove_failed, Toast.LENGTH_SHORT).show();
				chkFavorite.setChecked(true);//如果出现错误，则重新选中
			}
		}
	}
}
