/*
 * Shows one order's details: it reads the "orderId" extra, requests url33 with that id appended,
 * parses the JSON reply into an OrderDetailBaoTuan and its contact, and writes ten labelled values
 * into text views. A non-cancellable progress dialog covers the screen until either the success or
 * the failure callback dismisses it. The header back button and the system back key both close the
 * screen with the same slide animation.
 */
package com.privobex.android.activity.order.baotuan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.bean.OrderDetailBaoTuan;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;

import org.json.JSONObject;

public class BOrderDetailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Set only by the url33 success callback; null until then.
	 */
	OrderDetailBaoTuan orderDetailBaoTuan;
	
	private ProgressDialog progressDialog;
	
	TextView tvPersonNum,tvArea,tvDate,tvDayNum
	,tvContactName,tvContactCall,tvContactPhone,tvContactEmail,tvContactWorkNumber,tvContactRemark;

	/**
	 * Holds the same view-filling code as setOrderDetailBaoTuan and runs it on any message it
	 * handles, skipping everything while no order has been parsed.
	 */
	Handler submitOrderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (orderDetailBaoTuan!=null) {
				tvPersonNum.setText("包團人數："+orderDetailBaoTuan.tuanPersonNum+"人");
				tvArea.setText(orderDetailBaoTuan.tuanArea);
				tvDate.setText(orderDetailBaoTuan.tuanDate);
				tvDayNum.setText(orderDetailBaoTuan.tuanDayNum+"天");
				
				tvContactName.setText("聯絡人姓名："+orderDetailBaoTuan.contact.contactName);
				tvContactCall.setText("聯絡人稱呼："+orderDetailBaoTuan.contact.contactCall);
				tvContactPhone.setText("聯絡人電話："+orderDetailBaoTuan.contact.contactPhone);
				tvContactEmail.setText("聯絡人郵箱："+orderDetailBaoTuan.contact.contactEmail);
				tvContactWorkNumber.setText("跟進職員號碼："+orderDetailBaoTuan.contact.contactWorkNumber);
				tvContactRemark.setText("備註："+orderDetailBaoTuan.contact.contactRemark);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_order_detail_baotuan);
		
		initViews();

	}
	
	private void initViews(){
		
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);//需要点击退回的请用此变量作为按钮名
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE); 
		findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
		
		//顶部title
		TextView tvHead = (TextView) findViewById(R.id.public_head_tv);
		tvHead.setText("訂單詳情"); 
		
		tvPersonNum = (TextView) findViewById(R.id.baotuan_order_detail_person_num);
		tvArea = (TextView) findViewById(R.id.baotuan_order_detail_area);
		tvDate = (TextView) findViewById(R.id.baotuan_order_detail_date);
		tvDayNum = (TextView) findViewById(R.id.baotuan_order_detail_day_num);
		
		tvContactName = (TextView) findViewById(R.id.public_contact_sure_name);
		tvContactCall = (TextView) findViewById(R.id.public_contact_sure_call);
		tvContactPhone = (TextView) findViewById(R.id.public_contact_sure_phone);
		tvContactEmail = (TextView) findViewById(R.id.public_contact_sure_email);
		tvContactWorkNumber = (TextView) findViewById(R.id.public_contact_sure_work_number);
		tvContactRemark = (TextView) findViewById(R.id.public_contact_sure_remark);
		
		// A missing extra gives null, which the URL concatenation turns into the text "null".
		getBaoTuanOrderDetail(getIntent().getStringExtra("orderId"));
	}
	
	private void getBaoTuanOrderDetail(String orderId) {
		progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url33+orderId, new RequestDataTool.SuccessfulRequestData() {
			@Override
			public void onSuccess(final String json) {
				// Dismissed before parsing, so a reply that cannot be read still frees the screen.
				progressDialog.dismiss();
				
				JSONObject jSONObject;
				try {
					// The bean is created before the first getter, so if a key is missing the
					// catch leaves it non-null with the fields read so far and the bean's own
					// defaults for the rest, and those are still shown.
					orderDetailBaoTuan = new OrderDetailBaoTuan();
					jSONObject = new JSONObject(json);
					// bookingID must be a JSON number; its int value is turned into a string with
					// "" +, so 1024 becomes "1024".
					orderDetailBaoTuan.orderId = "" + jSONObject.getInt("bookingID");
                    orderDetailBaoTuan.orderNo = jSONObject.getString("bookingNo");
                    orderDetailBaoTuan.orderDate = jSONObject.getString("bookingDate");
                    orderDetailBaoTuan.name = jSONObject.getString("name"); 
                    orderDetailBaoTuan.tuanPersonNum = jSONObject.getInt("totalPerson");
                    orderDetailBaoTuan.tuanArea = jSONObject.getString("district");
                    orderDetailBaoTuan.tuanDate = jSONObject.getString("date");
                    orderDetailBaoTuan.tuanDayNum = jSONObject.getInt("totalDays");
                    // Relies on the bean's contact object already existing after construction;
                    // these six keys fill it.
                    orderDetailBaoTuan.contact.contactName = jSONObject.getString("contactName");
                    orderDetailBaoTuan.contact.contactCall = jSONObject.getString("contactTitle");
                    orderDetailBaoTuan.contact.contactPhone = jSONObject.getString("contactTel");
                    orderDetailBaoTuan.contact.contactEmail = jSONObject.getString("contactEmail");
                    orderDetailBaoTuan.contact.contactWorkNumber = jSONObject.getString("staffNo");
                    orderDetailBaoTuan.contact.contactRemark = jSONObject.getString("remark");

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				setOrderDetailBaoTuan();
			}
		}, new RequestDataTool.FailRequestData() {
			
			@Override
			public void onFail(String json) {
				// On failure only the dialog is closed; the views keep whatever text the layout
				// gave them.
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Prefixes each value with its label and adds a unit to the two counts: tuanPersonNum 12 shows
	 * the person label followed by "12人", tuanDayNum 3 shows "3天"; area and date are shown bare.
	 */
	private void setOrderDetailBaoTuan() {
		if (orderDetailBaoTuan!=null) {
			tvPersonNum.setText("包團人數："+orderDetailBaoTuan.tuanPersonNum+"人");
			tvArea.setText(orderDetailBaoTuan.tuanArea);
			tvDate.setText(orderDetailBaoTuan.tuanDate);
			tvDayNum.setText(orderDetailBaoTuan.tuanDayNum+"天");
			
			tvContactName.setText("聯絡人姓名："+orderDetailBaoTuan.contact.contactName);
			tvContactCall.setText("聯絡人稱呼："+orderDetailBaoTuan.contact.contactCall);
			tvContactPhone.setText("聯絡人電話："+orderDetailBaoTuan.contact.contactPhone);
			tvContactEmail.setText("聯絡人郵箱："+orderDetailBaoTuan.contact.contactEmail);
			tvContactWorkNumber.setText("跟進職員號碼："+orderDetailBaoTuan.contact.contactWorkNumber);
			tvContactRemark.setText("備註："+orderDetailBaoTuan.contact.contactRemark);
		}
	}

	@Override
	public void onClick(View v) {

		// Only the header back button is handled; it finishes with a slide-out transition.
		if (v.getId() == R.id.public_head_btn_left){
    		finish();
    		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    		
    	}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes the activity; the override adds the slide
		// transition so system back looks like the header back button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
	}
	
	
}
