/*
 * Shows the points search screen with a back icon and title; its error button is routed to
 * onClick, which takes no action for it or any other view.
 */
package com.alrodex.activity;

import android.os.Bundle;
import android.view.View;

import com.alrodex.R;

public class SearchingPointsActivity extends BaseActivity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_points);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_search_points);
		
		findViewById(R.id.btn_error).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
			case R.id.btn_error:
				break;
				
			default:
				break;
		}
		
	}
}
