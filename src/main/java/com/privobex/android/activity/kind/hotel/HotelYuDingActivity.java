/*
 * Collects a hotel booking on one screen and hands it to HotelYuDingSureActivity. On start, the
 * hotel's limits, prices and room types are fetched by hotel id into hotelYuDing and bound to the
 * views. The first date tap fetches the selectable dates for the current room type into dateList
 * and opens a calendar popup. Confirming a date calls getRoomPrice, whose reply sets roomPrice and
 * then setTotalPrice recomputes the totals. The static sRoomTypeContext and hotelPersonList
 * outlive this instance; they are reset on back, on the header back button and when the
 * order-submitted broadcast arrives.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.kind.hotel.adapter.HotelPersonAdapter;
import com.privobex.android.activity.kind.normal.adapter.RoomTypeAdapter;
import com.privobex.android.bean.Contact;
import com.privobex.android.bean.HotelPerson;
import com.privobex.android.bean.HotelYuDing;
import com.privobex.android.bean.RoomType;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelYuDingActivity extends Activity implements View.OnClickListener {
	/**
	 * Name of the chosen room type. It is set from the first room type on load and on every
	 * room-type tap, reset to "" by the submit broadcast, and sent as the roomTypeName extra.
	 */
	public static String sRoomTypeContext = "";
	/**
	 * Static guest list kept at two entries per booked room by initViews and freshenListAdapter;
	 * being static, it survives this activity unless one of the clearing paths runs.
	 */
	public static ArrayList<HotelPerson> hotelPersonList = new ArrayList<HotelPerson>();
	
	TextView hotelName, hotelAddress, hotelStar;
	TextView btnCheckIdDate;						//预订入住日期
	TextView btnDayNum;								//入住晚数
	ListView roomTypeListView;						//房间类型选择
	Button btnSelectRoomNum;						//预订房间数量
	EditText edBreakfastNum;						//早餐数量
	Button  btnBedNum;								//加床数量
	TextView tvBreakfastPrice, tvBreakfastUnitPrice, tvBedPrice, tvBedUnitPrice;	//早餐单价、早餐总额、加床单价、加床总额
	TextView tvJustRoomPirce, tvTotalPrice;			//房费、总费用
	ListView personListView;						//入住人员资料
	private ProgressDialog progressDialog;	//加载进度条
	
	TextView btnContactCall;
	EditText contactName, contactPhone, contactEmail, contactWorkNumber, contactRemark;

	int hotelId;
	/**
	 * Starts at 1 to match the fixed "1晚" bed label that setHotelYuDing shows before any night
	 * count is picked.
	 */
	int totalNight = 1;				//入住晚数
	int roomTypeId;					//预订房间类型
	/**
	 * Starts at 1, matching the two guest entries initViews adds for a single room; it also caps
	 * the extra-bed choices.
	 */
	int roomNum = 1;				//预订房间数量
	int breakFastNum = 0;			//早餐数量
	int bedNum = 0;					//加床数量
	
	HotelPersonAdapter hotelPersonAdapter;
	RoomTypeAdapter roomTypeAdapter;
	/**
	 * Filled once by getHotelYudingMsg; the night, room and bed dialogs and every price line read
	 * its limits and unit prices.
	 */
	HotelYuDing hotelYuDing = new HotelYuDing();
	
	/**
	 * Dates returned for the current hotel and room type. Only these can be picked in the
	 * calendar; the list is fetched on the first date tap and emptied when the room type changes.
	 */
	ArrayList<String> dateList = new ArrayList<String>();		//日期描红集合
	/**
	 * Chosen check-in date as year-month-day joined by dashes; null or "" means no date, which
	 * setTotalPrice and showSureDialog both treat as not chosen.
	 */
	String selectDate;
	/**
	 * Server totalRoomPrice for the chosen date, type and nights; forced to 0 whenever no date is
	 * set.
	 */
	double roomPrice;			//当前日期、房间规则房费
	double totalPrice;			//总金额
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_kind_hotel_yuding);
		// Cleared before initViews appends the two starting guests, so entries left by an earlier
		// instance of this screen don't add extra rows.
		hotelPersonList.clear();
		initViews();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(submit_hotel_order_ok_finish_all_activity, new IntentFilter(BroadcastReceiverUtils.SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY));
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(submit_hotel_order_ok_finish_all_activity);
	}
	
	/**
	 * On the order-submitted broadcast, resets both static fields and closes this screen.
	 */
	BroadcastReceiver submit_hotel_order_ok_finish_all_activity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			sRoomTypeContext = "";
			hotelPersonList.clear();
			finish();
		}
	};

	
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		StaticUtils.getScreen(this);
		//左上角返回键
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		//标题
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.public_head_tv)).setText("散房/套票訂單");
		
		hotelName = (TextView)findViewById(R.id.hotel_yuding_name);				//酒店名字
		hotelAddress = (TextView)findViewById(R.id.hotel_yuding_address);		//酒店地址
		hotelStar = (TextView)findViewById(R.id.hotel_yuding_star);				//酒店星级
		
		btnCheckIdDate = (TextView)findViewById(R.id.hotel_yuding_btn_check_in_date);		//入住日期
		btnDayNum = (TextView)findViewById(R.id.hotel_yuding_btn_day_num);					//入住晚数
		roomTypeListView = (ListView)findViewById(R.id.hotel_yuding_room_type_list_view);	//房间类型
		
		roomTypeListView.setOnItemClickListener(new RoomItemOnClickListener());
		
		btnCheckIdDate.setOnClickListener(this);
		btnDayNum.setOnClickListener(this);
		
		btnSelectRoomNum = (Button)findViewById(R.id.hotel_yuding_btn_select_room_num);    //房间数量
		btnSelectRoomNum.setOnClickListener(this);

		edBreakfastNum = (EditText)findViewById(R.id.hotel_yuding_breakfast_num);			//早餐数量
		edBreakfastNum.addTextChangedListener(new BreakFastChange());
		btnBedNum = (Button)findViewById(R.id.hotel_yuding_add_bed_num);					//加床数量
		btnBedNum.setOnClickListener(this);
		
		tvBreakfastPrice = (TextView)findViewById(R.id.hotel_yuding_breakfast_price);			//早餐单价
		tvBreakfastUnitPrice = (TextView)findViewById(R.id.hotel_yuding_breakfast_unit_price);	//早餐总额
		tvBedPrice = (TextView)findViewById(R.id.hotel_yuding_add_bed_price);					//加床单价
		tvBedUnitPrice = (TextView)findViewById(R.id.hotel_yuding_add_bed_unit_price);			//加床总额
		tvJustRoomPirce = (TextView)findViewById(R.id.hotel_yuding_just_room_pirce);			//房费
		tvTotalPrice = (TextView)findViewById(R.id.hotel_yuding_total_pirce);					//总费用
		
		personListView = (ListView)findViewById(R.id.hotel_yuding_person_list);

		findViewById(R.id.hotel_yuding_btn_sure).setOnClickListener(this);
		
		ScrollView hotelYudingScroll = (ScrollView)findViewById(R.id.hotel_yuding_scroll);
		hotelYudingScroll.smoothScrollTo(0, 0);
		
		
		btnContactCall = (TextView)findViewById(R.id.public_contact_call);		//选择联系人称呼
		btnContactCall.setOnClickListener(this);
		contactName = (EditText)findViewById(R.id.public_contact_name);			//联系人姓名
		contactPhone = (EditText)findViewById(R.id.public_contact_phone);		//联系人电话
		contactEmail = (EditText)findViewById(R.id.public_contact_email);		//联系人邮箱
		contactRemark = (EditText)findViewById(R.id.public_contact_other);		//联系人备注
		contactWorkNumber = (EditText)findViewById(R.id.public_contact_work_number);		//职员号码
		
		// Caps the work number at 11 characters: a 12-character entry shows a toast and is cut
		// back to its first 11. The setText re-enters this watcher with 11 characters, which
		// passes the check, so it doesn't loop.
		contactWorkNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = contactWorkNumber.getText() + "";
				if(phone.length() > 11){
					Toast.makeText(HotelYuDingActivity.this, "職員號碼最多11位", Toast.LENGTH_SHORT).show();
					contactWorkNumber.setText(phone.substring(0, 11));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Defaults to 0 if the extra is missing, and the request is still sent with that id.
		hotelId = getIntent().getIntExtra("hotelId", 0);
		getHotelYudingMsg(hotelId);
		
		// Two guest entries for the one room booked by default, the same two-per-room rule that
		// freshenListAdapter keeps.
		for(int i = 0; i < 2; i++){
			hotelPersonList.add(new HotelPerson());
		}
		personListView.setAdapter(hotelPersonAdapter = new HotelPersonAdapter(HotelYuDingActivity.this, getLayoutInflater()));
	}
	
	/**
	 * Shows a cancelable progress dialog and GETs url28 plus the id. On success, each field is
	 * copied into hotelYuDing and setHotelYuDing binds them; a parse error is only printed, and
	 * binding still runs with whatever was filled. On failure, only the dialog is dismissed, so no
	 * hotel data or room types appear.
	 */
	private void getHotelYudingMsg(int hotelId){
		progressDialog = ProgressDialog.show(HotelYuDingActivity.this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);
		String url = HttpsUrl.url28 + hotelId;
		RequestDataTool.getInstance(HotelYuDingActivity.this).requestDataUseGet(url, new RequestDataTool.SuccessfulRequestData() {
			
			@Override
			public void onSuccess(String strXt) {
				progressDialog.dismiss();
				try {
					JSONObject json = new JSONObject(strXt);
					// Turning the int into a string and parsing it back yields the same int.
					hotelYuDing.hotelId =  Integer.parseInt(json.getInt("hotelID") + "");
					hotelYuDing.hotelName = json.getString("hotelName");
					hotelYuDing.hotelAddress = json.getString("hotelLocation");
					hotelYuDing.hotelStar = json.getString("hotelRate");
					hotelYuDing.maxRoomNum = Integer.parseInt(json.getInt("maxRoomNum") + "");
					hotelYuDing.maxDayNum = Integer.parseInt(json.getInt("maxDayNum") + "");
					hotelYuDing.breakfastPrice = Double.parseDouble(json.getDouble("breakfastPrice") + "");
					hotelYuDing.extraBedPrice = Double.parseDouble(json.getDouble("extraBedPrice") + "");

					/********************房间类型********************/
					JSONArray jsonArray = json.getJSONArray("roomType");
					// Appends to roomTypeList, which is filled only from this one call made in
					// initViews.
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject json2 = jsonArray.getJSONObject(i);
						RoomType roomType = new RoomType();
						
						roomType.roomRule = Integer.parseInt(json2.getInt("typeID") + "");
						roomType.roomContext = json2.getString("typeName");
						
						// Pre-checks the first type so the list matches the roomTypeId that
						// setHotelYuDing takes from index 0.
						if(i == 0){
							roomType.isCheck = true;
						} else {
							roomType.isCheck = false;
						}

						hotelYuDing.roomTypeList.add(roomType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				setHotelYuDing();
			}
		}, new RequestDataTool.FailRequestData() {
			
			@Override
			public void onFail(String strXt) {
				progressDialog.dismiss();
			}
		});
	}
	
	//加载酒店详细信息
	private void setHotelYuDing(){
		hotelName.setText(hotelYuDing.hotelName);
		hotelAddress.setText("地區:\n" + hotelYuDing.hotelAddress);
		hotelStar.setText("星級：" + hotelYuDing.hotelStar);		
		tvBreakfastPrice.setText("X $" + StaticUtils.getDoubleToFormatString(hotelYuDing.breakfastPrice) + "/份");
		tvBreakfastUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.breakfastPrice*breakFastNum));
		tvBedPrice.setText("X $" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice) + "/張 X 1晚");
		tvBedUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice*bedNum)); 

		// With no room types, roomTypeId stays 0 and sRoomTypeContext keeps its previous value.
		if(hotelYuDing.roomTypeList != null && hotelYuDing.roomTypeList.size() > 0){
			roomTypeId = hotelYuDing.roomTypeList.get(0).roomRule;
			sRoomTypeContext = hotelYuDing.roomTypeList.get(0).roomContext;
		}
		roomTypeListView.setAdapter(roomTypeAdapter = new RoomTypeAdapter(HotelYuDingActivity.this, getLayoutInflater(), hotelYuDing.roomTypeList));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.public_head_btn_left){
			// Finishes, clears the static guest list and plays the slide-out animation, the same
			// steps onBackPressed takes.
			finish();
			hotelPersonList.clear();
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		} else if(v.getId() == R.id.hotel_yuding_btn_check_in_date){		//入住日期
			showDateDialog(hotelId, roomTypeId);
		} else if(v.getId() == R.id.hotel_yuding_btn_day_num){				//入住晚数
			showCheckInDayNumDialog();
		} else if(v.getId() == R.id.hotel_yuding_btn_select_room_num){      //选择房间数量
			selectRoomNumDialog();
		} else if(v.getId() == R.id.hotel_yuding_add_bed_num){				//加床数量
			showAddBedDialog();			
		} else if(v.getId() == R.id.public_contact_call){					//联系人称呼
			showCallDialog();
		} else if(v.getId() == R.id.hotel_yuding_btn_sure){					//确认
			personListView.clearFocus();	// a guest field keeps its text only on losing focus
			showSureDialog();
		}
	}

	//选择加床数量
	private void showAddBedDialog(){
		// Offers 0 up to roomNum extra beds, so a booking never holds more than one per room;
		// roomNum 3 gives the choices "0" to "3".
		final String[] bedNums = new String[roomNum + 1];
		for(int i=0; i<bedNums.length; i++){
			bedNums[i] = i + "";
		}
		new DialogBuilder(HotelYuDingActivity.this, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5)
		.setTitle("選擇加床數量")
		.setItems(bedNums, new DialogBuilder.OnDialogItemClickListener() {
			
			@Override
			public void onDialogItemClick(Context context, DialogBuilder dialog,
					Dialog dialogCancel, int position) {
				bedNum = Integer.parseInt(bedNums[position]);
				btnBedNum.setText(bedNum + "");
				
				tvBedPrice.setText("X $" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice) + "/張 X " + totalNight + "晚");
				// Bed total is unit price times beds times nights: 200 × 2 beds × 3 nights shows
				// $1200.
				tvBedUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice*bedNum*totalNight)); 
				
				setTotalPrice();
			}
		})
		.create().show();
	}

	//入住日期点击事件
	private void showDateDialog(int hotelId, int roomTypeId){
			//房费
			if(dateList == null || dateList.size() == 0){
				progressDialog = ProgressDialog.show(HotelYuDingActivity.this, "", getResources().getString(R.string.loading), false);
				progressDialog.setCancelable(true);
				String url = HttpsUrl.url29 + hotelId + "&roomType=" + roomTypeId;
				RequestDataTool.getInstance(HotelYuDingActivity.this).requestDataUseGet(url, new RequestDataTool.SuccessfulRequestData() {
					
					@Override
					public void onSuccess(String strXt) {
						progressDialog.dismiss();
						try {
							// Expects a JSON array of objects, each with a "date" string. A parse
							// error keeps what was added so far, and an empty reply leaves
							// dateList empty, so the next tap asks again.
							JSONArray json = new JSONArray(strXt);
							for(int i=0; i<json.length(); i++){
								JSONObject json2 = json.getJSONObject(i);
								dateList.add(json2.getString("date"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The popup opens even with no dates, but then no day can be selected,
						// because a click accepts only days found in dateList.
						new DatePopupWindows();
					}
				}, new RequestDataTool.FailRequestData() {
					
					@Override
					public void onFail(String strXt) {
						progressDialog.dismiss();
					}
				});
			} else {
				new DatePopupWindows();
			}
	}
	
	/**
	 * Sends date, room type and nights, and stores the reply in roomPrice. setTotalPrice
	 * multiplies roomPrice by roomNum, so it is treated as the price of one room for the whole
	 * stay. Both callbacks compare the captured arguments with the current fields before touching
	 * any state.
	 */
	private void getRoomPrice(int hotelId, int roomTypeId, String stayDate, int totalNight){
		progressDialog = ProgressDialog.show(HotelYuDingActivity.this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);
		// The date goes into the URL as it stands, including "" when the night dialog is used
		// before any date has been picked.
		String url = HttpsUrl.url30 + hotelId + "&stayDate=" + stayDate + "&roomType=" + roomTypeId + "&totalNight=" + totalNight;
		RequestDataTool.getInstance(HotelYuDingActivity.this).requestDataUseGet(url, new RequestDataTool.SuccessfulRequestData() {
			
			@Override
			public void onSuccess(String strXt) {
				progressDialog.dismiss();
				// A reply for a date or night count chosen before the current one is dropped.
				if (!TextUtils.equals(stayDate, selectDate) || totalNight != HotelYuDingActivity.this.totalNight) {
					return;
				}
				try {
					JSONObject json2 = new JSONObject(strXt);
					roomPrice = Double.parseDouble(json2.getDouble("totalRoomPrice") + "");
				} catch (Exception e) {
					e.printStackTrace();
					roomPrice = 0;
				}
				
				// A zero price, including one set after a parse failure, clears the chosen date so
				// the totals are reset and a date must be picked again.
				if(roomPrice <= 0){
					selectDate = "";
					btnCheckIdDate.setText("");
				}
				setTotalPrice();
			}
		}, new RequestDataTool.FailRequestData() {
			
			@Override
			public void onFail(String strXt) {
				progressDialog.dismiss();
				// A failed request for the current choice clears the date the same way a zero
				// price does, which also resets the totals.
				if (!TextUtils.equals(stayDate, selectDate) || totalNight != HotelYuDingActivity.this.totalNight) {
					return;
				}
				selectDate = "";
				btnCheckIdDate.setText("");
				setTotalPrice();
			}
		});
	}
	
	//加载酒店详细信息
	Handler getHotelYudingHandler = new Handler(){
		public void handleMessage(Message msg) {
			hotelName.setText(hotelYuDing.hotelName);
			hotelAddress.setText("地區:\n" + hotelYuDing.hotelAddress);
			hotelStar.setText("星級：" + hotelYuDing.hotelStar);
			tvBreakfastPrice.setText("X $" + StaticUtils.getDoubleToFormatString(hotelYuDing.breakfastPrice) + "/份");
			tvBreakfastUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.breakfastPrice*breakFastNum));
			tvBedPrice.setText("X $" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice) + "/張 X 1晚");
			tvBedUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice*bedNum));

			if(hotelYuDing.roomTypeList != null && hotelYuDing.roomTypeList.size() > 0){
				roomTypeId = hotelYuDing.roomTypeList.get(0).roomRule;
				sRoomTypeContext = hotelYuDing.roomTypeList.get(0).roomContext;
			}
			roomTypeListView.setAdapter(roomTypeAdapter = new RoomTypeAdapter(HotelYuDingActivity.this, getLayoutInflater(), hotelYuDing.roomTypeList));
		};
	};
	
	/**
	 * Opens a fresh calendar popup for each message it receives.
	 */
	Handler dateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			/************************日期描红************************/
			new DatePopupWindows();
		};
	};
	
	//房费更新后刷新总费用
	Handler getRoomPriceHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(roomPrice > 0){
				setTotalPrice();
			}
		};
	};
	
	//日期相关控件加载
	@SuppressWarnings("deprecation")
	private class DatePopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public DatePopupWindows() {
			View view = View.inflate(HotelYuDingActivity.this, R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(HotelYuDingActivity.this, R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.calendar_ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(HotelYuDingActivity.this, R.anim.fade_in));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(btnCheckIdDate, Gravity.BOTTOM, 0, 0);
			update();
			
			final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
			// Labels the calendar with the month it opens on; the block below replaces that label
			// when a date is already chosen.
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

			// Reopening with a chosen date jumps to its month and highlights it. The year is the
			// text before the first dash, and the month is the text between the first and last
			// dash.
			if(selectDate != null && selectDate.length() > 0){
				int years = Integer.parseInt(selectDate.substring(0, selectDate.indexOf("-")));
				int month = Integer.parseInt(selectDate.substring(selectDate.indexOf("-") + 1, selectDate.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(selectDate, R.drawable.calendar_date_focused);
			}
			
			//描红日期
			calendar.addMarks(dateList, 0);
			
			//监听所选中的日期
			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
				public void onCalendarClick(int row, int col, String dateFormat) {
					// Days of the adjacent months appear in the grid, and tapping one turns the
					// page instead of selecting it. A difference of 1 or -11 covers the year
					// boundary: shown month 1 with a tapped 12 gives 1 − 12 = −11, so lastMonth
					// runs; shown month 12 with a tapped 1 gives 1 − 12 = −11 on the second test,
					// so nextMonth runs.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
					
					if(calendar.getCalendarMonth() - month == 1 //跨年跳转
							|| calendar.getCalendarMonth() - month == -11){
						calendar.lastMonth();
						
					} else if(month - calendar.getCalendarMonth() == 1 //跨年跳转
							|| month - calendar.getCalendarMonth() == -11){
						calendar.nextMonth();
						
					} else {
						// selectDate changes on this tap, before the confirm button is pressed;
						// the price is fetched only from the confirm button.
						if(dateList.contains(dateFormat)){
							calendar.removeAllBgColor();
							calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
							selectDate = dateFormat; //最后返回给全局 date
						}
					}
					
				}
				
			});

			//监听当前月份
			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
				public void onCalendarDateChanged(int year, int month) {
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});

			//上月监听按钮
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					calendar.lastMonth();
				}
			});
			
			//下月监听按钮
			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					calendar.nextMonth();
				}
			});

			//关闭窗口
			popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {
				// Shows the chosen date, closes the popup and requests the price for the current
				// room type and night count.
				public void onClick(View v) {
					btnCheckIdDate.setText(selectDate);
					dismiss();
					getRoomPrice(hotelId, roomTypeId, selectDate, totalNight);
				}
			});
		}	
	}
	
	
	//设置最新入房费用
	public void setTotalPrice(){
		if(selectDate != null && !"".equals(selectDate)){
			tvJustRoomPirce.setVisibility(View.VISIBLE);
			tvJustRoomPirce.setText("$" + StaticUtils.getDoubleToFormatString(roomPrice));
			totalPrice = roomPrice*roomNum + breakFastNum*hotelYuDing.breakfastPrice + bedNum*hotelYuDing.extraBedPrice*totalNight;
			tvTotalPrice.setText("總費用：$" + StaticUtils.getDoubleToFormatString(totalPrice));
		} else {
			roomPrice = 0;
			totalPrice = 0;
			tvJustRoomPirce.setText("");
			tvJustRoomPirce.setVisibility(View.GONE);
			tvTotalPrice.setText("總費用：");
		}
	}
	
	//选择入住晚数
	private void showCheckInDayNumDialog(){
		// Offers 1 to maxDayNum nights; a maxDayNum of 0 gives an empty list.
		final String[] roomNum = new String[hotelYuDing.maxDayNum];		//一次最大入住晚数
		for(int i=0; i<roomNum.length; i++){
			roomNum[i] = (i+1) + "";
		}
		new DialogBuilder(HotelYuDingActivity.this, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5)
		.setTitle("選擇入住晚數")
		.setItems(roomNum, new DialogBuilder.OnDialogItemClickListener() {
			
			@Override
			public void onDialogItemClick(Context context, DialogBuilder dialog,
					Dialog dialogCancel, int position) {
				// Updates the bed line for the new night count, then refetches the price; the
				// reply guard in getRoomPrice drops any reply still pending for the previous
				// count.
				totalNight = Integer.parseInt(roomNum[position]);
				btnDayNum.setText(totalNight + "");
				tvBedPrice.setText("X $" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice) + "/張 X " + totalNight + "晚");
				tvBedUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice*bedNum*totalNight)); 
				
				//获取该日期费用
				getRoomPrice(hotelId, roomTypeId, selectDate, totalNight);
			}
		})
		.create().show();
	}
	
	//选择联系人称呼
	private void showCallDialog(){
		// Stores the chosen title as displayed text, which showSureDialog later reads back from
		// the view.
		final String[] callArrays = getResources().getStringArray(R.array.call_arrays);
		new DialogBuilder(HotelYuDingActivity.this, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5)
		.setTitle("稱呼")
		.setItems(callArrays, new DialogBuilder.OnDialogItemClickListener() {
			
			@Override
			public void onDialogItemClick(Context context, DialogBuilder dialog,
					Dialog dialogCancel, int position) {
				btnContactCall.setText("" + callArrays[position]);
			}
		})
		.create().show();
	}
	
	/**
	 * Keeps breakFastNum in step with the field and refreshes the breakfast line and totals.
	 */
	private class BreakFastChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence c, int start, int before, int count) {
			// A negative value is replaced by "0"; that setText re-enters this watcher, which then
			// stores 0.
			if(c !=null && c.length() > 0){
				int d = Integer.parseInt(c.toString());
				if(d < 0){
					breakFastNum = 0;
					edBreakfastNum.setText("0");
				}else{
					breakFastNum	 = d;
				}
				tvBreakfastUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.breakfastPrice*breakFastNum));
				
				setTotalPrice();
			}else{
				// Clearing the field writes "0", which re-enters this watcher through the first
				// branch, so setTotalPrice runs on that second pass.
				breakFastNum	 = 0;
				edBreakfastNum.setText("0");
				tvBreakfastUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.breakfastPrice*breakFastNum));
			}

		
		}			
		
	}
	
	
	//选择房间数量
	private void selectRoomNumDialog(){
		// Offers 1 to maxRoomNum rooms; a maxRoomNum of 0 gives an empty list.
		final String[] roomNums = new String[hotelYuDing.maxRoomNum];		//一次最大预订房间数量
		for(int i=0; i<roomNums.length; i++){
			roomNums[i] = (i+1) + "";
		}
		new DialogBuilder(HotelYuDingActivity.this, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5)
		.setTitle("選擇房間數量")
		.setItems(roomNums, new DialogBuilder.OnDialogItemClickListener() {
			
			@Override
			public void onDialogItemClick(Context context, DialogBuilder dialog,
					Dialog dialogCancel, int position) {
				roomNum = Integer.parseInt(roomNums[position]);
				btnSelectRoomNum.setText(roomNum + "");
				
				//清空加床数量
				bedNum = 0;
				btnBedNum.setText(bedNum + "");
				
				//加床费用
				tvBedPrice.setText("X $" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice) + "/張 X " + totalNight + "晚");
				tvBedUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(hotelYuDing.extraBedPrice*bedNum*totalNight)); 
				
				//房费
				setTotalPrice();
				
				//刷新入住人列表
				freshenListAdapter(roomNum);
			}
		})
		.create().show();
	}
	
	
	//动态增减预订人员列表
	private void freshenListAdapter(int roomNum){
		int listNum = hotelPersonList.size() / 2;
		if(roomNum > listNum){
			for(int i=0; i<roomNum - listNum; i++){
				hotelPersonList.add(new HotelPerson());
				hotelPersonList.add(new HotelPerson());
			}
			hotelPersonAdapter.notifyDataSetChanged();
		} else if(roomNum < listNum){
			for(int i=0; i<listNum - roomNum; i++){
				hotelPersonList.remove(hotelPersonList.size() - 1);
				hotelPersonList.remove(hotelPersonList.size() - 1);
			}
			hotelPersonAdapter.notifyDataSetChanged();
		}
	}
	
	//房型选择
	private class RoomItemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int rPosition, long id) {
			// Leaves exactly one type checked and refreshes both lists. The chosen date and prices
			// are dropped because both the selectable dates and the price depend on the room type.
			for(int i=0; i<hotelYuDing.roomTypeList.size(); i++){
				hotelYuDing.roomTypeList.get(i).isCheck = false;
			}
			hotelYuDing.roomTypeList.get(rPosition).isCheck = true;
			roomTypeId = hotelYuDing.roomTypeList.get(rPosition).roomRule;
			sRoomTypeContext = hotelYuDing.roomTypeList.get(rPosition).roomContext;
			roomTypeAdapter.notifyDataSetChanged();
			
			hotelPersonAdapter.notifyDataSetChanged();
			
			//清空日期
			selectDate = "";
			dateList.clear();	// the stay dates depend on the room type: fetched again on the next date tap
			roomPrice = 0; //房费
			totalPrice = 0; //总费用
			btnCheckIdDate.setText("");
			tvJustRoomPirce.setText("");
			tvJustRoomPirce.setVisibility(View.GONE);
			tvTotalPrice.setText("總費用：");
		}
	}
	
	//提交订单
	private void showSureDialog(){
		// Checks, in order, the date, a non-empty name, a non-empty phone and the phone format,
		// and shows the first failure as a toast. On success it sends every choice and the Contact
		// as extras; putExtra accepts the Contact only because it is Serializable or Parcelable.
		// The guests are not put in the intent, and hotelPersonList stays filled on this path.
		if(selectDate != null && !"".equals(selectDate)){
			if("".equals(contactName.getText().toString().trim())){
				Toast.makeText(HotelYuDingActivity.this, "聯絡人姓名不能為空", Toast.LENGTH_SHORT).show();
			} else if("".equals(contactPhone.getText().toString().trim())){
				Toast.makeText(HotelYuDingActivity.this, "聯絡人電話不能為空", Toast.LENGTH_SHORT).show();
			} else if(!StaticUtils.checkPhone(contactPhone.getText().toString().trim())){
				Toast.makeText(HotelYuDingActivity.this, "聯絡人電話號碼格式不正確", Toast.LENGTH_SHORT).show();
			} else {
				Contact contact = new Contact();
				contact.contactName = contactName.getText().toString().trim();
				contact.contactCall = btnContactCall.getText().toString().trim();
				contact.contactPhone = contactPhone.getText().toString().trim();
				contact.contactEmail = contactEmail.getText().toString().trim();
				contact.contactWorkNumber = contactWorkNumber.getText().toString().trim();
				contact.contactRemark = contactRemark.getText().toString().trim();
				
				Intent intent = new Intent(HotelYuDingActivity.this, HotelYuDingSureActivity.class);
				intent.putExtra("hotelId", hotelId);
				intent.putExtra("hotelName", hotelYuDing.hotelName);
				intent.putExtra("hotelAddress", hotelYuDing.hotelAddress);
				intent.putExtra("hotelStar", hotelYuDing.hotelStar);
				intent.putExtra("breakfastPrice", hotelYuDing.breakfastPrice);
				intent.putExtra("extraBedPrice", hotelYuDing.extraBedPrice);
				intent.putExtra("breakFastNum", breakFastNum);
				intent.putExtra("bedNum", bedNum);
				intent.putExtra("roomNum", roomNum);
				intent.putExtra("selectDate", selectDate);
				intent.putExtra("totalNight", totalNight);
				intent.putExtra("roomTypeId", roomTypeId);
				intent.putExtra("roomTypeName", sRoomTypeContext);
				intent.putExtra("roomPrice", roomPrice);
				intent.putExtra("totalPrice", totalPrice);
				
				intent.putExtra("contact", contact);
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
			}
		} else {
			Toast.makeText(HotelYuDingActivity.this, "請選擇入住日期", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the static guest list and plays the same slide-out animation as the header back
		// button.
		super.onBackPressed();
		hotelPersonList.clear();
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
	}
}
