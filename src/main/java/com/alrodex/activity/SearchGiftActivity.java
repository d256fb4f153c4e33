/*
 * Searches gifts by keyword and shows the results page by page in a pull-to-refresh grid.
 * Submitting the search field, pulling down or pulling up each starts a SearchGiftTask with the
 * trimmed field text. All tasks share currentGiftPage, which the caller sets or advances just
 * before execute and which doInBackground reads only when the request runs. onPostExecute replaces
 * the adapter's items on page 1 and appends them on later pages. Tapping a grid cell opens
 * GiftDetailActivity for that gift.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torviro.view.ILoadingLayout;
import com.torviro.view.PullToRefreshBase;
import com.torviro.view.PullToRefreshGridView;
import com.alrodex.R;
import com.alrodex.adapter.GiftListAdapter;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.GiftList;
import com.alrodex.services.GiftService;
import com.alrodex.utils.StringUtils;
import com.alrodex.views.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchGiftActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText mClearEditText;
    private PullToRefreshGridView giftRefreshGridView;
    private GridView giftGridView;

    /**
     * Holds a dialog only after a first-load task has shown one; onPostExecute dismisses whatever
     * this field holds.
     */
    private ProgressDialog progressDialog;

    private GiftListAdapter giftAdapter;

    /**
     * One-based page for the next request, shared by all tasks; it is read at request time, not
     * captured when a task is built.
     */
    private int currentGiftPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gift);
        setActionBarIcon(R.drawable.back);
        setActionBarTitle(R.string.title_search_gift);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setOnEditorActionListener(new OnSearchEditorActionListener());
        giftRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_gift);
        // The inner grid must be assigned before initGrid runs, because initGrid sets the click
        // listener and adapter on this field.
        giftGridView = giftRefreshGridView.getRefreshableView();
        initGrid(giftRefreshGridView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }

    }

    /**
     * Sets an empty-state text, hooks the refresh and click listeners, gives the adapter an empty
     * list, and labels the top (pull-down) and bottom (pull-up) loading layouts separately.
     */
    private void initGrid(PullToRefreshGridView refreshGridView) {

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.msg_gift_no_data));
        refreshGridView.setEmptyView(tv);

        refreshGridView.setOnRefreshListener(new OnGiftRefreshListener2());
        giftGridView.setOnItemClickListener(new OnGiftItemClickListener());
        giftAdapter = new GiftListAdapter(SearchGiftActivity.this);
        // Starting with an empty list means getList is non-null before the first result, so item
        // clicks and appends have a list to use.
        giftAdapter.setList(new ArrayList<GiftList>());
        giftGridView.setAdapter(giftAdapter);
        ILoadingLayout startLabels = refreshGridView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_down_load_more));
        startLabels.setRefreshingLabel(getString(R.string.pull_down_loading));
        startLabels.setReleaseLabel(getString(R.string.pull_down_release));

        ILoadingLayout endLabels = refreshGridView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel(getString(R.string.pull_up_load_more));
        endLabels.setRefreshingLabel(getString(R.string.pull_up_loading));
        endLabels.setReleaseLabel(getString(R.string.pull_up_release));
    }


    private class OnSearchEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either an IME send action or an Enter key event submits the search; returning false
            // leaves the event unconsumed.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // The text is trimmed first, so input of only spaces counts as empty and shows the
                // required-field toast.
                if (StringUtils.IsNullOrEmpty(mClearEditText.getText().toString().trim())) {
                    Toast.makeText(SearchGiftActivity.this, R.string.label_search_gift_required, Toast.LENGTH_SHORT).show();
                } else if (!"".equals(mClearEditText.getText().toString().trim())) {
                    // A new search always restarts at page 1 and is a first load, so it shows the
                    // progress dialog.
                    currentGiftPage = 1;
                    new SearchGiftTask(mClearEditText.getText().toString().trim(), true).execute();
                }
            }
            return false;
        }
    }

    private class OnGiftItemClickListener implements GridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Reads the list from the clicked view's own adapter, so position indexes the same
            // items the grid shows.
            GiftListAdapter adapter = (GiftListAdapter) parent.getAdapter();
            List<GiftList> gifts = adapter.getList();

            GiftList selectedGift = gifts.get(position);

            Intent intent = new Intent();
            // GiftDetailActivity receives the id under the key "gift_id".
            intent.putExtra("gift_id", selectedGift.getGift_id());
            intent.setClass(SearchGiftActivity.this, GiftDetailActivity.class);
            startActivity(intent);
        }

    }

    private class OnGiftRefreshListener2 implements
            PullToRefreshBase.OnRefreshListener2<GridView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-down reloads page 1 of the current text without a dialog; onPostExecute then
            // replaces the list.
            currentGiftPage = 1;
            new SearchGiftTask(mClearEditText.getText().toString().trim(), false).execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-up advances the page before the task runs; after page 1 it asks for page 2,
            // whose items onPostExecute appends.
            currentGiftPage++;
            new SearchGiftTask(mClearEditText.getText().toString().trim(), false).execute();
        }

    }

    /**
     * The search text is fixed in the constructor; execute is called with no arguments and the
     * page comes from the shared field.
     */
    private class SearchGiftTask extends
            AsyncTask<String, ApiListResponse<GiftList>, ApiListResponse<GiftList>> {

        private String keywords;
        /**
         * Only decides whether onPreExecute shows the progress dialog.
         */
        private boolean isFirstLoad;

        public SearchGiftTask(String keywords, Boolean isFirstLoad) {
            this.keywords = keywords;
            this.isFirstLoad = isFirstLoad;
        }

        @Override
        protected void onPreExecute() {
            if (isFirstLoad) {
                progressDialog = ProgressDialog.show(SearchGiftActivity.this, "", getString(R.string.label_searching_gift));
            }
        }

        @Override
        protected ApiListResponse<GiftList> doInBackground(String... params) {
            // Sends the page as a string, taken from currentGiftPage when this background step
            // runs.
            return new GiftService().searchGift(keywords, String.valueOf(currentGiftPage));
        }

        @Override
        protected void onPostExecute(ApiListResponse<GiftList> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                // "0" shows the server's message and keeps the current items; "1" loads data. Any
                // other status takes no action. A failed pull-up takes back its page, so the next
                // pull-up asks for that page again.
                switch (result.getStatus()) {
                    case "0":
                        Toast.makeText(SearchGiftActivity.this, result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        if (currentGiftPage > 1) {
                            currentGiftPage--;
                        }
                        giftRefreshGridView.onRefreshComplete();
                        break;
                    case "1":
                        giftRefreshGridView.setVisibility(View.VISIBLE);
                        List<GiftList> tempGifts = result.getData();
                        // Page 1 replaces the list, so a new search or pull-down shows only fresh
                        // results; for page 2 and later, new items are appended after the existing
                        // ones.
                        if (giftAdapter.getList() == null || currentGiftPage == 1) {
                            giftAdapter.setList(new ArrayList<GiftList>());
                        }
                        // A null data list leaves the items as they were, but the grid is still
                        // notified and the refresh indicator stopped.
                        if (tempGifts != null) {
                            giftAdapter.getList().addAll(tempGifts);
                        }
                        giftAdapter.notifyDataSetChanged();
                        giftRefreshGridView.onRefreshComplete();
                        break;
                }
            } else {
                // A null result means the request failed; like status "0", it shows a toast and
                // takes back a later page, so a failed pull-up from page 3 returns the page to 2.
                Toast.makeText(SearchGiftActivity.this, R.string.label_search_gift_failed, Toast.LENGTH_SHORT).show();
                if (currentGiftPage > 1) {
                    currentGiftPage--;
                }
                giftRefreshGridView.onRefreshComplete();
            }
        }
    }
}
