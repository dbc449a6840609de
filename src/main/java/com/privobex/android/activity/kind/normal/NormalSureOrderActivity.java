/*
 * Shows a read-only confirmation of a booking and submits it as a POST to HttpsUrl.url15.
 * initViews reads the price, date, count and contact extras from the launching Intent and fills
 * the summary views. It also counts adults and members from whichever static applicant list on
 * NormalYuDingActivity matches typeId, and those counts feed totalPerson, which submitOrder later
 * posts. submitOrder serialises the same static list into a JSON array string and sends it with
 * the order fields. It stores the reply as a separator-joined string in submitOrderResult, and
 * setSubmitOrderResult splits that string to either schedule an alarm and open
 * OrderSubmitOKActivity or offer a retry dialog.
 */
package com.privobex.android.activity.kind.normal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.adapter.sure.ApplicantHighRailSureAdapter;
import com.privobex.android.activity.kind.normal.adapter.sure.ApplicantNormalSureAdapter;
import com.privobex.android.activity.kind.normal.adapter.sure.ApplicantPlaneSureAdapter;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.order.OrderSubmitOKActivity;
import com.privobex.android.bean.ApplicantHighRail;
import com.privobex.android.bean.ApplicantNormal;
import com.privobex.android.bean.ApplicantPlane;
import com.privobex.android.bean.Contact;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.AlarmReceiver;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.DeviceIdUtil;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NormalSureOrderActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "NormalSureOrderActivity";

//	得到的页面数据
	int productId;
	String productName;
	/**
	 * Chooses the applicant source: 3 uses appPlaneList, 2 uses appHighRailList, anything else
	 * uses appNormalList for display. Only 1, 2 and 3 build an applicants array on submit.
	 */
	int typeId;
	String selectDate;
	int childNum;
	int babyNum;
	String roomType;
	int roomRule;
	double totalPrice;
	/**
	 * The empty default is overwritten in initViews by the intent extra, which may be null; the
	 * isPackage check in submitOrder still works on null because it calls equals on the literal.
	 */
	String yudingMethod = "";
	Contact contact;
	double insuranceAmt;
	double discountAmt;
	/**
	 * Sent to the server under the key optionalAmt, not under a tax key.
	 */
	double taxPrice;
	String taxPriceContext;
	String discountPriceContext;


	String deviceId = "";
	ListView applicantListView;
	/**
	 * memberNum and manNum start at 0 as fields and are only incremented in initViews, so they
	 * hold the counts for one pass over the applicant list.
	 */
	int memberNum;
	int manNum;
	/**
	 * Sum of members, adults, children and babies, computed in initViews and posted by
	 * submitOrder.
	 */
	int totalPerson;

	TextView tvTaxPriceTitle;
	TextView tvTaxPrice;
	TextView tvDiscountPriceTitle;
	TextView tvDiscountPrice;
	
	ApplicantHighRailSureAdapter highRailApplicantSureAdapter;
	ApplicantPlaneSureAdapter planeApplicantAdapter;
	
	ApplicantNormalSureAdapter applicantNormalSureAdapter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this activity with the ManageApplication singleton.
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_kind_normal_sure_order);
		
		// This placeholder is replaced in initViews by the Contact passed as a serializable extra.
		contact = new Contact();

		initViews();
	}

	private void initViews() {
		StaticUtils.getScreen(NormalSureOrderActivity.this);
		
		Intent intent = getIntent();
		productId = intent.getIntExtra("productId", 0);
		productName = intent.getStringExtra("productName");
		typeId = intent.getIntExtra("typeId", 0);
		selectDate = intent.getStringExtra("select_date");
		
		childNum = intent.getIntExtra("child_num", 0);
		babyNum = intent.getIntExtra("baby_num", 0);
		roomType = intent.getStringExtra("room_type");
		roomRule = intent.getIntExtra("roomRule", 0);
		
		totalPrice = intent.getDoubleExtra("total_price", 0);
		insuranceAmt = intent.getDoubleExtra("insuranceAmt", 0);
		discountAmt = intent.getDoubleExtra("discountAmt", 0);
		taxPrice = intent.getDoubleExtra("taxPrice", 0);
		discountPriceContext = intent.getStringExtra("discountPriceContext");
		taxPriceContext = intent.getStringExtra("taxPriceContext");
		yudingMethod = intent.getStringExtra("yudingMethod");
		// Every contact line shown below and every contact field posted later reads from this
		// object.
		contact = (Contact)intent.getSerializableExtra("contact");
		
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_btn_search).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.public_head_tv)).setText("確認訂單信息");
		
		((ScrollView)findViewById(R.id.normal_sure_scroll)).smoothScrollTo(0, 0);
		((TextView)findViewById(R.id.normal_sure_tuan_name)).setText(productName);
		((TextView)findViewById(R.id.normal_sure_btn_select_date)).setText(selectDate);
		((TextView)findViewById(R.id.normal_sure_child_sum)).setText("小童:"+childNum);
		((TextView)findViewById(R.id.normal_sure_baby_sum)).setText("嬰兒:"+babyNum);
		tvDiscountPriceTitle = (TextView)findViewById(R.id.normal_sure_discount_price_title);
		tvDiscountPrice = (TextView)findViewById(R.id.normal_sure_discount_price);
		// A zero discount hides both the title and the value; otherwise the value is HTML with the
		// formatted amount after "$", a line break, then discountPriceContext.
		if(discountAmt == 0){
			tvDiscountPriceTitle.setVisibility(View.GONE);
			tvDiscountPrice.setVisibility(View.GONE);
		}else{
			tvDiscountPriceTitle.setVisibility(View.VISIBLE);
			tvDiscountPrice.setVisibility(View.VISIBLE);
			tvDiscountPrice.setText(Html.fromHtml("<font>$"+StaticUtils.getDoubleToFormatString(discountAmt)+"</font><br/>"+
					discountPriceContext));
		}
		tvTaxPriceTitle = (TextView)findViewById(R.id.normal_sure_tax_price_title);
		tvTaxPrice = (TextView)findViewById(R.id.normal_sure_tax_price);
		// Same rule as the discount: a zero taxPrice hides its row, any other value shows the
		// formatted amount over taxPriceContext.
		if(taxPrice==0){
			tvTaxPriceTitle.setVisibility(View.GONE);
			tvTaxPrice.setVisibility(View.GONE);
		}else{
			tvTaxPriceTitle.setVisibility(View.VISIBLE);
			tvTaxPrice.setVisibility(View.VISIBLE);
			tvTaxPrice.setText(Html.fromHtml("<font>$"+StaticUtils.getDoubleToFormatString(taxPrice)+"</font><br/>"+
					taxPriceContext));
		}
		
		// Both null and empty roomType count as empty, so the room row disappears when no room
		// type was chosen.
		if(!TextUtils.isEmpty(roomType)){
			((TextView)findViewById(R.id.normal_sure_room_type)).setText(roomType);
		}else{
			findViewById(R.id.room_layout).setVisibility(View.GONE);
			findViewById(R.id.normal_sure_room_type).setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.normal_sure_total_price)).setText("總費用：$"
				+ StaticUtils.getDoubleToFormatString(totalPrice));
		((TextView)findViewById(R.id.public_contact_sure_name)).setText("聯絡人姓名："+contact.contactName);
		((TextView)findViewById(R.id.public_contact_sure_call)).setText("聯絡人稱呼："+contact.contactCall);
		((TextView)findViewById(R.id.public_contact_sure_phone)).setText("聯絡人電話："+contact.contactPhone);
		((TextView)findViewById(R.id.public_contact_sure_email)).setText("聯絡人郵箱："+contact.contactEmail);
		((TextView)findViewById(R.id.public_contact_sure_work_number)).setText("跟進職員號碼："+contact.contactWorkNumber);
		((TextView)findViewById(R.id.public_contact_sure_remark)).setText("備註："+contact.contactRemark);
		
		findViewById(R.id.normal_sure_btn_sure).setOnClickListener(this);
		
		applicantListView = (ListView) findViewById(R.id.normal_sure_applicant_list);
		// personKind 0 and 4 count as adults and 1 as a member; other kinds, such as 2, are not
		// counted here because children and babies come from the intent. For kinds [0,1,4,2] this
		// gives manNum 2 and memberNum 1.
		if(typeId==3){
			for(int i=0;i<NormalYuDingActivity.appPlaneList.size();i++){
				if(NormalYuDingActivity.appPlaneList.get(i).personKind==0){
					manNum++;
				}else if(NormalYuDingActivity.appPlaneList.get(i).personKind==1){
					memberNum++;
				}else if(NormalYuDingActivity.appPlaneList.get(i).personKind==4){
					manNum++;
				}
			}
			planeApplicantAdapter = new ApplicantPlaneSureAdapter(NormalSureOrderActivity.this, getLayoutInflater());  
			applicantListView.setAdapter(planeApplicantAdapter); 
		}else if(typeId==2){
			for(int i=0;i<NormalYuDingActivity.appHighRailList.size();i++){
				if(NormalYuDingActivity.appHighRailList.get(i).personKind==0){
					manNum++;
				}else if(NormalYuDingActivity.appHighRailList.get(i).personKind==1){
					memberNum++;
				}else if(NormalYuDingActivity.appHighRailList.get(i).personKind==4){
					manNum++;
				}
			}
			highRailApplicantSureAdapter = new ApplicantHighRailSureAdapter(NormalSureOrderActivity.this, getLayoutInflater());  
			applicantListView.setAdapter(highRailApplicantSureAdapter);
		}else{
			for(int i=0;i<NormalYuDingActivity.appNormalList.size();i++){
				if(NormalYuDingActivity.appNormalList.get(i).personKind==0){
					manNum++;
				}else if(NormalYuDingActivity.appNormalList.get(i).personKind==1){
					memberNum++;
				}else if(NormalYuDingActivity.appNormalList.get(i).personKind==4){
					manNum++;
				}
			}
			applicantNormalSureAdapter = new ApplicantNormalSureAdapter(getLayoutInflater());  
			applicantListView.setAdapter(applicantNormalSureAdapter);
		}
		
		((TextView)findViewById(R.id.normal_sure_member_sum)).setText("會員:"+memberNum);
		((TextView)findViewById(R.id.normal_sure_man_sum)).setText("成人:"+manNum);
		// With 1 member, 2 adults, childNum 1 and babyNum 0 this gives 4, shown as the total and
		// sent as totalPerson.
		totalPerson = memberNum+manNum+childNum+babyNum;
		((TextView)findViewById(R.id.normal_sure_total_person_sum)).setText("共" + totalPerson + "人");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			// The slide animation is applied after finish so the closing screen leaves with the
			// left-to-right transition.
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		}else if(v.getId() == R.id.normal_sure_btn_sure){
			submitOrder();
		}
	}

	private void showSureOrderDialog() {
		
		
	}
	
	/**
	 * Parses msg.obj as result, booking id and booking number joined by StaticUtils.ydpDecollator,
	 * and acts the same way setSubmitOrderResult does on that format.
	 */
	Handler submitOrderHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.v("log","返回了啥呢？=="+msg.obj.toString());
			
			// String.split treats the separator as a regular expression, and ss[1] and ss[2] are
			// read only when the first part is "1".
			String[] ss = msg.obj.toString().split(StaticUtils.ydpDecollator);
			if("1".equals(ss[0])){
				
				//添加报警信号
				Intent intentAlarm = new Intent(NormalSureOrderActivity.this.getResources().getString(R.string.send_alarm_receiver));
				intentAlarm.putExtra("bookId", ss[1]);
				intentAlarm.putExtra("bookNo", ss[2]);
				
				intentAlarm.setClass(NormalSureOrderActivity.this, AlarmReceiver.class);
				
				// The request code is the hash of the booking id, so different bookings get
				// separate pending broadcasts.
				PendingIntent pi = PendingIntent.getBroadcast(NormalSureOrderActivity.this, ss[1].hashCode(), intentAlarm, 0);
				
				AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
				// RTC_WAKEUP fires at wall-clock time StaticUtils.twoHours milliseconds from now,
				// waking the device if it sleeps.
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+StaticUtils.twoHours,pi);

				finish();
				sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
				Intent intent3 = new Intent(NormalSureOrderActivity.this,OrderSubmitOKActivity.class);
				intent3.putExtra("orderNo", ss[2]);
				startActivity(intent3);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(NormalSureOrderActivity.this);
				builder.setTitle("溫馨提示");
				builder.setMessage("訂單提交失敗");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
						startActivity(new Intent(NormalSureOrderActivity.this,MainActivity.class));
						overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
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
	 * Reset to "" at the start of each submitOrder call and filled only in the success callback
	 * before setSubmitOrderResult reads it.
	 */
	private String submitOrderResult;
	private void submitOrder() {
		//预定人数等信息
		
		deviceId = DeviceIdUtil.getLoginDeviceId(this);
		// The dialog cannot be cancelled by the user; it is dismissed in both the success and the
		// failure callback.
		final ProgressDialog progressDialog = ProgressDialog.show(NormalSureOrderActivity.this,"",
				NormalSureOrderActivity.this.getResources().getString(R.string.loading),false);
		progressDialog.setCancelable(false);
		submitOrderResult = "";
		
		// Stays "" when the chosen list is null or empty, or when typeId is not 1, 2 or 3.
		String applicants = "";
		if(typeId==3){
			if(NormalYuDingActivity.appPlaneList != null){
				int applicantSize = NormalYuDingActivity.appPlaneList.size();
				for(int i=0;i<applicantSize;i++){
					ApplicantPlane ap = NormalYuDingActivity.appPlaneList.get(i);
					int isMember = 0;
					int isChild = 0;
					// Maps personKind to two flags: 1 sets isMember, 2 sets isChild, and every
					// other kind sends both as 0.
					if(ap.personKind == 1){
						isMember = 1;
					}else if(ap.personKind == 2){
						isChild = 1;
					}
					// A null or empty title defaults to 先生 before being placed in the JSON.
					String t = ap.appNormalCall;
					if(t==null||"".equals(t)){
						t="先生";
					}
					// Text fields pass through StaticUtils.jsonText before being placed between
					// quotes, while getOnId is concatenated as it is. The plane shape adds
					// surname, given name, passport number, expiry date and passport image.
					String contextApplicant =
							"{\"name\":\""+StaticUtils.jsonText(ap.appNormalName)+"\","
							+ "\"surname\":\""+StaticUtils.jsonText(ap.appPlaneEngFirstName)+"\","
							+ "\"givenName\":\""+StaticUtils.jsonText(ap.appPlaneEngLastName)+"\","
							+ "\"isChild\":\""+ isChild+"\",\"isMember\":\""+isMember+"\",\"dob\":\""+StaticUtils.jsonText(ap.appNormalBirthday)+"\","
							+ "\"telNo\":\""+ StaticUtils.jsonText(ap.appNormalPhone)+"\","
							+ "\"title\":\""+ StaticUtils.jsonText(t)+"\","
							+ "\"getOnId\":\""+ ap.getOnPlace.getOnId+"\","
							+ "\"passportNo\":\""+ StaticUtils.jsonText(ap.appPlanePassport)+"\","
							+ "\"expiryDate\":\""+ StaticUtils.jsonText(ap.appPlaneValidityDate)+"\","
							+ "\"passportImage\":\""+StaticUtils.jsonText(ap.appPlanePassportImg)+"\"}";
					
					// Builds the array by hand: one applicant gives "[a]"; three give "[a," then
					// "[a,b," then "[a,b,c]", so the closing bracket is added only with the last
					// element.
					if(applicantSize == 1){
						applicants = "["+contextApplicant+"]";
					}else{
						if(i==0){//第一个人
							applicants = "["+contextApplicant+",";
						}else if(i==applicantSize-1){//最后一个人
							applicants += contextApplicant+"]";
						}else{//中间的人
							applicants += contextApplicant+",";
						}
					}
				}
			}
		}else if(typeId==2){
			if(NormalYuDingActivity.appHighRailList != null){
				int applicantSize = NormalYuDingActivity.appHighRailList.size();
				for(int i=0;i<applicantSize;i++){
					ApplicantHighRail ap = NormalYuDingActivity.appHighRailList.get(i);
					String t = ap.appNormalCall;
					if(t==null||"".equals(t)){
						t="先生";
					}
					
					int isMember = 0;
					int isChild = 0;
					if(ap.personKind == 1){
						isMember = 1;
					}else if(ap.personKind == 2){
						isChild = 1;
					}
					
					// The high-rail shape reuses the passportImage and passportNo keys but fills
					// them from appHighBackHomeImg and appHighBackHomeNumber.
					String contextApplicant =
							"{\"name\":\""+StaticUtils.jsonText(ap.appNormalName)+"\","
							+ "\"telNo\":\""+ StaticUtils.jsonText(ap.appNormalPhone)+"\","
							+ "\"title\":\""+ StaticUtils.jsonText(t)+"\","
							+ "\"isChild\":\""+ isChild+"\",\"isMember\":\""+isMember+"\",\"dob\":\""+StaticUtils.jsonText(ap.appNormalBirthday)+"\","
							+ "\"getOnId\":\""+ ap.getOnPlace.getOnId+"\","
							+ "\"passportImage\":\""+ StaticUtils.jsonText(ap.appHighBackHomeImg)+"\","
							+ "\"passportNo\":\""+ StaticUtils.jsonText(ap.appHighBackHomeNumber)+"\"}";
					
					if(applicantSize == 1){
						applicants = "["+contextApplicant+"]";
					}else{
						if(i==0){//第一个人
							applicants = "["+contextApplicant+",";
						}else if(i==applicantSize-1){//最后一个人
							applicants += contextApplicant+"]";
						}else{//中间的人
							applicants += contextApplicant+",";
						}
					}
				}
			}
		}else if(typeId==1){
			if(NormalYuDingActivity.appNormalList != null){
				int applicantSize = NormalYuDingActivity.appNormalList.size();
				for(int i=0;i<applicantSize;i++){
					ApplicantNormal ap = NormalYuDingActivity.appNormalList.get(i);
					String t = ap.appNormalCall;
					if(t==null||"".equals(t)){
						t="先生";
					}
					int isMember = 0;
					int isChild = 0;
					if(ap.personKind == 1){
						isMember = 1;
					}else if(ap.personKind == 2){
						isChild = 1;
					}
					// The normal shape carries only name, phone, title, the two flags, birthday
					// and getOnId.
					String contextApplicant =
							"{\"name\":\""+StaticUtils.jsonText(ap.appNormalName)+"\","
							+ "\"telNo\":\""+ StaticUtils.jsonText(ap.appNormalPhone)+"\","
							+ "\"title\":\""+ StaticUtils.jsonText(t)+"\","
							+ "\"isChild\":\""+ isChild+"\",\"isMember\":\""+isMember+"\",\"dob\":\""+StaticUtils.jsonText(ap.appNormalBirthday)+"\","
							+ "\"getOnId\":\""+ ap.getOnPlace.getOnId+"\"}";
					
					if(applicantSize == 1){
						applicants = "["+contextApplicant+"]";
					}else{
						if(i==0){//第一个人
							applicants = "["+contextApplicant+",";
						}else if(i==applicantSize-1){//最后一个人
							applicants += contextApplicant+"]";
						}else{//中间的人
							applicants += contextApplicant+",";
						}
					}
				}
			}
		}
		
		// All values are sent as strings; numbers are turned into text by concatenating them with
		// "".
		Map<String,String> postData = new HashMap<String, String>();
		postData.put("tourID", productId+"");
		postData.put("tourType", typeId+"");
		postData.put("date", selectDate);
		postData.put("totalPerson", totalPerson+"");
		postData.put("memberNum", memberNum+"");
		postData.put("childNum", childNum+"");
		postData.put("babyNum", babyNum+"");
		postData.put("insuranceAmt", insuranceAmt+"");
		postData.put("discountAmt", discountAmt+"");
		postData.put("optionalAmt", taxPrice+"");
		postData.put("roomRule", roomRule+"");

		// isPackage is 1 only when yudingMethod is exactly "yuding_by_tuan", and 0 otherwise,
		// including when it is null.
		int roominume = 0;
		if ("yuding_by_tuan".equals(yudingMethod)){
			roominume = 1;
		}
		postData.put("isPackage", roominume+"");
		
		postData.put("totalAmt", totalPrice+"");
		postData.put("applicants", applicants);
		postData.put("contactName", contact.contactName);
		// The contact title gets the same 先生 default as applicant titles.
		String t = contact.contactCall;
		if(t==null||"".equals(t)){
			t="先生";
		}
		postData.put("contactTitle", t);
		postData.put("contactTel", contact.contactPhone);
		postData.put("contactEmail", contact.contactEmail);
		postData.put("remark", contact.contactRemark);
		postData.put("staffNo", contact.contactWorkNumber);
		postData.put("deviceId", deviceId);
		postData.put("version", "android "+VersionUtil.getVersionName(this));
		//如果是扫一扫
		if(SharedPreferencesUtils.getSaoYiSao_isSaoYiSao(this)){
			postData.put("promoteCompany", SharedPreferencesUtils.getSaoYiSao_promo(this));
		}
		
		// The two callbacks below are the only places that dismiss the progress dialog and decide
		// what the user sees next.
		RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.url15,
				postData, new RequestDataTool.SuccessfulRequestData() {
			
			@Override
			public void onSuccess(String response) {
				LogUtils.setTag(TAG, "提交訂單返回："+response);
				progressDialog.dismiss();
				try {
					JSONObject job = new JSONObject(response);
					// getInt throws if result is missing or not a number, which sends control to
					// the catch block below.
					int result = job.getInt("result");
					if(result == 1){
						//新增訂單到本地
						OrderMgr orderMgr = new OrderMgr(NormalSureOrderActivity.this);
						// On success the booking id and number are saved through OrderMgr before
						// the result string is built. Both getString calls run before save, so a
						// missing key skips the save.
						ContentValues cv = new ContentValues();
						String bookingId = job.getString("bookingID");
						cv.put("order_id", bookingId);
						String bookingNo = job.getString("bookingNo");
						cv.put("order_no", bookingNo);
						orderMgr.save(cv);
						
						// For a reply with result 1, bookingID "88" and bookingNo "B1" this
						// becomes "1", "88", "B1" joined by the separator.
						submitOrderResult = result + StaticUtils.ydpDecollator + bookingId + StaticUtils.ydpDecollator + bookingNo ;
						
					}else{
						// Any result other than 1 keeps the server code in the first slot and
						// fills both id slots with "-1".
						submitOrderResult = result + StaticUtils.ydpDecollator + "-1" + StaticUtils.ydpDecollator + "-1" ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure yields "-1" in all three slots, which setSubmitOrderResult
					// treats as a failed submission.
					submitOrderResult = "-1" + StaticUtils.ydpDecollator + "-1" + StaticUtils.ydpDecollator + "-1" ;
				}
				
				// Runs in every success-callback path, including the error path, so the user
				// always gets either the success screen or the retry dialog.
				setSubmitOrderResult();
				
			}
		}, new RequestDataTool.FailRequestData() {
			
			@Override
			public void onFail(String url) {
				// A failed request only dismisses the dialog; submitOrderResult stays "" and
				// setSubmitOrderResult is not called.
				progressDialog.dismiss();
			}
				
		});
	}
	
	private void setSubmitOrderResult(){
		
		// Only the first element decides the outcome; the id and number slots are read only on the
		// success branch.
		String[] ss = submitOrderResult.split(StaticUtils.ydpDecollator);
		if("1".equals(ss[0])){
			LogUtils.setLog("启动闹钟","");
			//添加报警信号
			Intent intentAlarm = new Intent(this.getResources().getString(R.string.send_alarm_receiver));
			intentAlarm.putExtra("bookId", ss[1]);
			intentAlarm.putExtra("bookNo", ss[2]);
			
			intentAlarm.setClass(this, AlarmReceiver.class);
			
			// The booking id is the request code, so each booking keeps its own alarm and extras.
			PendingIntent pi = PendingIntent.getBroadcast(NormalSureOrderActivity.this, ss[1].hashCode(), intentAlarm, 0);
			
			AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
			// One alarm is scheduled for each successful booking, StaticUtils.twoHours
			// milliseconds after submission.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+StaticUtils.twoHours,pi);

			// This screen is finished first, then the finish-all broadcast is sent, then
			// OrderSubmitOKActivity opens with the booking number as orderNo.
			finish();
			sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
			Intent intent4 = new Intent(NormalSureOrderActivity.this,OrderSubmitOKActivity.class);
			intent4.putExtra("orderNo", ss[2]);
			startActivity(intent4);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("溫馨提示");
			builder.setMessage("訂單提交失敗");
			// Cancelling abandons the order: the screen closes, the same finish-all broadcast is
			// sent and MainActivity opens.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					sendBroadcast(new Intent(BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
					startActivity(new Intent(NormalSureOrderActivity.this,MainActivity.class));
					overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
				}
			});
			
			// Retrying calls submitOrder again, which rebuilds the request from the current static
			// lists and intent values and shows a new progress dialog.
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

		// super.onBackPressed already finishes the activity; the explicit finish repeats it before
		// the slide transition is applied.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
	}
}
