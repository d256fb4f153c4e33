/*
 * Shows the outcome of using a gift, taking the server result and the gift item from the launching
 * intent's extras. The result's status decides the rest: "1" means success, with green colours,
 * success texts and a share button, while any other value gives red colours, failure texts and a
 * button that closes the screen. onCreate reads the extras before initFormView because the views
 * are filled from giftItem and isSuccess.
 */
package com.alrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResult;
import com.alrodex.models.ShareContent;
import com.alrodex.models.UseGiftItem;
import com.alrodex.views.CircularImage;

/**
 * 使用礼物操作的结果
 */
public class UsingGiftResultActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layContent;
    private ImageView imgView;
    private CircularImage imgHead;
    private TextView txtName;
    private TextView txtNum;
    private TextView txtStatus;
    private TextView txtMessage;
    private View splitStatus;
    private View splitButton;
    private Button btnOperation;

    /**
     * Server reply read from the extra "UseGiveResult"; only its status is used.
     */
    private ApiResult result;
    /**
     * Gift read from the extra "gift"; its thumb, name, quantity, id and from_user avatar fill the
     * views and the share content.
     */
    private UseGiftItem giftItem;

    // 操作是否成功
    private boolean isSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_gift_result);
        setActionBarIcon(R.drawable.back);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            result = (ApiResult) bundle.getSerializable("UseGiveResult");
            giftItem = (UseGiftItem) bundle.getSerializable("gift");
            // Only status "1" counts as success; "0", "-1" or any other value shows the failure
            // layout.
            isSuccess = "1".equals(result.getStatus());
        }
        // Must come after the extras are read, since it fills the views from giftItem and
        // isSuccess.
        initFormView();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // One button with two meanings, chosen by isSuccess.
            case R.id.btn_operation:
                if(isSuccess) {
                    Intent intentShare = new Intent(UsingGiftResultActivity.this, SharedActivity.class);
                    ShareContent shareContent = new ShareContent();
                    shareContent.setShare_title(giftItem.getGift_name());
                    shareContent.setShare_text(getString(R.string.share_content));
                    shareContent.setShare_image_url(giftItem.getThumb());
                    // The share link is the share_gift_url template formatted with the gift id.
                    shareContent.setShare_url(
                            String.format(getString(R.string.share_gift_url), giftItem.getGift_id()));
                    intentShare.putExtra("ShareContent", shareContent);
                    startActivity(intentShare);
                } else {
                    // On failure the button closes this screen, returning to whichever screen
                    // launched it.
                    finish();
                }
                break;
        }
    }

    private void initFormView() {
        layContent = (LinearLayout) findViewById(R.id.lay_content);
        imgView = (ImageView) findViewById(R.id.img_view);
        imgHead = (CircularImage) findViewById(R.id.img_head);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtNum = (TextView) findViewById(R.id.txt_num);
        txtStatus = (TextView) findViewById(R.id.txt_status);
        txtMessage = (TextView) findViewById(R.id.txt_message);
        splitStatus = findViewById(R.id.split_status);
        splitButton = findViewById(R.id.split_button);
        btnOperation = (Button) findViewById(R.id.btn_operation);

        AlrodexApp.squareImg.display(imgView, giftItem.getThumb());
        // The head image shows the avatar of the gift's from_user.
        AlrodexApp.squareImg.display(imgHead, giftItem.getFrom_user().getAvatar());
        txtName.setText(String.format(getString(R.string.label_gift_name), giftItem.getGift_name()));
        txtNum.setText(String.format(getString(R.string.label_gift_number), giftItem.getQty()));
        // Both branches set the same views, differing only in colours, texts and the button label.
        if(isSuccess) {
            setActionBarTitle(R.string.title_using_gift_success);
            layContent.setBackgroundColor(getResources().getColor(R.color.green_success));
            txtStatus.setText(getString(R.string.label_using_gift_success));
            txtMessage.setText(getString(R.string.label_using_gift_success_msessage));
            splitStatus.setBackgroundColor(getResources().getColor(R.color.green_success_split));
            splitButton.setBackgroundColor(getResources().getColor(R.color.green_success_split));
            btnOperation.setBackgroundColor(getResources().getColor(R.color.green_success_button));
            btnOperation.setText(R.string.label_share);
        } else {
            setActionBarTitle(R.string.title_using_gift_failed);
            layContent.setBackgroundColor(getResources().getColor(R.color.red_failed));
            txtStatus.setText(getString(R.string.label_using_gift_failed));
            txtMessage.setText(getString(R.string.label_using_gift_failed_message));
            splitStatus.setBackgroundColor(getResources().getColor(R.color.red_failed_split));
            splitButton.setBackgroundColor(getResources().getColor(R.color.red_failed_split));
            btnOperation.setBackgroundColor(getResources().getColor(R.color.red_failed_button));
            btnOperation.setText(R.string.label_use_again);
        }
        btnOperation.setOnClickListener(this);
    }
}
