/*
 * Shows one hotel booking loaded from the server by its id, lets the user post the booking back as
 * an update, and lets them attach a receipt photo from the camera or gallery. initViews reads the
 * id, image URL and order state from the launching intent, then calls getHotelOrderDetail. That
 * reply fills orderDetailHotel and the static hotelPersonList, and setOrderDetailHotel copies them
 * into the views. updateHotel rebuilds the request from those same two objects. A picked photo
 * goes from onActivityResult through the handler's TO_UPLOAD_FILE message and the UploadUtil
 * callbacks to updateOrderImage, which records the returned image on the booking.
 */
package com.privobex.android.activity.order.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.order.hotel.adapter.HotelPersonOrderDetailAdapter;
import com.privobex.android.bean.HotelPerson;
import com.privobex.android.bean.OrderDetailHotel;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.net.UploadUtil;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.ImageTools;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the UploadUtil listener, so upload start,
 * progress and completion arrive through initUpload, onUploadProcess and onUploadDone below.
 */
public class HOrderDetailActivity extends Activity implements
		View.OnClickListener, UploadUtil.OnUploadProcessListener {

	/**
	 * Shared by the detail load, the order update and the file upload. toUploadFile shows it again
	 * after an earlier request has dismissed it, so it must already exist; initViews always
	 * creates it through getHotelOrderDetail.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Choices offered by upImage: index 0 opens the camera and any other index opens the album.
	 */
	String[] phoneMethod = { "拍照", "相冊" };

	Button btnUpImg;
	Button btnUpdate;
	
	TextView tvName;
	TextView tvAddress;
	TextView tvStar;
	TextView tvRoomType;
	TextView tvRoomNum;
	TextView tvDate;
	TextView tvDayNum;
	TextView tvBreakfastNum;
	TextView tvBreakfastPrice;
	TextView tvBreakfastUnitPrice;
	TextView tvBedNum;
	TextView tvBedPrice;
	TextView tvBedUnitPrice;
	TextView tvJustRoomPirce;
	TextView tvTotalPirce;
	TextView tvContactName;
	TextView tvContactCall;
	TextView tvContactPhone;
	TextView tvContactEmail;
	TextView tvContactWorkNumber;
	TextView tvContactRemark;
	
	ImageView orderDetailImage;

	public static final int TO_SELECT_PHOTO = 3;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int TAKE_PICTURE = 0;

	public static final int CHOOSE_PICTURE = 1;

	/**
	 * Divisor for both sides of a decoded local picture in showImage. For example, a 3000x2000
	 * photo is shown as a 300x200 bitmap.
	 */
	private static final int SCALE = 10;
	
	/**
	 * Starts as the intent's "orderImage" extra, which can be null. It can later become the url04
	 * reply, the local camera path, or the "image" value from an upload reply. showImage prefers
	 * it over picPath whenever it is non-empty.
	 */
	String imageUrl = "";

	/**
	 * Local file path of the picture to upload. It is set only in onActivityResult and read by
	 * toUploadFile and showImage.
	 */
	String picPath = null;
	
	/**
	 * Room type description kept from the last parsed detail and handed to the person list
	 * adapter.
	 */
	String roomType;

	/**
	 * Handler "what" codes. TO_UPLOAD_FILE has the same value 1 as CHOOSE_PICTURE, but one is
	 * matched only in handler and the other only in onActivityResult.
	 */
	protected static final int TO_UPLOAD_FILE = 1;

	protected static final int UPLOAD_FILE_DONE = 2;
	
	private static final int UPLOAD_INIT_PROCESS = 4;

	private static final int UPLOAD_IN_PROCESS = 5;

	ListView personListView;
	/**
	 * Static, so it outlives this activity. The detail parser empties and refills it and
	 * updateHotel reads it back. It is also emptied when leaving through the header back button or
	 * the system back key.
	 */
	public static ArrayList<HotelPerson> hotelPersonList = new ArrayList<HotelPerson>();
	
	String orderId;
	/**
	 * Defaults to 0 when the intent has no "orderState" extra. States 1 and -1 hide both action
	 * buttons.
	 */
	int orderState;
	/**
	 * Null until a detail reply parses completely, and set back to null when parsing throws.
	 * setOrderDetailHotel and updateHotel both do nothing while it is null.
	 */
	OrderDetailHotel orderDetailHotel;

	Handler getHotelOrderHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (orderDetailHotel != null) {
				tvName.setText(orderDetailHotel.name);
				tvAddress.setText("地區:\n" + orderDetailHotel.districtName);
				tvStar.setText("星級：" + orderDetailHotel.rateName);
				tvRoomType.setText("入住房間類型：" + (roomType = orderDetailHotel.roomTypeDesc));
				tvRoomNum.setText("房間數量：" + orderDetailHotel.totalRoom);
				tvDate.setText("入住日期：" + orderDetailHotel.date);
				tvDayNum.setText("入住晚數：" + orderDetailHotel.totalNight);
				tvBreakfastNum.setText("" + orderDetailHotel.breakfastNum);
				tvBreakfastPrice.setText("X $" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.breakfastPrice)) + "/份");
				tvBreakfastUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.breakfastNum * orderDetailHotel.breakfastPrice)));
				tvBedNum.setText("" + orderDetailHotel.extraBedNum);
				tvBedPrice.setText("X $" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.extraBedPrice)) + "/張 X " + orderDetailHotel.totalNight + "晚");
				tvBedUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.extraBedNum * orderDetailHotel.extraBedPrice * orderDetailHotel.totalNight)));
				tvJustRoomPirce.setText("$" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.roomPrice)));
				tvTotalPirce.setText("總費用 $：" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.totalPrice)));
				tvContactName.setText("聯絡人姓名：" + orderDetailHotel.contact.contactName);
				tvContactCall.setText("聯絡人稱呼：" + orderDetailHotel.contact.contactCall);
				tvContactPhone.setText("聯絡人電話：" + orderDetailHotel.contact.contactPhone);
				tvContactEmail.setText("聯絡人郵箱：" + orderDetailHotel.contact.contactEmail);
				tvContactWorkNumber.setText("跟進職員號碼：" + orderDetailHotel.contact.contactWorkNumber);
				tvContactRemark.setText("備註：" + orderDetailHotel.contact.contactRemark);
				
				personListView.setAdapter(new HotelPersonOrderDetailAdapter(HOrderDetailActivity.this, getLayoutInflater(), roomType));
				showImage();
			}
		}
	};
	
	/**
	 * Registers with ManageApplication before the layout is set. initViews must run after
	 * setContentView because it looks up every view by id.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ManageApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.layout_order_detail_hotel);
		initViews();
	}
	
	private void initViews() {
		StaticUtils.getScreen(this);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search).setVisibility(
				View.INVISIBLE);
		((TextView) findViewById(R.id.public_head_tv)).setText("訂單詳情");
		((ScrollView) findViewById(R.id.hotel_order_detail_scroll))
				.smoothScrollTo(0, 0);
		
		tvName = (TextView) findViewById(R.id.hotel_order_detail_name);
		tvAddress = (TextView) findViewById(R.id.hotel_order_detail_address);
		tvStar = (TextView) findViewById(R.id.hotel_order_detail_star);
		tvRoomType = (TextView) findViewById(R.id.hotel_order_detail_room_type);
		tvRoomNum = (TextView) findViewById(R.id.hotel_order_detail_select_room_num);
		tvDate = (TextView) findViewById(R.id.hotel_order_detail_check_in_date);
		tvDayNum = (TextView) findViewById(R.id.hotel_order_detail_day_num);
		tvBreakfastNum = (TextView) findViewById(R.id.hotel_order_detail_breakfast_num);
		tvBreakfastPrice = (TextView) findViewById(R.id.hotel_order_detail_breakfast_price);
		tvBreakfastUnitPrice = (TextView) findViewById(R.id.hotel_order_detail_breakfast_unit_price);
		tvBedNum = (TextView) findViewById(R.id.hotel_order_detail_add_bed_num);
		tvBedPrice = (TextView) findViewById(R.id.hotel_order_detail_add_bed_price);
		tvBedUnitPrice = (TextView) findViewById(R.id.hotel_order_detail_add_bed_unit_price);
		tvJustRoomPirce = (TextView) findViewById(R.id.hotel_order_detail_just_room_pirce);
		tvTotalPirce = (TextView) findViewById(R.id.hotel_order_detail_total_pirce);
		personListView = (ListView) findViewById(R.id.hotel_order_detail_person_list);
		
		orderDetailImage = (ImageView) findViewById(R.id.hotel_order_detail_image);
		orderDetailImage.setOnClickListener(this);
		
		tvContactName = (TextView) findViewById(R.id.public_contact_sure_name);
		tvContactCall = (TextView) findViewById(R.id.public_contact_sure_call);
		tvContactPhone = (TextView) findViewById(R.id.public_contact_sure_phone);
		tvContactEmail = (TextView) findViewById(R.id.public_contact_sure_email);
		tvContactWorkNumber = (TextView) findViewById(R.id.public_contact_sure_work_number);
		tvContactRemark = (TextView) findViewById(R.id.public_contact_sure_remark);
		
		// The intent extras must be read before getHotelOrderDetail, which uses orderId in the URL
		// and imageUrl to decide whether a default image is fetched.
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("orderImage");
		orderId = intent.getStringExtra("orderId");
		orderState = intent.getIntExtra("orderState", 0);
		
		btnUpImg = (Button) findViewById(R.id.hotel_order_detail_btn_up_img);
		btnUpdate = (Button) findViewById(R.id.hotel_order_detail_btn_update);
		
		// Any other state, 0 included, shows the update button and routes its taps to onClick.
		if(orderState == 1 || orderState == -1) {
			btnUpImg.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.GONE);
		}else {
			btnUpdate.setVisibility(View.VISIBLE);
			btnUpdate.setOnClickListener(this);
		}
		getHotelOrderDetail(orderId, imageUrl);
	}
	
	/**
	 * Shows a non-cancelable progress dialog and issues a GET to url33 with the id appended as is,
	 * so id "1024" is added directly to the end. When no image came with the intent, a second GET
	 * to url04 runs alongside it. The two replies are independent, and either can arrive first.
	 */
	private void getHotelOrderDetail(String orderId, String orderImageItem) {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		
		RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url33 + orderId, 
				new RequestDataTool.SuccessfulRequestData() {
					
					@Override
					public void onSuccess(String response) {
						// Dismissed on both success and failure, so the non-cancelable dialog
						// never stays up after a reply.
						progressDialog.dismiss();
						
						// A new object is built for each reply. Any missing key or wrong type
						// throws into the catch below. By then hotelPersonList may already be
						// cleared and partly refilled, while orderDetailHotel becomes null.
						orderDetailHotel = new OrderDetailHotel();
						try {
							JSONObject jSONObject = new JSONObject(response);
							// bookingID is read as an int and kept as text, so 1024 becomes
							// "1024", which updateHotel posts back unchanged.
							orderDetailHotel.orderId = "" + jSONObject.getInt("bookingID");
							orderDetailHotel.orderNo = jSONObject.getString("bookingNo");
							orderDetailHotel.orderDate = jSONObject.getString("bookingDate");
							orderDetailHotel.name = jSONObject.getString("name");
							orderDetailHotel.hotelID = jSONObject.getInt("hotelID");
							orderDetailHotel.districtID = jSONObject.getInt("districtID");
							orderDetailHotel.districtName = jSONObject.getString("districtName");
							orderDetailHotel.rateID = jSONObject.getInt("rateID");
							orderDetailHotel.rateName = jSONObject.getString("rateName");
							orderDetailHotel.date = jSONObject.getString("date");
							orderDetailHotel.totalNight = jSONObject.getInt("totalNight");
							orderDetailHotel.totalRoom = jSONObject.getInt("totalRoom");
							orderDetailHotel.roomType = jSONObject.getInt("roomType");
							orderDetailHotel.roomTypeDesc = jSONObject.getString("roomTypeDsc");
							orderDetailHotel.breakfastNum = jSONObject.getInt("breakfastNum");
							orderDetailHotel.breakfastPrice = jSONObject.getDouble("breakfastPrice");
							orderDetailHotel.extraBedNum = jSONObject.getInt("extraBedNum");
							orderDetailHotel.extraBedPrice = jSONObject.getDouble("extraBedPrice");
							orderDetailHotel.roomPrice = jSONObject.getDouble("roomPrice");
							orderDetailHotel.totalPrice = jSONObject.getDouble("totalPrice");
							
							JSONArray jsonArray = jSONObject.getJSONArray("applicants");
							// Cleared before refilling so that loading again does not append the
							// same rows twice.
							hotelPersonList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject applicant = jsonArray.getJSONObject(i);
								HotelPerson hotelPerson = new HotelPerson();
								hotelPerson.hotelPersonId = applicant.getInt("roomNo");
								hotelPerson.hotelPersonName = applicant.getString("name1");
								hotelPerson.hotelPersonCall = applicant.getString("title1");
								hotelPerson.hotelPersonPhone = applicant.getString("telNo1");
								hotelPerson.hotelPersonName2 = applicant.getString("name2");
								hotelPerson.hotelPersonCall2 = applicant.getString("title2");
								hotelPerson.hotelPersonPhone2 = applicant.getString("telNo2");
								hotelPersonList.add(hotelPerson);
							}
							orderDetailHotel.contact.contactName = jSONObject.getString("contactName");
							orderDetailHotel.contact.contactCall = jSONObject.getString("contactTitle");
							orderDetailHotel.contact.contactPhone = jSONObject.getString("contactTel");
							orderDetailHotel.contact.contactEmail = jSONObject.getString("contactEmail");
							orderDetailHotel.contact.contactWorkNumber = jSONObject.getString("staffNo");
							orderDetailHotel.contact.contactRemark = jSONObject.getString("remark");
							
						}catch (Exception e) {
							e.printStackTrace();
							orderDetailHotel = null;
						}
						// Called whether or not parsing succeeded. With a null detail it leaves
						// every view as it was.
						setOrderDetailHotel();
						
					}
				},
				new RequestDataTool.FailRequestData() {
					
					@Override
					public void onFail(String url) {
						progressDialog.dismiss();
					}
				});
		
		// Only a null or empty image URL from the intent triggers the default image request.
		if (orderImageItem == null || "".equals(orderImageItem)) {
			RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url04, new RequestDataTool.SuccessfulRequestData() {
				
				@Override
				public void onSuccess(String response) {
					try {
						// The reply must be a JSON object with an "image" string. On any failure
						// imageUrl becomes "", so showImage falls back to picPath.
						imageUrl =  new JSONObject(response).getString("image");
					} catch (Exception e) {
						e.printStackTrace();
						imageUrl = "";
					}
					// A reply that comes once the screen is destroyed shows nothing, as Glide refuses a
					// destroyed activity.
					if (!isDestroyed()) showImage();
					
				}
			}, new RequestDataTool.FailRequestData() {
				
				// A failed image request is ignored, and no image is shown from it.
				@Override
				public void onFail(String url) {
					
				}
			});
		} 
	}
	
	/**
	 * Writes each parsed field behind its label. Prices are formatted by
	 * StaticUtils.getDoubleToFormatString. Two subtotals are derived here, while room price and
	 * total are shown as the server sent them, without being recomputed.
	 */
	private void setOrderDetailHotel() {
		if (orderDetailHotel != null) {
			tvName.setText(orderDetailHotel.name);
			tvAddress.setText("地區:\n" + orderDetailHotel.districtName);
			tvStar.setText("星級：" + orderDetailHotel.rateName);
			// The assignment inside the expression stores roomType for the adapter created a few
			// lines below.
			tvRoomType.setText("入住房間類型：" + (roomType = orderDetailHotel.roomTypeDesc));
			tvRoomNum.setText("房間數量：" + orderDetailHotel.totalRoom);
			tvDate.setText("入住日期：" + orderDetailHotel.date);
			tvDayNum.setText("入住晚數：" + orderDetailHotel.totalNight);
			tvBreakfastNum.setText("" + orderDetailHotel.breakfastNum);
			tvBreakfastPrice.setText("X $" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.breakfastPrice)) + "/份");
			// Breakfast subtotal is count times unit price: 2 × 50.0 gives 100.0.
			tvBreakfastUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.breakfastNum * orderDetailHotel.breakfastPrice)));
			tvBedNum.setText("" + orderDetailHotel.extraBedNum);
			tvBedPrice.setText("X $" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.extraBedPrice)) + "/張 X " + orderDetailHotel.totalNight + "晚");
			// The extra bed subtotal also multiplies by the nights: 1 bed × 200.0 × 3 nights gives
			// 600.0.
			tvBedUnitPrice.setText("$" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.extraBedNum * orderDetailHotel.extraBedPrice * orderDetailHotel.totalNight)));
			tvJustRoomPirce.setText("$" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.roomPrice)));
			tvTotalPirce.setText("總費用 $：" + StaticUtils.getDoubleToFormatString(Double.valueOf(orderDetailHotel.totalPrice)));
			tvContactName.setText("聯絡人姓名：" + orderDetailHotel.contact.contactName);
			tvContactCall.setText("聯絡人稱呼：" + orderDetailHotel.contact.contactCall);
			tvContactPhone.setText("聯絡人電話：" + orderDetailHotel.contact.contactPhone);
			tvContactEmail.setText("聯絡人郵箱：" + orderDetailHotel.contact.contactEmail);
			tvContactWorkNumber.setText("跟進職員號碼：" + orderDetailHotel.contact.contactWorkNumber);
			tvContactRemark.setText("備註：" + orderDetailHotel.contact.contactRemark);
			
			// A new adapter is created on every successful load, replacing any earlier one.
			personListView.setAdapter(new HotelPersonOrderDetailAdapter(this, getLayoutInflater(), roomType));
		}

	}

	/**
	 * A remote or stored URL is loaded through Glide with a spinner placeholder and a 10%
	 * thumbnail first. Otherwise the local file is decoded at full size, shrunk by SCALE, and the
	 * full-size bitmap is recycled once the copy exists. If decoding fails, the view stays
	 * cleared.
	 */
	private void showImage() {
		if (imageUrl != null && !"".equals(imageUrl)) {
			Glide.with(this).load(imageUrl)
				.placeholder(R.drawable.loading_spinner)
				.thumbnail(0.1f).fitCenter()
				.into(orderDetailImage);
			
		}else if (picPath != null && !"".equals(picPath)) {
			orderDetailImage.setImageBitmap(null);
			Bitmap bm = BitmapFactory.decodeFile(picPath);
			if (bm != null) {
				Bitmap newBitmap = ImageTools.zoomBitmap(bm,
						bm.getWidth() / SCALE, bm.getHeight() / SCALE);
				bm.recycle();
				orderDetailImage.setImageBitmap(newBitmap);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.public_head_btn_left) {
			// Clears the static list before leaving, so the next detail screen does not start with
			// these rows.
			hotelPersonList.clear();
			HOrderDetailActivity.this.finish();
			overridePendingTransition(
					R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		}else if (v.getId() == R.id.hotel_order_detail_btn_up_img) {
			upImage();
		}else if (v.getId() == R.id.hotel_order_detail_btn_update) {
			personListView.clearFocus();
			showSureDialog();
		}else if (v.getId() == R.id.hotel_order_detail_image) {
			// Opens the pager on a one-item list at position 0 holding the current imageUrl, which
			// may be null or empty if no image was loaded.
			ArrayList<String> imageDetailList = new ArrayList<String>();
			imageDetailList.add(imageUrl);
			Intent intent = new Intent();
			intent.setClass(HOrderDetailActivity.this, ImagePagerActivity.class);
			intent.putExtra("image_position", 0);
			intent.putStringArrayListExtra("big_smail_images", imageDetailList);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		
	}
	
	/**
	 * Cancel only closes the dialog; confirming runs updateHotel.
	 */
	private void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				HOrderDetailActivity.this);
		builder.setTitle("溫馨提示");
		builder.setMessage("確定更新訂單嗎？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateHotel();
					}
				});
		builder.create().show();
	}

	/**
	 * Reset to 0 before each post. It then holds the server's "result", or -2 when the reply
	 * cannot be parsed. setResult treats only 1 as success.
	 */
	private int result;
	/**
	 * Sends the whole booking as it was parsed, with the rows in hotelPersonList as they stand. It
	 * returns at once if no detail was ever parsed.
	 */
	private void updateHotel() {
		if (orderDetailHotel == null) {
			return;
		}
		progressDialog = ProgressDialog
				.show(this, "", getResources().getString(
						R.string.loading), false);
		progressDialog.setCancelable(false);
		result = 0;
		String applicants = "";
		
		if (hotelPersonList != null) {
			int applicantSize = hotelPersonList.size(); 
			for (int i = 0; i < applicantSize; i++) {
				HotelPerson hotelPerson = hotelPersonList.get(i);
				String hCall01 = hotelPerson.hotelPersonCall;
				
				// An empty or null title is sent as the fixed default title, for both guests of
				// each room.
				if (hCall01 == null || "".equals(hCall01)) {
					hCall01 = "先生";
				}
				String hCall02 = hotelPerson.hotelPersonCall2;
				if (hCall02 == null || "".equals(hCall02)) {
					hCall02 = "先生";
				}
				
				// values are quoted and escaped so that user input cannot break the JSON
				String jsonItem = "{" + 
						"\"roomNo\":" +"\"" +  i + "\"," + 
						"\"name1\":" + JSONObject.quote(String.valueOf(hotelPerson.hotelPersonName)) + "," +
						"\"telNo1\":" + JSONObject.quote(String.valueOf(hotelPerson.hotelPersonPhone)) + "," +
						"\"title1\":" + JSONObject.quote(hCall01) + "," +
						"\"name2\":" + JSONObject.quote(String.valueOf(hotelPerson.hotelPersonName2)) + "," +
						"\"telNo2\":" + JSONObject.quote(String.valueOf(hotelPerson.hotelPersonPhone2)) + "," +
						"\"title2\":" + JSONObject.quote(hCall02) +
						"}";
				// Joins the items by hand. One row gives "[a]". Three rows go "[a,", then "[a,b,",
				// then "[a,b,c]". An empty list leaves applicants as "".
				if (applicantSize == 1) {
					applicants = "[" + jsonItem + "]";
				}else {
					if (i == 0) {
						applicants = "[" + jsonItem + ",";
					}else if (i == applicantSize - 1) {
						applicants += jsonItem + "]";
					}else {
						applicants += jsonItem + ",";
					}
				}
			}
		}
		// Every value is text. Numbers are joined to "", so 50.0 is sent as "50.0" and 3 as "3".
		Map<String, String> map = new HashMap<String, String>();
		// orderDetailHotel is non-null here, as updateHotel returns early otherwise.
		map.put("bookingID", orderDetailHotel.orderId);
		map.put("hotelID", "" + orderDetailHotel.hotelID);
		map.put("date", orderDetailHotel.date);
		map.put("totalNight", "" + orderDetailHotel.totalNight);
		map.put("totalRoom", "" + orderDetailHotel.totalRoom);
		map.put("roomType", "" + orderDetailHotel.roomType);
		map.put("roomTypeName", orderDetailHotel.roomTypeDesc);
		map.put("breakfastPrice",  "" + orderDetailHotel.breakfastPrice);
		map.put("breakfastNum", "" + orderDetailHotel.breakfastNum);
		map.put("extraBedPrice",  "" + orderDetailHotel.extraBedPrice);
		map.put("bedNum", "" + orderDetailHotel.extraBedNum);
		map.put("roomPrice", "" + orderDetailHotel.roomPrice);
		map.put("totalPrice", "" + orderDetailHotel.totalPrice);
		
		map.put("applicants", applicants);
		map.put("contactName", orderDetailHotel.contact.contactName);
		String contactCall = orderDetailHotel.contact.contactCall;
		// The contact title falls back to the same default title as the guests.
		if (contactCall == null || "".equals(contactCall)) {
			contactCall = "先生";
		}
		map.put("contactTitle", contactCall);
		map.put("contactTel", orderDetailHotel.contact.contactPhone);
		map.put("contactEmail", orderDetailHotel.contact.contactEmail);
		map.put("remark", orderDetailHotel.contact.contactRemark);
		map.put("staffNo", orderDetailHotel.contact.contactWorkNumber);
		
		// A parsed or unparsed success reply goes to setResult. A network failure only dismisses
		// the dialog and shows no message.
		RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.url40, 
				map, new RequestDataTool.SuccessfulRequestData() {
					
					@Override
					public void onSuccess(String response) {
						progressDialog.dismiss();
						
						try {
							JSONObject jSONObject = new JSONObject(response);
							result = jSONObject.getInt("result");
						}catch (Exception e) {
							e.printStackTrace();
							result = -2;
						}
						setResult();
					}
				}, new RequestDataTool.FailRequestData() {
					
					@Override
					public void onFail(String url) {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * A result of 1 shows a non-cancelable success dialog whose message is rendered from HTML. Its
	 * OK button only closes it. Any other value offers a retry, which calls updateHotel again with
	 * the same data.
	 */
	private void setResult() {
		if (result == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HOrderDetailActivity.this);
			builder.setCancelable(false);
			builder.setTitle("溫馨提示");
			builder.setMessage(Html.fromHtml(StaticUtils.dialogUpdateSuccessMsg));
			builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.create().show();
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setTitle("溫馨提示");
			builder.setMessage("訂單更新失敗");
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setPositiveButton("重試",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateHotel();
						}
					});
			builder.create().show();
		}
	}
	
	Handler updateHotelHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HOrderDetailActivity.this);
				builder.setCancelable(false);
				builder.setTitle("溫馨提示");
				builder.setMessage(Html.fromHtml(StaticUtils.dialogUpdateSuccessMsg));
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HOrderDetailActivity.this);
				builder.setTitle("溫馨提示");
				builder.setMessage("訂單更新失敗");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				builder.setPositiveButton("重試",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateHotel();
							}
						});
				builder.create().show();
			}
		}
	};

	/**
	 * Vibrates, then shows a chooser sized to 4/5 of the screen width and 3/5 of its height. For
	 * example, 1080x1920 gives 864x1152.
	 */
	private void upImage() {
		StaticUtils.virbate(HOrderDetailActivity.this);
		new DialogBuilder(
				HOrderDetailActivity.this,
				(StaticUtils.sysWidth * 4) / 5,
				(StaticUtils.sysHeight * 3) / 5).setTitle(
				"上傳收據").setItems(phoneMethod,
				new DialogBuilder.OnDialogItemClickListener() {
					@Override
					public void onDialogItemClick(Context context,
							DialogBuilder builder, Dialog d, int which) {
						if (which == 0)
							camera();
						else
							photoAlbum();
					}
				}).create().show();
	}

	/**
	 * Asks the camera app to write to a fixed image.jpg at the external storage root. Each capture
	 * overwrites the last one, and onActivityResult rebuilds the same path.
	 */
	private void camera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = "image.jpg";
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), fileName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Lets the user pick any image through ACTION_GET_CONTENT. The reply's data URI is resolved to
	 * a file path in onActivityResult.
	 */
	private void photoAlbum() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, leaving picPath and imageUrl unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// The path is rebuilt from the same directory and file name that camera() passed
				// as EXTRA_OUTPUT.
				picPath = Environment
						.getExternalStorageDirectory() + "/image.jpg";
				imageUrl = picPath;
				if (picPath != null) {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				} else {
					Toast.makeText(HOrderDetailActivity.this,
							"上傳圖片路徑不正確", Toast.LENGTH_LONG).show();
				}
				break;

			case CHOOSE_PICTURE:
				getContentResolver();
				Uri originalUri = data.getData();
				try {
					String[] proj = { MediaStore.Images.Media.DATA };

					// Resolves the content URI to a file path through the DATA column. A null
					// cursor leaves picPath unchanged.
					Cursor cursor = managedQuery(originalUri, proj,
							null, null, null);
					if (cursor != null) {

						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// The result of moveToFirst is not checked. An empty cursor makes
						// getString throw, which reaches the catch below and shows the toast.
						cursor.moveToFirst();
						picPath = cursor.getString(column_index);

						// On API 14 and later the managed cursor is left for the activity to
						// close, so it is closed here only on older releases.
						if (Integer.parseInt(Build.VERSION.SDK) < 14) {
							cursor.close();
						}
					}
					if (picPath != null) {

						if (picPath != null) {
							handler.sendEmptyMessage(TO_UPLOAD_FILE);
						} else {
							Toast.makeText(HOrderDetailActivity.this,
									"上傳圖片路徑不正確", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(HOrderDetailActivity.this,
								"選擇的圖片不正確", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(HOrderDetailActivity.this,
							"選擇的圖片不正確", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		android.os.Message msg = android.os.Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Drives the upload in stages. TO_UPLOAD_FILE starts it, the init and progress messages set
	 * the dialog's maximum and current value, and the done message parses the reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				progressDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:

				try {
					msg.obj.toString();
					// The reply must be JSON with an "image" string. That value replaces imageUrl
					// and is then recorded on the booking. A parse failure shows a toast and
					// records nothing.
					JSONObject jSONObject = new JSONObject(msg.obj.toString());
					String sImage = jSONObject.getString("image");
					imageUrl = sImage;
					
					updateOrderImage(orderId, sImage);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HOrderDetailActivity.this,
							"上傳收據失敗", Toast.LENGTH_LONG).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reuses the shared progressDialog with a new message and sends picPath to url32 under the
	 * multipart field name "userfile".
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上傳收據...");
		progressDialog.show();
		String fileKey = "userfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(HOrderDetailActivity.this);
		uploadUtil.uploadFile(picPath, fileKey, HttpsUrl.url32, null);
	}
	
	/**
	 * Follows the same scheme as result: 0 before the post, the server's "result" after it, and -2
	 * when the reply cannot be parsed.
	 */
	private int updateOrderImageResult;
	/**
	 * Uses its own local dialog, separate from the shared one, and posts the booking id with the
	 * uploaded image reference to url39. A network failure only closes that dialog.
	 */
	private void updateOrderImage(String orderId, String sImage) {
		final ProgressDialog pDialog = ProgressDialog.show(this, "", 
				getResources().getString(R.string.loading), false);
		pDialog.setCancelable(false);
		updateOrderImageResult = 0;

		Map<String, String> map = new HashMap<>();
		map.put("bookingID", orderId);
		map.put("paymentImage", sImage);
		
		RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.url39, 
				map, new RequestDataTool.SuccessfulRequestData() {
					
					@Override
					public void onSuccess(String response) {
						pDialog.dismiss();
						
						try {
							JSONObject jSONObject = new JSONObject(response);
							updateOrderImageResult = jSONObject.getInt("result");
						} catch (Exception e) {
							updateOrderImageResult = -2;
							e.printStackTrace();
						}
						setupdateOrderImageResult();
					}
				}, new RequestDataTool.FailRequestData() {
					
					@Override
					public void onFail(String url) {
						pDialog.dismiss();
					}
				});
	}
	
	Handler updateOrderImageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			showImage();
			
			sendBroadcast(new Intent("freshen_order_list"));
		}
	};
	/**
	 * Called after every parsed or unparsed reply. Only a result of 1 refreshes the image and
	 * tells the order lists to reload; any other value shows that the upload failed.
	 */
	private void setupdateOrderImageResult() {
		if (updateOrderImageResult == 1) {
			showImage();
			
			sendBroadcast(new Intent("freshen_order_list"));
		} else {
			Toast.makeText(this, "上傳圖片失敗，請重試", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the static person list on the system back key as well, just as the header back
		// button does.
		super.onBackPressed();
		hotelPersonList.clear();
		HOrderDetailActivity.this.finish();
		overridePendingTransition(
				R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}
	
}
