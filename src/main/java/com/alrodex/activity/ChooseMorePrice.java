package com.alrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrodex.R;

import java.text.DecimalFormat;

/**
 * 多价格选择: lists the gift's price options (the parallel arrays title_arr, price_arr and
 * price_id_arr from GiftDetailActivity). Choosing one goes on to ChooseFriendActivity with the
 * extras received, plus the chosen price_id and the amount at its price.
 */
public class ChooseMorePrice extends BaseActivity implements AdapterView.OnItemClickListener {

	private Bundle mBundle;
	private String[] price_arr, price_id_arr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_more_price);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_choose_price);

		mBundle = getIntent().getExtras();
		String[] title_arr = mBundle.getStringArray("title_arr");
		price_arr = mBundle.getStringArray("price_arr");
		price_id_arr = mBundle.getStringArray("price_id_arr");

		String[] rows = new String[title_arr.length];
		for (int i = 0; i < title_arr.length; i++) {
			rows[i] = title_arr[i] + "  " + String.format(getString(R.string.label_rmb_logo), price_arr[i]);
		}
		ListView listPrice = (ListView) findViewById(R.id.list_price);
		listPrice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listPrice.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("gift_id", mBundle.getString("gift_id"));
		bundle.putString("gift_name", mBundle.getString("gift_name"));
		bundle.putString("qty", mBundle.getString("qty"));
		// The gift's page hands the amount for its quantity at the gift's own price ("discountPrice")
		// and that price; their ratio is the whole percent of the discount rule (100 when it doesn't
		// apply), which the chosen price takes too.
		int qty = Integer.parseInt(mBundle.getString("qty"));
		long percent = Math.round(100 * Double.parseDouble(mBundle.getString("discountPrice"))
				/ (qty * Double.parseDouble(mBundle.getString("price"))));
		bundle.putString("discountPrice", new DecimalFormat(".00").format(
				qty * Double.parseDouble(price_arr[position]) * percent / 100));
		bundle.putInt("IndentGivenChooseFriend", 0);
		bundle.putString("gift_image", mBundle.getString("gift_image"));
		bundle.putString("price_id", price_id_arr[position]);
		Intent mIntent = new Intent(this, ChooseFriendActivity.class);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}
}
