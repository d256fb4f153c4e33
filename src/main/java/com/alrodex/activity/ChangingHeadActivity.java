package com.alrodex.activity;

import android.os.Bundle;
import android.view.View;

import com.alrodex.R;

/**
 * 头像来源: the result code tells UserInfoActivity where the new avatar comes from, 1 the camera
 * and 2 the gallery. Leaving with back returns neither.
 */
public class ChangingHeadActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changing_head);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_changing_head);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_choose_from_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(v.getId() == R.id.btn_take_photo ? 1 : 2);
		finish();
	}
}
