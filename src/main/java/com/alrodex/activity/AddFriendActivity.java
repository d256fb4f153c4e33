/*
 * Looks up a member by email address or mobile number, then lets the user open that member's
 * details or send a friend request. The editor listener checks the text and starts
 * SearchFriendTask. Its result fills either the member card or the not-exist message, and it
 * stores the member in a field that both click branches read, so a successful search must come
 * first. Both tasks share one progress dialog, and leaving the screen tells the caller through the
 * result code whether its friend list changed.
 */
package com.alrodex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ContactMember;
import com.alrodex.models.StatusResult;
import com.alrodex.services.ContactMemberService;
import com.alrodex.utils.DateUtils;
import com.alrodex.utils.StringUtils;
import com.alrodex.views.CircularImage;
import com.alrodex.views.ClearEditText;

public class AddFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private ClearEditText mClearEditText;
	private RelativeLayout layMember;

	private CircularImage imgHead;
	private TextView txtUsername;
	private TextView txtBirth;

	private RelativeLayout layNotExist;
	private TextView txtNotExist;
	private Button btnAddFriend;

	private ProgressDialog progressDialog;
	/**
	 * Member from the latest search with status "1"; it can lack a uid, in which case the card
	 * stays hidden.
	 */
	private ContactMember member;

	/**
	 * Set when the details screen reports a change, so leaving returns result 1 instead of 0 and
	 * the caller knows to reload its friend list.
	 */
	private boolean needRefreshFriendList=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adding_friend);

		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_add_friend);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setOnEditorActionListener(new OnSearchEditorActionListener());

		layMember = (RelativeLayout) findViewById(R.id.layout_member);
		imgHead = (CircularImage) findViewById(R.id.img_head);
		txtUsername = (TextView) findViewById(R.id.txt_username);
		txtBirth = (TextView) findViewById(R.id.txt_birth);

		layNotExist = (RelativeLayout) findViewById(R.id.layout_not_exist);
		txtNotExist = (TextView) findViewById(R.id.txt_not_exist);
		btnAddFriend = (Button) findViewById(R.id.btn_add_friend);

		layMember.setVisibility(View.GONE);
		layNotExist.setVisibility(View.GONE);

		layMember.setOnClickListener(this);
		btnAddFriend.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 102:
			// Result 1 from the details screen (request 102, started from the member card) means
			// the relationship changed, so the search runs again with the current box text to
			// refresh the button label.
			if (resultCode == 1) {
				needRefreshFriendList=true;
				new SearchFriendTask(mClearEditText.getText().toString().trim())
				.execute();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The flag becomes result 1 or 0 and is then reset.
		if(needRefreshFriendList){
			setResult(1);
		}else{
			setResult(0);
		}
		needRefreshFriendList=false;
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key with the same 1-or-0 result as onBackPressed, but calls finish
		// directly instead of going through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(needRefreshFriendList){
				needRefreshFriendList=false;
				setResult(1);
			}else{
				setResult(0);
			}
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_member:
			Intent detailIntent = new Intent(this, FriendInfoActivity.class);
			Bundle bundle = new Bundle();
			// member comes from the last successful search; the card is made visible only when
			// that member has a uid.
			bundle.putString("uid", member.getFriend_uid());
			detailIntent.putExtras(bundle);
			startActivityForResult(detailIntent, 102);
			break;
		case R.id.btn_add_friend:
			// The button's label doubles as its state: the search sets the add label only when
			// is_friend is not "1", so an already-friend member never starts a request.
			if (getString(R.string.label_add_friend).equals(
					btnAddFriend.getText())) {
				new AddFriendTask(member.getFriend_uid()).execute();
			}
			break;
		}
	}

	private class OnSearchEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Accepts the keyboard's send action or a hardware Enter key; event is null when an
			// editor action is not caused by a key, hence the check before reading its key code.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

				// Only text that StringUtils accepts as an email address or a mobile number is
				// searched; anything else shows a format-error toast and starts no task.
				if (StringUtils.IsEmailAddress(mClearEditText.getText()
						.toString().trim())
						|| StringUtils.IsMobileNumber(mClearEditText.getText()
								.toString().trim())) {
					if (!"".equals(mClearEditText.getText().toString().trim())) {
						new SearchFriendTask(mClearEditText.getText()
								.toString().trim()).execute();
					}
				} else {
					Toast.makeText(AddFriendActivity.this,
							R.string.msg_phone_email_format_error,
							Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	}

	private class AddFriendTask extends
			AsyncTask<String, StatusResult, StatusResult> {

		private String friend_uid;

		public AddFriendTask(String friend_uid) {
			this.friend_uid = friend_uid;
		}

		@Override
		protected void onPreExecute() {
			// Reuses a dialog that is already showing, so overlapping tasks don't stack dialogs;
			// whichever task finishes first dismisses the shared one.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(AddFriendActivity.this,
						"", getString(R.string.msg_adding_friend));
			}
		}

		@Override
		protected StatusResult doInBackground(String... params) {
			ContactMemberService memberService = new ContactMemberService();
			return memberService.addFriend(friend_uid);
		}

		@Override
		protected void onPostExecute(StatusResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result != null) {
				Toast.makeText(AddFriendActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				// Status "1" sets RESULT_OK and closes the screen, and "-1" opens LoginActivity;
				// "0" and any other status do nothing beyond the message toasted above.
				switch (result.getStatus()) {
				case "0":

					break;
				case "1":
					setResult(RESULT_OK);
					finish();
					break;
				case "-1":
					startActivity(new Intent(AddFriendActivity.this,
							LoginActivity.class));
					break;
				}
			} else {
				Toast.makeText(AddFriendActivity.this,
						R.string.msg_add_friend_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private class SearchFriendTask
			extends
			AsyncTask<String, ApiResponse<ContactMember>, ApiResponse<ContactMember>> {

		private String username;

		public SearchFriendTask(String username) {
			this.username = username;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(AddFriendActivity.this, "",
						getString(R.string.msg_searching_friend));
			}
		}

		@Override
		protected ApiResponse<ContactMember> doInBackground(String... params) {
			ContactMemberService memberService = new ContactMemberService();
			// Searches with the text captured when the task was built, not the box's current
			// contents.
			return memberService
					.searchFriend(username);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ApiResponse<ContactMember> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result != null) {
				// Unlike AddFriendTask, the server message is toasted only for "0" and "-1"; an
				// unlisted status leaves both panels as they were.
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(AddFriendActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					break;
				case "1":
					member = result.getData();
					
					if (member != null
							&& !StringUtils.IsNullOrEmpty(member.getFriend_uid())) {
						if (!StringUtils.IsNullOrEmpty(member.getAvatar())) {
							AlrodexApp.squareImg.display(imgHead,
									member.getAvatar());
						} else {
							imgHead.setImageResource(R.drawable.user);
						}

						txtUsername.setText(member.getUsername());
						txtBirth.setText(DateUtils.toString(member.getBirth(),
								DateUtils.FORMAT_YYYY_MM_DD,
								DateUtils.FORMAT_CHINESE_MM_DD));

						// "1" gives the already-friend label, which onClick ignores; any other
						// value, null included, gives the add label.
						if ("1".equals(member.getIs_friend())) {
							btnAddFriend
									.setText(R.string.label_already_been_friend);
						} else {
							btnAddFriend.setText(R.string.label_add_friend);
						}

						layMember.setVisibility(View.VISIBLE);
						layNotExist.setVisibility(View.GONE);
					} else {
						// Status "1" with no member uid counts as not found; the message is filled
						// with the untrimmed box text.
						txtNotExist.setText(String.format(
								getString(R.string.msg_member_not_exist),
								mClearEditText.getText().toString()));

						layMember.setVisibility(View.GONE);
						layNotExist.setVisibility(View.VISIBLE);
					}
					break;
				case "-1":
					Toast.makeText(AddFriendActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(AddFriendActivity.this,
							LoginActivity.class));
					break;
				}
			} else {
				Toast.makeText(AddFriendActivity.this,
						R.string.msg_search_friend_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
