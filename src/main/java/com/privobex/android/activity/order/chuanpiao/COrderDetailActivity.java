/*
 * Shows one order's details and its receipt image, and lets the user photograph or pick a new
 * receipt and upload it. On create it reads the order id, state and optional image URL from the
 * intent, fetches the order JSON by GET and fills the text views; when no image URL came with the
 * intent it fetches one separately. An upload runs in three steps. First, a camera or gallery
 * result sets picPath. Next, handler starts UploadUtil, whose listener callbacks post progress and
 * the reply back through that same handler. Finally, the returned image value is saved to the
 * order by a POST. imageUrl and picPath are the shared state that showImage reads, with imageUrl
 * taking precedence.
 */
package com.privobex.android.activity.order.chuanpiao;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.bean.OrderDetailChuanPiao;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the upload listener, so toUploadFile can register this
 * directly with UploadUtil.
 */
public class COrderDetailActivity extends Activity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

	TextView tvName, tvGoData, tvGoTime, tvReturnData, tvReturnTime,
			tvPersonNum, tvTotalPrice;
	TextView tvContactName, tvContactCall, tvContactPhone, tvContactEmail,
			tvContactWorkNumber, tvContactRemark;

	ImageView orderDetailImage;
	Button btnUpImg;

	String orderId;
	/**
	 * Comes from the "orderState" extra, 0 when absent; the values 1 and -1 hide the upload button
	 * in initViews.
	 */
	int orderState;

	/**
	 * Dialog item labels; index 0 opens the camera and any other index the gallery, so this order
	 * must match onDialogItemClick.
	 */
	String[] phoneMethod = { "拍照", "相冊" };

	/**
	 * Image source for the view: a server URL, the fixed camera path, or empty. When set, it wins
	 * over picPath in showImage.
	 */
	String imageUrl = "";

	OrderDetailChuanPiao orderDetailChuanPiao;

	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE are activity request codes, while the other ints here and
	 * TO_UPLOAD_FILE and UPLOAD_FILE_DONE below are message codes for handler; the two sets are
	 * compared in separate places, so CHOOSE_PICTURE and TO_UPLOAD_FILE both being 1 does not
	 * clash.
	 */
	public static final int TAKE_PICTURE = 0;
	public static final int CHOOSE_PICTURE = 1;
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Divisor for both sides of a local image before display: a 4000 by 3000 photo becomes 400 by
	 * 300, with integer division dropping remainders.
	 */
	private static final int SCALE = 10;// 照片縮小比例
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	/**
	 * Created by getChuanPiaoOrderDetail during onCreate and later reused by toUploadFile and
	 * handler to show upload progress.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Outcome of the last image update: reset to 0 before each request, set to -2 when the reply
	 * can't be parsed, otherwise the server's value; only 1 counts as success.
	 */
	private int result;

	/**
	 * On any message it fills the same views as setOrderDetailChuanPiao and then also draws the
	 * image; a null order leaves everything unchanged.
	 */
	Handler submitOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (orderDetailChuanPiao != null) {
				tvName.setText(orderDetailChuanPiao.name);
				tvGoData.setText(orderDetailChuanPiao.goDate);
				tvGoTime.setText(orderDetailChuanPiao.goTime);
				tvReturnData.setText(orderDetailChuanPiao.returnDate);
				tvReturnTime.setText(orderDetailChuanPiao.returnTime);
				tvPersonNum.setText("數量：" + orderDetailChuanPiao.tuanPersonNum);
				tvTotalPrice.setText("總費用：$"
						+ StaticUtils.getDoubleToFormatString(orderDetailChuanPiao.totalPrice));

				tvContactName.setText("聯絡人姓名："
						+ orderDetailChuanPiao.contact.contactName);
				tvContactCall.setText("聯絡人稱呼："
						+ orderDetailChuanPiao.contact.contactCall);
				tvContactPhone.setText("聯絡人電話："
						+ orderDetailChuanPiao.contact.contactPhone);
				tvContactEmail.setText("聯絡人郵箱："
						+ orderDetailChuanPiao.contact.contactEmail);
				tvContactWorkNumber.setText("跟進職員號碼："
						+ orderDetailChuanPiao.contact.contactWorkNumber);
				tvContactRemark.setText("備註："
						+ orderDetailChuanPiao.contact.contactRemark);
				showImage();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_order_detail_chuanpiao);

		initViews();
	}

	private void initViews() {
		StaticUtils.getScreen(this);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.public_head_tv)).setText("訂單詳情");

		tvName = (TextView) findViewById(R.id.chuanpiao_order_detail_name);
		tvGoData = (TextView) findViewById(R.id.chuanpiao_order_detail_go_data);
		tvGoTime = (TextView) findViewById(R.id.chuanpiao_order_detail_go_time);
		tvReturnData = (TextView) findViewById(R.id.chuanpiao_order_detail_back_data);
		tvReturnTime = (TextView) findViewById(R.id.chuanpiao_order_detail_back_time);
		tvPersonNum = (TextView) findViewById(R.id.chuanpiao_order_detail_total_piao_num);
		tvTotalPrice = (TextView) findViewById(R.id.chuanpiao_order_detail_total_price);
		orderDetailImage = (ImageView) findViewById(R.id.chuanpiao_order_detail_image);
		orderDetailImage.setOnClickListener(this);

		tvContactName = (TextView) findViewById(R.id.public_contact_sure_name);
		tvContactCall = (TextView) findViewById(R.id.public_contact_sure_call);
		tvContactPhone = (TextView) findViewById(R.id.public_contact_sure_phone);
		tvContactEmail = (TextView) findViewById(R.id.public_contact_sure_email);
		tvContactWorkNumber = (TextView) findViewById(R.id.public_contact_sure_work_number);
		tvContactRemark = (TextView) findViewById(R.id.public_contact_sure_remark);

		Intent intent = getIntent();
		// May be null when the extra is missing; getChuanPiaoOrderDetail then asks the server for
		// an image separately.
		imageUrl = intent.getStringExtra("orderImage");
		orderId = intent.getStringExtra("orderId");
		orderState = intent.getIntExtra("orderState", 0);

		btnUpImg = (Button) findViewById(R.id.chuanpiao_order_detail_btn_up_img);
		if (orderState == 1 || orderState == -1) {
			btnUpImg.setVisibility(View.GONE);
		}

		getChuanPiaoOrderDetail(orderId, imageUrl);
	}

	private void getChuanPiaoOrderDetail(String orderId,
			final String orderImageItem) {
		progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.loading), false);
		progressDialog.setCancelable(false);

		// The order id is appended directly to url33 to form the request URL.
		RequestDataTool.getInstance(this).requestDataUseGet(
				HttpsUrl.url33 + orderId, new RequestDataTool.SuccessfulRequestData() {

					@Override
					public void onSuccess(String response) {
						progressDialog.dismiss();

						orderDetailChuanPiao = new OrderDetailChuanPiao();
						// Any missing key or wrong type throws; the catch then drops the whole
						// order, so no view shows half-filled data.
						try {
							JSONObject jSONObject = new JSONObject(response);
							// bookingID is read as an int and turned into a string, so 123 becomes
							// "123".
							orderDetailChuanPiao.orderId = jSONObject
									.getInt("bookingID") + "";
							orderDetailChuanPiao.orderNo = jSONObject
									.getString("bookingNo");
							orderDetailChuanPiao.orderDate = jSONObject
									.getString("bookingDate");
							orderDetailChuanPiao.name = jSONObject
									.getString("name");
							orderDetailChuanPiao.tuanPersonNum = jSONObject
									.getInt("totalPerson");
							orderDetailChuanPiao.totalPrice = jSONObject
									.getDouble("totalAmt");
							orderDetailChuanPiao.goDate = jSONObject
									.getString("departDate");
							orderDetailChuanPiao.goTime = jSONObject
									.getString("departTime");
							orderDetailChuanPiao.returnDate = jSONObject
									.getString("returnDate");
							orderDetailChuanPiao.returnTime = jSONObject
									.getString("returnTime");
							orderDetailChuanPiao.contact.contactName = jSONObject
									.getString("contactName");
							orderDetailChuanPiao.contact.contactCall = jSONObject
									.getString("contactTitle");
							orderDetailChuanPiao.contact.contactPhone = jSONObject
									.getString("contactTel");
							orderDetailChuanPiao.contact.contactEmail = jSONObject
									.getString("contactEmail");
							orderDetailChuanPiao.contact.contactWorkNumber = jSONObject
									.getString("staffNo");
							orderDetailChuanPiao.contact.contactRemark = jSONObject
									.getString("remark");
						} catch (Exception e) {
							e.printStackTrace();
							orderDetailChuanPiao = null;
						}

						setOrderDetailChuanPiao();
					}
				}, new RequestDataTool.FailRequestData() {

					@Override
					public void onFail(String url) {
						progressDialog.dismiss();
					}
				});
		// Runs only when the intent gave no image URL, and in parallel with the detail request, so
		// either reply may arrive first.
		if (orderImageItem == null || "".equals(orderImageItem)) {
			RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url04,
					new RequestDataTool.SuccessfulRequestData() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jSONObject = new JSONObject(response);
								// On any parse error imageUrl becomes empty, and showImage then
								// falls back to picPath if one is set.
								imageUrl = jSONObject.getString("image");
							} catch (Exception e) {
								e.printStackTrace();
								imageUrl = "";
							}
							// A reply that comes once the screen is destroyed shows nothing, as Glide refuses a
							// destroyed activity.
							if (!isDestroyed()) showImage();
						}
					}, new RequestDataTool.FailRequestData() {
						@Override
						public void onFail(String url) {
						}
					});
		}
	}

	/**
	 * Copies the parsed order into the views with the same labels as submitOrderHandler but leaves
	 * the image alone; a null order leaves the layout's own text.
	 */
	private void setOrderDetailChuanPiao() {
		if (orderDetailChuanPiao != null) {
			tvName.setText(orderDetailChuanPiao.name);
			tvGoData.setText(orderDetailChuanPiao.goDate);
			tvGoTime.setText(orderDetailChuanPiao.goTime);
			tvReturnData.setText(orderDetailChuanPiao.returnDate);
			tvReturnTime.setText(orderDetailChuanPiao.returnTime);
			tvPersonNum.setText("數量：" + orderDetailChuanPiao.tuanPersonNum);
			tvTotalPrice.setText("總費用：$"
					+ StaticUtils.getDoubleToFormatString(orderDetailChuanPiao.totalPrice));

			tvContactName.setText("聯絡人姓名："
					+ orderDetailChuanPiao.contact.contactName);
			tvContactCall.setText("聯絡人稱呼："
					+ orderDetailChuanPiao.contact.contactCall);
			tvContactPhone.setText("聯絡人電話："
					+ orderDetailChuanPiao.contact.contactPhone);
			tvContactEmail.setText("聯絡人郵箱："
					+ orderDetailChuanPiao.contact.contactEmail);
			tvContactWorkNumber.setText("跟進職員號碼："
					+ orderDetailChuanPiao.contact.contactWorkNumber);
			tvContactRemark.setText("備註："
					+ orderDetailChuanPiao.contact.contactRemark);
		}
	}

	/**
	 * imageUrl goes to Glide with a spinner placeholder and a 10 percent thumbnail. Only when it
	 * is null or empty is a local picPath decoded, shrunk by SCALE and shown. A file that doesn't
	 * decode shows nothing, since the view was cleared first.
	 */
	private void showImage() {
		if (imageUrl != null && !"".equals(imageUrl)) {

			Glide.with(this).load(imageUrl)
					.placeholder(R.drawable.loading_spinner).thumbnail(0.1f)
					.fitCenter().into(orderDetailImage);
		} else if (picPath != null && !"".equals(picPath)) {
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
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.chuanpiao_order_detail_btn_up_img) {
			upImage();
		} else if (v.getId() == R.id.chuanpiao_order_detail_image) {
			// The pager gets a one-item list at position 0, holding whatever imageUrl is now: a
			// server URL, the local camera path, or empty.
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(imageUrl);

			Intent intent = new Intent();
			intent.setClass(this, ImagePagerActivity.class);
			intent.putExtra("image_position", 0);
			intent.putStringArrayListExtra("big_smail_images", imageUrls);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	/**
	 * Vibrates, then builds the source dialog sized from StaticUtils.sysWidth and sysHeight: on a
	 * 1080 by 1920 screen it is 864 by 1152.
	 */
	private void upImage() {
		StaticUtils.virbate(this);

		DialogBuilder.OnDialogItemClickListener listener = null;
		DialogBuilder builder = new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5,
				StaticUtils.sysHeight * 3 / 5).setTitle("上傳收據");
		
			listener = new DialogBuilder.OnDialogItemClickListener() {

				@Override
				public void onDialogItemClick(Context context,
						DialogBuilder builder, Dialog dialog, int which) {

					if (which == 0) {
						camera();
					} else {
						photoAlbum();
					}
				}
			};
		Dialog dialog = builder.setItems(phoneMethod, listener).create();
		dialog.show();
	}

	private void camera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Fixed name at the external storage root: each photo overwrites the last, and
		// onActivityResult rebuilds exactly this path, so both must change together.
		String fileName = "image.jpg";
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)); //原图片的保存位置
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		startActivityForResult(openCameraIntent,
				TAKE_PICTURE);
	}

	private void photoAlbum() {
		// Lets any app that can return an image answer, browsing the external images collection.
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}
	
	/**
	 * Local file to upload, set by onActivityResult and read by toUploadFile and by showImage when
	 * imageUrl is empty. Being a field, it keeps its last value across picks.
	 */
	String picPath = null;
	//回傳照與本機圖片照片
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Cancelled or failed pickers are ignored, so picPath and imageUrl stay as they were.
		if (resultCode == RESULT_OK) { 
			switch (requestCode) {  
			case TAKE_PICTURE:  //相機
				// The camera wrote to the EXTRA_OUTPUT file, so the path is rebuilt rather than
				// read from data; setting imageUrl makes showImage load this local file.
				picPath = Environment.getExternalStorageDirectory() + "/image.jpg";
				imageUrl = picPath;
				if (picPath != null) {
					// The upload is started through handler rather than called here, on the same
					// path the gallery case uses.
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				} else {
					Toast.makeText(COrderDetailActivity.this, "上傳圖片路徑不正確", Toast.LENGTH_LONG).show();
				}
				
				break;
			case CHOOSE_PICTURE: //相冊
				getContentResolver();
				// 照片的原始資源地址
				Uri originalUri = data.getData();
				try {

					String[] proj = { MediaStore.Images.Media.DATA };
					// 好像是android多媒體資料平臺的遊標
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					// 按照系統設定將遊標移動到正確位置
					if (cursor != null) {

						// Throws if the DATA column is missing, and the catch turns that into the
						// same toast as a bad selection.
						int column_index = cursor.getColumnIndexOrThrow(proj[0]);

						cursor.moveToFirst();

						// 最後根據索引值獲取圖片路徑
						picPath = cursor.getString(column_index);

						// 如果是小於4.0就只有用了cursor.close()才有效
						if (Integer.parseInt(Build.VERSION.SDK) < 14) {
							cursor.close();
						}
					} 

					// When the cursor is null, picPath keeps whatever an earlier pick or photo
					// set, and that value decides which branch runs.
					if (picPath != null) {
						if (picPath != null) {
							handler.sendEmptyMessage(TO_UPLOAD_FILE);
						} else {
							Toast.makeText(COrderDetailActivity.this, "上傳圖片路徑不正確", Toast.LENGTH_LONG).show();
						}
					}else {
						Toast.makeText(COrderDetailActivity.this, "選擇文件不正確", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(COrderDetailActivity.this, "選擇文件不正確", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		} 
	} 
	
	protected static final int UPLOAD_FILE_DONE = 2;// 上传文件完成
	protected static final int TO_UPLOAD_FILE = 1;
	/**
	 * Created while the activity is constructed on the UI thread, so the upload listener callbacks
	 * reach the progress dialog and views on that thread, whatever thread they arrive on.
	 */
	private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case TO_UPLOAD_FILE:   
            	toUploadFile();  
                break;  
            case UPLOAD_IN_PROCESS:  
            	// arg1 carries the amount uploaded so far from onUploadProcess, measured against
            	// the maximum set by UPLOAD_INIT_PROCESS.
            	progressDialog.setProgress(msg.arg1);  
                break;  
            case UPLOAD_FILE_DONE:  
                // msg.obj is the server reply from onUploadDone; its "image" value replaces
                // imageUrl and is then saved to the order. Only the reply body is used, and a
                // reply without "image" ends the flow here with imageUrl unchanged.
                try {
					JSONObject jObject = new JSONObject(msg.obj.toString());
					String sImage = jObject.getString("image");
					imageUrl = sImage;
					
					updateOrderImage(orderId, sImage);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;  
            case UPLOAD_INIT_PROCESS:  
            	progressDialog.setMax(msg.arg1);  
                break;  
            }  
            super.handleMessage(msg);  
        }  
	};  

	/**
	 * On any message it redraws the image and broadcasts "freshen_order_list", the same pair
	 * setResult runs on success.
	 */
	Handler updateOrderImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showImage();
			sendBroadcast(new Intent("freshen_order_list"));
		}
	};
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}
	
	/**
	 * Reopens the shared progress dialog and sends picPath to url32 as the form field "userfile"
	 * with no extra parameters; the listener callbacks then drive handler.
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上傳收據...");
		progressDialog.show();
		String fileKey = "userfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		
		uploadUtil.uploadFile(picPath, fileKey, HttpsUrl.url32, null);
	}
	
	 /**
	  * Saves the uploaded image on the order by POSTing bookingID and paymentImage to url39 behind
	  * its own non-cancelable dialog. On a network failure it only closes that dialog, with no
	  * message and no setResult call.
	  */
	 private void updateOrderImage(String orderId, String sImage) {
		 final ProgressDialog pDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.loading), false);
			pDialog.setCancelable(false);
			
			// Cleared so a 1 left from an earlier update can't count as success for this one.
			result = 0;
			Map<String, String> map = new HashMap<String, String>();
			map.put("bookingID", orderId);
			map.put("paymentImage", sImage);

			RequestDataTool.getInstance(this).requestDataUsePOST(
					HttpsUrl.url39, map, new RequestDataTool.SuccessfulRequestData() {

						@Override
						public void onSuccess(String response) {
							pDialog.dismiss();
							
							try {
								JSONObject jSONObject = new JSONObject(response);
								result = jSONObject.getInt("result");
							} catch (Exception e) {
								e.printStackTrace();
								result = -2;
							}
							setResult();
						}
					}, new RequestDataTool.FailRequestData() {

						@Override
						public void onFail(String url) {
							pDialog.dismiss();
						}
					});
	    }
	 
	 /**
	  * Runs after every parsed or unparsed reply. Only a result of 1 redraws the image and
	  * broadcasts "freshen_order_list" so order lists can reload; any other value shows that the
	  * upload failed.
	  */
	 private void setResult() {
		 if (result == 1) {
			 showImage();
			 sendBroadcast(new Intent("freshen_order_list"));
		 } else {
			 Toast.makeText(this, "上傳圖片失敗，請重試", Toast.LENGTH_LONG).show();
		 }
	 }
}
