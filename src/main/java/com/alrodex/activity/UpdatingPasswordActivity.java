/*
 * Changes the password after checks on the client side, with a shortcut to
 * RetrievePasswordActivity. registerMember validates the old, new and confirm fields and then
 * starts UpdatePasswordTask. That task shows a progress dialog and calls
 * MemberService.updatePassword. A status of "1" returns RESULT_OK to the caller and finishes,
 * while the back button returns RESULT_CANCELED.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.services.MemberService;

public class UpdatingPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText txtOldPwd;
	private EditText txtNewPwd;
	private EditText txtConfirmPwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_update_password);
		
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.btn_retrieve_password).setOnClickListener(this);
		
		txtOldPwd = (EditText) findViewById(R.id.text_old_password);
		txtNewPwd = (EditText) findViewById(R.id.text_new_password);
		txtConfirmPwd = (EditText) findViewById(R.id.text_confirm_password);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retrieve_password:
			startActivity(new Intent(this, RetrievePasswordActivity.class));
			break;
		case R.id.btn_finish:
			registerMember();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Tells the calling activity that no password change happened.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	/**
	 * 校验输入并提交修改密码
	 */
	private void registerMember() {
		// Checks run in three passes: all three fields non-empty, then each length from 6 to 20,
		// then new equal to confirm. The first failure focuses its field, shows a toast and
		// returns. For example, old "abc" with an empty new field reports the empty new field, not
		// the short old one.
		String oldPwd = txtOldPwd.getText().toString();
		String newPwd = txtNewPwd.getText().toString();
		String confirmPwd = txtConfirmPwd.getText().toString();

		if (oldPwd != null
				&& !oldPwd.isEmpty()) {

		} else {
			txtOldPwd.requestFocus();
			Toast.makeText(this, R.string.et_hint_old_password, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (newPwd != null
				&& !newPwd.isEmpty()) {

		} else {
			txtNewPwd.requestFocus();
			Toast.makeText(this, R.string.et_hint_new_password, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (confirmPwd != null
				&& !confirmPwd.isEmpty()) {

		} else {
			txtConfirmPwd.requestFocus();
			Toast.makeText(this, R.string.et_hint_confirm_password, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Length is counted in chars, with both ends included: 5 fails, while 6 and 20 pass.
		if (oldPwd != null
				&& !oldPwd.isEmpty()
				&& oldPwd.length() >= 6
				&& oldPwd.length() <= 20) {

		} else {
			txtOldPwd.requestFocus();
			Toast.makeText(this, R.string.msg_register_password_legnth_required, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (newPwd != null
				&& !newPwd.isEmpty()
				&& newPwd.length() >= 6
				&& newPwd.length() <= 20) {

		} else {
			txtNewPwd.requestFocus();
			Toast.makeText(this, R.string.msg_register_password_legnth_required, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (confirmPwd != null
				&& !confirmPwd.isEmpty()
				&& confirmPwd.length() >= 6
				&& confirmPwd.length() <= 20) {

		} else {
			txtConfirmPwd.requestFocus();
			Toast.makeText(this, R.string.msg_register_password_legnth_required, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 检查密码
		if (!newPwd.equals(confirmPwd)) {
			txtConfirmPwd.requestFocus();
			Toast.makeText(this, R.string.msg_register_not_same_password, Toast.LENGTH_SHORT).show();
			return;
		} else {
			new UpdatePasswordTask(oldPwd, newPwd).execute();
		}
	}

	
	private class UpdatePasswordTask extends AsyncTask<String, ApiResult, ApiResult> {
		/**
		 * Each task owns its own dialog, made in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog progressDialog;
		private String oldPwd, newPwd;
		
		public UpdatePasswordTask(String oldPwd, String newPwd) {
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(UpdatingPasswordActivity.this,
					"", UpdatingPasswordActivity.this.getString(R.string.msg_updating_password));
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			MemberService memberService = new MemberService();
			return memberService.updatePassword(oldPwd, newPwd);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			// The dialog is dismissed before the result is looked at, so a null response also
			// closes it.
			progressDialog.dismiss();
			
			if (result != null) {
				Toast.makeText(UpdatingPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":
					break;
				case "1":
					// RESULT_OK is set only here. Status "0" leaves the form open to be corrected
					// after the server message is shown.
					setResult(RESULT_OK);
					finish();
					break;
				case "-1":
					// 未登录
					startActivity(new Intent(UpdatingPasswordActivity.this, LoginActivity.class));
					break;
				}
			} else {
				Toast.makeText(UpdatingPasswordActivity.this, R.string.msg_update_password_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
