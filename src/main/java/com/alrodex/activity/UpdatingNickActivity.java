/*
 * Lets the user change their nickname. The field is pre-filled from the "nick" extra with the
 * cursor at the end. On save, a non-empty value goes to MemberService.updateNick in an AsyncTask.
 * The server message is shown in every case. Status "1" closes the screen, "-1" opens login, and
 * no response shows a failure message.
 */
package com.alrodex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.services.MemberService;

public class UpdatingNickActivity extends BaseActivity implements View.OnClickListener {

	private EditText txtNick;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nick);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_update_nick);
		
		findViewById(R.id.btn_save).setOnClickListener(this);
		
		txtNick = (EditText) findViewById(R.id.text_nick);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			txtNick.setText(bundle.getString("nick"));
		}
		// Puts the cursor after the pre-filled text. setSelection needs a Spannable, which is why
		// there is an instanceof check.
		CharSequence text = txtNick.getText();
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String nick = txtNick.getText().toString();
			// Only empty text is rejected. A nickname of spaces alone is still sent.
			if (nick != null && !nick.isEmpty()) {
				new UpdateNickTask(nick).execute();
			} else {
				// 检查用户名
				Toast.makeText(this, R.string.et_register_hint_nickname, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新用户名
	 */
	private class UpdateNickTask extends AsyncTask<String, ApiResult, ApiResult> {
		/**
		 * The text is captured at the click, so later edits do not change the request.
		 */
		private String username;
		
		public UpdateNickTask(String username) {
			this.username = username;
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			MemberService memberService = new MemberService();
			return memberService.updateNick(username);
		}

		@Override
		protected void onPostExecute(ApiResult result) {

			if (result != null) {
				Toast.makeText(UpdatingNickActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":
					break;
				case "1":
					finish();
					break;
				case "-1":
					// 未登录
					startActivity(new Intent(UpdatingNickActivity.this, LoginActivity.class));
					break;
				}
			} else {
				Toast.makeText(UpdatingNickActivity.this, R.string.msg_update_nick_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
