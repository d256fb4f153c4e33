/*
 * Last step of password recovery: it sends the phone, the verification code and a new password to
 * MemberService.lostpassUpdate. The password must be non-empty and must equal the confirmation
 * field before anything is sent. The request runs in UpdatePasswordTask off the main thread. A
 * non-null result shows the server's message and closes the screen only on status "1"; a null
 * result shows a local failure toast.
 */
package com.alrodex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.services.MemberService;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener
{
    private EditText newPasswordEditText;
    private EditText passwordAgainEditText;

    private String phone;
    private String verifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);
        setActionBarIcon(R.drawable.back);
        setActionBarTitle(R.string.label_set_password);

        newPasswordEditText = (EditText) findViewById(R.id.et_new_password);
        passwordAgainEditText = (EditText) findViewById(R.id.et_new_password_again);
        // The phone and the code sent to it come from the screen that started this one.
        phone = getIntent().getStringExtra("phone");
        verifyCode = getIntent().getStringExtra("verifyCode");

        findViewById(R.id.btn_set_password_finish).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home arrow goes back, and the call then still reaches the superclass.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.btn_set_password_finish:
                String password = newPasswordEditText.getText().toString();
                String passwordConfirm = passwordAgainEditText.getText().toString();

                // The first field is checked for emptiness before the fields are compared; neither
                // is trimmed, so "abc" and "abc " count as different and show the mismatch toast.
                if (password != null && !password.isEmpty())
                {
                    if (!password.equals(passwordConfirm))
                    {
                        Toast.makeText(this, R.string.msg_register_not_same_password, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The task captures phone, code and password when it is built, so later
                        // edits to the fields do not change a request already started.
                        new UpdatePasswordTask(phone, verifyCode, password).execute();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.label_input_new_password, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * execute is called with no arguments; everything the request needs comes from the
     * constructor.
     */
    private class UpdatePasswordTask extends AsyncTask<String, ApiResult, ApiResult>
    {
        private String phone;
        private String code;
        private String password;

        public UpdatePasswordTask(String phone, String code, String password)
        {
            this.phone = phone;
            this.code = code;
            this.password = password;
        }

        @Override
        protected ApiResult doInBackground(String... params)
        {
            MemberService memberService = new MemberService();
            return memberService.lostpassUpdate(phone, code, password);
        }

        @Override
        protected void onPostExecute(ApiResult result)
        {
            // A null result means the request itself failed; the screen stays open so the user can
            // try again.
            if (result != null)
            {
                Toast.makeText(SetPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                // The status is compared as the string "1"; any other status shows the server's
                // message but keeps the screen open.
                if ("1".equals(result.getStatus()))
                {
                    SetPasswordActivity.this.finish();
                }
            }
            else
            {
                Toast.makeText(SetPasswordActivity.this, R.string.msg_set_password_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
