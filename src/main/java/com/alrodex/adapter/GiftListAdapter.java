/*
 * Binds a list of GiftList items into rows and lets the user add or remove each gift as a favorite
 * from the row's checkbox. getView inflates a row, or reuses one through the ViewHolder kept in
 * the view's tag. It sizes the main image from the screen width, fills the texts and up to three
 * icon images, then wires the checkbox. Checking the box starts AddFavoriteTask when a login user
 * exists and otherwise opens LoginActivity; unchecking it starts RemoveFavoriteTask. Both tasks
 * share the adapter's progressDialog, and on status "1" they update is_fav on the list items so a
 * later rebind shows the new state.
 */
package com.alrodex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.LoginActivity;
import com.alrodex.models.ApiResult;
import com.alrodex.models.GiftList;
import com.alrodex.models.Member;
import com.alrodex.services.FavoriteService;
import com.alrodex.services.MemberService;
import com.alrodex.utils.UIUtils;

import java.util.List;

public class GiftListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Shared by both favorite tasks: each task's onPostExecute dismisses whatever dialog this
	 * field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Reassigned on every getView call, so it is the holder of whichever row was bound last. The
	 * favorite tasks are given the tapped checkbox instead.
	 */
	private ViewHolder holder;
	/**
	 * Set through setList; getCount, getItem and getView read it directly, so it must be non-null
	 * before the adapter is attached to a list view.
	 */
	private List<GiftList> list;
	
	public List<GiftList> getList() {
		return list;
	}

	public void setList(List<GiftList> list) {
		this.list = list;
	}

	public GiftListAdapter(Context c){
		this.context = c;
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
		// The row position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when there is no view to recycle; storing the holder in the tag
		// lets recycled rows skip the findViewById lookups.
		if(convertView == null){
			this.holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.my_favorite_list_item, null);
			holder.chkFavorite = (CheckBox)view.findViewById(R.id.chk_favorite);
			holder.imgView = (ImageView) view.findViewById(R.id.img_view);
			holder.imgIcon = (ImageView) view.findViewById(R.id.img_icon1);
			holder.imgIcon2 = (ImageView) view.findViewById(R.id.img_icon2);
			holder.imgIcon3 = (ImageView) view.findViewById(R.id.img_icon3);
			holder.txtName = (TextView) view.findViewById(R.id.txt_name);
			holder.txtPrice = (TextView) view.findViewById(R.id.txt_price);
			holder.txtRemark = (TextView) view.findViewById(R.id.txt_remark);
			holder.txtAddress = (TextView) view.findViewById(R.id.txt_address);
			holder.txtTag = (TextView)view.findViewById(R.id.txt_tag);
			holder.firstSplit = view.findViewById(R.id.split_first);
			view.setTag(holder);
		}else{
			this.holder = (ViewHolder)view.getTag();
		}
		//重新定义高度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The image height is two fifths of the screen width less 24dp, using integer division;
		// for example, a 1080 px wide screen where 24dp converts to 72 px gives (1080 - 72) * 2 /
		// 5 = 403 px.
		int height = (dm.widthPixels - UIUtils.dip2px(this.context, 24))*2/5;
		android.view.ViewGroup.LayoutParams lp = holder.imgView.getLayoutParams();
		lp.height = height;
		holder.imgView.setLayoutParams(lp);
		
		AlrodexApp.rectImg.display(this.holder.imgView, this.list.get(position).getImage());		
		this.holder.txtName.setText(this.list.get(position).getGift_name());		
		// The price and the original price are each formatted into their label string resources
		// before display.
		this.holder.txtPrice.setText(String.format(this.context.getString(R.string.label_RMB), this.list.get(position).getPrice()));
		this.holder.txtRemark.setText(String.format(this.context.getString(R.string.label_ori_price), this.list.get(position).getOri_price()));
		
		//中划线
		this.holder.txtRemark.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Strike-through and anti-alias are set both through setPaintFlags and on the paint
		// itself, so the original price is drawn crossed out; these calls replace any other flags
		// the paint had.
		this.holder.txtRemark.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
				
		/*显示默认图片*/
			int picNum;
			// Every icon view is first shown with the default image, so a recycled row never keeps the
			// previous row's icon URLs or hidden icons.
			AlrodexApp.rectImg.display(this.holder.imgIcon, "http://www.shop.example/statics/images/list-icon-special.png");
			AlrodexApp.rectImg.display(this.holder.imgIcon2, "http://www.shop.example/statics/images/list-icon-special.png");
			AlrodexApp.rectImg.display(this.holder.imgIcon3, "http://www.shop.example/statics/images/list-icon-special.png");
			this.holder.imgIcon.setVisibility(View.VISIBLE);
			this.holder.imgIcon2.setVisibility(View.VISIBLE);
			this.holder.imgIcon3.setVisibility(View.VISIBLE);

		/*获得优惠图片的URL*/
		    String iconsText= this.list.get(position).getIcons().toString();
		 	
		  iconsText= iconsText.replace("[","");
          iconsText= iconsText.replace("]","");
          String[] iconUrls= iconsText.split("\\,");
          // Splitting an empty string still yields one empty element, so the empty case is tested
          // on the text and not on the array length; "[]" gives 0 icons.
          if("".equals(iconsText))
			picNum=0;
			else picNum= iconUrls.length;
		   
		/*根据获得的URL加载正确区域的图片*/
			//0
			if(picNum==0){
			
			// With no icons, all three icon views are hidden.
			this.holder.imgIcon.setVisibility(View.GONE);
			this.holder.imgIcon2.setVisibility(View.GONE);
			this.holder.imgIcon3.setVisibility(View.GONE);	
			
		}
			//1
			if(picNum==1){
			
			 // One icon fills only the first view; the other two are hidden.
			 AlrodexApp.rectImg.display(this.holder.imgIcon, iconUrls[0]);

			this.holder.imgIcon2.setVisibility(View.GONE);
			this.holder.imgIcon3.setVisibility(View.GONE);	

		   }
			//2
		if(picNum==2){
			// Two icons fill the first two views, and the third view is hidden.
			AlrodexApp.rectImg.display(this.holder.imgIcon, iconUrls[0]); 		   	      
			AlrodexApp.rectImg.display(this.holder.imgIcon2, iconUrls[1]);
			this.holder.imgIcon3.setVisibility(View.GONE);	   
		}
			//3
		if(picNum==3){
			// Three icons fill all three views. A count above three matches none of these
			// branches, so all three views keep the default image shown above.
			AlrodexApp.rectImg.display(this.holder.imgIcon, iconUrls[0]);		   		     
		    AlrodexApp.rectImg.display(this.holder.imgIcon2,iconUrls[1]);		   		    	  
		    AlrodexApp.rectImg.display(this.holder.imgIcon3,iconUrls[2]);		
		    
		    System.out.println(this.list.get(position).getGift_name());
		    System.out.println("三个优惠图片都要显示");
		}		 	
			//绑定保存
					this.holder.txtAddress.setText(this.list.get(position).getVenue());
					this.holder.txtTag.setText(this.list.get(position).getTag());							
					holder.position = position;
		//如果没有原价取消换行
					if("".equals(this.list.get(position).getOri_price())){
						 // With an empty original price, the crossed-out text and its divider are
						 // hidden, and the address gets wrap-content layout params with zero
						 // margins.
						 this.holder.txtRemark.setVisibility(View.GONE);	
						this.holder.firstSplit.setVisibility(View.GONE);	
						LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
					   lpl.setMargins(0, 0, 0, 0);  
					   holder.txtAddress.setLayoutParams(lpl) ;
					}else{
						// Visibility is restored here because a recycled row may have hidden these
						// views for an earlier item.
						this.holder.txtRemark.setVisibility(View.VISIBLE);
						this.holder.firstSplit.setVisibility(View.VISIBLE);
					}
				
				System.out.println("原价:"+this.list.get(position).getOri_price()+"现价:"+this.list.get(position).getPrice());
		//处理check box
		if("1".equals(this.list.get(position).getIs_fav())){
			// The checkbox state is set from is_fav on every bind, with "1" meaning favorite, so a
			// recycled row never keeps the previous item's state.
			holder.chkFavorite.setChecked(true);
		}else{
			holder.chkFavorite.setChecked(false);
		}
		// A new listener is set on every bind and captures this call's position. By the time
		// onClick runs, the box has already toggled: unchecked means remove, and checked means
		// add.
		holder.chkFavorite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CheckBox chkBox = (CheckBox)v;
				if(!chkBox.isChecked()){
					// The tapped box itself is passed in so the task can revert it, because the
					// holder field may already point to another row.
					new RemoveFavoriteTask(list.get(position).getGift_id(), chkBox).execute();
				}else {
		 			MemberService member_service = new MemberService();
		 			Member member = member_service.getLoginUser();
		 			if(member != null) {		 				
		 				new AddFavoriteTask(list.get(position).getGift_id(), chkBox).execute();
		 			} else {
		 				Intent intent = new Intent(context, LoginActivity.class);
		 				intent.putExtra("info", R.string.msg_login_first);//登录提示
		 				context.startActivity(intent);
		 				// Without a logged-in member, the tick is undone at once and LoginActivity
		 				// opens with the login-first message resource id as the "info" extra.
		 				chkBox.setChecked(false);
		 			}
				}
			}
		});
		
				return view;
	}
	
	private void setLine(int position, View leftView){
		int rest = (this.list.size()%3);
		if(position + rest+1>this.list.size()){
			leftView.setVisibility(View.GONE);
		}
	}

	private static class ViewHolder{
		ImageView imgView;
		ImageView imgIcon;
		ImageView imgIcon2;
		ImageView imgIcon3;
		TextView txtName;
		TextView txtPrice;
		TextView txtRemark;
		TextView txtAddress;
		TextView txtTag;
		View firstSplit;
		CheckBox chkFavorite;
		int position;
		private View view;
	}

	/**
	 * Adds the favorite off the main thread. Status "0", status "-1" or a null result unchecks the
	 * box, and "-1" also opens LoginActivity for result with request code 8. Status "1" keeps the
	 * tick.
	 */
	private class AddFavoriteTask extends AsyncTask<String,ApiResult,ApiResult> {
		private FavoriteService mFavoriteService;
		private String gift_id;
		private CheckBox chkFavorite;

		public AddFavoriteTask(String gift_id, CheckBox chkFavorite) {
			mFavoriteService = new FavoriteService();
			this.gift_id = gift_id;
			this.chkFavorite = chkFavorite;
		}

		@Override
		protected void onPreExecute() {
			// Always shows a new dialog and overwrites the shared field, unlike the removal task,
			// which reuses a dialog that is already showing.
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.msg_favorite_adding));
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			// Runs on a background thread; a null return is treated as a failure in onPostExecute.
			return mFavoriteService.addGiftFavorite(gift_id);
		}

		@Override
		protected void onPostExecute(ApiResult result){
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(null != result) {
				// The server message is shown for every non-null result, before the status is
				// handled.
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":			
					chkFavorite.setChecked(false);
					break;					
				case "1":
					// The row's item keeps the new state, so the row shows it when bound again.
					for (GiftList gift : list) if (gift_id.equals(gift.getGift_id())) gift.setIs_fav("1");
					break;
				case "-1":
		 			chkFavorite.setChecked(false);
		 			Intent loginIntent = new Intent(context, LoginActivity.class);
					((Activity)context).startActivityForResult(loginIntent, 8); //跳到登录页面
					break;
				// Any other status leaves the box as the user set it, and is_fav stays unchanged.
				default:
					break;
				}				
			} else {
				// A null result shows the generic failure message and undoes the tick.
				Toast.makeText(context, R.string.msg_favorite_add_failed, Toast.LENGTH_SHORT).show();
				chkFavorite.setChecked(false);
			}
		}
	}

	/**
	 * Removes the favorite. Failure, a null result or status "-1" re-checks the box. Status "1"
	 * keeps it unchecked and marks the row's item as no favorite.
	 */
	private class RemoveFavoriteTask extends AsyncTask<String,ApiResult,ApiResult> {
		private String gift_id;
		private CheckBox chkFavorite;

		public RemoveFavoriteTask(String gift_id, CheckBox chkFavorite) {
			this.gift_id = gift_id;
			this.chkFavorite = chkFavorite;
		}

		@Override
		protected void onPreExecute() {
			// A new dialog is shown only when none is showing, so quick successive removals share
			// one dialog, and the first task to finish dismisses it.
			if(progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
				progressDialog = ProgressDialog.show(context, "", context.getString(R.string.msg_favorite_removing));
			}
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			FavoriteService favoriteService = new FavoriteService();
			return favoriteService.RemoveGiftFavorites(gift_id);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(null != result) {
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":					
					chkFavorite.setChecked(true);
					break;					
				case "1":
					// Every item with this gift id is marked "0", not only the tapped row's item.
					for (GiftList gift : list) if (gift_id.equals(gift.getGift_id())) gift.setIs_fav("0");
					break;
				// Besides re-checking the box, "-1" opens LoginActivity for result with request
				// code 8.
				case "-1":
		 			chkFavorite.setChecked(true);
		 			Intent loginIntent = new Intent(context, LoginActivity.class);
					((Activity)context).startActivityForResult(loginIntent, 8); //跳到登录页面
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(context, R.string.msg_favorite_remove_failed, Toast.LENGTH_SHORT).show();
				chkFavorite.setChecked(true);
			}
		}
	}
}
