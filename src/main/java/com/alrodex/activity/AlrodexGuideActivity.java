/*
 * Splash screen that, for a signed-in user, binds push messaging to that user's uid, then after a
 * one-second delay sends the first launch to FirstGuideActivity and later launches to
 * MainActivity, finishing itself either way.
 */
package com.alrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.alrodex.R;
import com.alrodex.models.Member;
import com.alrodex.services.MemberService;
import com.alrodex.utils.UIUtils;

public class AlrodexGuideActivity extends Activity {
	/**
	 * Delay in milliseconds before the routing Runnable below runs.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1*1000;
	private final Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	
	/**信鸽推送绑定帐号**/
		if(new MemberService().isSignIn()){
			Member member = new MemberService().getLoginUser();
			// If getLoginUser returns null, the bind still happens, with an empty account.
			String account = "";
			if(member != null){
				account = member.getUid();
			}
			
			UIUtils.BindXGPush(getApplicationContext(), account);
		}
		
		handler.postDelayed(new Runnable(){
	        public void run() {
	        	/**只在第一次运行的时候显示**/
				SharedPreferences mSharedPreferences = getSharedPreferences("first_guide", Activity.MODE_PRIVATE);
				Boolean isFirstTime = mSharedPreferences.getBoolean("first",true);
				if (isFirstTime){
					// The flag is cleared and committed before leaving, so the guide shows only on
					// the first launch that reaches this point.
					SharedPreferences.Editor mEditor = mSharedPreferences.edit();
					mEditor.putBoolean("first", false);
					mEditor.commit();
					Intent mainIntent = new Intent(AlrodexGuideActivity.this, FirstGuideActivity.class);
		            AlrodexGuideActivity.this.startActivity(mainIntent);
		            AlrodexGuideActivity.this.finish();  			
				}else{
					Intent mainIntent = new Intent(AlrodexGuideActivity.this, MainActivity.class);
		            AlrodexGuideActivity.this.startActivity(mainIntent);
		            AlrodexGuideActivity.this.finish();  					
				}
	        }
	        }, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early, e.g. with Back, opens neither screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
