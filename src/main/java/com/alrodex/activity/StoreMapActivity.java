/*
 * Shows a store's address and coordinates taken from the intent. When the button is tapped, it
 * hands the coordinates to whichever app handles a geo: link.
 */
package com.alrodex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;

/**
 * The store's address and position (extras address, lat, lng from StoreDetailActivity). The map
 * itself is the device's map app, opened with a geo: link.
 */
public class StoreMapActivity extends BaseActivity implements View.OnClickListener {

	private String address, lat, lng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_map);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_store_map);

		CharSequence text = getIntent().getCharSequenceExtra("address");
		// A missing address becomes "", so both the label and the link label are empty rather than
		// null.
		address = text == null ? "" : text.toString().trim();
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");

		((TextView) findViewById(R.id.address)).setText(address);
		((TextView) findViewById(R.id.position)).setText(
				String.format(getString(R.string.label_store_position), lat, lng));
		findViewById(R.id.btn_open_map).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_open_map) {
			// Example: lat "31.2", lng "121.4" and address "No 1 Rd" give
			// geo:31.2,121.4?q=31.2,121.4(No%201%20Rd), which asks for a pin at that point
			// labelled with the encoded address.
			Uri geo = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng
					+ "(" + Uri.encode(address) + ")");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, geo));
			} catch (ActivityNotFoundException e) {
				// If no app handles geo: links, only the toast appears and this screen stays open.
				Toast.makeText(this, R.string.msg_no_map_app, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
