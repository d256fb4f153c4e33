package com.alrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alrodex.R;

public class StoreConfirmActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btnCancel;
	private MyThread myThread;
	/**
	 * Loop condition for MyThread. It is cleared before each interrupt so the loop exits instead
	 * of sleeping again.
	 */
	private boolean flag = true;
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
		
		myThread = new MyThread();
		myThread.start();
	}


	@Override
	public void onDestroy() {
		flag = false;
		if (myThread != null) {
			myThread.interrupt();
			myThread = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// onCreate already started a thread, so this check prevents a second one on the first
		// resume. After a pause it starts a fresh one.
		if (myThread == null || !myThread.isAlive()) {
			flag = true;
			myThread = new MyThread();
			myThread.start();
		}
		super.onResume();

	}

	@Override
	public void onPause() {
		flag = false;
		if (myThread != null) {
			myThread.interrupt();
			myThread = null;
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
	
	private class MyThread extends Thread{
		@Override
		public void run() {
			// Wakes every 2000 ms until flag is false or the thread is interrupted. A thread
			// interrupted by onPause ends even when a resume has set flag again for its successor.
			while (flag) {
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
