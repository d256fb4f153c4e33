package com.alrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alrodex.R;

public class StoreConfirmActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btnCancel;
	private WaitThread waitThread;
	/**
	 * Loop condition for WaitThread. It is cleared before each interrupt so the loop exits instead
	 * of sleeping again.
	 */
	private boolean waiting = true;
	private Bundle mBundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_store_confirm);

		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_store_confirm);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		
		Intent mIntent = getIntent();
		mBundle = mIntent.getExtras();
		
		waitThread = new WaitThread();
		waitThread.start();
	}


	@Override
	public void onDestroy() {
		waiting = false;
		if (waitThread != null) {
			waitThread.interrupt();
			waitThread = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// onCreate already started a thread, so this check prevents a second one on the first
		// resume. After a pause it starts a fresh one.
		if (waitThread == null || !waitThread.isAlive()) {
			waiting = true;
			waitThread = new WaitThread();
			waitThread.start();
		}
		super.onResume();

	}

	@Override
	public void onPause() {
		waiting = false;
		if (waitThread != null) {
			waitThread.interrupt();
			waitThread = null;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}

	}
	
	private class WaitThread extends Thread{
		@Override
		public void run() {
			// Wakes every 2000 ms until waiting is false or the thread is interrupted. A thread
			// interrupted by onPause ends even when a resume has set waiting again for its successor.
			while (waiting) {
				try {
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
}
