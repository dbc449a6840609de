/*
 * Shows one push message, taken from the bean in the launching intent or else found by refetching
 * the push list and matching the msgId string extra. showMsg fills the views and hides the image
 * or detail button when the matching field is empty. Tapping the image opens ImagePagerActivity
 * with that single image. Tapping the detail button runs openWebDetail: a URL with a fixed in-app
 * prefix is parsed into query parameters, and typeId picks a native screen. Any other URL, or any
 * parsing error, goes to openWeb, which fires a VIEW intent.
 */
package com.privobex.android.activity.notify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.baotuan.BaoTuanActivity;
import com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivity;
import com.privobex.android.activity.kind.hotel.HotelGVActivity;
import com.privobex.android.activity.kind.normal.ProductDetailActivity;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.activity.kind.normal.WeekChoiceActivity;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.MsgBean;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.util.DateUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//消息详情
public class NewsDetailActivity extends Activity implements View.OnClickListener{
	ImageView msgImage_iv;
	TextView  msglTitle_tv;
	TextView  msglTime_tv;
	TextView  msgContext_tv;
	TextView  btnMsglDetail;
	/**
	 * Null until supplied by the intent or found by getPushMsg; every click path checks it before
	 * use.
	 */
	private MsgBean msgBean;
	private String msgId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_activity_news_detail);
		initViews();
	}
	private void initViews(){
		findViewById(R.id.news_detail_head_btn_left).setOnClickListener(this);
		msgImage_iv=(ImageView)findViewById(R.id.news_detail_image);
		msglTitle_tv=(TextView)findViewById(R.id.news_detail_title);
		msglTime_tv=(TextView)findViewById(R.id.news_detail_time);
		msgContext_tv=(TextView)findViewById(R.id.news_detail_content);
		btnMsglDetail=(TextView)findViewById(R.id.news_detail_btn_web_details);
		
		
		Intent intent=getIntent();
		msgBean=(MsgBean)intent.getSerializableExtra("msgBean");
		msgId=intent.getStringExtra("msgId");
		
		// Click listeners are attached only when a message is present or can still be fetched.
		if(msgBean!=null){
			btnMsglDetail.setOnClickListener(this);
			msgImage_iv.setOnClickListener(this);
			showMsg();
			
		}else{
			// With neither a bean nor an id, a failure toast appears and the views stay empty.
			if(TextUtils.isEmpty(msgId)){
			    ToastUtils.showToast(NewsDetailActivity.this, "獲取消息失敗");
			  }else{
			    btnMsglDetail.setOnClickListener(this);
				msgImage_iv.setOnClickListener(this);
			    getPushMsg();
			  }
		}
	}
	
  private void getPushMsg(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "GetPushList");
	    RequestDataTool.getInstance(this).requestDataUsePOST("https://api.travel.example/Device_Lv/Getpushlist", map, new RequestDataTool.SuccessfulRequestData() {
			
			@Override
			public void onSuccess(String response) {
				
					try{
					
					JSONObject ob=new JSONObject(response);
					int status=ob.optInt("status");
					@SuppressWarnings("unused")
					String status_msg=ob.optString("msg");
					 if(status==1){
						 JSONArray jsonArray=ob.optJSONArray("data");
						 
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObj=jsonArray.getJSONObject(i);
							MsgBean msgBean=new MsgBean();
							msgBean.msgId=jsonObj.getInt("id");
							msgBean.msgTitle=jsonObj.getString("subject");
							msgBean.msgContent=jsonObj.getString("content");
							msgBean.msgImage=jsonObj.getString("image");
							msgBean.msgUrl=jsonObj.getString("url");
							msgBean.msgLongTime=Long.parseLong(jsonObj.getString("sendtime"));
							// The ids are compared as strings: msgId "12" matches an entry whose
							// id is 12, because ""+12 gives "12".
							if(TextUtils.equals(msgId, ""+msgBean.msgId)){
								// The qualifier is needed because the local msgBean in this loop
								// shadows the field.
								NewsDetailActivity.this.msgBean=msgBean;
							    break;
							}
						}
					 }
					 // Outside the loop, msgBean is the activity field, which is non-null only if
					 // the bean came from the intent or a match was found above.
					 if(msgBean!=null){
						 showMsg();
					 }else{
						 ToastUtils.showToast(NewsDetailActivity.this, "獲取消息失敗");
					 }
					}catch(Exception e){
					// Parse failures are logged and reported with the same toast.
					e.printStackTrace();
					ToastUtils.showToast(NewsDetailActivity.this, "獲取消息失敗");
				}
			}
		}, new RequestDataTool.FailRequestData() {
			
			@Override
			public void onFail(String url) {
			    ToastUtils.showToast(NewsDetailActivity.this, "網絡異常，請稍後再試");
			}
			
		});
	}
	
	private void showMsg(){
		// The web-details button only makes sense when the message has a URL.
		if(TextUtils.isEmpty(msgBean.msgUrl)){
			btnMsglDetail.setVisibility(View.GONE);
		}else{
			btnMsglDetail.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(msgBean.msgImage)){
			msgImage_iv.setVisibility(View.GONE);
		}else{
			msgImage_iv.setVisibility(View.VISIBLE);
			// The detail view uses fitCenter so the whole image is visible, unlike the cropped
			// list rows.
			Glide.with(this).load(msgBean.msgImage)
			.placeholder(R.drawable.loading_spinner).thumbnail(0.1f).fitCenter().into(msgImage_iv);
		}
		
		msglTitle_tv.setText(msgBean.msgTitle);
		msglTime_tv.setText(""+DateUtils.getTime(msgBean.msgLongTime));
		msgContext_tv.setText(msgBean.msgContent);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.news_detail_head_btn_left){
			back();
		}else if(v.getId()==R.id.news_detail_image){
			if(msgBean!=null){
				// The pager gets a one-element list and opens at position 0.
				ArrayList<String> imageDetailList=new ArrayList<String>();
				imageDetailList.add(msgBean.msgImage);
				
				Intent intent = new Intent();
				intent.setClass(this, ImagePagerActivity.class);
				intent.putExtra("image_position", 0);
				intent.putStringArrayListExtra("big_smail_images",imageDetailList);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}else if(v.getId()==R.id.news_detail_btn_web_details){
			if(msgBean!=null){
				openWebDetail();
			}
		}
		
	}
	
	private void openWebDetail() {
		try {
			// Only URLs starting with this exact prefix are treated as in-app links. The rest is a
			// query string whose parameters are read by position.
			String sHttp = "http://apps.travel.example/api/mssage.php?";
			if (msgBean.msgUrl != null && msgBean.msgUrl.startsWith(sHttp)) {
				// For example, "typeId=7&categoryID=3&categoryName=Tours" gives ss = ["typeId=7",
				// "categoryID=3", "categoryName=Tours"]. Later steps strip each expected name by
				// its length without checking that the name matches.
				String[] ss = msgBean.msgUrl.substring(sHttp.length()).split("&");
				if (ss[0] == null || !ss[0].startsWith("typeId="))
					openWeb();
				else {
					// A non-numeric typeId throws NumberFormatException, which the outer catch
					// turns into openWeb.
					int typeId = Integer.parseInt(ss[0].substring("typeId=".length()));
					String page = "main";
					// Type ids 4, 5 and 6 open fixed screens that receive only the page extra.
					if (typeId == 4) {// 首页-->包团
						Intent intent = new Intent();
						intent.setClass(this, BaoTuanActivity.class);
						intent.putExtra("page", page);
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
					} else if (typeId == 5) {// 首页-->船票
						Intent intent = new Intent();
						intent.setClass(this, ChuanPiaoActivity.class);
						intent.putExtra("page", page);
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
					} else if (typeId == 6) {// 首页-->酒店
						Intent intent = new Intent();
						intent.setClass(this, HotelGVActivity.class);
						intent.putExtra("page", page);
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
					} else if (typeId == 7) {
						// For typeId 7, ss[2] must be categoryName and ss[1] categoryID. An empty
						// id such as "categoryID=" leaves menuId at 0.
						String menuName = ss[2].substring("categoryName=".length());
						// menuId=categoryID
						String sMenuId = ss[1].substring("categoryID=".length());
						int menuId = 0;
						if (sMenuId != null && !"".equals(sMenuId))
							menuId = Integer.parseInt(sMenuId);

						Intent intent = new Intent();// 列表页
						intent.setClass(this, WeekChoiceActivity.class);
						intent.putExtra("page", page);
						intent.putExtra("mainMenuName", menuName);
						intent.putExtra("mainMenuId", menuId);
						intent.putExtra("typeId", 7);
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
					} else {
						// Any other typeId needs a fourth parameter. With fewer, ss[3] throws
						// ArrayIndexOutOfBoundsException and the browser opens instead. For
						// example, "typeId=2&categoryID=3&categoryName=X&tourId=15" opens
						// ProductDetailActivity with productId 15.
						String sTourId = ss[3].substring("tourId=".length());
						// 打开详情页
						if (sTourId != null && !"".equals(sTourId)) {
							String menuName = ss[2].substring("categoryName=".length());
							int tourId = Integer.parseInt(sTourId);

							Intent intent = new Intent();
							intent.setClass(this, ProductDetailActivity.class);
							intent.putExtra("productId", tourId);
							intent.putExtra("productName", menuName);
							intent.putExtra("typeId", typeId);
							startActivity(intent);
							overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
						} else {// 打开列表页
							// Here categoryID must be numeric, because an empty value throws and
							// falls back to the browser.
							String menuName = ss[2].substring("categoryName=".length());
							int menuId = Integer.parseInt(ss[1].substring("categoryID=".length()));

							Intent intent = new Intent();
							intent.setClass(this, ProductListActivity.class);
							intent.putExtra("page", page);
							intent.putExtra("search", "nosearch");
							intent.putExtra("mainMenuName", menuName);
							intent.putExtra("mainMenuId", menuId);
							intent.putExtra("typeId", typeId);
							// The list page is opened with no extra day, tour, date or district
							// filter.
							intent.putExtra("dayNo", "0");
							intent.putExtra("tourNo", "");
							intent.putExtra("date", "");
							intent.putExtra("districtID", "");
							startActivity(intent);
							overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
						}
					}
				}
			} else {// web
				openWeb();
			}
		} catch (Exception e) {// web
			openWeb();
		}
	}
	private void openWeb(){
		try{
			String dUrl=msgBean.msgUrl;
			if(msgBean.msgUrl!=null){
				if(!msgBean.msgUrl.startsWith("http://")&&!msgBean.msgUrl.startsWith("https://")){
					dUrl="http://"+dUrl;
				}
			Intent intent = new Intent();
		    intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(dUrl);
			intent.setData(content_url);
			// If no app can handle the URL, ActivityNotFoundException is caught below and only
			// printed.
			startActivity(intent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override  
	public void onBackPressed() {
		super.onBackPressed();
		back();  
	}
	private void back(){
		// Same back handling as the list screen: the main screen is started if it is not alive,
		// then this one finishes.
		if(MainActivity.mainActivity==null){
			startActivity(new Intent().setClass(this, MainActivity.class));
		}
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity); 
	}
}
