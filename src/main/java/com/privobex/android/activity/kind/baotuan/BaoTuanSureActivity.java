/*
 * Shows a confirmation screen for a group booking whose people count, district, date, day count
 * and Contact arrive as Intent extras, then posts them to HttpsUrl.url18 once the user confirms in
 * a dialog. Control runs from initViews to showSureOrderDialog to submitOrder, whose network
 * callback stores the order locally on success. The callback encodes the outcome in
 * resultSubmitOrder as a flag and order number joined by StaticUtils.ydpDecollator.
 * setResultSubmitOrder splits that string to open the success screen or offer retry and cancel,
 * and both of those paths broadcast a close-all action.
 */
package com.privobex.android.activity.kind.baotuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.bean.Contact;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaoTuanSureActivity extends Activity implements View.OnClickListener{

	/**
	 * Booking fields kept as the raw extra strings; submitOrder sends them to the server unchanged
	 * under the same keys they were read from.
	 */
	String tuanPersonNum,tuanArea,tuanDate,tuanDayNum;
	/**
	 * The empty instance is replaced in initViews by the serialized "contact" extra.
	 */
	Contact contact = new Contact();//联系人信息
	
	/**
	 * Shown by submitOrder and dismissed in both the success and the failure callback.
	 */
	private ProgressDialog progressDialog;//提交订单相关
	String deviceId = "";//设备号
	/**
	 * Holds "flag" + ydpDecollator + "orderNo" for the latest submission; setResultSubmitOrder
	 * parses it.
	 */
	private String resultSubmitOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_kind_baotuan_sure);
		initViews();
	}
	
	private void initViews()
	{
		StaticUtils.getScreen(this);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.public_head_tv)).setText("確認訂單信息");//確認訂單信息
		
		//获取包团信息
		Intent intent = getIntent();
		tuanPersonNum = intent.getStringExtra("totalPerson");
		tuanArea = intent.getStringExtra("district");
		tuanDate = intent.getStringExtra("date");
		tuanDayNum = intent.getStringExtra("totalDays");
		// The caller must supply a Contact under "contact", because the lines below and
		// submitOrder dereference its fields.
		contact = (Contact) intent.getSerializableExtra("contact");
		
		//显示包团信息
		((TextView)findViewById(R.id.baotuan_sure_person_num)).setText("包團人數：" +tuanPersonNum+"人");
		((TextView)findViewById(R.id.baotuan_sure_area)).setText(""+tuanArea);
		((TextView)findViewById(R.id.baotuan_sure_date)).setText(""+tuanDate);
		((TextView)findViewById(R.id.baotuan_sure_day_num)).setText(tuanDayNum+"天");
		//显示联系人信息
		((TextView)findViewById(R.id.public_contact_sure_name)).setText("聯絡人姓名："+contact.contactName);//联系人姓名
		((TextView)findViewById(R.id.public_contact_sure_call)).setText("聯絡人稱呼："+contact.contactCall);//联系人称呼
		((TextView)findViewById(R.id.public_contact_sure_phone)).setText("聯絡人電話："+contact.contactPhone);//联系人电话
		((TextView)findViewById(R.id.public_contact_sure_email)).setText("聯絡人郵箱："+contact.contactEmail);//联系人邮箱
		((TextView)findViewById(R.id.public_contact_sure_work_number)).setText("跟進職員號碼："+contact.contactWorkNumber);//跟进职员号码
		((TextView)findViewById(R.id.public_contact_sure_remark)).setText("備註："+contact.contactRemark);//联系人备注 
		
		findViewById(R.id.baotuan_sure_btn_sure).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only two views are registered with this listener, the header back button and the confirm
		// button.
		switch (v.getId())
		{
			case R.id.public_head_btn_left:
				finish();
				// Same slide-out transition as onBackPressed, so both ways of leaving look alike.
				this.overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
				break;
				
			case R.id.baotuan_sure_btn_sure:
				showSureOrderDialog();
				break;
		}
	}
	
	/**
	 * 弹出确认提交订单对话框
	 */
	private void showSureOrderDialog()
	{
		// Only the positive button submits; the negative button just dismisses, leaving the screen
		// as it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("溫馨提示");
		builder.setMessage("確定提交訂單嗎？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitOrder();//提交订单
			}
		});
		
		builder.create().show();
	}
	
	// 提交包团订单
		private void submitOrder() {

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device id sent to the server is the build model, a space, then the telephony
			// device id.
			deviceId = android.os.Build.MODEL + " " + tm.getDeviceId();
			// Non-cancelable so the user cannot act on the screen while the request is in flight.
			progressDialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.loading), false);
			progressDialog.setCancelable(false);// 不可取消
			// Cleared before each request so a retry does not reuse the previous outcome.
			resultSubmitOrder = "";
			// 请求数据
			Map<String, String> map = new HashMap<String, String>();
			map.put("totalPerson", tuanPersonNum);
			map.put("district", tuanArea);
			map.put("date", tuanDate);
			map.put("totalDays", tuanDayNum);
			
			map.put("contactName", contact.contactName);
			String title = contact.contactCall;
			// A null or empty title is replaced by a fixed default before sending.
			if (title == null || "".equals(title)) {
				title = "先生";
			}
			map.put("contactTitle", title);
			map.put("contactTel", contact.contactPhone);
			map.put("contactEmail", contact.contactEmail);
			map.put("remark", contact.contactRemark);
			map.put("staffNo", contact.contactWorkNumber);
			map.put("deviceId", deviceId);
			// Sent as "android " followed by the app's version name.
			map.put("version", "android "+ VersionUtil.getVersionName(this));
			
			RequestDataTool.getInstance(this).requestDataUsePOST(
					HttpsUrl.url18, map, new RequestDataTool.SuccessfulRequestData() {

						@Override
						public void onSuccess(String result) {
							progressDialog.dismiss();
							try {
								JSONObject mJSON = new JSONObject(result);
								// getInt throws if "result" is missing or not numeric; the catch
								// below then records a failure.
								int flag = mJSON.getInt("result");
								// Only flag 1 counts as success; the server's bookingID and
								// bookingNo are saved through OrderMgr before the result is
								// encoded.
								if (flag == 1) {
									// 提交订单成功
									// 保存订单
									OrderMgr mOrderMgr = new OrderMgr(
											BaoTuanSureActivity.this);
									ContentValues cValues = new ContentValues();
									cValues.put("order_id",
											mJSON.getString("bookingID"));// 订单id
									String orderNo = mJSON.getString("bookingNo");// 订单编号
									cValues.put("order_no", orderNo);// 订单编号
									mOrderMgr.save(cValues);

									// For example, flag 1 and bookingNo "A100" give "1", then the
									// separator, then "A100", so data[1] later yields the order
									// number.
									resultSubmitOrder = flag
											+ StaticUtils.ydpDecollator + orderNo;
								} else {
									// 提交订单失败
									resultSubmitOrder = flag
											+ StaticUtils.ydpDecollator + "-1";
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any parse or save error is encoded as "-1" twice, also leading
								// to the failure dialog.
								resultSubmitOrder = "-1"
										+ StaticUtils.ydpDecollator + "-1";
							}

							// Runs after every branch, so each server response ends on the success
							// screen or the failure dialog.
							setResultSubmitOrder();
						}

					}, new RequestDataTool.FailRequestData() {

						@Override
						public void onFail(String url) {
							// On a network failure only the progress dialog closes; no result is
							// set and the user remains on this screen.
							progressDialog.dismiss();
						}
					});
		}
		/**
		 * Applies the same decision as setResultSubmitOrder, but takes the encoded string from the
		 * message object.
		 */
		Handler submitOrderHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// String.split treats ydpDecollator as a regular expression.
				String[] values = msg.obj.toString().split(StaticUtils.ydpDecollator);
				if ("1".equals(values[0])) {// 订单提交成功
					finish();
					// 关闭一系列相关界面
					sendBroadcast(new Intent(
							BroadcastReceiverUtils.SUBMIT_BAO_TUAN_ZHUAN_QU_ORDER_OK_FINISH_ALL_ACTIVITY));
					Intent i = new Intent(BaoTuanSureActivity.this,
							com.privobex.android.activity.order.OrderSubmitOKActivity.class);
					i.putExtra("orderNo", values[1]);// 订单编号
					startActivity(i);
					BaoTuanSureActivity.this.overridePendingTransition(R.anim.fade_in,
							R.anim.fade_in);
				} else {// 订单提交失败
					AlertDialog.Builder builder = new AlertDialog.Builder(BaoTuanSureActivity.this);
					builder.setTitle("溫馨提示");
					builder.setMessage("訂單提交失敗");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaoTuanSureActivity.this.finish();
							// 关闭一系列相关界面
							BaoTuanSureActivity.this.sendBroadcast(new Intent(
									BroadcastReceiverUtils.SUBMIT_BAO_TUAN_ZHUAN_QU_ORDER_OK_FINISH_ALL_ACTIVITY));
							BaoTuanSureActivity.this.startActivity(new Intent(BaoTuanSureActivity.this, com.privobex.android.activity.main.MainActivity.class));
							BaoTuanSureActivity.this.overridePendingTransition(R.anim.fade_in,
									R.anim.fade_in);
						}
					});
					builder.setPositiveButton("重試", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitOrder();//提交订单
						}
					});
					
					builder.create().show();
				}
			}
	
		};
	private void setResultSubmitOrder() {
			// data[0] is the flag and data[1] the order number, as built in onSuccess.
			String[] data = resultSubmitOrder.split(StaticUtils.ydpDecollator);
			if ("1".equals(data[0])) {// 提交订单成功
				// On success this screen finishes and the broadcast asks the other screens of the
				// booking flow to close before the confirmation screen opens.
				finish();
				// 关闭一系列相关界面
				sendBroadcast(new Intent(
						BroadcastReceiverUtils.SUBMIT_BAO_TUAN_ZHUAN_QU_ORDER_OK_FINISH_ALL_ACTIVITY));

				Intent i = new Intent(BaoTuanSureActivity.this,
						com.privobex.android.activity.order.OrderSubmitOKActivity.class);
				// Passes the bookingNo the server returned to the confirmation screen.
				i.putExtra("orderNo", data[1]);// 订单编号
				startActivity(i);
				BaoTuanSureActivity.this.overridePendingTransition(R.anim.fade_in,
						R.anim.fade_in);
			} else {// 提交订单失败
				AlertDialog.Builder builder = new AlertDialog.Builder(BaoTuanSureActivity.this);
				builder.setTitle("溫馨提示");
				builder.setMessage("訂單提交失敗");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel after a failure closes this flow through the same broadcast and
						// returns to MainActivity.
						BaoTuanSureActivity.this.finish();
						// 关闭一系列相关界面
						BaoTuanSureActivity.this.sendBroadcast(new Intent(
								BroadcastReceiverUtils.SUBMIT_BAO_TUAN_ZHUAN_QU_ORDER_OK_FINISH_ALL_ACTIVITY));
						BaoTuanSureActivity.this.startActivity(new Intent(BaoTuanSureActivity.this, com.privobex.android.activity.main.MainActivity.class));
						BaoTuanSureActivity.this.overridePendingTransition(R.anim.fade_in,
								R.anim.fade_in);
					}
				});
				builder.setPositiveButton("重試", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry resends the same fields and re-creates the device id and progress
						// dialog.
						submitOrder();//提交订单
					}
				});
				
				builder.create().show();
			}
		}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Same slide-out transition as the header back button.
		overridePendingTransition(R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}
}
