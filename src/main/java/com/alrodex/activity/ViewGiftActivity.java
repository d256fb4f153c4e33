/*
 * Shows the view-gift layout, with a back icon and the view-gift title in the action bar.
 */
package com.alrodex.activity;

import android.os.Bundle;

import com.alrodex.R;

public class ViewGiftActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_gift);
		setActionBarIcon(R.drawable.back);

		setActionBarTitle(R.string.label_menu_view_gift);
	}

}
