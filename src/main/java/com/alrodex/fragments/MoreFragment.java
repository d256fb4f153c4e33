/*
 * Builds the More screen: the app version from PackageManager, the size of the image cache folder
 * under AlrodexApp.cachePath, and a service phone number plus feedback, follow and contact links
 * fetched by MoreInfoTask. Taps in onClick start a phone call, open FeedbackActivity with a link
 * and a LoadUrlType naming the page, or clear both image caches. moreInfo starts as an empty
 * AppMore and is replaced only when the fetch succeeds, so taps before that pass its unset values.
 */
package com.alrodex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.FeedbackActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.AppMore;
import com.alrodex.services.AppMoreService;

import java.io.File;

public class MoreFragment extends Fragment implements View.OnClickListener {
	private TextView txtServicePhone;
	private TextView txtCacheSize;
	private TextView txtVersion;
	private ProgressDialog progressDialog;
	private AppMore moreInfo;
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setActionBarTitle(R.string.user_zone_more);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_more, null);
		txtServicePhone = (TextView) rootView.findViewById(R.id.text_more_customer_service);
		txtCacheSize = (TextView) rootView.findViewById(R.id.text_more_cache_size);
		txtVersion = (TextView) rootView.findViewById(R.id.text_version);
		txtVersion.setText(getVersion());
		
		rootView.findViewById(R.id.layout_more_customer_service).setOnClickListener(this);
		rootView.findViewById(R.id.layout_more_feedback).setOnClickListener(this);
		rootView.findViewById(R.id.layout_more_cache).setOnClickListener(this);
		rootView.findViewById(R.id.layout_more_follow).setOnClickListener(this);
		rootView.findViewById(R.id.layout_contact_us).setOnClickListener(this);

		// Any exception while measuring, such as listFiles returning null for a missing folder, is
		// swallowed and the size shows as 0.00 K.
		long cacheSize = 0;
        try {
          cacheSize = getFolderSize(new File(AlrodexApp.cachePath));
        } catch (Exception e) {
        	 
        }
        
         // Integer division picks the unit: 1048576 bytes and up show megabytes, e.g. 3145728
         // gives 3.00 M, while 512000 gives 0 here and shows 500.00 K.
         if (cacheSize/1048576>=1) 
        	 txtCacheSize.setText(String.format("%.2f", cacheSize/1048576.0)+ " M");
         
         else 
        	 txtCacheSize.setText(String.format("%.2f", cacheSize/1024.0)+ " K");

		moreInfo = new AppMore();
		new MoreInfoTask().execute();

		return rootView;
	}
	
	public String getVersion() {
		
		String localVersion = "";
		try {
			// Any failure here, such as NameNotFoundException, falls back to the
			// msg_more_not_found string.
			PackageManager manager = mActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			localVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			localVersion = mActivity.getString(R.string.msg_more_not_found);
		}
		return localVersion;
	}

	@Override
	public void onClick(View v) {

		Intent intentFeedback = new Intent(mActivity, FeedbackActivity.class);
		switch (v.getId()) {
		case R.id.layout_more_customer_service:
			// ACTION_CALL places the call directly rather than opening the dialer, using whatever
			// number the label holds, which is the layout's text until MoreInfoTask fills it.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel://" + txtServicePhone.getText()));
			startActivity(intent);
			break;
		case R.id.layout_more_feedback:
			intentFeedback.putExtra("LoadUrlKey", moreInfo.getFeedback());
			intentFeedback.putExtra("LoadUrlType", "LoadFeedback");
			startActivity(intentFeedback);
			break;
		case R.id.layout_more_cache:
			// Both caches are cleared on the UI thread, so the dialog is shown and dismissed
			// within this one click, and the label is set to zero without measuring the folder
			// again.
			progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_clearing_cache));
			AlrodexApp.rectImg.clearCache();
			AlrodexApp.squareImg.clearCache();
			txtCacheSize.setText("0.00 K");
			progressDialog.dismiss();
			break;
		case R.id.layout_more_follow:
			intentFeedback.putExtra("LoadUrlKey", moreInfo.getFollow());
			intentFeedback.putExtra("LoadUrlType", "LoadFollow");
			startActivity(intentFeedback);
			break;
		case R.id.layout_contact_us:
			intentFeedback.putExtra("LoadUrlKey", moreInfo.getContact());
			intentFeedback.putExtra("LoadUrlType", "LoadContactUs");
			startActivity(intentFeedback);
			break;
		}
	}

	private long getFolderSize(File file) {
		long size = 0;
		// Recurses into subfolders and adds plain file lengths, giving bytes across the whole
		// tree; a folder that cannot be listed makes listFiles return null and the loop throw,
		// which onCreateView catches.
		File[] fileList = file.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			// 如果下面还有文件
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	private class MoreInfoTask extends AsyncTask<String, ApiResponse<AppMore>, ApiResponse<AppMore>> {

		@Override
		protected ApiResponse<AppMore> doInBackground(String... params) {
			return new AppMoreService().getMoreInfo();
		}

		@Override
		protected void onPostExecute(ApiResponse<AppMore> result) {
			// Only status 1 replaces moreInfo and the phone label; a null result or any other
			// status keeps the defaults.
			if (result != null && "1".equals(result.getStatus())) {
				moreInfo = result.getData();
				txtServicePhone.setText(moreInfo.getTel());
			}

		}

	}
}
