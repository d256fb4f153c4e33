/*
 * Collects a delivery address for a received gift, and a size and color where the gift has
 * options, then submits it. onCreate reads the gift and the raw option strings from the intent
 * extras. Tapping a field opens a picker dialog whose list comes from those strings, and each pick
 * is kept in a selected_* field and shown in its view. The pickers are chained: city needs a
 * province, district needs a city, and color needs a size. The confirm button runs SureTask, which
 * sends the fields through OrderService and routes on the returned status; Back and the home icon
 * return to the gift detail screen.
 */
package com.alrodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.MyGift;
import com.alrodex.models.advertisementDetail;
import com.alrodex.services.AppMoreService;
import com.alrodex.services.OrderService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**收货地址页面**/
public class WriteAddressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Gift id taken from myGift in onCreate and sent with the address in SureTask.
	 */
	private String ug_id;
	private TextView chooseSizeLabel;
	private TextView view02;
	private TextView chooseColorLabel;
	private TextView post_address;
	private TextView provinceEditText;
	private TextView cityEditText;
	private TextView districtEditText;
	private EditText post_comments;
	private EditText sizeEditText;
	private EditText detail_addressEditText ;
	private EditText colorEditText;
	private Spinner spinner;
	private Spinner spinner02;
	private ArrayAdapter<String> adapter02;
	private ArrayAdapter<String> adapter;
	private EditText phoneEditText;
	private int maxCount = 60;
	private EditText identifyingCodeEditText;
	private Timer timer;
	/**
	 * Current picks; each stays null until its dialog is used, and the city, district and color
	 * pickers check for null to demand the parent pick first.
	 */
	String selected_province ;
	String selected_city ;
	String selected_district ;
	String selected_size;
	String selected_color;
	/**
	 * Raw option strings from the extras. s_size and s_province hold bracketed, quoted lists and
	 * are rewritten to their stripped form on first use. s_city, s_district and s_color hold JSON
	 * objects keyed by the parent pick, and cities, districts and colour hold the last list read
	 * from those objects.
	 */
	String s_size, s_province, s_city, s_district, cities, districts, colour,
			s_color;
	/**
	 * Carried back to ReceivedGiftDetailActivity both after a successful submit and on Back, so
	 * that screen reopens on the same gift.
	 */
	private MyGift myGift;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传值数据
		Bundle mBundle = WriteAddressActivity.this.getIntent().getExtras();
		// The launching intent must carry extras with a MyGift under "myGift", since ug_id is read
		// from it without a null check.
		myGift = (MyGift) mBundle.getSerializable("myGift");
		String s_choose_size = null;
		String s_optional2_name ; 
		// A missing "choose_size" leaves s_choose_size null, which below hides the option sections
		// unless a color map was passed.
		if(mBundle.getString("choose_size") != null){
		s_choose_size = mBundle.getString("choose_size");
		}
		s_optional2_name = mBundle.getString("Optional2_name");
		s_size = mBundle.getString("size");
		s_province = mBundle.getString("province");
		s_city = mBundle.getString("city");
		s_district = mBundle.getString("district");
		if(mBundle.getString("color") != null){
		s_color = mBundle.getString("color");
		}
		System.out.println("123" + s_choose_size + s_optional2_name);
		ug_id = myGift.getUg_id();

		setContentView(R.layout.activity_writeaddress);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.label_write_address);

		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.wa_choose_size).setOnClickListener(this);
		findViewById(R.id.wa_choose_color).setOnClickListener(this);
		findViewById(R.id.wa_address).setOnClickListener(this);
		findViewById(R.id.wa_address1).setOnClickListener(this);
		findViewById(R.id.wa_address2).setOnClickListener(this);
		
		chooseSizeLabel = (TextView) findViewById(R.id.label_choose_size);
		chooseSizeLabel.setText(s_choose_size);
		chooseColorLabel = (TextView) findViewById(R.id.label_choose_color);
		// Quotes are stripped so a JSON-quoted name such as "Color" shows as Color.
		s_optional2_name = s_optional2_name.replace("\"", "");
		chooseColorLabel.setText(s_optional2_name);
		/**获取大小颜色尺寸等然后隐藏或显示（判断是否有传值过来）**/
		LinearLayout choose = (LinearLayout) findViewById(R.id.layout_choose_size);
		LinearLayout color = (LinearLayout) findViewById(R.id.layout_choose_color);
		
		identifyingCodeEditText = (EditText) findViewById(R.id.et_register_identifying_code);
		detail_addressEditText= (EditText) findViewById(R.id.wa_detail_address);
		provinceEditText = (TextView) findViewById(R.id.wa_address);
		cityEditText = (TextView) findViewById(R.id.wa_address1);
		districtEditText = (TextView) findViewById(R.id.wa_address2);
		sizeEditText = (EditText) findViewById(R.id.wa_choose_size);
		colorEditText = (EditText) findViewById(R.id.wa_choose_color);
		// Each hint puts a fixed prefix before the option name taken from the extras.
		sizeEditText.setHint("选择" + s_choose_size);
		colorEditText.setHint("选择" + s_optional2_name);
		// Three layouts follow: with a color map, both size and color get pickers; with no size
		// label, both sections are hidden; otherwise only size gets a picker.
		if (s_color != null) {
			sizeEditText.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View view, MotionEvent event) {
			        // The dialog opens on ACTION_DOWN, and returning true for every event keeps
			        // the field from handling the touch itself, so tapping it does not give it
			        // focus or open the keyboard.
			        switch(event.getAction()) {
			 
			            case MotionEvent.ACTION_DOWN:
			            	    AlertDialog.Builder builder = new AlertDialog.Builder(WriteAddressActivity.this);
								builder.setIcon(R.drawable.ic_launcher);
								builder.setTitle("选择尺寸");
								// Turns a list like ["S","M","L"] into S,M,L before splitting on
								// commas, so items must not contain commas. A second tap finds
								// nothing left to strip and gives the same items.
								s_size = s_size.replace("\"", "");
								s_size = s_size.replace("[", "");
								s_size = s_size.replace("]", "");
								final String[] allsize = s_size.split(",");
								builder.setItems(allsize, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										Toast.makeText(WriteAddressActivity.this, "选择的尺寸为：" + allsize[which], Toast.LENGTH_SHORT).show();									
									// The pick is stored and shown; the color picker uses
									// selected_size as its lookup key.
									selected_size=allsize[which];
									sizeEditText.setText(selected_size);
									}

								});
								builder.show();
			 
			                    System.out.println("此处点击了选择地区空白处");
			                    break;
			 
			            case MotionEvent.ACTION_MOVE:
	
			                    break;
	
			            case MotionEvent.ACTION_UP:
			 
			                    break;
			 
			            default:
			                    break;
			        }
			 
			        return true;
				}            
	        });
			colorEditText.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View view, MotionEvent event) {
			        switch(event.getAction()) {
			 
			            case MotionEvent.ACTION_DOWN:
			        		try {
								// s_color is parsed on each tap as an object mapping each size to
								// its color list.
								JSONObject obj = new JSONObject(s_color);
								// Without a size there is no key to look up, so a toast asks for
								// one instead of opening a dialog.
								if(selected_size != null){
								// getString returns the JSON text of the array stored under the
								// size: {"M":["Red","Blue"]} with M picked gives ["Red","Blue"],
								// which is stripped below to Red,Blue. A size missing from the map
								// throws JSONException, caught below, and no dialog opens.
								colour = obj.getString(selected_size);
								AlertDialog.Builder builder = new AlertDialog.Builder(WriteAddressActivity.this);
								builder.setIcon(R.drawable.ic_launcher);
								builder.setTitle("选择颜色");
								colour = colour.replace("\"", "");
								colour = colour.replace("[", "");
								colour = colour.replace("]", "");
								final String[] allcolor = colour.split(",");

									builder.setItems(allcolor,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Toast.makeText(
															WriteAddressActivity.this,
															"选择的颜色为：" + allcolor[which],
															Toast.LENGTH_SHORT)
															.show();
													
													selected_color = allcolor[which];
													colorEditText.setText(selected_color);
												}

											});
									builder.show();
								}else{
									Toast.makeText(
											WriteAddressActivity.this,"请先选择尺寸",
											Toast.LENGTH_SHORT).show();
								}

								System.out.println("123colour" + colour);

							} catch (JSONException e) {
								// A parse or lookup failure is only printed; the touch is still
								// consumed.
								e.printStackTrace();
							}
			        		System.out.println("1234colour");
			                    System.out.println("此处点击了选择地区空白处" + colour);
			                    break;
			 
			            case MotionEvent.ACTION_MOVE:
	
			                    break;
	
			            case MotionEvent.ACTION_UP:
			 
			                    break;
			 
			            default:
			                    break;
			        }
			 
			        return true;
				}
	            
	        });
					
				} else if (s_choose_size == null) {
					// No size label means the gift has no options, so both sections are hidden and
					// neither field gets a touch listener.
					choose.setVisibility(View.GONE);
					color.setVisibility(View.GONE);
				} else {
					// Size-only gifts get the same size picker as above, and the color field gets
					// no picker.
					sizeEditText.setOnTouchListener(new View.OnTouchListener(){

						@Override
						public boolean onTouch(View view, MotionEvent event) {
					        switch(event.getAction()) {
					 
					            case MotionEvent.ACTION_DOWN:
					            	final AlertDialog.Builder builder = new AlertDialog.Builder(WriteAddressActivity.this);
									builder.setIcon(R.drawable.ic_launcher);
									builder.setTitle("选择尺寸");
									s_size = s_size.replace("\"", "");
									s_size = s_size.replace("[", "");
									s_size = s_size.replace("]", "");
									final String[] allsize = s_size.split(",");
									builder.setItems(allsize, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,	int which) {
											Toast.makeText(WriteAddressActivity.this, "选择的尺寸为：" + allsize[which], Toast.LENGTH_SHORT).show();									
										selected_size=allsize[which];
										sizeEditText.setText(selected_size);
										}

									});
									builder.show();
					 
					                    System.out.println("此处点击了选择地区空白处");
					                    break;
					 
					            case MotionEvent.ACTION_MOVE:
			
					                    break;
			
					            case MotionEvent.ACTION_UP:
					 
					                    break;
					 
					            default:
					                    break;
					        }
					 
					        return true;
						}            
			        });
			}
		
			phoneEditText = (EditText) findViewById(R.id.et_register_phone);
			post_comments = (EditText) findViewById(R.id.wa_comments);
			post_address = (TextView) findViewById(R.id.wa_address);
			identifyingCodeEditText
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
						}
					});

			findViewById(R.id.et_register_password);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
			// The action bar's home icon takes the same route as Back, to the gift detail screen.
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
			}

			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			/**
			 * 确认
			 */
			case R.id.btn_register:
				// SureTask takes no parameters; it reads everything from the views.
				new SureTask()
						.execute(new String[] {});
				System.out.println("此处点击了拓展");
				break;

			case R.id.wa_address:
				AlertDialog.Builder provinceBuilder = new AlertDialog.Builder(WriteAddressActivity.this);
				provinceBuilder.setIcon(R.drawable.ic_launcher);
				provinceBuilder.setTitle("选择省份");
				// Same stripping as for sizes; s_province keeps the stripped form for later taps.
				s_province = s_province.replace("\"", "");
				s_province = s_province.replace("[", "");
				s_province = s_province.replace("]", "");
				final String[] allprvince = s_province.split(",");
				provinceBuilder.setItems(allprvince, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						Toast.makeText(WriteAddressActivity.this, "选择的省份为：" + allprvince[which], Toast.LENGTH_SHORT).show();	
						// A different province drops the city and district picked under the old one.
						if (!allprvince[which].equals(selected_province)) {
							selected_city = selected_district = null;
							cityEditText.setText("");
							districtEditText.setText("");
						}
						selected_province = allprvince[which];
						provinceEditText.setText(selected_province);
					}

				});
				provinceBuilder.show();
				
				System.out.println("此处点击了选择地区空白处");
				
				break;
			case R.id.wa_address1:
				try {
					// s_city is parsed on each tap as an object mapping each province to its city
					// list.
					JSONObject obj = new JSONObject(s_city);
					if(selected_province != null){
					// For example, {"A":["A1","A2"]} with province A gives ["A1","A2"], stripped
					// to A1,A2. A province missing from the map throws JSONException, which is
					// printed and opens no dialog.
					cities = obj.getString(selected_province);
					AlertDialog.Builder cityBuilder = new AlertDialog.Builder(
							WriteAddressActivity.this);
					cityBuilder.setIcon(R.drawable.ic_launcher);
					cityBuilder.setTitle("选择城市");
					cities = cities.replace("\"", "");
					cities = cities.replace("[", "");
					cities = cities.replace("]", "");
					final String[] allcity = cities.split(",");

						cityBuilder.setItems(allcity,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Toast.makeText(
												WriteAddressActivity.this,
												"选择的城市为：" + allcity[which],
												Toast.LENGTH_SHORT)
												.show();
										
										// Likewise a different city drops its district.
										if (!allcity[which].equals(selected_city)) {
											selected_district = null;
											districtEditText.setText("");
										}
										selected_city = allcity[which];
										cityEditText.setText(selected_city);
									}

								});
						cityBuilder.show();
					}else{
						Toast.makeText(
								WriteAddressActivity.this,"请先选择省份",
								Toast.LENGTH_SHORT).show();
					}

					System.out.println("123colour" + colour);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("1234colour");
				System.out.println("此处点击了选择地区空白处" + colour);

				break;
			case R.id.wa_address2:

				try {
					// Same lookup one level down: s_district maps each city to its districts, and
					// a city must be picked first.
					JSONObject obj = new JSONObject(s_district);
					if(selected_city != null){
					districts = obj.getString(selected_city);
					AlertDialog.Builder districtBuilder = new AlertDialog.Builder(
							WriteAddressActivity.this);
					districtBuilder.setIcon(R.drawable.ic_launcher);
					districtBuilder.setTitle("选择区");
					districts = districts.replace("\"", "");
					districts = districts.replace("[", "");
					districts = districts.replace("]", "");
					final String[] alldistrict = districts.split(",");

						districtBuilder.setItems(alldistrict,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Toast.makeText(
												WriteAddressActivity.this,
												"选择的区为：" + alldistrict[which],
												Toast.LENGTH_SHORT)
												.show();
										
										// District is the last level, so nothing below it needs
										// clearing.
										selected_district = alldistrict[which];
										districtEditText.setText(selected_district);
									}

								});
						districtBuilder.show();
					}else{
						Toast.makeText(
								WriteAddressActivity.this,"请先选择城市",
								Toast.LENGTH_SHORT).show();
					}

					System.out.println("123colour" + colour);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("1234colour");
				System.out.println("此处点击了选择地区空白处" + colour);
				break;

			}
		}

		/**
		 * On message 1, once maxCount has reached 0, the timer is cancelled and cleared.
		 */
		private Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String.format(
							getString(R.string.label_register_send_verify_code),
							maxCount);
					if (maxCount == 0) {
						timer.cancel();
						timer = null;
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * 获取需要展示的图片（注意，需要新开辟 一个线程，否则会报错）
		 * 
		 * @param url
		 * @return
		 */
		public static Bitmap getHttpBitmap(String url) {
			// Connects with a 6-second connect timeout and decodes the response body. Any
			// exception, such as a malformed URL or failed connection, is printed and leaves the
			// result null, and a body that does not decode also gives null.
			URL myFileURL;
			Bitmap bitmap = null;
			try {
				myFileURL = new URL(url);
				// 获得连接
				HttpURLConnection conn = (HttpURLConnection) myFileURL
						.openConnection();
				// 设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
				conn.setConnectTimeout(6000);
				// 连接设置获得数据流
				conn.setDoInput(true);
				// 不使用缓存
				conn.setUseCaches(false);
				// 得到数据流
				InputStream is = conn.getInputStream();
				// 解析得到图片
				bitmap = BitmapFactory.decodeStream(is);
				// 关闭数据流
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;

		}

		class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		}

		/**
		 * 提交地址
		 */
		private class SureTask extends
				AsyncTask<String, ApiResult, ApiResult> {

			@Override
			protected ApiResult doInBackground(String... params) {
				// Reads each field's current text when the task runs, so an unpicked size or color
				// contributes an empty string.
				String name = phoneEditText.getText().toString();
				String phone = identifyingCodeEditText.getText().toString();
				// post_address and provinceEditText are both bound to R.id.wa_address, so address
				// and province carry the same text.
				String address = post_address.getText().toString();
				String comments = post_comments.getText().toString();
				String province = provinceEditText.getText().toString();
				String city = cityEditText.getText().toString();
				String district = districtEditText.getText().toString();
				String size = sizeEditText.getText().toString();
				String color = colorEditText.getText().toString();
				// Size and color are joined with no separator; for example, M and Red give MRed.
				String sizeAndcolor = size+color;
				String detailAddress = 	detail_addressEditText.getText().toString();

				// The ApiResult is returned as is to onPostExecute on the main thread, where a
				// null result is handled.
				ApiResult apiResult = new OrderService().sure(name,
						phone, address, comments, province, city, district,
						ug_id, detailAddress, sizeAndcolor);
				System.out.println("ug_id = " + ug_id);
				return apiResult;

			}

			@Override
			protected void onPostExecute(ApiResult result) {
				// Status "0" shows the message and stays on this screen; "1" opens the gift
				// detail; "-1" asks for login. Any other status, or no response, does nothing, and a
				// null status throws.
				String status = result == null ? "" : result.getStatus();
				switch (status) {
				case "0":
					Toast.makeText(WriteAddressActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
							.show();
					break;
				case "1":
					// Success returns to the gift detail with the same gift, and finishing removes
					// this form from the back stack.
					Intent mIntent = new Intent();
					mIntent.putExtra("myGift", myGift);
					mIntent.setClass(WriteAddressActivity.this,
							ReceivedGiftDetailActivity.class);
					WriteAddressActivity.this.startActivityForResult(mIntent,
							1);
					WriteAddressActivity.this.finish();
					Toast.makeText(WriteAddressActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
							.show();
					break;
				case "-1":
					Toast.makeText(WriteAddressActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
					// Login is started with request code 8, and this form stays open beneath it.
					Intent loginIntent = new Intent(WriteAddressActivity.this,
					LoginActivity.class);
					startActivityForResult(loginIntent, 8);
					break;
				}

				super.onPostExecute(result);
			}
		}

		@Override
		public void onBackPressed() {
			// Back does not call super: it always opens the gift detail for this gift and
			// finishes, rather than returning to whichever screen started this one.
			Intent mIntent = new Intent();
			mIntent.putExtra("myGift", myGift);
			mIntent.setClass(WriteAddressActivity.this,
					ReceivedGiftDetailActivity.class);
			WriteAddressActivity.this.startActivityForResult(mIntent,
					1);
			WriteAddressActivity.this.finish();
		}

		/**
		 * Fetches advertisement detail through AppMoreService on a background thread; the service
		 * is created once per task, in the constructor.
		 */
		private class registerAd extends
				AsyncTask<String, Void, ApiResponse<advertisementDetail>> {
		
			private AppMoreService mAppMoreService;

			public registerAd() {
				super();
				mAppMoreService = new AppMoreService();
			
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ApiResponse<advertisementDetail> doInBackground(
					String... params) {

				return mAppMoreService
						.advDetail();
			}
		}
	}
