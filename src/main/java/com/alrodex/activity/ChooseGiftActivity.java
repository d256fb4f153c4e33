/*
 * Shows the gifts available for the venue code passed in the launching intent, loads them in the
 * background, and sends the user to log in when the server asks for it. onCreate reads the "bcode"
 * extra and starts GetChooseGiftTask, which calls GiftService and, on status "1", fills the grid
 * with a ChooseGiftAdapter whose use-gift callback opens a result screen or the login screen.
 * Status "-1", from either the list fetch or a gift use, starts LoginActivity with request code 8,
 * and onActivityResult reruns the fetch when that login returns RESULT_OK. Tapping a grid item
 * opens GiftDetailActivity, and the instruction button fetches a guide URL through MoreInfoTask
 * and shows it in FeedbackActivity.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.adapter.ChooseGiftAdapter;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.AppMore;
import com.alrodex.models.UseGift;
import com.alrodex.models.UseGiftItem;
import com.alrodex.services.AppMoreService;
import com.alrodex.services.GiftService;

/**
 * 尚未使用类型优惠
 */
public class ChooseGiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A new adapter is built on every successful load, so item clicks read the list from
     * parent.getAdapter() at click time.
     */
    private ChooseGiftAdapter chooseGiftAdapter;
    private GridView chooseGiftGridView;
    /**
     * Shared by every GetChooseGiftTask run: onPreExecute assigns a new dialog here and
     * onPostExecute dismisses whatever this field holds.
     */
    private ProgressDialog progressDialog;
    private TextView txtTitle;
    private TextView txtNoData;

    /**
     * Last data returned with status "1"; it can be null when the server sent status "1" without
     * data.
     */
    private UseGift useGift;
    /**
     * Stays null when the intent has no extras; with extras but no "bcode" key it becomes the
     * empty default below, and it is passed to getAvailableGifts unchanged.
     */
    private String bcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_gift);
        setActionBarIcon(R.drawable.back);
        setActionBarTitle(R.string.label_title_choose_gift);
        chooseGiftGridView = (GridView)findViewById(R.id.all_gift);
        txtTitle = (TextView)findViewById(R.id.txt_title);
        txtNoData = (TextView)findViewById(R.id.txt_no_data);

        findViewById(R.id.btn_instruction).setOnClickListener(this);
        chooseGiftGridView.setOnItemClickListener(new OnGiftItemClickListener());
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            bcode = bundle.getString("bcode", "");
        }
        // The list is fetched on each creation and is not saved in the instance state.
        new GetChooseGiftTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 8 is the request code used by both login redirects in GetChooseGiftTask, so a
            // successful login refreshes the gift list.
            case 8:
                //登录成功后，重新更新优惠券列表
                if(resultCode == RESULT_OK)
                    new GetChooseGiftTask().execute();
        }
        // super runs after the local handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_instruction:
                new MoreInfoTask().execute();
                break;
        }
    }

    /**
     * 获取可用的优惠卷的异步线程
     */
    private class GetChooseGiftTask extends AsyncTask<String, ApiResponse<UseGift>, ApiResponse<UseGift>> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, so the dialog is visible while
            // doInBackground runs.
            progressDialog = ProgressDialog.show(ChooseGiftActivity.this, "", getString(R.string.msg_available_gift_loading));
        }

        @Override
        protected ApiResponse<UseGift> doInBackground(String... params) {
            // Runs off the main thread; a null return is handled in onPostExecute as a load
            // failure.
            return new GiftService().getAvailableGifts(bcode);
        }

        @Override
        protected void onPostExecute(ApiResponse<UseGift> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if(result != null) {
                // Only "-1", "1" and "0" are handled; any other status leaves the screen as it
                // was.
                switch (result.getStatus()) {
                    case "-1": {
                        Toast.makeText(ChooseGiftActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        //没有登录，调到登录页面
                        Intent loginIntent = new Intent(ChooseGiftActivity.this, LoginActivity.class);
                        // The result comes back to onActivityResult under case 8, which reloads
                        // the list after a successful login.
                        startActivityForResult(loginIntent, 8);
                    }
                    break;
                    case "1": {
                        useGift = result.getData();
                        // An empty or missing gift list is shown like status "0", but without a
                        // toast.
                        if(useGift == null || useGift.getGifts() == null || useGift.getGifts().size() == 0) {
                            chooseGiftGridView.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);
                        } else {
                            txtTitle.setText(useGift.getVenue_name());
                            // result.getData() is the same object just stored in useGift.
                            chooseGiftAdapter = new ChooseGiftAdapter(ChooseGiftActivity.this, result.getData().getGifts());
                            //处理使用优惠券的相应结果
                            chooseGiftAdapter.setOnListenUseGiftResult(new ChooseGiftAdapter.OnListenUseGiftResult() {
                                @Override
                                public void useGiftResult(ApiResult result, UseGiftItem giftItem) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // Statuses "1" and "0" both pass the item and the ApiResult
                                    // under "gift" and "UseGiveResult" and close this screen, so
                                    // the outcome travels inside the result object; any other
                                    // status does nothing.
                                    switch (result.getStatus()) {
                                        case "1": {
                                            //使用优惠劵成功, 跳转到使用优惠劵结果页面
                                            bundle.putSerializable("gift", giftItem);
                                            bundle.putSerializable("UseGiveResult", result);
                                            intent.putExtras(bundle);
                                            intent.setClass(ChooseGiftActivity.this, UsingGiftResultActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                        break;
                                        case "0": {
                                            //使用优惠劵失败, 跳转到使用优惠劵结果页面
                                            bundle.putSerializable("gift", giftItem);
                                            bundle.putSerializable("UseGiveResult", result);
                                            intent.putExtras(bundle);
                                            intent.setClass(ChooseGiftActivity.this, UsingGiftResultActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                        break;
                                        // After this login returns RESULT_OK, onActivityResult
                                        // reloads the list rather than retrying the gift use.
                                        case "-1": {
                                            Intent loginIntent = new Intent(ChooseGiftActivity.this, LoginActivity.class);
                                            startActivityForResult(loginIntent, 8);
                                        }
                                        break;

                                    }
                                }
                            });
                            chooseGiftGridView.setAdapter(chooseGiftAdapter);
                        }
                    }
                    break;
                    case "0": {
                        Toast.makeText(ChooseGiftActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        chooseGiftGridView.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            } else {
                // A null response gets a fixed failure message, since there is no server message
                // to show.
                Toast.makeText(ChooseGiftActivity.this, R.string.msg_available_gift_failed, Toast.LENGTH_SHORT).show();
                chooseGiftGridView.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OnGiftItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because the only adapter set on this grid is the ChooseGiftAdapter
            // built on a status "1" load, and there are no items to click before then.
            ChooseGiftAdapter adapter = ((ChooseGiftAdapter)parent.getAdapter());
            // The click position indexes the adapter's list directly, so the list order must match
            // the grid order.
            UseGiftItem selectedGift = adapter.getList().get(position);
            Intent intent = new Intent();
            intent.putExtra("gift_id", selectedGift.getGift_id());
            intent.setClass(ChooseGiftActivity.this, GiftDetailActivity.class);
            startActivity(intent);
        }
    }
    /**
     * 获取更多信息的异步线程(获取使用说明地址)
     */
    private class MoreInfoTask extends AsyncTask<String, ApiResponse<AppMore>, ApiResponse<AppMore>> {
        /**
         * Unlike the gift load, this task shows no progress dialog.
         */
        @Override
        protected ApiResponse<AppMore> doInBackground(String... params) {
            return new AppMoreService().getMoreInfo();
        }

        @Override
        protected void onPostExecute(ApiResponse<AppMore> result) {
            // A null result or any status other than "1" is ignored without telling the user.
            if(result != null && "1".equals(result.getStatus())) {
                Intent intentFeedback = new Intent(ChooseGiftActivity.this, FeedbackActivity.class);
                intentFeedback.putExtra("LoadUrlKey", result.getData().getGuide());
                // "LoadIntroduction" makes FeedbackActivity use the introduction title.
                intentFeedback.putExtra("LoadUrlType", "LoadIntroduction");
                startActivity(intentFeedback);
            }
        }
    }
}
