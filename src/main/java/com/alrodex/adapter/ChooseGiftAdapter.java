/*
 * Binds a list of UseGiftItem gifts into rows, each showing a gift image, name, quantity, the
 * sender's avatar and two buttons. The check button opens ReceivedGiftDetailActivity with a MyGift
 * built from the row's item. The avatar opens FriendInfoActivity for the sender's uid. The use
 * button asks for confirmation and then runs UseGiftTask, which shows a progress dialog and calls
 * GiftService.useGift with the item's ug_id on a background thread. A non-null ApiResult goes,
 * together with the item, to the registered OnListenUseGiftResult, and a null result shows a
 * failure toast instead. Each clickable view carries its row's data as a tag, so the listeners
 * read the row they are bound to at click time.
 */
package com.alrodex.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.FriendInfoActivity;
import com.alrodex.activity.ReceivedGiftDetailActivity;
import com.alrodex.models.ApiResult;
import com.alrodex.models.MyGift;
import com.alrodex.models.UseGiftItem;
import com.alrodex.services.GiftService;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.CircularImage;

import java.util.List;

public class ChooseGiftAdapter extends BaseAdapter {

    private Context context;
    private List<UseGiftItem> list;
    private ViewHolder holder;
    /**
     * Image height in pixels: screen width minus 25dp of spacing, divided by three; if dip2px
     * turns 25dp into 75px, a 1080px-wide screen gives (1080 - 75) / 3 = 335.
     */
    private int itemHeight;
    private static final float SPACE = 25f;
    /**
     * Set in UseGiftTask.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    private OnListenUseGiftResult onListenUseGiftResult;

    /**
     * Receives the server reply to a useGift call together with the item it was for; null replies
     * are turned into a toast and never reach it.
     */
    public static interface OnListenUseGiftResult{
        void useGiftResult(ApiResult apiResult,UseGiftItem item);
    }

    public void setOnListenUseGiftResult(OnListenUseGiftResult onListenUseGiftResult) {
        this.onListenUseGiftResult = onListenUseGiftResult;
    }

    /**
     * The list is kept by reference, so getList hands back the same list, and changes made to it
     * show up after notifyDataSetChanged.
     */
    public ChooseGiftAdapter(Context context, List<UseGiftItem> list) {
        this.context = context;
        this.list = list;
        this.itemHeight = (context.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(context, SPACE)) / 3;
    }

    public List<UseGiftItem> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UseGiftItem myGift = list.get(position);
        // A fresh row is inflated and its views cached in a ViewHolder; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_gift_list_item, null);
            holder.giftImage = (ImageView) convertView.findViewById(R.id.my_gift_img);
            holder.giftTitle = (TextView) convertView.findViewById(R.id.my_gift_title);
            holder.giftNumber = (TextView) convertView.findViewById(R.id.my_gift_number);
            holder.checkGiftButton = (Button) convertView.findViewById(R.id.btn_check_gift);
            holder.useButton = (Button) convertView.findViewById(R.id.btn_use);
            holder.userIcon = (CircularImage) convertView.findViewById(R.id.user_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled row may still carry a previous item.
        holder.checkGiftButton.setTag(myGift);
        holder.useButton.setTag(myGift);
        holder.userIcon.setTag(myGift.getFrom_user().getUid());
        // Fixes every gift image to itemHeight, so cells line up whatever the bitmap size.
        ViewGroup.LayoutParams lp = holder.giftImage.getLayoutParams();
        lp.height = itemHeight;
        holder.giftImage.setLayoutParams(lp);
        holder.checkGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof UseGiftItem){
                    UseGiftItem useGift = (UseGiftItem) v.getTag();
                    Intent mIntent = new Intent();
                    // Only the gift id, ug_id and thumbnail are copied into the MyGift handed to
                    // the detail screen.
                    MyGift myGift = new MyGift();
                    myGift.setGift_id(useGift.getGift_id());
                    myGift.setUg_id(useGift.getUg_id());
                    myGift.setGift_thumb(useGift.getThumb());
                    System.out.println("giftID:"+useGift.getGift_id()+"ugid"+useGift.getUg_id()+"thum"+useGift.getThumb());
                    mIntent.putExtra("myGift", myGift);
                    mIntent.setClass(context, ReceivedGiftDetailActivity.class);
                    context.startActivity(mIntent);
                }
            }
        });

        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.msg_exchange_gift_title)
                        .setMessage(R.string.msg_exchange_gift_content)
                        .setPositiveButton(R.string.msg_more_version_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tag is read when the dialog is confirmed, giving the item
                                // the row holds at that moment.
                                UseGiftItem myGift = (UseGiftItem) v.getTag();
                                new UseGiftTask(myGift).execute();
                            }
                        })
                        .setNegativeButton(R.string.msg_more_version_no, null)
                        .show();
            }
        });

        AlrodexApp.squareImg.display(holder.giftImage, myGift.getThumb());
        holder.giftTitle.setText(myGift.getGift_name());
        holder.giftNumber.setText(myGift.getQty());
        // On success the loaded bitmap is set on the CircularImage, and notifyDataSetChanged
        // rebinds the visible rows; a failed load leaves the icon untouched.
        AlrodexApp.squareImg.display(holder.userIcon, myGift.getFrom_user().getAvatar(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                ((CircularImage) container).setImageBitmap(bitmap);
                notifyDataSetChanged();

            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {

            }
        });
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // Passes the uid tagged at bind time as a string extra named "uid".
                mBundle.putString("uid", v.getTag().toString());
                mIntent.putExtras(mBundle);
                mIntent.setClass(context, FriendInfoActivity.class);
                context.startActivity(mIntent);
            }
        });
        return convertView;
    }

    /**
     * Holds the item captured when the dialog was confirmed; the String parameters are not read.
     */
    private class UseGiftTask extends AsyncTask<String,ApiResult,ApiResult> {
        private UseGiftItem ug;

        public UseGiftTask(UseGiftItem ug) {
            this.ug = ug;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.msg_using_gift));
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            GiftService giftService = new GiftService();
            // Runs off the UI thread; onPostExecute treats a null return as failure.
            return giftService.useGift(ug.getUg_id());
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            // The dialog is closed before the result is reported, whether it succeeded or not.
            if (progressDialog != null){
                progressDialog.dismiss();
            }

            if (apiResult != null){
                // With no listener registered, a successful result is dropped without notice.
                if (onListenUseGiftResult != null){
                    onListenUseGiftResult.useGiftResult(apiResult,ug);
                }
            }else {
                Toast.makeText(context, R.string.msg_use_gift_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Caches a row's child views, so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        ImageView giftImage;
        TextView giftTitle;
        TextView giftNumber;
        Button checkGiftButton;
        Button useButton;
        CircularImage userIcon;
    }
}
