/*
 * Shows a read-only summary of a ticket order and its contact, then submits it to the server once
 * the user confirms. initViews copies the launching intent's extras into fields and fills the
 * labels. The confirm button leads through showSureDialog to submitOrder, which posts those fields
 * as a form. The success callback encodes the outcome into submitOrderResult, and
 * setSubmitOrderResult decodes it to pick the success or failure path. submitOrderHandler runs the
 * same success/failure flow on a string carried in a Message.
 */
package com.privobex.android.activity.kind.chuanpiao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.order.OrderSubmitOKActivity;
import com.privobex.android.bean.Contact;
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

/**
 * Handles the header back button and the confirm button through its own onClick, so both ids must
 * be matched there.
 */
public class ChuanPiaoSureOrderActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Filled from the launching intent in initViews and read again by submitOrder, so these fields
	 * hold the order exactly as it was displayed.
	 */
	Contact contact;
	int piaoNum;
	double totalPrice;
	String goDate;
	String goTime;
	String backDate;
	String backTime;
	/**
	 * Rebuilt on every submitOrder call from the device model and the TelephonyManager device id.
	 */
	String deviceId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application-wide ManageApplication list alongside the app's other
		// activities.
		ManageApplication.getInstance().addActivity(ChuanPiaoSureOrderActivity.this);
		setContentView(R.layout.layout_kind_chuanpiao_sure);
		initViews();
	}

	private void initViews() {
		StaticUtils.getScreen(this);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search)
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.public_head_tv)).setText("確認訂單信息");
		Intent intent = getIntent();
		// The limit of -1 keeps trailing empty fields, so "X%@%A%@%" gives ["X","A",""] and ss[2]
		// still exists; at least three parts are needed for the name, departure and destination
		// labels.
		String[] ss = intent.getStringExtra("chuanPiaoMsg").split("%@%", -1);
		// A missing extra falls back to 0, and that 0 is both shown and sent.
		piaoNum = intent.getIntExtra("piaoNum", 0);
		totalPrice = intent.getDoubleExtra("totalPrice", 0);
		goDate = intent.getStringExtra("goDate");
		goTime = intent.getStringExtra("goTime");
		backDate = intent.getStringExtra("backDate");
		backTime = intent.getStringExtra("backTime");
		// initViews and submitOrder dereference this contact without a check, so the launching
		// intent must carry a "contact" extra.
		contact = (Contact) intent.getSerializableExtra("contact");
		((TextView) findViewById(R.id.chuanpiao_sure_name)).setText(ss[0]);
		((TextView) findViewById(R.id.chuanpiao_sure_start_location))
				.setText("出發地：" + ss[1]);
		((TextView) findViewById(R.id.chuanpiao_sure_return_location))
				.setText("目的地：" + ss[2]);
		((TextView) findViewById(R.id.chuanpiao_sure_go_data)).setText(goDate);
		((TextView) findViewById(R.id.chuanpiao_sure_go_time)).setText(goTime);
		((TextView) findViewById(R.id.chuanpiao_sure_back_data))
				.setText(backDate);
		((TextView) findViewById(R.id.chuanpiao_sure_back_time))
				.setText(backTime);
		((TextView) findViewById(R.id.chuanpiao_sure_total_piao_num))
				.setText("數量：" + piaoNum);
		((TextView) findViewById(R.id.chuanpiao_sure_total_price))
				.setText("總費用：$"
						+ StaticUtils.getDoubleToFormatString(Double
								.valueOf(totalPrice)));
		((TextView) findViewById(R.id.public_contact_sure_name))
				.setText("聯絡人姓名："
						+ contact.contactName);
		((TextView) findViewById(R.id.public_contact_sure_call))
				.setText("聯絡人稱呼：" + contact.contactCall);
		((TextView) findViewById(R.id.public_contact_sure_phone))
				.setText("聯絡人電話：" + contact.contactPhone);
		((TextView) findViewById(R.id.public_contact_sure_email))
				.setText("聯絡人郵箱：" + contact.contactEmail);
		((TextView) findViewById(R.id.public_contact_sure_work_number))
				.setText("跟進職員號碼："
						+ contact.contactWorkNumber);
		((TextView) findViewById(R.id.public_contact_sure_remark)).setText("備註："
				+ contact.contactRemark);
		findViewById(R.id.chuanpiao_sure_btn_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header back button and onBackPressed use the same slide-out animation pair.
		if (v.getId() == R.id.public_head_btn_left) {
			this.finish();
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.chuanpiao_sure_btn_sure) {
			showSureDialog();
		}
	}

	/**
	 * Asks for confirmation first; only the positive button starts the network request, and the
	 * negative one just closes the dialog.
	 */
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
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitOrder();
					}
				});
		builder.create().show();
	}

	// Result code, booking id and booking number joined by StaticUtils.ydpDecollator
	private String submitOrderResult;

	private void submitOrder() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Activity.TELEPHONY_SERVICE);
		// The device string is the model, a space, then the telephony device id, for example
		// "Pixel 5 123456".
		deviceId = android.os.Build.MODEL + " " + tm.getDeviceId();
		// The dialog is not cancelable, so the screen stays blocked until the success or fail
		// callback dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				this.getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		// Cleared before each request so a retry never reads the previous attempt's outcome.
		submitOrderResult = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("totalPerson", "" + piaoNum);
		map.put("departDate", goDate);
		map.put("departTime", goTime);
		map.put("returnDate", backDate);
		map.put("returnTime", backTime);
		// A double is concatenated with its default Java formatting, so 120 is sent as "120.0",
		// unlike the formatted label.
		map.put("totalPrice", "" + totalPrice);
		map.put("contactName", contact.contactName);
		String contactCall = contact.contactCall;
		// An empty or null form of address is replaced by the default "先生" before sending.
		if (contactCall == null || "".equals(contactCall)) {
			contactCall = "先生";
		}
		map.put("contactTitle", contactCall);
		map.put("contactTel", contact.contactPhone);
		map.put("contactEmail", contact.contactEmail);
		map.put("remark", contact.contactRemark);
		map.put("staffNo", contact.contactWorkNumber);
		map.put("deviceId", deviceId);
		map.put("version",
				"android " + VersionUtil.getVersionName(ChuanPiaoSureOrderActivity.this));
		// The form goes to HttpsUrl.url25; exactly one of the two callbacks below ends the
		// request.
		RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.url25,
				map, new RequestDataTool.SuccessfulRequestData() {

					@Override
					public void onSuccess(String response) {
						progressDialog.dismiss();
						try {
							JSONObject jSONObject = new JSONObject(response);
							int result = jSONObject.getInt("result");
							// Only a result of 1 counts as success; only then are the booking id
							// and number read, and a missing key throws into the catch below.
							if (result == 1) {
								OrderMgr orderMgr = new OrderMgr(
										ChuanPiaoSureOrderActivity.this);
								ContentValues values = new ContentValues();
								String bookingId = jSONObject
										.getString("bookingID");
								values.put("order_id", bookingId);
								String bookingNo = jSONObject
										.getString("bookingNo");
								values.put("order_no", bookingNo);
								// The booking id and number are stored locally through OrderMgr
								// before any navigation.
								orderMgr.save(values);
								// The success form is result, booking id and booking number joined
								// by the separator, for example "1" + sep + "88" + sep + "B001".
								submitOrderResult = result
										+ StaticUtils.ydpDecollator
										+ bookingId
										+ StaticUtils.ydpDecollator
										+ bookingNo;
							} else {
								// Any other server code keeps that code and pads with "-1"
								// placeholders, so the split in setSubmitOrderResult still yields
								// three parts.
								submitOrderResult = result
										+ StaticUtils.ydpDecollator + "-1"
										+ StaticUtils.ydpDecollator + "-1";
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Unparseable JSON or missing keys become "-1" in all three parts,
							// which takes the failure branch.
							submitOrderResult = "-1"
									+ StaticUtils.ydpDecollator + "-1"
									+ StaticUtils.ydpDecollator + "-1";
						}
						setSubmitOrderResult();
					}
				}, new RequestDataTool.FailRequestData() {

					@Override
					public void onFail(String errorInfo) {
						// On a transport failure only the progress dialog closes; the user stays
						// on this screen and can press confirm again.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Splits submitOrderResult by the same separator it was built with; index 0 picks the branch,
	 * and indexes 1 and 2 are the booking id and number.
	 */
	private void setSubmitOrderResult() {
		String[] ss = submitOrderResult.split(StaticUtils.ydpDecollator);
		if ("1".equals(ss[0])) {
			Intent intentAlarm = new Intent(this.getResources().getString(R.string.send_alarm_receiver));
			intentAlarm.putExtra("bookId", ss[1]);
			intentAlarm.putExtra("bookNo", ss[2]);
			intentAlarm.setClass(this, AlarmReceiver.class);
			// Uses the booking id's hashCode as the request code, so different bookings get
			// separate pending broadcasts.
			PendingIntent sender = PendingIntent.getBroadcast(this, ss[1].hashCode(), intentAlarm, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(this.ALARM_SERVICE);
			// An RTC_WAKEUP alarm fires at wall-clock time now plus StaticUtils.twoHours and can
			// wake the device to deliver bookId and bookNo to AlarmReceiver.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + StaticUtils.twoHours, sender);
			// After this screen finishes, the broadcast tells the listening order-flow activities
			// to close, so the back stack leads past the finished booking.
			this.finish();
			Intent fIntent = new Intent();
			fIntent.setAction(BroadcastReceiverUtils.SUBMIT_CHUAN_PIAO_ORDER_OK_FINISH_ALL_ACTIVITY);
	        sendBroadcast(fIntent);
			// The confirmation screen only receives the booking number, not the id.
			Intent intent = new Intent(this, OrderSubmitOKActivity.class);
			intent.putExtra("orderNo", ss[2]);
			this.startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("溫馨提示");
			builder.setMessage("訂單提交失敗");
			// Cancelling after a failure abandons the order: it closes the order-flow screens with
			// the same broadcast and returns to MainActivity.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ChuanPiaoSureOrderActivity.this.finish();
							Intent finishAllIntent = new Intent();
							finishAllIntent.setAction(BroadcastReceiverUtils.SUBMIT_CHUAN_PIAO_ORDER_OK_FINISH_ALL_ACTIVITY);
					        sendBroadcast(finishAllIntent);
							ChuanPiaoSureOrderActivity.this.startActivity(new Intent(ChuanPiaoSureOrderActivity.this,
									MainActivity.class));
							overridePendingTransition(
									R.anim.fade_in,
									R.anim.fade_in);
						}
					});
			// Retrying calls submitOrder again, which rebuilds the form from the unchanged fields
			// and shows a new progress dialog.
			builder.setPositiveButton("重試",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitOrder();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Mirrors setSubmitOrderResult, but takes the separator-joined string from msg.obj instead of
	 * the field, so a sender must post it in the same three-part form.
	 */
	Handler submitOrderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String[] ss = msg.obj.toString().split(StaticUtils.ydpDecollator);
			if ("1".equals(ss[0])) {
				Intent intentAlarm = new Intent(ChuanPiaoSureOrderActivity.this.getResources().getString(R.string.send_alarm_receiver));
				intentAlarm.putExtra("bookId", ss[1]);
				intentAlarm.putExtra("bookNo", ss[2]);
				intentAlarm.setClass(ChuanPiaoSureOrderActivity.this, AlarmReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(ChuanPiaoSureOrderActivity.this, ss[1].hashCode(), intentAlarm, 0);
				AlarmManager alarmManager = (AlarmManager) ChuanPiaoSureOrderActivity.this.getSystemService(ChuanPiaoSureOrderActivity.this.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + StaticUtils.twoHours, sender);
				ChuanPiaoSureOrderActivity.this.finish();
				Intent fIntent = new Intent();
				fIntent.setAction(BroadcastReceiverUtils.SUBMIT_CHUAN_PIAO_ORDER_OK_FINISH_ALL_ACTIVITY);
		        sendBroadcast(fIntent);
				Intent intent = new Intent(ChuanPiaoSureOrderActivity.this, OrderSubmitOKActivity.class);
				intent.putExtra("orderNo", ss[2]);
				ChuanPiaoSureOrderActivity.this.startActivity(intent);
				ChuanPiaoSureOrderActivity.this.overridePendingTransition(
						R.anim.fade_in, R.anim.fade_in);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChuanPiaoSureOrderActivity.this);
				builder.setTitle("溫馨提示");
				builder.setMessage("訂單提交失敗");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ChuanPiaoSureOrderActivity.this.finish();
								Intent finishAllIntent = new Intent();
								finishAllIntent.setAction(BroadcastReceiverUtils.SUBMIT_CHUAN_PIAO_ORDER_OK_FINISH_ALL_ACTIVITY);
						        sendBroadcast(finishAllIntent);
								ChuanPiaoSureOrderActivity.this.startActivity(new Intent(ChuanPiaoSureOrderActivity.this,
										MainActivity.class));
								overridePendingTransition(
										R.anim.fade_in,
										R.anim.fade_in);
							}
						});
				builder.setPositiveButton("重試",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								submitOrder();
							}
						});
				builder.create().show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The superclass call already finishes the activity; the extra finish is followed by the
		// slide-out animation used by the header button.
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}

}
