/*
 * Shows a read-only confirmation of a hotel booking taken from the launching Intent's extras, and
 * posts it to the server once the user confirms. initViews copies each extra into a field while
 * writing it to the screen. submitOrder later reads those fields, the contact and the static guest
 * list to build the POST parameters, including a JSON array that pairs guests two per room. The
 * server reply is reduced to a separator-joined string in submitOrderResult, which
 * setSubmitOrderResult splits. On success it stores the booking locally, schedules an alarm
 * broadcast, closes the booking screens and opens the success screen; otherwise it offers a retry
 * or a return to the main screen.
 */
package com.privobex.android.activity.kind.hotel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.hotel.adapter.HotelSurePersonAdapter;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.order.OrderSubmitOKActivity;
import com.privobex.android.bean.Contact;
import com.privobex.android.bean.HotelPerson;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.AlarmReceiver;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HotelYuDingSureActivity extends Activity implements
		View.OnClickListener {
	ListView personListView;
	/**
	 * Overwritten in initViews by the "contact" extra; getSerializableExtra returns null when that
	 * extra is absent, which is why the contact display block is guarded.
	 */
	Contact contact = new Contact();
	/** 要传递的信息 */
	int hotelId;
	int roomTypeId;
	String roomTypeName;
	/** 房间数量 */
	int roomNum;
	String selectDate;
	int breakFastNum;
	int bedNum;
	double breakfastPrice;
	double extraBedPrice;
	double roomPrice;
	double totalPrice;
	int totalNight;
	/**
	 * Set in submitOrder to the device model, a space, then the telephony device id, and posted as
	 * the deviceId parameter.
	 */
	String deviceId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_kind_hotel_yuding_sure);
		initViews();
	}

	private void initViews() {
		StaticUtils.getScreen(this);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_right_line)
				.setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.public_head_tv)).setText("確認訂單信息");
		((ScrollView) findViewById(R.id.hotel_yuding_sure_scroll))
				.smoothScrollTo(0, 0);
		// Each field below is assigned inside the setText expression that displays it, so the
		// values submitOrder posts are the ones shown on screen; missing numeric extras default to
		// 0.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.hotel_yuding_sure_breakfast_num))
				.setText(String.valueOf(breakFastNum = intent.getIntExtra(
						"breakFastNum", 0)));
		((TextView) findViewById(R.id.hotel_yuding_sure_add_bed_num))
				.setText(String.valueOf(bedNum = intent.getIntExtra("bedNum", 0)));
		((TextView) findViewById(R.id.hotel_yuding_sure_name)).setText(intent
				.getStringExtra("hotelName"));
		((TextView) findViewById(R.id.hotel_yuding_sure_address)).setText("地區:\n"
				+ intent.getStringExtra("hotelAddress"));
		((TextView) findViewById(R.id.hotel_yuding_sure_star)).setText("星級："
				+ intent.getStringExtra("hotelStar"));
		((TextView) findViewById(R.id.hotel_yuding_sure_breakfast_price)).setText("X $"
				+ StaticUtils.getDoubleToFormatString(breakfastPrice = intent
						.getDoubleExtra("breakfastPrice", 0)) + "/份");
		((TextView) findViewById(R.id.hotel_yuding_sure_breakfast_unit_price)).setText("$"
				+ StaticUtils.getDoubleToFormatString(breakfastPrice * breakFastNum));
		// hotelId and roomTypeId are not displayed but are posted with the order. The breakfast
		// subtotal above is price times count with no nights factor (50 x 2 = 100). The extra-bed
		// subtotal below also multiplies by nights (100 x 2 beds x 3 nights = 600). roomPrice and
		// totalPrice are shown exactly as received, not computed here.
		hotelId = intent.getIntExtra("hotelId", 0);
		roomTypeId = intent.getIntExtra("roomTypeId", 0);
		((TextView) findViewById(R.id.hotel_yuding_sure_room_type))
				.setText("入住房間類型："
						+ (roomTypeName = intent.getStringExtra("roomTypeName")));
		((TextView) findViewById(R.id.hotel_yuding_sure_select_room_num))
				.setText("房間數量："
						+ (roomNum = intent.getIntExtra("roomNum", 0)));
		((TextView) findViewById(R.id.hotel_yuding_sure_check_in_date)).setText("入住日期："
				+ (selectDate = intent.getStringExtra("selectDate")));
		((TextView) findViewById(R.id.hotel_yuding_sure_day_num)).setText("入住晚數："
				+ (totalNight = intent.getIntExtra("totalNight", 0)));
		((TextView) findViewById(R.id.hotel_yuding_sure_add_bed_price)).setText("X $"
				+ StaticUtils.getDoubleToFormatString(extraBedPrice = intent
						.getDoubleExtra("extraBedPrice", 0)) + "/張 X "+totalNight+"晚");
		((TextView) findViewById(R.id.hotel_yuding_sure_add_bed_unit_price)).setText("$"
				+ StaticUtils.getDoubleToFormatString(extraBedPrice * bedNum * totalNight));
		((TextView) findViewById(R.id.hotel_yuding_sure_just_room_pirce)).setText("$"
				+ StaticUtils.getDoubleToFormatString(roomPrice = intent
						.getDoubleExtra("roomPrice", 0)));
		((TextView) findViewById(R.id.hotel_yuding_sure_total_pirce))
				.setText("總費用 $："
						+ StaticUtils.getDoubleToFormatString(totalPrice = intent
								.getDoubleExtra("totalPrice", 0)));
		// When this is null, the contact labels keep their layout text.
		contact = (Contact) intent.getSerializableExtra("contact");
		if (contact != null) {
			((TextView) findViewById(R.id.public_contact_sure_name))
					.setText("聯絡人姓名：" + contact.contactName);
			((TextView) findViewById(R.id.public_contact_sure_call))
					.setText("聯絡人稱呼：" + contact.contactCall);
			((TextView) findViewById(R.id.public_contact_sure_phone))
					.setText("聯絡人電話：" + contact.contactPhone);
			((TextView) findViewById(R.id.public_contact_sure_email))
					.setText("聯絡人郵箱：" + contact.contactEmail);
			((TextView) findViewById(R.id.public_contact_sure_work_number))
					.setText("跟進職員號碼：" + contact.contactWorkNumber);
			((TextView) findViewById(R.id.public_contact_sure_remark))
					.setText("備註：" + contact.contactRemark);
		}
		findViewById(R.id.hotel_yuding_sure_btn_sure).setOnClickListener(this);
		personListView = (ListView) findViewById(R.id.hotel_yuding_sure_person_list);
		personListView.setAdapter(new HotelSurePersonAdapter(this,
				getLayoutInflater()));
	}

	@Override
	public void onClick(View v) {
		// The header back button closes with the same slide animation as onBackPressed.
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.hotel_yuding_sure_btn_sure) {
			// The order is sent only from the dialog's positive button, so a stray tap cannot
			// submit it.
			showSureDialog();
		}
	}

	private void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("溫馨提示");
		builder.setMessage("確定提交訂單嗎？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button starts a request; the negative one just dismisses the
				// dialog.
				submitOrder();
			}
		});
		builder.create().show();
	}

	private void submitOrder() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is rebuilt on every attempt, including retries.
		deviceId = Build.MODEL + " " + tm.getDeviceId();
		// Not cancelable, so the screen stays blocked until onSuccess or onFail dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		// Cleared before each attempt, so a retry does not carry over the previous outcome.
		submitOrderResult = "";
		// Remains an empty string when appNormalList is null, and is posted that way.
		String applicants = "";
		if(NormalYuDingActivity.appNormalList != null){
			int applicantsNum = HotelYuDingActivity.hotelPersonList.size();
			String s = "";
			String roomNo;
			String title1;
			String name1;
			String telNo1;
			String title2;
			String name2;
			String telNo2;
			// 每两位旅客合为一间房的资料
			for (int i = 0; i < applicantsNum; i++) {
				HotelPerson appPerson = HotelYuDingActivity.hotelPersonList.get(i);

				// A blank or missing form of address falls back to "先生", the same default used for
				// the contact title below.
				if(appPerson.hotelPersonCall == null || "".equals(appPerson.hotelPersonCall)){
					title1 = "先生";
				}else{
					title1 = appPerson.hotelPersonCall;
				}

				// An even index opens a room object. roomNo is the string concatenation of i / 2
				// and "1", so i = 0 gives "01", i = 2 gives "11" and i = 4 gives "21".
				if(i % 2 == 0){
					name1 = appPerson.hotelPersonName;
					telNo1 = appPerson.hotelPersonPhone;
					roomNo = (i / 2) + "1";

					// s holds the first half of a room object, left open with a trailing comma;
					// the next odd index completes it. Every value passes through
					// StaticUtils.jsonText before it is embedded.
					s = "{\"roomNo\":\""
							+ roomNo
							+ "\",\"name1\":\""
							+ StaticUtils.jsonText(name1)
							+ "\",\"telNo1\":\""
							+ StaticUtils.jsonText(telNo1)
							+ "\",\"title1\":\""
							+ StaticUtils.jsonText(title1)
							+ "\",";


				}else{

					name2 = appPerson.hotelPersonName;
					telNo2 = appPerson.hotelPersonPhone;
					// title1 was recomputed from this same guest at the top of the iteration, so
					// title2 is the second guest's own form of address or the default.
					title2 = title1;
					String room = s + "\"name2\":\""
							+ StaticUtils.jsonText(name2)
							+ "\",\"telNo2\":\""
							+ StaticUtils.jsonText(telNo2)
							+ "\",\"title2\":\""
							+ StaticUtils.jsonText(title2)
							+ "\"}";

					// Bracket placement for four guests: i = 1 gives "[room0,", and i = 3, the
					// last index, appends "room1]". With exactly two guests the single room is
					// wrapped as "[room0]".
					if(applicantsNum == 2){

						applicants = "[" + room + "]";

					}else if(i == 1){
						applicants = "[" + room + ",";
					}else if(i == applicantsNum - 1){
						applicants = applicants + room + "]";
					}else{
						applicants = applicants + room + ",";
					}
				}
			}
		}

		// Every value is a string. Doubles are converted by concatenation, so a price of 120 is
		// sent as "120.0".
		Map<String, String> map = new HashMap<String, String>();
		map.put("hotelID", hotelId + "");// hotelId 旅店id
		map.put("date", selectDate);// selectDate 入住日期
		map.put("totalNight", totalNight + "");// totalNight 入住晚數
		map.put("totalRoom", roomNum + "");//  roomNum 房間數量
		map.put("roomType", roomTypeId + "");//roomTypeId 房型ID
		map.put("roomTypeName", roomTypeName);//房型
		map.put("breakfastPrice",breakfastPrice+"");//breakfastPrice 早餐單價
		map.put("breakfastNum",breakFastNum+"");//breakFastNum 早餐份数
		map.put("extraBedPrice", extraBedPrice+"");//extraBedPrice   加床單價
		map.put("bedNum",bedNum+"");//bedNum 加床数量
		map.put("roomPrice",roomPrice+"");// roomPrice 房間單價
		map.put("totalPrice",totalPrice+"");//totalPrice 总费用
		map.put("applicants", applicants);
		map.put("contactName",contact.contactName);// contactName 联系人
		String contactTitle = contact.contactCall;
		// The same blank-to-"先生" default as for guests, applied to the contact.
		if(contactTitle == null || "".equals(contactTitle)){
			contactTitle = "先生";
		}
		map.put("contactTitle",contactTitle);// contactTitle 联系人称谓
		map.put("contactTel",contact.contactPhone);// contactTel 联系人电话
		map.put("contactEmail",contact.contactEmail);// contactEmail 联系人邮箱
		map.put("remark",contact.contactRemark);// remark 备注
		map.put("staffNo",contact.contactWorkNumber);// staffNo 跟进职员
		map.put("deviceId", deviceId);//deviceId  设备Id(设备类型 设备号)
		map.put("version", "android "+VersionUtil.getVersionName(this));
		// Posted to HttpsUrl.url31. The success callback receives the raw response body, and the
		// fail callback receives the URL.
		RequestDataTool.getInstance(this).requestDataUsePOST(
				HttpsUrl.url31,map , new RequestDataTool.SuccessfulRequestData() {

					@Override
					public void onSuccess(String response) {
						progressDialog.dismiss();
						try {
							JSONObject jSONObject = new JSONObject(response);
							// getInt and the later getString calls throw if the key is missing or
							// not convertible, which sends control to the catch block.
							int r = jSONObject.getInt("result");
							// Only a result of 1 stores the booking and carries its id and number
							// forward.
							if(r == 1){

								OrderMgr orderMgr = new OrderMgr(HotelYuDingSureActivity.this);
								ContentValues values = new ContentValues();
								String bookingId = jSONObject.getString("bookingID");
								values.put("order_id", bookingId);
								String bookingNo = jSONObject.getString("bookingNo");
								values.put("order_no", bookingNo);
								// The booking is saved to the local order table before any screen
								// change, keyed by the server's bookingID and bookingNo.
								orderMgr.save(values);

								// Produces "1", then the separator, then bookingId, then the
								// separator, then bookingNo, which setSubmitOrderResult splits
								// back into three parts.
								submitOrderResult = r+StaticUtils.ydpDecollator+bookingId+StaticUtils.ydpDecollator+bookingNo;
							}else{
								// For example, a result of 0 gives "0", then the separator, then
								// "-1", then the separator, then "-1", so the reader still finds
								// three parts.
								submitOrderResult = r+StaticUtils.ydpDecollator+-1+StaticUtils.ydpDecollator+-1;
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A leading "-1" never equals "1", so a malformed response takes the
							// failure branch.
							submitOrderResult = -1+StaticUtils.ydpDecollator+-1+StaticUtils.ydpDecollator+-1;
						}
						// Runs for every parsed or unparsed response, but not when onFail is
						// called.
						setSubmitOrderResult();
					}
				}, new RequestDataTool.FailRequestData() {

					@Override
					public void onFail(String url) {
						// Only the progress dialog is closed, so the confirmation screen stays
						// open and the user can press confirm again.
						progressDialog.dismiss();
					}
				});
	}

	Handler submitOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] msgStr = msg.obj.toString().split(StaticUtils.ydpDecollator);
			if("1".equals(msgStr[0])){//成功
				Intent intentAlarm = new Intent(getResources().getString(R.string.send_alarm_receiver));
				//加入待付款信息
				intentAlarm.putExtra("bookId", msgStr[1]);
				intentAlarm.putExtra("bookNo", msgStr[2]);
				intentAlarm.setClass(HotelYuDingSureActivity.this, AlarmReceiver.class);
				// 以便之後是否交易的判斷。
				PendingIntent pi = PendingIntent.getBroadcast(HotelYuDingSureActivity.this, msgStr[1].hashCode(),
						intentAlarm, 0);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				//两小时后触发
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+StaticUtils.twoHours, pi);

				finish();// 完成
				sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY));
				Intent intent2 = new Intent(HotelYuDingSureActivity.this,OrderSubmitOKActivity.class);
				intent2.putExtra("orderNo", msgStr[2]);
				startActivity(intent2);
				overridePendingTransition(R.anim.fade_in,R.anim.fade_in);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(HotelYuDingSureActivity.this);
				builder.setTitle("溫馨提示");
				builder.setMessage("訂單提交失敗");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY));
						startActivity(new Intent(HotelYuDingSureActivity.this,MainActivity.class));
						overridePendingTransition(R.anim.fade_in,R.anim.fade_in);
					}
				});
				builder.setPositiveButton("重試", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitOrder();
					}
				});
				builder.create().show();
			}


		}
	};

	/**
	 * Written by the success callback and read right after by setSubmitOrderResult on the same
	 * call path.
	 */
	private String submitOrderResult;
	private void setSubmitOrderResult(){
		// Index 0 is the status, index 1 the booking id and index 2 the booking number; all three
		// exist for every value the success callback writes.
		String[] msgStr = submitOrderResult.split(StaticUtils.ydpDecollator);
			if("1".equals(msgStr[0])){//成功
				Intent intentAlarm = new Intent(getResources().getString(R.string.send_alarm_receiver));
				//加入待付款信息
				intentAlarm.putExtra("bookId", msgStr[1]);
				intentAlarm.putExtra("bookNo", msgStr[2]);
				intentAlarm.setClass(HotelYuDingSureActivity.this, AlarmReceiver.class);
				// 以便之後是否交易的判斷。
				PendingIntent pi = PendingIntent.getBroadcast(HotelYuDingSureActivity.this, msgStr[1].hashCode(),
						intentAlarm, 0);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				//两小时后触发
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+StaticUtils.twoHours, pi);

				finish();// 完成
				// The broadcast closes the other booking screens that listen for this action, so
				// back navigation from the success screen skips the finished booking flow.
				sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY));
				Intent intent4 = new Intent(HotelYuDingSureActivity.this,OrderSubmitOKActivity.class);
				// The success screen gets only the booking number, not the booking id.
				intent4.putExtra("orderNo", msgStr[2]);
				startActivity(intent4);
				overridePendingTransition(R.anim.fade_in,R.anim.fade_in);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(HotelYuDingSureActivity.this);
				builder.setTitle("溫馨提示");
				builder.setMessage("訂單提交失敗");
				// Cancel abandons the order, closes the booking screens and returns to the main
				// screen.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY));
						startActivity(new Intent(HotelYuDingSureActivity.this,MainActivity.class));
						overridePendingTransition(R.anim.fade_in,R.anim.fade_in);
					}
				});
				// Retry reruns submitOrder with the same fields, guest list and contact.
				builder.setPositiveButton("重試", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitOrder();
					}
				});
				builder.create().show();
			}
	}
	
	@Override
	public void onBackPressed() {
		// The animation is set after finishing so this exit matches the header back button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}
}
