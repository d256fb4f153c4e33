package com.alrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.AlrodexApp;
import com.alrodex.R;
import com.alrodex.models.MyGift;
import com.alrodex.views.CircularImage;

/**
 * 领取成功界面: the gift just accepted ("myGift"), its sender, and what the detail screen, which
 * stays open beneath, now offers for it. Leaving returns to that screen.
 */
public class ReceiveGiftSuccessActivity extends BaseActivity implements View.OnClickListener {

    private static final String IS_ANONYMOUS = "1";

    private MyGift myGift;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_gift_success);
        setActionBarIcon(R.drawable.back);
        setActionBarTitle(R.string.title_receive_gift_success);

        myGift = (MyGift) getIntent().getExtras().getSerializable("myGift");

        AlrodexApp.squareImg.display((ImageView) findViewById(R.id.img_gift), myGift.getGift_thumb());
        ((TextView) findViewById(R.id.txt_gift_name)).setText(myGift.getGift_name());

        CircularImage senderHead = (CircularImage) findViewById(R.id.img_sender);
        TextView sender = (TextView) findViewById(R.id.txt_sender);
        if (IS_ANONYMOUS.equals(myGift.getAnonymous())) {
            senderHead.setVisibility(View.GONE);
            sender.setText(R.string.label_anonymous_sender);
        } else {
            AlrodexApp.squareImg.display(senderHead, myGift.getFrom_avatar());
            senderHead.setOnClickListener(this);
            sender.setText(String.format(getString(R.string.label_gift_sender), myGift.getFrom_username()));
        }

        // The same choices the detail screen shows after an accept: a physical gift is shared and
        // gets delivery details, any other gift is used and, if allowed, passed on.
        int next;
        if ("1".equals(myGift.getIs_ship())) {
            next = R.string.label_next_ship;
        } else if ("1".equals(myGift.getGiven_allowed())) {
            next = R.string.label_next_use_or_give;
        } else {
            next = R.string.label_next_use;
        }
        ((TextView) findViewById(R.id.txt_next)).setText(next);
        findViewById(R.id.btn_view_gift).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sender:
                Intent intent = new Intent(this, FriendInfoActivity.class);
                intent.putExtra("uid", myGift.getFrom_uid());
                startActivity(intent);
                break;
            case R.id.btn_view_gift:
                finish();
                break;
        }
    }
}
