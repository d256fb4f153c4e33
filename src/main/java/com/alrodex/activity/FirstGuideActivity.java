/*
 * Builds a two-page swipeable guide from inflated layouts, placed in a ViewPager through a
 * TabAdapter. The button on page one moves the pager to page two, and the button on page two opens
 * MainActivity and finishes, so Back does not return to the guide. The page-change listener only
 * has empty callbacks.
 */
package com.alrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alrodex.R;
import com.alrodex.adapter.TabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户第一次进入后启用
 */
public class FirstGuideActivity extends Activity implements View.OnClickListener {

	private List<View> lists;
	private ImageButton iKnowButtonOne;
	private ImageButton iKnowButtonTwo;
	private TabAdapter myAdapter;
	private ViewPager viewPager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_time);

		// Inflated without a parent, because the ViewPager attaches each page through the adapter.
		LinearLayout guidePageOne = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_guide_01, null);
		LinearLayout guidePageTwo = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_guide_02, null);

		iKnowButtonOne = (ImageButton) guidePageOne.findViewById(R.id.btn_guide_01);
        iKnowButtonTwo = (ImageButton) guidePageTwo.findViewById(R.id.btn_guide_02);

        iKnowButtonOne.setOnClickListener(this);
        iKnowButtonTwo.setOnClickListener(this);

		viewPager = (ViewPager) this.findViewById(R.id.guide);

		// 把需要滑动的界面加入到这个数组中就可以了
		lists = new ArrayList<View>();
		// The insertion order sets the page index: guidePageOne is 0 and guidePageTwo is 1, which
		// setCurrentItem(1) in onClick depends on.
		lists.add(guidePageOne);
		lists.add(guidePageTwo);

		// 数据适配器
		myAdapter = new TabAdapter(lists);

		// Repeats the lookup above with the same id, so viewPager refers to the same view.
		viewPager = (ViewPager) findViewById(R.id.guide);
		viewPager.setAdapter(myAdapter);

		// All three callbacks are empty; the deprecated setter is why onCreate suppresses
		// deprecation warnings.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
	}

	@Override
	public void onClick(View v)  {
        switch (v.getId()) {
            case R.id.btn_guide_01: {
                // Index 1 is guidePageTwo, so the first button moves to the second page.
                viewPager.setCurrentItem(1);
            }
            break;
            case R.id.btn_guide_02: {
                Intent intent = new Intent(FirstGuideActivity.this,
                        MainActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack once MainActivity is open.
                finish();
            }
            break;
        }
	}
}
