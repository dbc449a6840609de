/*
 * Shows a grid of hotel areas loaded as JSON from HttpsUrl.url26, and tapping an area opens
 * HotelListActivity unfiltered for that area. A search panel in the header can be toggled on to
 * choose area, star level, price range and check-in date, then send them all to HotelListActivity
 * as a search. Each option list is fetched the first time its dialog is needed and kept in fields,
 * so later taps reuse it. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, and closes this screen when a hotel order has been submitted.
 */
package com.privobex.android.activity.kind.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.HotelArea;
import com.privobex.android.bean.WebText;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 離島飯店=區域選擇清單
 *
 */
public class HotelGVActivity extends Activity implements View.OnClickListener {
	
	String page = "left";
	GridView hotelAreaGridView;					//地區清單
	private ProgressDialog progressDialog;
	HotelAreaGridAdapter hotelAreaGridAdapter;					//GRIDVIEW專用的ADAPTER
	ArrayList<HotelArea> hotelAreaList = new ArrayList<HotelArea>();	//地區清單用的Model

	ArrayList<WebText> starList = new ArrayList<WebText>();
	ArrayList<WebText> priceList = new ArrayList<WebText>();
	ArrayList<String> sAreaList = new ArrayList<String>();		//搜尋的AREA資料用
	ArrayList<String> sStarList = new ArrayList<String>();
	ArrayList<String> sPriceList = new ArrayList<String>();
	/**
	 * Default search filters: -1 and "-1" stand for "no filter" and are passed to
	 * HotelListActivity unchanged until a dialog item replaces them, and sAreaName is the label
	 * sent when no area was picked.
	 */
	int sAreaId = -1;
	String sAreaName = "所有";
	String searchStarId = "-1";
	String searchPriceId = "-1";
	
	RelativeLayout searchLayout;	EditText edSearchName;
	TextView tvSearchArea, tvSearchStar, tvSearchPrice, tvSearchDate;
	ImageButton searchBtnSearch;
	/**
	 * Today's date as one number (year, then month, then day, joined as digits), compared in the
	 * calendar popup against the picked day so that past days cannot be chosen.
	 */
	long nowDate;
	/**
	 * Picked date as given by KCalendar ("year-month-day"); empty means no date chosen, and it is
	 * sent as is with the search.
	 */
	String searchDate = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_hotel_area_gridview);
				
		initViews();
		
		//註冊接收服務的Filter(訂房完成時關閉本畫面)
		registerReceiver(submit_hotel_order_ok_finish_all_activity, new IntentFilter(BroadcastReceiverUtils.SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws, so the two must stay together.
		unregisterReceiver(submit_hotel_order_ok_finish_all_activity);
	}
	
	/**
	 * Ends this screen when the order-completed broadcast arrives, so no old search screen is left
	 * behind the booking result.
	 */
	BroadcastReceiver submit_hotel_order_ok_finish_all_activity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
        	//關閉本畫面
        	finish();
        }
    };

	//地區資料讀取後填入清單(msg.obj為"search"時顯示地區選項)
	Handler hotelAreaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The grid gets a fresh adapter only when areas exist, so an empty list leaves the
			// grid without an adapter.
			if (hotelAreaList != null && hotelAreaList.size() > 0) {
				hotelAreaGridView.setAdapter(hotelAreaGridAdapter = new HotelAreaGridAdapter());
			}
			// msg.obj must be set, because toString is called on it before the comparison.
			if ("search".equals(msg.obj.toString())) {
				setSearchAreaDialog();
			}
		}
	};

	Handler getSearchStarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setSearchStarDialog();
		}
	};

	Handler getSearchPriceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setSearchPriceDialog();
		}
	};
	
	private void initViews() {
		//取得現在的日期
		Time t = new Time("GMT+8");
		t.setToNow();
		// Time.month counts from 0, so one is added (0 becomes 1); the three parts are joined as
		// text and parsed into a single long for ordering.
		nowDate = Long.parseLong(t.year+""+StaticUtils.format(t.month+1)+""+StaticUtils.format(t.monthDay));
		
        //取得傳值
        page = getIntent().getStringExtra("page");	//判斷從哪裡來的頁面
        
		//回MAIN和回搜尋的按鈕
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_btn_search).setOnClickListener(this);
		((TextView)findViewById(R.id.public_head_tv)).setText("散房/套票");
		hotelAreaGridView = (GridView) findViewById(R.id.hotel_area_gridview);		//地區清單
		//GRIDVIEW使用
		hotelAreaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//準備切換的頁面
				Intent intent = new Intent();
				intent.setClass(HotelGVActivity.this, HotelListActivity.class);
				//把要傳的資料交給下個頁面
				intent.putExtra("hotelAreaName", hotelAreaList.get(position).hotelAreaName);
				intent.putExtra("hotelAreaId", hotelAreaList.get(position).hotelAreaId);
				// A grid tap is always a plain area listing: the name, star, price and date extras
				// are set to their "no filter" values even if the search panel holds choices.
				intent.putExtra("search", "nosearch");		//非搜尋就是"nosearch"；是搜尋就是"search"
				intent.putExtra("searchName", "");
				intent.putExtra("searchStarId", "-1");
				intent.putExtra("searchPriceId", "-1");
				intent.putExtra("searchDate", "");
				//切換頁面
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
        });
		
		searchLayout = (RelativeLayout) findViewById(R.id.public_hotel_search_layout);
		edSearchName = (EditText) findViewById(R.id.public_hotel_search_name);
		tvSearchArea = (TextView) findViewById(R.id.public_hotel_search_area);
		tvSearchStar = (TextView) findViewById(R.id.public_hotel_search_star_level);
		tvSearchPrice = (TextView) findViewById(R.id.public_hotel_search_price);
		tvSearchDate = (TextView) findViewById(R.id.public_hotel_search_date);
		searchBtnSearch = (ImageButton) findViewById(R.id.public_hotel_search_btn_search);

		tvSearchArea.setOnClickListener(this);
		tvSearchStar.setOnClickListener(this);
		tvSearchPrice.setOnClickListener(this);
		tvSearchDate.setOnClickListener(this);
		searchBtnSearch.setOnClickListener(this);
		
		//取JSON資料
		getAllHotelArea("nosearch");		//非搜尋就是"nosearch"；是搜尋就是"search"
		
	}
	
	//取飯店地區JSON
	private void getAllHotelArea(String isSearch) {
		// A blocking, non-cancelable progress dialog; both the success and the fail callback
		// dismiss it, so the two paths must keep doing so.
		progressDialog = ProgressDialog.show(HotelGVActivity.this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		RequestDataTool.getInstance(HotelGVActivity.this).requestDataUseGet(HttpsUrl.url26, 	//讀取JSON
				new RequestDataTool.SuccessfulRequestData() {
					@Override
					public void onSuccess(String jsonData) {
						progressDialog.dismiss();
						try {
							// Each element gives districtID, districtName and image; a missing key
							// or bad JSON stops the loop, and the exception is only printed, so
							// areas added before the error stay in the list.
							JSONArray jsonArray = new JSONArray(jsonData);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								HotelArea hotelArea = new HotelArea();
								hotelArea.hotelAreaId = jsonObject.getInt("districtID");
								hotelArea.hotelAreaName = jsonObject.getString("districtName");
								hotelArea.hotelAreaImage = jsonObject.getString("image");
								// Results are appended to hotelAreaList without clearing it first.
								hotelAreaList.add(hotelArea);	//把讀取到的資料放到模組
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						//指派gridview使用
						if (hotelAreaList != null && hotelAreaList.size() >0) {
							hotelAreaGridView.setAdapter(hotelAreaGridAdapter = new HotelAreaGridAdapter()); // 填充Gridview内容
						}
						
						// When the load was started by the search area button, the area dialog
						// opens as soon as the data is in, so the first tap still ends in a
						// dialog.
						if ("search".equals(isSearch)) {
							setSearchAreaDialog();
						}
					}
					},
				new RequestDataTool.FailRequestData() { 	//失敗時抓這段
					@Override
					public void onFail(String jsonData) {
						// On failure nothing is shown besides closing the progress dialog; the
						// lists stay as they were, so the next tap tries again.
						progressDialog.dismiss();
					}
				});
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) { 		//回上一頁
			finish();		//關閉頁面
			// If MainActivity has no live instance in its static field, it is started again so
			// that leaving this screen still ends on the main screen.
			if (MainActivity.mainActivity == null) {
				Intent intent = new Intent(HotelGVActivity.this, MainActivity.class);
				startActivity(intent);
			}
			if (page.equals("main")) {
				overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
			} else {
				overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
			}
		} else if (v.getId() == R.id.public_head_btn_search) {		//搜尋
			// The header search button only toggles the panel; its contents are kept while hidden.
			if (searchLayout.getVisibility() == View.GONE) {
				searchLayout.setVisibility(View.VISIBLE);
			} else {
				searchLayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.public_hotel_search_area) {	//搜尋-ＡＲＥＡ
			getSearchAreaList();
		} else if (v.getId() == R.id.public_hotel_search_star_level) {	//搜尋-星級
			getSearchStarList();
		} else if (v.getId() == R.id.public_hotel_search_price) {	//搜尋-價錢
			getSearchPriceList();
		} else if (v.getId() == R.id.public_hotel_search_date) {	//搜尋-date
			// The popup shows itself from its constructor, so creating it is all that is needed.
			new DatePopupWindows();
		} else if (v.getId() == R.id.public_hotel_search_btn_search) {	//搜尋-送出
			
			//準備切換的頁面
			Intent intent = new Intent();
			intent.setClass(HotelGVActivity.this, HotelListActivity.class);
			//把要傳的資料交給下個頁面
			intent.putExtra("hotelAreaName", sAreaName);
			// Sends the current search choices; any filter not yet picked is still at its default
			// (-1, "-1" or empty), and the typed name is read at the moment of the tap.
			intent.putExtra("hotelAreaId", sAreaId);
			intent.putExtra("search", "search");		//非搜尋就是"nosearch"；是搜尋就是"search"
			intent.putExtra("searchName", edSearchName.getText().toString());
			intent.putExtra("searchStarId", searchStarId);
			intent.putExtra("searchPriceId", searchPriceId);
			intent.putExtra("searchDate", searchDate);
			//切換頁面
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);		//設定切換的動畫
		}
	}
	
	//取得所有的地區資料做搜尋用
	private void getSearchAreaList() {
		// Lazy loading: the first tap fetches areas and opens the dialog from the callback, and
		// later taps open it at once.
		if(hotelAreaList == null || hotelAreaList.size() == 0) {
			getAllHotelArea("search");			//非搜尋就是"nosearch"；是搜尋就是"search"
		} else {
			setSearchAreaDialog();
		}
	}
	
	//顯示地區的選項
	private void setSearchAreaDialog() {
		//加到列表中
		if (sAreaList != null && sAreaList.size() ==0) {
			for (int i = 0; i < hotelAreaList.size(); i++) {
				sAreaList.add(hotelAreaList.get(i).hotelAreaName);
			}
		}
		
		//顯示區域列表
		new DialogBuilder(HotelGVActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
		.setTitle("請選擇區域")
		.setItems(getLayoutInflater(), sAreaList, new DialogBuilder.OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(Context mContext, DialogBuilder dialogBuilder, Dialog dialog, int position) {
				// The clicked position indexes hotelAreaList directly, which works because
				// sAreaList was filled from it in the same order.
				HotelArea hotelArea = hotelAreaList.get(position);
				sAreaId = hotelArea.hotelAreaId;
				sAreaName = hotelArea.hotelAreaName;
				tvSearchArea.setText(sAreaName);
				dialog.dismiss();
			}
		})
		.create().show();
	}

	//取得所有的星等資料做搜尋用
	private void getSearchStarList() {
		// Same lazy pattern as the area list, using HttpsUrl.url36; the star list is fetched only
		// while it is empty.
		if(starList == null || starList.size() == 0) {
			progressDialog = ProgressDialog.show(HotelGVActivity.this, "", getResources().getString(R.string.loading), false);
			progressDialog.setCancelable(false);
			RequestDataTool.getInstance(HotelGVActivity.this).requestDataUseGet(HttpsUrl.url36, 	//讀取JSON
					new RequestDataTool.SuccessfulRequestData() {
						@Override
						public void onSuccess(String jsonData) {
							progressDialog.dismiss();
							try {
								JSONArray jsonArray = new JSONArray(jsonData);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									WebText webText = new WebText();
									// rateID is stored as text so it can go straight into
									// searchStarId, which is a String extra.
									webText.webTextNo = jsonObject.getInt("rateID")+"";
									webText.webTextContext = jsonObject.getString("rateName");
									starList.add(webText);	//把讀取到的資料放到模組
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The dialog opens after parsing even when parsing failed, showing
							// whatever entries were read before the error.
							setSearchStarDialog();
						}
						},
					new RequestDataTool.FailRequestData() { 	//失敗時抓這段
						@Override
						public void onFail(String jsonData) {
							progressDialog.dismiss();
						}
					});
		} else {
			setSearchStarDialog();
		}
	}
	
	//顯示星等的選項
	private void setSearchStarDialog() {
		//加到列表中
		if (sStarList != null && sStarList.size() ==0) {
			// Built once, in starList order, so a dialog position maps back to the same starList
			// entry.
			for (int i = 0; i < starList.size(); i++) {
				sStarList.add(starList.get(i).webTextContext);
			}
		}
		
		//顯示星等列表
		new DialogBuilder(HotelGVActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
		.setTitle("請選擇星級")
		.setItems(getLayoutInflater(), sStarList, new DialogBuilder.OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(Context mContext, DialogBuilder dialogBuilder, Dialog dialog, int position) {
				// The id (rateID) goes into the search, while the display name is shown in the
				// panel.
				searchStarId = starList.get(position).webTextNo;
				tvSearchStar.setText(starList.get(position).webTextContext);
				dialog.dismiss();
			}
		})
		.create().show();
	}
	
	//取得所有的價錢資料做搜尋用
	private void getSearchPriceList() {
		// Same lazy pattern again with HttpsUrl.url37; priceRange ids and names fill priceList.
		if(priceList == null || priceList.size() == 0) {
			progressDialog = ProgressDialog.show(HotelGVActivity.this, "", getResources().getString(R.string.loading), false);
			progressDialog.setCancelable(false);
			RequestDataTool.getInstance(HotelGVActivity.this).requestDataUseGet(HttpsUrl.url37, 	//讀取JSON
					new RequestDataTool.SuccessfulRequestData() {
						@Override
						public void onSuccess(String jsonData) {
							progressDialog.dismiss();
							try {
								JSONArray jsonArray = new JSONArray(jsonData);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									WebText webText = new WebText();
									// priceRange is read as an int and turned into text to match
									// the String search extra searchPriceId.
									webText.webTextNo = jsonObject.getInt("priceRange")+"";
									webText.webTextContext = jsonObject.getString("priceRangeName");
									priceList.add(webText);	//把讀取到的資料放到模組
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							setSearchPriceDialog();
						}
						},
					new RequestDataTool.FailRequestData() { 	//失敗時抓這段
						@Override
						public void onFail(String jsonData) {
							progressDialog.dismiss();
						}
					});
		} else {
			setSearchPriceDialog();
		}
	}
	
	//顯示價錢的選項
	private void setSearchPriceDialog() {
		//加到列表中
		if (sPriceList != null && sPriceList.size() ==0) {
			// Built once, in priceList order, so the clicked position indexes priceList directly.
			for (int i = 0; i < priceList.size(); i++) {
				sPriceList.add(priceList.get(i).webTextContext);
			}
		}
		
		//顯示價錢列表
		new DialogBuilder(HotelGVActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
		.setTitle("請選擇價錢")
		.setItems(getLayoutInflater(), sPriceList, new DialogBuilder.OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(Context mContext, DialogBuilder dialogBuilder, Dialog dialog, int position) {
				// Stores the priceRange id for the search and shows its name in the panel.
				searchPriceId = priceList.get(position).webTextNo;
				tvSearchPrice.setText(priceList.get(position).webTextContext);
				dialog.dismiss();
			}
		})
		.create().show();
	}
	

	//關閉時的畫面
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();		//關閉頁面
		// Same exit path as the header back button: restart MainActivity if it has no live
		// instance, then play the slide animation.
		if (MainActivity.mainActivity == null) {
			Intent intent = new Intent(HotelGVActivity.this, MainActivity.class);
			startActivity(intent);
		}
		if (page.equals("main")) {
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		} else {
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		}
	}
	
	/**
	 * 地區清單Adapter
	 *
	 */
	class HotelAreaGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows hotelAreaList, which the fetch only appends to.
			return hotelAreaList == null ? 0 : hotelAreaList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return hotelAreaList == null ? null : hotelAreaList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row id is simply the position; getItemId is not backed by hotelAreaId.
			return hotelAreaList == null ? 0 : position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotelAreaGvHolder hotelAreaGvHolder = null;
			// Standard view-holder reuse: a new cell is inflated only when the grid has no
			// recycled one, and the ImageView is kept in the tag so findViewById runs once per
			// cell.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_hotel_area_gridview, parent, false);
				hotelAreaGvHolder = new HotelAreaGvHolder();
				hotelAreaGvHolder.itemHotelAreaImage = (ImageView) convertView.findViewById(R.id.item_hotel_area_gridview_image);
				convertView.setTag(hotelAreaGvHolder);
			} else {
				hotelAreaGvHolder = (HotelAreaGvHolder) convertView.getTag();
			}
			//圖片讀取
			Glide.with(HotelGVActivity.this).load(hotelAreaList.get(position).hotelAreaImage).placeholder(R.drawable.loading_spinner).thumbnail(0.1f).fitCenter().into(hotelAreaGvHolder.itemHotelAreaImage);
			
			return convertView;
		}
		
		//存放元件用
		private class HotelAreaGvHolder {
			ImageView itemHotelAreaImage;
		}
		
	}
	
	
    /**
     * 触发显示日期选挥窗口
     */
   private class DatePopupWindows extends PopupWindow {
       @SuppressWarnings("deprecation")
       public DatePopupWindows() {
    	   // The calendar popup fades in both its root view and its inner panel.
    	   View view = View.inflate(HotelGVActivity.this, R.layout.popupwindow_calendar, null);
           view.startAnimation(AnimationUtils.loadAnimation(HotelGVActivity.this, R.anim.fade_in));
           LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.calendar_ll_popup);
           ll_popup.startAnimation(AnimationUtils.loadAnimation(HotelGVActivity.this, R.anim.fade_in));

           // Full-screen and focusable; the background drawable together with outside touch lets a
           // tap outside the panel or the back key close the popup.
           setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
           setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
           setBackgroundDrawable(new BitmapDrawable());
           setFocusable(true);
           setOutsideTouchable(true);
           setContentView(view);
           // Shown at the bottom of the window that holds the date field; update applies the
           // settings made above after showing.
           showAtLocation(tvSearchDate, Gravity.BOTTOM, 0, 0);
           update();
           
           final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
           final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
           Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
           // The header starts at the month KCalendar shows by default.
           popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
           
	    	//設定過日期的抓日期出來舊的呈現
       		if (searchDate != null && searchDate.length() > 0) {
       			// Reopens at the month of an earlier pick: the year is the text before the first
       			// '-', the month the text between the first and last '-', and that day is
       			// highlighted again.
       			int years = Integer.parseInt(searchDate.substring(0, searchDate.indexOf("-")));
       			int month = Integer.parseInt(searchDate.substring(searchDate.indexOf("-") + 1, searchDate.lastIndexOf("-")));
       			popupwindow_calendar_month.setText(years + "年" + month + "月");
       			calendar.showCalendar(years, month);
       			calendar.setCalendarDayBgColor(searchDate, R.drawable.calendar_date_focused);
       		}
           

			List<String> list = new ArrayList<String>(); // 设置标记列表
			// An empty mark list, so no days carry marks.
			calendar.addMarks(list, 0);
			
           // 监听所选中的日期
           calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
               public void onCalendarClick(int row, int col, String dateFormat) {
                   int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                   // A tap on a grey cell from a neighbouring month turns the page instead of
                   // picking it; -11 covers the year change, e.g. showing month 1 and tapping a
                   // day of month 12 gives 1 − 12 = −11, so the calendar goes back one month.
                   if (calendar.getCalendarMonth() - month == 1	|| calendar.getCalendarMonth() - month == -11) {
                       // 跨年跳转
                       calendar.lastMonth();
                   }  else if (month - calendar.getCalendarMonth() == 1 || month - calendar.getCalendarMonth() == -11) {
                       // Mirror case: showing month 12 and tapping month 1 gives 1 − 12 = −11, so
                       // it moves forward.
                       calendar.nextMonth();
                   } else {
                   		//檢查是不是選擇到過日了，過日不能選(如果不是過日)
	                   	String[] fs = dateFormat.split("-");
	               		// The picked parts are joined in the same year, month, day order as
	               		// nowDate, so a plain number comparison tells an earlier day from a later
	               		// one.
	               		long selectD = Long.parseLong(fs[0]+fs[1]+fs[2]);
	               		// Today and later days replace the highlight and are stored; a tap on a
	               		// past day changes nothing.
	               		if (selectD >= nowDate) {
	               			calendar.removeAllBgColor();
	                       	calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
	                       	searchDate = dateFormat;
	                   	}
                   }
                   
               }
           });

           calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
               public void onCalendarDateChanged(int year, int month) {
                   // Keeps the header label in step whenever KCalendar changes month, from the
                   // arrows or from neighbouring-month taps.
                   popupwindow_calendar_month.setText(year + "年" + month + "月");
               }
			});
           
           // 上个月
	   		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
	   		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The arrow areas only turn the page; the header is updated by the
					// date-changed listener above.
					calendar.lastMonth();
				}
			});
           
	   		// 下个月
	   		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
	   		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					calendar.nextMonth();
				}
			});
           
	   		popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Confirming copies the stored date into the field, which stays empty if no
					// day was picked; closing the popup any other way leaves the field as it was,
					// even though searchDate may already hold a new day.
					tvSearchDate.setText(searchDate);
					DatePopupWindows.this.dismiss();
				}
			});


       }
   }
	
}
