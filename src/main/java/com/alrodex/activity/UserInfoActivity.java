/*
 * Shows the logged-in member's profile and lets the user edit it through rows that open other
 * screens, a gender dialog, a date picker or an avatar flow. initViewData reads the member from
 * MemberService on create and on every resume and fills the text views. Edits saved here run as
 * AsyncTasks that call MemberService in the background, then reload the member and refresh one
 * view on status "1", or open LoginActivity on "-1". The avatar flow is a chain of activity
 * results: chooser (0), camera (1) or gallery (2), crop (7), then upload, with takePhotoUrl
 * carrying the image URI between steps. All tasks share one progressDialog.
 */
package com.alrodex.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Member;
import com.alrodex.models.ProfileDetail;
import com.alrodex.services.MemberService;
import com.alrodex.utils.DateUtils;
import com.alrodex.utils.StringUtils;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.CircularImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Request codes used with startActivityForResult: 0 head chooser, 1 camera, 2 gallery, 3 nickname,
 * 4 password, 5 phone, 6 email, 7 crop, 8 login; onActivityResult dispatches on the same numbers.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by every task in this class; a task only creates a new dialog when none is showing,
     * so overlapping tasks reuse one and the first to finish dismisses it.
     */
    private ProgressDialog progressDialog;
    private MemberService memberService;

    private CircularImage imgUserHead;
    private TextView txtNick;
    private TextView txtBirth;
    private TextView txtGender;
    private TextView txtPhone;
    private TextView txtEmail;
    private TextView txtPhoneBind;
    private TextView txtEmailBind;
    private TextView txtScores;
    /**
     * Value picked in the gender dialog, seeded with the preselected item so pressing OK without a
     * change still sends a value.
     */
    private String gender;
    /**
     * Birth date as year-month-day text without zero padding when built by dateListener, or the
     * stored or default string set by showBirthDialog.
     */
    private String birth;

    /**
     * Image URI carried from the camera or gallery result into the crop request; for the camera it
     * is the MediaStore row inserted before capture.
     */
    private  Uri takePhotoUrl;
    /**
     * Logged-in member as last read from MemberService, refreshed by initViewData and after each
     * successful update; the phone, email and birth handlers dereference it, so they rely on a
     * member being logged in.
     */
    private Member member;

    private ProfileDetail profileDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setActionBarIcon(R.drawable.back);
        setActionBarTitle(R.string.title_user_info);
        initFormView();
        // Must follow initFormView, since it writes into the views found there.
        initViewData();
        // Builds the date dialog once; showBirthDialog does nothing until it exists.
        dateDialogInit();
        // The invite count is loaded only here, not on resume.
        new inviteTimesTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored member each time the screen returns, so values changed on other
        // screens, such as the nickname, show up here even though request code 3 has no case in
        // onActivityResult.
        initViewData();
    }

    // 点击事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head:
                // ChangingHeadActivity reports the chosen source through its result code, not its
                // data; see showBottomMenuDailog.
                startActivityForResult(new Intent(UserInfoActivity.this, ChangingHeadActivity.class), 0);
                break;
            case R.id.user_nick:
                Intent intentNick = new Intent(UserInfoActivity.this, UpdatingNickActivity.class);
                intentNick.putExtra("nick", txtNick.getText());
                startActivityForResult(intentNick, 3);
                break;
            case R.id.user_birth:
                showBirthDialog();
                break;
            case R.id.user_gender:
                showSexDialog();
                break;
            case R.id.user_phone:
                Intent bindingPhoneIntent = new Intent(UserInfoActivity.this, BindingPhoneActivity.class);
                Bundle extras = new Bundle();
                // isUpdate is put only when a phone is already bound, telling the binding screen a
                // number exists.
                if (!StringUtils.IsNullOrEmpty(member.getPhone())) {
                    extras.putBoolean("isUpdate", true);
                }
                // The phone screen also receives login_type "bindphone"; the email screen gets no
                // such extra.
                extras.putString("login_type", "bindphone");
                bindingPhoneIntent.putExtras(extras);
                startActivityForResult(bindingPhoneIntent, 5);
                break;
            case R.id.user_email:
                Intent bindingMailIntent = new Intent(UserInfoActivity.this, BindingEmailActivity.class);
                Bundle extrasEmail = new Bundle();
                if (!StringUtils.IsNullOrEmpty(member.getEmail())) {
                    extrasEmail.putBoolean("isUpdate", true);
                }
                bindingMailIntent.putExtras(extrasEmail);
                startActivityForResult(bindingMailIntent, 6);
                break;
            case R.id.user_password:
                startActivityForResult(new Intent(UserInfoActivity.this, UpdatingPasswordActivity.class), 4);
                break;
            case R.id.user_stars:
                // Points are only viewed, so no result is requested.
                startActivity(new Intent(UserInfoActivity.this, SearchingPointsActivity.class));
                break;
            default:
                break;
        }
    }
    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
        builder.setTitle(R.string.label_user_gender);
        final String[] sex = {getString(R.string.text_user_man), getString(R.string.text_user_woman)};
        // Only text equal to the woman string preselects item 1; the man string, the unset label
        // or anything else preselects item 0. Example: a label showing the unset text gives
        // selected 0, so gender starts as the man string.
        int selected = !getString(R.string.text_user_woman).equals(txtGender.getText()) ? 0 : 1;
        gender = sex[selected];

        builder.setSingleChoiceItems(sex, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gender = sex[which];
            }
        });
        builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task takes gender as it is at OK time; cancelling sends nothing, though
                // gender may already hold the new pick.
                new UpdateGenderTask(gender).execute();
            }
        });
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1. Example: year 1990, monthOfYear 0,
            // day 5 gives "1990-1-5".
            birth = new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString();
            // onDateSet may fire more than once per dialog; only a call after OK saves, and
            // clearing the flag stops a second call from saving again.
            if (isBirthOk) {
                new UpdateBirthTask(birth).execute();
                isBirthOk = false;
            }
        }
    };

    private DatePickerDialog dpBirth;

    private void dateDialogInit() {
        if (dpBirth == null) {
            // The 0,0,0 date is a placeholder; showBirthDialog sets the real date with updateDate
            // before each show.
            dpBirth = new DatePickerDialog(UserInfoActivity.this, dateListener, 0, 0, 0);
            // The neutral slot carries the cancel label and clears isBirthOk, so a later onDateSet
            // is ignored.
            dpBirth.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isBirthOk = false;
                }
            });
            dpBirth.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before forwarding the click so dateListener sees it as true.
                    isBirthOk = true;
                    // Since Android 5 the dialog no longer reports the date when it closes, so OK reports it.
                    dpBirth.onClick(dialog, which);
                }
            });
        }
    }

    private boolean isBirthOk = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            // 头像
            case 0:
                // Here resultCode is the chooser's pick: 1 starts the camera, 2 the gallery, any
                // other value does nothing.
                showBottomMenuDailog(resultCode);
                break;
            case 1:
                if (RESULT_OK == resultCode) {
                    // With EXTRA_OUTPUT set, a camera may return no data, or data with no URI.
                    // takePhotoUrl then keeps the URI inserted before the capture.
                    if (data != null && data.getData() != null) {
                        takePhotoUrl = data.getData();
                    }
                    startPhotoZoom(takePhotoUrl);
                }
                break;
            case 2:
                if (RESULT_OK == resultCode) {
                    // A gallery pick reports the image URI in data; when data is null, the
                    // previous takePhotoUrl is cropped instead.
                    if (data != null) {
                        takePhotoUrl = data.getData();
                    }
                    startPhotoZoom(takePhotoUrl);
                }
                break;
            case 4:
            case 5:
            case 6:
                if(resultCode == RESULT_OK) {
                    // After a password, phone or email change the user must log in again; the
                    // login screen's result returns as request 8.
                    startActivityForResult(new Intent(UserInfoActivity.this, LoginActivity.class), 8);
                }
                break;
            case 7:
                doUpload(resultCode, data);
                break;
            case 8:
                // Leaving the login screen without logging in closes this screen too; RESULT_OK
                // keeps it open.
                if(resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
        }
        // Forwarded for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化窗口
     */
    private void initFormView() {
        findViewById(R.id.user_head).setOnClickListener(this);
        findViewById(R.id.user_nick).setOnClickListener(this);
        findViewById(R.id.user_birth).setOnClickListener(this);
        findViewById(R.id.user_gender).setOnClickListener(this);
        findViewById(R.id.user_phone).setOnClickListener(this);
        findViewById(R.id.user_email).setOnClickListener(this);
        findViewById(R.id.user_password).setOnClickListener(this);
        findViewById(R.id.user_stars).setOnClickListener(this);
        imgUserHead = (CircularImage) findViewById(R.id.image_user_head);
        txtNick = (TextView) findViewById(R.id.text_user_nick);
        txtBirth = (TextView) findViewById(R.id.text_user_birth);
        txtGender = (TextView) findViewById(R.id.text_user_gender);
        txtPhone = (TextView) findViewById(R.id.text_user_phone);
        txtEmail = (TextView) findViewById(R.id.text_user_email);
        txtPhoneBind = (TextView) findViewById(R.id.text_user_phone_bind);
        txtEmailBind = (TextView) findViewById(R.id.text_user_email_bind);
        txtScores = (TextView) findViewById(R.id.text_user_stars);
    }

    /**
     * 初始化数据
     */
    private void initViewData() {
        // A new MemberService on each call; this field is also what the tasks' onPostExecute uses
        // to re-read the member.
        memberService = new MemberService();
        member = memberService.getLoginUser();
        if (member != null) {
            // The avatar view keeps its current image when no avatar address is stored.
            if (!StringUtils.IsNullOrEmpty(member.getAvatar())) {
                AlrodexApp.squareImg.display(imgUserHead, member.getAvatar());
            }
            txtNick.setText(member.getUsername());
            // The stored birth is parsed with the year-month-day format and shown in the Chinese
            // month-day format.
            txtBirth.setText(DateUtils.toString(member.getBirth(),DateUtils.FORMAT_YYYY_MM_DD,DateUtils.FORMAT_CHINESE_MM_DD));
            if (StringUtils.IsNullOrEmpty(member.getGender())) {
                txtGender.setText(R.string.text_user_unset);
            } else {
                txtGender.setText(member.getGender());
            }
            txtPhone.setText(member.getPhone());
            // The bind labels follow emptiness: a null or empty phone or email shows unbound,
            // anything else bound.
            txtPhoneBind.setText((StringUtils.IsNullOrEmpty(member.getPhone())
                    ?R.string.text_user_unbinded
                    : R.string.text_user_binded));
            txtEmail.setText(member.getEmail());
            txtEmailBind.setText((!StringUtils.IsNullOrEmpty(member.getEmail())
                    ? R.string.text_user_binded
                    : R.string.text_user_unbinded));
        }
    }

    /**
     * 出生日期设置
     */
    private void showBirthDialog() {

        if (dpBirth != null) {
            // With no stored birth a default date string from resources is used; either way it
            // must parse with FORMAT_YYYY_MM_DD.
            birth = StringUtils.IsNullOrEmpty(member.getBirth()) ? getString(R.string.msg_user_default_birth) : member.getBirth();
            Date birthDate = DateUtils.convertToDate(birth, DateUtils.FORMAT_YYYY_MM_DD);
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthDate);
            // Calendar.MONTH is zero-based like the picker's month, so the values pass straight
            // through.
            dpBirth.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));            dpBirth.setTitle(R.string.label_user_birth);
            dpBirth.show();
        }
    }

    /**
     * 头像上传
     *
     * @param resultCode
     */
    private void showBottomMenuDailog(int resultCode) {
        switch (resultCode) {
            case 1:
                // The camera output goes to external media, so it is only started when storage is
                // mounted; otherwise a toast is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues values = new ContentValues();
                    // Inserts an empty image row to get a content URI; with EXTRA_OUTPUT the
                    // camera writes the photo there, and case 1 of onActivityResult crops this
                    // URI.
                    takePhotoUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUrl);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this, R.string.msg_sdcard_not_exist, Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // The gallery result returns as request 2 with the picked image's URI in its data.
                Intent intentImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentImage, 2);
                break;
        }
    }
    /**
     * 截取选择的照片
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data makes the crop activity put the cropped bitmap into the result extras under
        // "data", which doUpload reads; the result returns as request 7.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 7);
    }
    //上传控件
    private void doUpload(int resultCode, Intent data) {
        // Only a successful crop that carries extras is saved and uploaded; a cancelled crop does
        // nothing.
        if(RESULT_OK == resultCode){
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The same file under the .TempAdavar directory is reused, so each upload
                // overwrites the previous temporary image.
                String filePath = UIUtils.makeFilePath(UserInfoActivity.this, ".TempAdavar");
                filePath += "/" + "temmImg.jpg";
                File flFile = new File(filePath);
                Bitmap photo = bundle.getParcelable("data");
                try {
                    FileOutputStream out = new FileOutputStream(flFile);
                    // JPEG at quality 100, the highest setting, so the crop is stored with the
                    // least compression loss.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                new UpdateAvatarTask(filePath).execute();
            }
        }
    }

    //头像更新
    private class UpdateAvatarTask  extends AsyncTask<String, ApiResponse<Member>, ApiResponse<Member>> {
        private String filePath;

        public UpdateAvatarTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(UserInfoActivity.this, "", getString(R.string.msg_uploading));
            }
        }

        @Override
        protected ApiResponse<Member> doInBackground(String... params) {
            // A separate service instance for the background thread; the result is handled on the
            // UI thread in onPostExecute.
            MemberService memberService = new MemberService();
            return memberService.updateAvatar(filePath);
        }

        @Override
        protected void onPostExecute(ApiResponse<Member> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result != null) {
                // The server message is shown whatever the status.
                Toast.makeText(UserInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                switch (result.getStatus()){
                    // "-1" opens login, "1" reloads the member, "0" only shows the message, and
                    // any other status does the same as "0".
                    case "-1":
                        startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                        break;
                    case "1":
                        member = memberService.getLoginUser();
                        if (!StringUtils.IsNullOrEmpty(member.getAvatar())) {
                            // The cached entry is cleared first so display fetches the image
                            // again, since the new avatar may keep the same address.
                            AlrodexApp.squareImg.clearCache(member.getAvatar());
                            AlrodexApp.squareImg.display(imgUserHead, member.getAvatar(), new BitmapLoadCallBack<View>() {
                                @Override
                                public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                    // Sets the loaded bitmap on the view once loading completes; a
                                    // failed load leaves the old image.
                                    imgUserHead.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadFailed(View view, String uri, Drawable drawable) {
                                }
                            });
                        }
                        break;
                    case "0":
                        break;
                }
            } else {
                // A null response shows a generic upload-failed toast.
                Toast.makeText(UserInfoActivity.this, R.string.msg_upload_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the birth string chosen in the date dialog; on status "1" it redisplays birth from the
     * re-read member rather than from the string it sent.
     */
    private class UpdateBirthTask extends AsyncTask<String, ApiResult, ApiResult> {
        private String birth;
        public UpdateBirthTask(String birth) {
            this.birth = birth;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(UserInfoActivity.this, "", getString(R.string.msg_saving));
            }
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            MemberService memberService = new MemberService();
            return memberService.updateBirth(birth);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                Toast.makeText(UserInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                switch (result.getStatus()){
                    case "-1":
                        startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                        break;
                    case "1":
                        member = memberService.getLoginUser();
                        txtBirth.setText(DateUtils.toString(member.getBirth(),DateUtils.FORMAT_YYYY_MM_DD,DateUtils.FORMAT_CHINESE_MM_DD));
                        break;
                    case "0":
                        break;
                }
            } else {
                Toast.makeText(UserInfoActivity.this, R.string.msg_update_birth_failed, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Same flow as UpdateBirthTask for gender; on success the label shows the gender stored in the
     * re-read member.
     */
    private class UpdateGenderTask extends AsyncTask<String, ApiResult, ApiResult> {
        private String gender;
        public UpdateGenderTask(String gender) {
            this.gender = gender;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(UserInfoActivity.this, "", getString(R.string.msg_saving));
            }
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            MemberService memberService = new MemberService();
            return memberService.updateGender(gender);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                Toast.makeText(UserInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                switch (result.getStatus()){
                    case "-1":
                        startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                        break;
                    case "1":
                        member = memberService.getLoginUser();
                        txtGender.setText(member.getGender());
                        break;
                    case "0":
                        break;
                }
            } else {
                Toast.makeText(UserInfoActivity.this, R.string.msg_update_gender_failed, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Loads profile details once, from onCreate, and writes getInv_times into txtScores.
     */
    private class inviteTimesTask extends AsyncTask<String, Void, ApiResponse<ProfileDetail>> {

        private MemberService mMemberService = new MemberService();

        @Override
        protected void onPreExecute() {
            if(progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(UserInfoActivity.this, "", getString(R.string.msg_member_gift_detail));
            }
        }

        @Override
        protected ApiResponse<ProfileDetail> doInBackground(String... params) {

            member.getUid();
            member.getToken();
            return mMemberService.detail();
        }

        @Override
        protected void onPostExecute(ApiResponse<ProfileDetail> apiResponse) {
            // Only status "1" with non-null data updates the view; any other outcome leaves
            // txtScores unchanged.
            if(apiResponse != null && "1".equals(apiResponse.getStatus())) {
                profileDetail = apiResponse.getData();
                if(profileDetail != null) {
                    txtScores.setText(profileDetail.getInv_times());
                }
            }
            // The dialog is dismissed in every outcome.
            progressDialog.dismiss();
        }
    }
}
