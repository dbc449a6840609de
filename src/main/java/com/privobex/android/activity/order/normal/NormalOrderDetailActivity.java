/*
 * Shows one booking fetched from the server, lets the user correct its applicants and resubmit it,
 * and uploads an image for the order or for an applicant. initViews reads the order id, state and
 * image from the launching intent. getNormalOrderDetail parses the reply into orderDetailNormal
 * and the static appPlaneList, and setOrderDetailNormal fills the views and chooses one of three
 * list adapters by tourType. The update button runs checkMemberPhone on a worker thread; its
 * handler leads to showSureDialog, then updateNormalOrder, whose POST reply goes to setResult. An
 * image travels from upImage through onActivityResult, handler and UploadUtil, and its returned
 * name goes to the order or to one applicant's passport image.
 */
package com.privobex.android.activity.order.normal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.order.normal.adapter.HighOrderDetailAdapter;
import com.privobex.android.activity.order.normal.adapter.NormalOrderDetailAdapter;
import com.privobex.android.activity.order.normal.adapter.PlaneOrderDetailAdapter;
import com.privobex.android.bean.ApplicantPlane;
import com.privobex.android.bean.OrderDetailChuanPiao;
import com.privobex.android.bean.OrderDetailNormal;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.net.UploadUtil;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.ImageTools;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.Util;
import com.privobex.android.util.permission.Android6Permission;
import com.bumptech.glide.Glide;
import com.zxm.photoselector.model.PhotoModel;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the UploadUtil listener, so initUpload, onUploadProcess and onUploadDone
 * arrive here and are reposted to handler as messages with codes UPLOAD_INIT_PROCESS,
 * UPLOAD_IN_PROCESS and UPLOAD_FILE_DONE.
 */
public class NormalOrderDetailActivity extends Activity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener{
	private static final String TAG = "NormalOrderDetailActivity";

	/**
	 * Filled by setOrderDetailNormal; the discount and tax title/value pairs are hidden whenever
	 * their amount is exactly zero.
	 */
	TextView tvName,tvDate,tvPersonSum,tvMemberSum,tvManSum,tvChildSum,tvBabySum
	,tvDisPriceTitle,tvDisPrice,tvTaxPriceTitle,tvTaxPrice,tvTotalPrice,tvRoomPrice;
	/**
	 * Takes focus when the update button is pressed, just before the phone check starts.
	 */
	EditText edFocusable;
	TextView tvContactName,tvContactCall,tvContactPhone,tvContactEmail,
	tvContactWorkNumber,tvContactRemark;
	
	ListView applicantListView;
	Button btnUpdate;
	
	ImageView orderDetailImage;
	
	/**
	 * Null until the detail request succeeds, and set back to null when parsing throws;
	 * checkMemberPhoneHandler returns early while it is null, and updateNormalOrder is reached
	 * only after that handler has passed this check.
	 */
	OrderDetailNormal orderDetailNormal;
	OrderDetailChuanPiao orderDetailChuanPiao;
	
	/**
	 * Appended directly to the detail URL, and sent as bookingID when the order image is updated.
	 */
	String orderId;
	/**
	 * Read from the "orderState" extra with a default of 0; the values 1 and -1 hide the upload
	 * and update buttons in initViews.
	 */
	int orderState;
	/**报名者列表*/
	public static ArrayList<ApplicantPlane> appPlaneList=
			new ArrayList<ApplicantPlane>();
	
	/**
	 * Index into appPlaneList whose passport image is replaced when an upload with whichPicture 1
	 * or 2 finishes; this class only reads it.
	 */
	public static int select_plane_position=0;
	
	String roomType;
	/**
	 * Hidden together with tvRoomType when the order has no room text.
	 */
	TextView room_layout;
	TextView tvRoomType;
	/**
	 * Only the adapter matching orderDetailNormal.tourType (1, 2 or 3) is created in
	 * setOrderDetailNormal; the other two stay null, so each notifyDataSetChanged call is guarded
	 * by the same tourType or whichPicture choice.
	 */
	NormalOrderDetailAdapter  normalOrderDetailAdapter;
	HighOrderDetailAdapter highOrderDetailAdapter;
	PlaneOrderDetailAdapter  planeOrderDetailAdapter;
	
	Button btnUpImg;
	
	public static final int TO_SELECT_PHOTO = 3;
	/**图片来源选项*/
	String[] phoneMethod = {"拍照","相冊"};
	/**
	 * Source of the order image for showImage: the "orderImage" extra, else the "image" field from
	 * the url04 request, then the album file path once picked, then the image name returned by the
	 * upload.
	 */
	String imageUrl="";
	public static final  int SHOU_JU_TAKE_PICTURE=0;
	public static final  int SHOU_JU_CHOOSE_PICTURE=1;
	public static final int PLANE_TAKE_PICTURE=2;
	public static final int PLANE_CHOOSE_PICTURE=3;
	public static final  int HIGH_TAKE_PICTURE=4;
	public static final  int HIGH_CHOOSE_PICTURE=5;
	/**
	 * 图片缩小倍数
	 */
	private static final int SCALE = 10;
	/**
	 * Chooses what UPLOAD_FILE_DONE updates: 0 the order image, 1 an applicant passport image
	 * shown by PlaneOrderDetailAdapter, 2 one shown by HighOrderDetailAdapter. Set in
	 * onActivityResult before each upload starts.
	 */
	int whichPicture;
	/**
	 * Local path of the last chosen or captured photo; uploaded by toUploadFile and shown by
	 * showImage only while imageUrl is empty.
	 */
	String picPath = null;
	/**
	 * 上传进度消息
	 */
	private static final int  UPLOAD_INIT_PROCESS=4;
	/**
	 * These progress codes share handler's what field with TO_UPLOAD_FILE and UPLOAD_FILE_DONE, so
	 * all four values must stay distinct.
	 */
	private static final int UPLOAD_IN_PROCESS=5;
	
	//更新信息的结果，1为成功
    private int result;
    /**更新订单图片返回结果1为成功*/
	private int updateOrderImageResult;

    /**
     * Reused by the detail load, the order update and the upload; toUploadFile re-shows whichever
     * instance was created last, and the progress messages call setMax and setProgress on it.
     */
    private ProgressDialog progressDialog;
    /**
     * Message codes for handler: TO_UPLOAD_FILE starts an upload, UPLOAD_FILE_DONE carries the
     * server reply.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
	
	/**
	 * Runs on the main thread with the result of checkMemberPhone. It refreshes the adapter for
	 * the current tourType, then treats an empty msg.obj as "all phones valid" and asks for
	 * confirmation; any other text is shown as the error list.
	 */
	Handler checkMemberPhoneHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(orderDetailNormal == null){
				return;
			}
			if( orderDetailNormal.tourType==1){
				normalOrderDetailAdapter.notifyDataSetChanged();
			}else if( orderDetailNormal.tourType==2){
				highOrderDetailAdapter.notifyDataSetChanged();
			}else if( orderDetailNormal.tourType==3){
				planeOrderDetailAdapter.notifyDataSetChanged();
			}
			// If the check thread threw before setting obj, obj is null and this becomes the text
			// "null", which is not empty and so takes the error branch.
			String s=""+msg.obj;
			if("".equals(s)){
				//手机格式全正确才更新
				showSureDialog();
			}else{
				// The dialog is sized from the stored screen size with integer division, e.g. 1080
				// x 1920 gives 1080*4/5 = 864 wide and 1920*3/5 = 1152 high.
				DialogBuilder dialogBuilder=new DialogBuilder(NormalOrderDetailActivity.this,
                        StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5);
                dialogBuilder.setTitle("提示").setMessage("" + s)
                        .setButtons(getString(R.string.sure), "", new DialogBuilder.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(Context cx, DialogBuilder builder, Dialog dialog, int which, int position) {
                            	dialog.cancel();
                            }
                        });
                dialogBuilder.create().show();
			}
		}
	};

	/**
	 * On any message, redraws the order image and broadcasts "freshen_order_list" so a receiver of
	 * that action can reload the order list.
	 */
	Handler updateOrderImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showImage();
			sendBroadcast(new Intent("freshen_order_list"));
		}
	};
	
	/**
	 * Registers the activity with ManageApplication, then inflates the layout; initViews also
	 * starts the network loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_order_detail_normal);
		initViews();
	}
	
    /**
     * 初始化控件
     * 
     */
	private void initViews() {
		
		// Only the back button is wired in the header; the divider and search button are hidden.
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.public_head_tv)).setText("訂單詳情");
		
		((ScrollView) findViewById(R.id.normal_order_detail_scroll)).smoothScrollTo(0,0);//置顶
		
		tvName = (TextView) findViewById(R.id.normal_order_detail_tuan_name);
		tvDate = (TextView) findViewById(R.id.normal_order_detail_btn_select_date);
		tvPersonSum = (TextView) findViewById(R.id.normal_order_detail_total_person_sum);
		tvMemberSum = (TextView) findViewById(R.id.normal_order_detail_member_sum);
		tvManSum = (TextView) findViewById(R.id.normal_order_detail_man_sum);
		tvChildSum = (TextView) findViewById(R.id.normal_order_detail_child_sum);
		tvBabySum = (TextView) findViewById(R.id.normal_order_detail_baby_sum);

		tvDisPriceTitle = (TextView) findViewById(R.id.normal_order_detail_discount_price_title);
		tvDisPrice = (TextView) findViewById(R.id.normal_order_detail_discount_price);
		tvTaxPriceTitle = (TextView) findViewById(R.id.normal_order_detail_tax_price_title);
		tvTaxPrice = (TextView) findViewById(R.id.normal_order_detail_tax_price);

		room_layout = (TextView)findViewById(R.id.room_layout);
		tvRoomType = (TextView)findViewById(R.id.normal_order_detail_room_type);
		tvRoomPrice= (TextView)findViewById(R.id.item_room_type_price);
		tvTotalPrice = (TextView) findViewById(R.id.normal_order_detail_total_price);
		
		applicantListView = (ListView) findViewById(R.id.normal_order_detail_applicant_list);
		orderDetailImage=(ImageView) findViewById(R.id.normal_order_detail_image);
		orderDetailImage.setVisibility(View.VISIBLE);
		orderDetailImage.setOnClickListener(this);
		edFocusable = (EditText) findViewById(R.id.normal_order_detail_focusable_ed);
		
		tvContactName= (TextView) findViewById(R.id.public_contact_sure_name);
		tvContactCall = (TextView) findViewById(R.id.public_contact_sure_call);
		tvContactPhone= (TextView) findViewById(R.id.public_contact_sure_phone);
		tvContactEmail = (TextView) findViewById(R.id.public_contact_sure_email);
		tvContactWorkNumber= (TextView) findViewById(R.id.public_contact_sure_work_number);
		tvContactRemark= (TextView) findViewById(R.id.public_contact_sure_remark);
		
		// The extras decide the whole screen: image source, which order to load, and whether
		// editing is offered.
		Intent intent =getIntent();
		imageUrl=intent.getStringExtra("orderImage");
		orderId=intent.getStringExtra("orderId");
		orderState=intent.getIntExtra("orderState", 0);
		
		
		btnUpImg = (Button)findViewById(R.id.normal_order_detail_btn_up_img);
		

		btnUpdate = (Button) findViewById(R.id.normal_order_detail_btn_update);
		//订单状态为1或-1时隐藏上传图片按钮和编辑按钮
		if(orderState == 1 || orderState == -1){
			btnUpImg.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.GONE);
		}else{
			// The update button is enabled only for states other than 1 and -1.
			btnUpdate.setVisibility(View.VISIBLE);
			btnUpdate.setOnClickListener(this);
		}
        
		int orderProductType=intent.getIntExtra("orderProductType",0);
		// Starts the detail request and, when no image was passed, a second request for a default
		// image; the two replies may arrive in either order.
		getNormalOrderDetail(orderId,imageUrl,orderProductType);
	}
	
    /**
     * 联网获取订单详情
     */
	private void getNormalOrderDetail(final String orderId,String orderImageItem ,int orderProductType) {
        // Not cancelable, so the screen stays blocked until the success or failure callback
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url33+orderId,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String response) {
                    	progressDialog.dismiss();
                    	LogUtils.setLog(TAG,"订单详情:"+response);
                        // A fresh object for each reply; any exception in the block below discards
                        // it by setting the field to null, and setOrderDetailNormal then fills no
                        // text fields.
                        orderDetailNormal = new OrderDetailNormal();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // bookingID is an int on the wire but is kept as a String.
                            orderDetailNormal.orderId=jsonObject.getInt("bookingID")+"";
                            orderDetailNormal.orderNo=jsonObject.getString("bookingNo");
                            orderDetailNormal.orderDate=jsonObject.getString("bookingDate");
                            orderDetailNormal.name=jsonObject.getString("name");
                            orderDetailNormal.goDate=jsonObject.getString("date");
                            orderDetailNormal.tourId = jsonObject.getInt("tourID");
                            orderDetailNormal.tourType= jsonObject.getInt("tourType");
                            orderDetailNormal.isPackage = jsonObject.getInt("isPackage");
                            orderDetailNormal.roomRule = jsonObject.getInt("roomRule");
                            // Room text and extra price are optional: a missing key throws here,
                            // is caught locally, and parsing continues with the rest;
                            // setOrderDetailNormal hides the room views when they are empty.
                            try{
                                orderDetailNormal.roomContext = jsonObject.getString("roomContext");
                                orderDetailNormal.roomExtraPrice = jsonObject.getString("roomExtraPrice");
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                            orderDetailNormal.totalPerson= jsonObject.getInt("totalPerson");
                            orderDetailNormal.memberNum= jsonObject.getInt("memberNum");
                            orderDetailNormal.childNum= jsonObject.getInt("childNum");
                            orderDetailNormal.babyNum= jsonObject.getInt("babyNum");
                            // Adults are what remains after members, children and babies, e.g.
                            // totalPerson 5 with 1 member, 1 child and 1 baby gives manNum 2.
                            orderDetailNormal.manNum=orderDetailNormal.totalPerson-
                            		orderDetailNormal.memberNum-orderDetailNormal.childNum-orderDetailNormal.babyNum;
                            orderDetailNormal.manPrice = jsonObject.getDouble("manPrice");
                            orderDetailNormal.memberPrice = jsonObject.getDouble("memberPrice");
                            orderDetailNormal.childPrice = jsonObject.getDouble("childPrice");
                            orderDetailNormal.babyPrice = jsonObject.getDouble("babyPrice");
                            orderDetailNormal.insuranceAmt = jsonObject.getDouble("insuranceAmt");
                            orderDetailNormal.discountAmt= jsonObject.getDouble("discountAmt");
                            // The tax amount is read from the "optionalAmt" key.
                            orderDetailNormal.taxAmt= jsonObject.getDouble("optionalAmt");
                            orderDetailNormal.totalAmt = jsonObject.getDouble("totalAmt");
                            
                            /**
                             * 报名者
                             */
                            JSONArray   jsonArray = jsonObject.getJSONArray("applicants");
                            // The static appPlaneList is emptied first, so applicants left from an
                            // earlier opening of this screen are neither shown nor submitted again.
                            appPlaneList.clear();
                            // Every applicant key is required; one missing key aborts the whole
                            // parse, and the applicants already added stay in appPlaneList.
                            for(int i=0 ; i<jsonArray.length() ; i++){
                            	JSONObject applicantObject= jsonArray.getJSONObject(i);
                            	ApplicantPlane applicantPlane=new ApplicantPlane();
                            	
                            	 applicantPlane.appNormalName = applicantObject.getString("name");
                                 applicantPlane.appPlaneEngFirstName= applicantObject.getString("surname");
                                 applicantPlane.appPlaneEngLastName = applicantObject.getString("givenName");
                                 applicantPlane.appNormalCall = applicantObject.getString("title");
                                 applicantPlane.appNormalPhone= applicantObject.getString("telNo");
                                 applicantPlane.appNormalBirthday= applicantObject.getString("dob");
                                 
                                 applicantPlane.appPlanePassport= applicantObject.getString("passportNo");
                                 applicantPlane.appPlaneValidityDate= applicantObject.getString("expiryDate");
                                 applicantPlane.appPlanePassportImg = applicantObject.getString("passportImage");
                                 // The getOnId and getOnContext values are stored on the
                                 // applicant's getOnPlace object and sent back as getOnId on
                                 // update.
                                 applicantPlane.getOnPlace.getOnId=applicantObject.getInt("getOnId");
                                 applicantPlane.getOnPlace.getOnAddress=applicantObject.getString("getOnContext");
                                 
                                 applicantPlane.isChild = applicantObject.getInt("isChild");
                                 applicantPlane.isBaby= applicantObject.getInt("isBaby");
                                 applicantPlane.isMember= applicantObject.getInt("isMember");
                             	
                                 appPlaneList.add(applicantPlane);
                                 
                            }
                            
                            // Contact fields are required too; a missing one sends the parse into
                            // the catch below.
                            orderDetailNormal.contact.contactName= jsonObject.getString("contactName");
                            orderDetailNormal.contact.contactCall= jsonObject.getString("contactTitle");
                            orderDetailNormal.contact.contactPhone= jsonObject.getString("contactTel");
                            orderDetailNormal.contact.contactEmail= jsonObject.getString("contactEmail");
                            orderDetailNormal.contact.contactWorkNumber= jsonObject.getString("staffNo");
                            orderDetailNormal.contact.contactRemark= jsonObject.getString("remark");

                        } catch (Exception e) {
                            e.printStackTrace();
                            orderDetailNormal = null;
                        }
                        // Called after both a good parse and a failed one, so the order image is
                        // still drawn when the text fields are not.
                        setOrderDetailNormal();
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String error) {
                    	// On a network failure only the dialog closes; the views stay empty and
                    	// orderDetailNormal keeps its earlier value.
                    	progressDialog.dismiss();
                    }
                });
        
      //是否有图片
        if(orderImageItem==null||"".equals(orderImageItem)){
        	// Fetched only when the intent carried no order image.
        	RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url04,
                    new RequestDataTool.SuccessfulRequestData() {
                        @Override
                        public void onSuccess(String response) {
				        	try {
				        		JSONObject responseJSON = new JSONObject(response);
				        		// On a parse failure imageUrl keeps its earlier value, and
				        		// showImage then draws nothing new unless picPath is set.
				        		imageUrl=responseJSON.getString("image");
                            } 
				        	catch (Exception e) {
				        		e.printStackTrace();
				        	}
                            // A reply that comes once the screen is destroyed shows nothing, as Glide refuses a
                            // destroyed activity.
                            if (!isDestroyed()) showImage();
                        }
                    }, new RequestDataTool.FailRequestData() {
                        @Override
                        public void onFail(String error) {
                        }
                    });
        }
	}

    /**
     * Copies the parsed order into the views and installs the applicant adapter; everything except
     * the final showImage is skipped when the order failed to load.
     */
    private void setOrderDetailNormal(){
		if(orderDetailNormal != null){
			
			tvName.setText(orderDetailNormal.name);
			tvDate.setText(orderDetailNormal.goDate);
			tvMemberSum.setText("會員:"+orderDetailNormal.memberNum);
			tvManSum.setText("成人:"+orderDetailNormal.manNum);
			tvChildSum.setText("小童:"+orderDetailNormal.childNum);
			tvBabySum.setText("嬰兒:"+orderDetailNormal.babyNum);
			tvPersonSum.setText("共"+orderDetailNormal.totalPerson+"人");
            // TextUtils.isEmpty covers both null and "", so a missing roomContext key and an empty
            // one both hide the room row and its label.
            if (TextUtils.isEmpty(orderDetailNormal.roomContext )){
                tvRoomType.setVisibility(View.GONE);
                room_layout.setVisibility(View.GONE);
            }else{
                tvRoomType.setText(""+orderDetailNormal.roomContext);
            }


            // The extra room price is shown as text exactly as the server sent it, after "$ ".
            if (TextUtils.isEmpty(orderDetailNormal.roomExtraPrice )){
                tvRoomPrice.setVisibility(View.GONE);
            }else{
                tvRoomPrice.setText("$ "+orderDetailNormal.roomExtraPrice);
            }


			// Exact comparison with zero: 0.0 hides the row, while any nonzero value, even
			// negative, is formatted by StaticUtils.getDoubleToFormatString and shown.
			if(orderDetailNormal.discountAmt == 0){
				tvDisPriceTitle.setVisibility(View.GONE);
				tvDisPrice.setVisibility(View.GONE);
			}else{
				tvDisPriceTitle.setVisibility(View.VISIBLE);
				tvDisPrice.setVisibility(View.VISIBLE);
				tvDisPrice.setText(Html.fromHtml("<font>$"+ StaticUtils.getDoubleToFormatString(orderDetailNormal.discountAmt) + "</font><br/>"));
			}

			if(orderDetailNormal.taxAmt == 0){
				tvTaxPriceTitle.setVisibility(View.GONE);
				tvTaxPrice.setVisibility(View.GONE);
			}else{
				tvTaxPriceTitle.setVisibility(View.VISIBLE);
				tvTaxPrice.setVisibility(View.VISIBLE);
				tvTaxPrice.setText(Html.fromHtml("<font>$"+ StaticUtils.getDoubleToFormatString(orderDetailNormal.taxAmt) + "</font><br/>"));
				
			}
			
			tvTotalPrice.setText("總費用：$"+StaticUtils.getDoubleToFormatString(orderDetailNormal.totalAmt));
			
			tvContactName.setText("聯絡人姓名："+orderDetailNormal.contact.contactName);
			tvContactCall.setText("聯絡人稱呼："+orderDetailNormal.contact.contactCall);
			tvContactPhone.setText("聯絡人電話："+orderDetailNormal.contact.contactPhone);
			tvContactEmail.setText("聯絡人郵箱："+orderDetailNormal.contact.contactEmail);
			tvContactWorkNumber.setText("跟進職員號碼："+orderDetailNormal.contact.contactWorkNumber);
			tvContactRemark.setText("備註："+orderDetailNormal.contact.contactRemark);

			// Each adapter gets the tour id and departure date; a tourType other than 1, 2 or 3
			// leaves the list without an adapter.
			if(orderDetailNormal.tourType == 1){//跟團
				normalOrderDetailAdapter = new NormalOrderDetailAdapter(this,  getLayoutInflater(), orderDetailNormal.tourId, orderDetailNormal.goDate);
				applicantListView.setAdapter(normalOrderDetailAdapter);
			}else if(orderDetailNormal.tourType == 2){//精品
				highOrderDetailAdapter = new HighOrderDetailAdapter(this, getLayoutInflater(), orderDetailNormal.tourId, orderDetailNormal.goDate);
				applicantListView.setAdapter(highOrderDetailAdapter);
			}else if(orderDetailNormal.tourType == 3){//包機
				planeOrderDetailAdapter = new PlaneOrderDetailAdapter(this,getLayoutInflater(), orderDetailNormal.tourId, orderDetailNormal.goDate);
				applicantListView.setAdapter(planeOrderDetailAdapter);
			}
		}
		// Runs even when orderDetailNormal is null.
		showImage();
	}

	/**
	 * Prefers imageUrl, loaded by Glide with loading and error drawables and a 10% size thumbnail
	 * first; otherwise it decodes picPath and shows a copy shrunk by SCALE on each side, e.g. 4000
	 * x 3000 becomes 400 x 300, one hundredth of the pixels.
	 */
	private void showImage() {
        if(!TextUtils.isEmpty(imageUrl)){
        	Glide.with(this).load(imageUrl)
			  .placeholder(R.drawable.loading_spinner)
			  .error(R.drawable.loading_spinner_error)
			  .thumbnail(0.1f)   
			  .fitCenter()   
			  .into(orderDetailImage);
        }else if(!TextUtils.isEmpty(picPath)) {// 缩小后显示本地图片
        	// Clears the previous bitmap before the new file is decoded.
        	orderDetailImage.setImageBitmap(null);
			Bitmap bm = BitmapFactory.decodeFile(picPath);
			if (bm != null) {
				Bitmap newBitmap = ImageTools.zoomBitmap(bm, bm.getWidth()
						/ SCALE, bm.getHeight() / SCALE);
				// The full-size decode is recycled; only newBitmap is given to the view.
				bm.recycle();
				orderDetailImage.setImageBitmap(newBitmap);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) {
			// Emptying the static list before finishing means the next opening of this screen
			// starts without stale applicants.
			appPlaneList.clear();
			finish();
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		}
		else if (v.getId() == R.id.normal_order_detail_btn_up_img) {//上传图片
			upImage();
		}
		else if (v.getId() == R.id.normal_order_detail_btn_update) {//修改
			// Focus moves to the hidden edit field before the phone check starts.
			edFocusable.requestFocus();
			checkMemberPhone();
		}else if(v.getId()==R.id.normal_order_detail_image){
		
			// The viewer gets a one-item list holding imageUrl and starts at index 0.
			ArrayList<String> imageDetailList=new ArrayList<String>();
			imageDetailList.add(imageUrl);
			int skipIndex=0;
			Intent intent = new Intent();
			intent.setClass(this, ImagePagerActivity.class);
			intent.putExtra("image_position",skipIndex);
			intent.putStringArrayListExtra("big_smail_images", imageDetailList);
			startActivity(intent);

		    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		
	}
	
	/**
	 * 
	 *所有电话号码都要检验<br/>
	 * */
	private void checkMemberPhone() {
		// Validates each applicant phone that is not "" with StaticUtils.checkPhone on a
		// background thread; the cancelable dialog lets the user close it, but the thread still
		// posts its result.
		final ProgressDialog pDialog = ProgressDialog.show(this, "",
		getResources().getString(R.string.loading), false);
		pDialog.setCancelable(true);
		Thread thread = new Thread() {
			public void run() {
				String sValue = "";
				Message msg=new Message();
				try {
					// Collects one line per bad phone, numbered from 1, e.g. bad phones at indexes
					// 1 and 3 give "<p></p> 第2..." followed by "<p></p> 第4...".
					for (int i = 0; i < appPlaneList.size(); i++) {
						//不为空才检验
						if (!"".equals(appPlaneList.get(i).appNormalPhone)
								&& !StaticUtils.checkPhone(appPlaneList.get(i).appNormalPhone)) {
							sValue += "<p></p> 第" + (i+1)
									+ "個報名者電話格式不正確";
						}
					}
					msg.obj=sValue;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
					// checkMemberPhoneHandler was created on the main thread, so handleMessage
					// runs there and can touch views and dialogs.
					checkMemberPhoneHandler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	
    /**
     * 询问对话框
     * <p>
     *
     */
    private void showSureDialog() {
        // Cancel only closes the dialog; confirm starts updateNormalOrder.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("溫馨提示");
        alertDialog.setMessage("確定更新訂單嗎？");
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateNormalOrder();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Builds the applicants JSON array as text, with StaticUtils.jsonText applied to each string
     * value, then POSTs the whole order. The three branches differ by tourType: 3 adds English
     * names, passport number, expiry and image; 2 adds passport image and number; 1 forces isChild
     * and isMember to "0". Every value, numbers included, is sent quoted.
     */
    private void updateNormalOrder() {
        // Reset so a reply that never arrives leaves 0, which setResult would treat as failure.
        result = 0;
        String applicants="";
        if(orderDetailNormal.tourType==3){
        	if(appPlaneList!=null){
        		int applicantSize=appPlaneList.size();
        		for(int i=0;i<applicantSize;i++){
        			ApplicantPlane applicantPlane=appPlaneList.get(i);
        			String pCall=applicantPlane.appNormalCall;
            		// A null or empty title is replaced by a fixed default title before sending.
            		if(pCall==null||"".equals(pCall)){
            			pCall="先生";
            		}
        			String s="{\"name\":\""+StaticUtils.jsonText(applicantPlane.appNormalName)+"\",\"surname\":\"" +
        					""+StaticUtils.jsonText(applicantPlane.appPlaneEngFirstName)+"\",\"givenName\":\""+StaticUtils.jsonText(applicantPlane.appPlaneEngLastName)+"\",\"isChild\":\"" +
        					 ""+applicantPlane.isChild+"\",\"isMember\":\""+applicantPlane.isMember+"\",\"dob\":\""+StaticUtils.jsonText(applicantPlane.appNormalBirthday)+"\",\"telNo\":\"" +
        					 ""+StaticUtils.jsonText(applicantPlane.appNormalPhone)+"\",\"title\":\""+StaticUtils.jsonText(pCall)+"\",\"getOnId\":\"" +
        					 ""+applicantPlane.getOnPlace.getOnId +"\",\"passportNo\":\""+StaticUtils.jsonText(applicantPlane.appPlanePassport)+"\",\"expiryDate\":\"" +
        					 				"" +StaticUtils.jsonText(applicantPlane.appPlaneValidityDate)+"\",\"passportImage\":\""+StaticUtils.jsonText(applicantPlane.appPlanePassportImg)+"\"}";  
        			  // Only the first applicant's name is required; the method returns with a
        			  // toast before any request is made, and no progress dialog has been shown
        			  // yet.
        			  if(i==0&&TextUtils.isEmpty(applicantPlane.appNormalName)){
                      	Toast.makeText(this,"第一個報名者中文姓名不能為空", Toast.LENGTH_SHORT).show();
                      	return;
                      }
                      // Joins entries into one array: a single entry becomes "[s]"; for three,
                      // "[a," then "b," then "c]" gives "[a,b,c]". With no applicants the loop
                      // never runs and applicants stays "".
                      if(applicantSize==1){
                      	applicants="["+s+"]";  
                      }else if(i==0){
                      	applicants="["+s+",";  
                      }else if(i==applicantSize-1){
                      	applicants+=s+"]";  
                      }else{
                      	applicants+=s+",";
                      }  
        		}
             }
      }else if(orderDetailNormal.tourType==2){
        	if(appPlaneList!=null){
        		int applicantSize=appPlaneList.size();
        		for(int i=0;i<applicantSize;i++){
        			ApplicantPlane applicantPlane=appPlaneList.get(i);
        			String hCall=applicantPlane.appNormalCall;
            		if(hCall==null||"".equals(hCall)){
            			hCall="先生";
            		}
        			String s="{\"name\":\""+StaticUtils.jsonText(applicantPlane.appNormalName)+"\",\"telNo\":\"" +
        					""+StaticUtils.jsonText(applicantPlane.appNormalPhone)+"\",\"title\":\""+StaticUtils.jsonText(hCall)+"\",\"isChild\":\"" +
        					 ""+applicantPlane.isChild+"\",\"isMember\":\""+applicantPlane.isMember+"\",\"dob\":\""+StaticUtils.jsonText(applicantPlane.appNormalBirthday)+"\",\"getOnId\":\"" +
        					 ""+applicantPlane.getOnPlace.getOnId +"\",\"passportImage\":\""+StaticUtils.jsonText(applicantPlane.appPlanePassportImg)+"\",\"passportNo\":\"" +
        					 				"" +StaticUtils.jsonText(applicantPlane.appPlanePassport)+"\"}";  
        			  // For tourType 2 the first applicant also needs a passport number.
        			  if(i==0){
        				  if( TextUtils.isEmpty(applicantPlane.appNormalName)){
                      	Toast.makeText(this,"第1個報名者中文姓名不能為空", Toast.LENGTH_SHORT).show();
                      	return;
                      }
                      if( TextUtils.isEmpty(applicantPlane.appPlanePassport)){
                        	Toast.makeText(this,"第1個報名者回鄉證號碼不能為空", Toast.LENGTH_SHORT).show();
                        	return;
                      }
        			  }
                      if(applicantSize==1){
                      	applicants="["+s+"]";  
                      }else if(i==0){
                      	applicants="["+s+",";  
                      }else if(i==applicantSize-1){
                      	applicants+=s+"]";  
                      }else{
                      	applicants+=s+",";
                      }  
        		}
        	}
      }else if(orderDetailNormal.tourType==1){
        	if(appPlaneList!=null){
        		int applicantSize=appPlaneList.size();
        		for(int i=0;i<applicantSize;i++){
        			ApplicantPlane applicantPlane=appPlaneList.get(i);
        			String nCall=applicantPlane.appNormalCall;
            		if(nCall==null||"".equals(nCall)){
            			nCall="先生";
            		}
        			// The tourType 1 payload carries no passport fields, and its isChild and
        			// isMember are the literal "0" rather than the applicant's flags.
        			String s="{\"name\":\""+StaticUtils.jsonText(applicantPlane.appNormalName)+"\",\"telNo\":\"" +
        					""+StaticUtils.jsonText(applicantPlane.appNormalPhone)+"\",\"title\":\""+StaticUtils.jsonText(nCall)+"\",\"isChild\":\"" +
        					 "0\",\"isMember\":\"0\",\"dob\":\""+StaticUtils.jsonText(applicantPlane.appNormalBirthday)+"\",\"getOnId\":\"" +
        					 ""+applicantPlane.getOnPlace.getOnId +"\"}";  
        			if(i==0){
                      if( TextUtils.isEmpty(applicantPlane.appNormalName)){
                      	Toast.makeText(this,"第一個報名者中文姓名不能為空", Toast.LENGTH_SHORT).show();
                      	return;
                       }
        			}
                      if(applicantSize==1){
                      	applicants="["+s+"]";  
                      }else if(i==0){
                      	applicants="["+s+",";  
                      }else if(i==applicantSize-1){
                      	applicants+=s+"]";  
                      }else{
                      	applicants+=s+",";
                      }  
        		}
        	}
      }

        // A new progress dialog replaces the field's previous one.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        // Numbers are turned into text with string concatenation, so a double like 1200 is sent as
        // "1200.0" and an int like 3 as "3".
        Map<String, String> map = new HashMap<String, String>();
        map.put("bookingID", orderDetailNormal.orderId+"");
        map.put("tourID", orderDetailNormal.tourId+"");
        map.put("date", orderDetailNormal.goDate);
        map.put("tourType", orderDetailNormal.tourType+"");
        map.put("totalPerson", orderDetailNormal.totalPerson+"");
        map.put("memberNum", orderDetailNormal.memberNum+"");
        map.put("childNum", orderDetailNormal.childNum+"");
        map.put("babyNum", orderDetailNormal.babyNum+"");
        map.put("insuranceAmt", orderDetailNormal.insuranceAmt+"");
        map.put("discountAmt", orderDetailNormal.discountAmt+"");
        map.put("roomRule", orderDetailNormal.roomRule+"");
        map.put("totalAmt", orderDetailNormal.totalAmt+"");

        map.put("applicants", applicants+"");
        map.put("contactName", orderDetailNormal.contact.contactName);
        map.put("contactTitle", orderDetailNormal.contact.contactCall);
        map.put("contactTel", orderDetailNormal.contact.contactPhone);
        map.put("contactEmail", orderDetailNormal.contact.contactEmail);
        map.put("remark", orderDetailNormal.contact.contactRemark);
        map.put("staffNo", orderDetailNormal.contact.contactWorkNumber);
        // The endpoint depends on the tour type, e.g. tourType 2 posts to url41 + "2".
        RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.url41+orderDetailNormal.tourType, map,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any reply without an integer "result" counts as -1; setResult treats
                            // everything but 1 as failure.
                            result = jsonObject.getInt("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = -1;
                        }
                        setResult();
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String error) {
                        // On a network failure only the dialog closes; no result dialog appears
                        // and result stays 0.
                        progressDialog.dismiss();
                    }
                });
    }
	

    /**
     * 根据处理结果显示不同的信息
     * result 1:成功,其他:失败
     */
    private void setResult() {
        // Success shows a non-cancelable message whose button only closes it; failure offers
        // retry, which rebuilds the applicants from the current appPlaneList and posts again.
        if (result == 1) {
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle("溫馨提示");
            dialog.setMessage(Html.fromHtml(StaticUtils.dialogUpdateSuccessMsg));
            dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();
        } else {
            android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("溫馨提示");
            dialog.setMessage("訂單更新失敗");
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            dialog.setPositiveButton("重試", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateNormalOrder();
                }
            });
            dialog.create().show();
        }
    }
	
	/**
	 * Request codes 200 and 300 match the camera and storage requests in upImage. A grant opens
	 * nothing by itself; the user picks the option again.
	 */
	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {
		switch (permsRequestCode) {
		case 200:// 拍照开启权限
			// An empty grantResults array counts as allowed here, so no settings dialog is shown
			// for it.
			boolean palyPermission = (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED);
			if (!palyPermission) {
				// 不允许-展示一个Dialog告诉用户需要这个权限
				showOpenPermissionsDialog("您需要打開「攝像機」的權限！");
			}
			break;
		case 300:// 相册
			boolean palyStorage = (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED);
			if (!palyStorage) {
				// 不允许-展示一个Dialog告诉用户需要这个权限
				showOpenPermissionsDialog("您需要打開「存儲空間」的權限！");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Dialog提示跳转至应用详情界面
	 * */
	private void showOpenPermissionsDialog(String msg) {
		// Uses the installed package name, falling back to the package_name string resource if the
		// lookup fails or returns an empty name; "設置" opens this app's system details screen at
		// "package:" plus that name.
		final String packageName;
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (null != pi && !TextUtils.isEmpty(pi.packageName)) {
			packageName = pi.packageName;
		} else {
			packageName = getString(R.string.package_name);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("幫助");
		builder.setMessage(msg);
		builder.setPositiveButton("設置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent detailIntent = new Intent();
						detailIntent
								.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						detailIntent.addCategory(Intent.CATEGORY_DEFAULT);
						detailIntent.setData(Uri.parse("package:"
								+ packageName));
						startActivity(detailIntent);
						overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertDialog = builder.create();
		// Only the two buttons close this dialog; taps outside it do not.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * 上传图片
	 * */
	private void upImage() {
		// Vibrates, then offers camera (position 0) or album (any other position), each behind its
		// own runtime permission check; camera uses request code 1006 and the album path uses
		// 1005, both handled in onActivityResult as order images.
		StaticUtils.virbate(NormalOrderDetailActivity.this);
		DialogBuilder dialog = new DialogBuilder(this,
				StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5);
		dialog.setTitle("上傳圖片")
				.setItems(phoneMethod, new DialogBuilder.OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(Context cx,
							DialogBuilder builder, Dialog dialog, int position) {
						if (position == 0) {
							// Android6.0动态权限
							int cammerPermission = ContextCompat
									.checkSelfPermission(
											NormalOrderDetailActivity.this,
											Manifest.permission.CAMERA);
							if (cammerPermission != PackageManager.PERMISSION_GRANTED) {
								Android6Permission
										.requestPermissions(
												NormalOrderDetailActivity.this,
												Manifest.permission.CAMERA,
												200);
							} else {
								// The captured file is later read from Util.cameraFile in
								// onActivityResult.
								Util.selectPicFromCamera(NormalOrderDetailActivity.this, 1006);
							}

						} else {

							// Android6.0动态权限
							int storagePermission = ContextCompat
									.checkSelfPermission(
											NormalOrderDetailActivity.this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (storagePermission != PackageManager.PERMISSION_GRANTED) {
								Android6Permission
										.requestPermissions(
												NormalOrderDetailActivity.this,
												Manifest.permission.WRITE_EXTERNAL_STORAGE,
												300);
							} else {
								// 有权限
								enterChoosePhoto();
							}

						}
					}
				}).create().show();

	}
	
	/**
	 * 进入选择照片界面
	 * 
	 */
	private void enterChoosePhoto() {
		// Opens the photo selector with nothing preselected and a limit of one photo; the
		// selection returns under request code 1005 in the "photos" extra.
		ArrayList<PhotoModel> choosed = new ArrayList<PhotoModel>();
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		// 限制最大选择图片数
		int maxNum = 1;
		intent.putExtra("key_max", maxNum);
		Bundle b = new Bundle();
		b.putSerializable("selected", choosed);
		intent.putExtras(b);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 1005);

	}
	
	/**
	 * 返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK replies are handled. Codes 1005 and 1006 set whichPicture 0; 1001/1002
		// set 1 and 1003/1004 set 2, and those four codes are not requested anywhere in this
		// class. Each accepted photo is handed to handler as TO_UPLOAD_FILE.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1005://相册选择订单图片
				whichPicture=0;
				List<PhotoModel> photos = (List<PhotoModel>) data
				.getExtras().getSerializable("photos");
				// Only the first selected photo is used; copying its path into imageUrl makes
				// showImage load the local file through Glide until the upload reply replaces it.
				picPath =photos.get(0).getOriginalPath();
				imageUrl=picPath;
				if (picPath != null) {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
					

				} else {
					Toast.makeText(this, "上傳圖片路徑出錯", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 1006://拍照订单图片
				whichPicture=0;
				// The camera result is accepted only if the captured file exists; unlike the album
				// branch, imageUrl is left unchanged here.
				if (Util.cameraFile != null && Util.cameraFile.exists()) {
					LogUtils.setLog("拍照上传", "6666");
					picPath = Util.cameraFile.getAbsolutePath();
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				} else {
					Util.showToast(this, "獲取照片失敗，請重試");
				}
				break;
			case 1001://相册选择包机证件图片
				whichPicture=1;
				List<PhotoModel> photos1 = (List<PhotoModel>) data
				.getExtras().getSerializable("photos");
				picPath =photos1.get(0).getOriginalPath();
				if (picPath != null) {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
					

				} else {
					Toast.makeText(this, "上傳圖片路徑出錯", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 1002://拍照包机证件图片
				whichPicture=1;
				if (Util.cameraFile != null && Util.cameraFile.exists()) {
					LogUtils.setLog("拍照上传", "6666");
					picPath = Util.cameraFile.getAbsolutePath();
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				} else {
					Util.showToast(this, "獲取照片失敗，請重試");
				}
				break;
				case 1003://相册选择精品证件图片
					whichPicture=2;
					List<PhotoModel> photos2 = (List<PhotoModel>) data
					.getExtras().getSerializable("photos");
					picPath =photos2.get(0).getOriginalPath();
					if (picPath != null) {
						handler.sendEmptyMessage(TO_UPLOAD_FILE);
						

					} else {
						Toast.makeText(this, "上傳圖片路徑出錯", Toast.LENGTH_LONG)
								.show();
					}
					break;
				// This camera branch shows no message when the file is missing.
				case 1004://拍照精品证件图片
					whichPicture=2;
					if (Util.cameraFile != null && Util.cameraFile.exists()) {
						LogUtils.setLog("拍照上传", "6666");
						picPath = Util.cameraFile.getAbsolutePath();
						handler.sendEmptyMessage(TO_UPLOAD_FILE);
					}
					break;
				}

			}
		}

    /**
     * Runs on the main thread, so UploadUtil callbacks can update dialogs and adapters safely
     * through it. UPLOAD_FILE_DONE reads "image" from the reply and, per whichPicture, either
     * stores it as the order image and posts it to the server, or writes it into the applicant at
     * select_plane_position and refreshes that adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    toUploadFile();
                    break;

                /**
                 * 上传完成，解析返回的图片名
                 */
                case UPLOAD_FILE_DONE:
                    try {
						JSONObject jsonObject=new JSONObject(msg.obj.toString());
				        String sImage=jsonObject.getString("image");
                        if(whichPicture==0){//订单图片
                        	imageUrl=sImage;
                        	updateOrderImage(orderId,sImage);
                        }else if(whichPicture==1){//包机证件图片
                            appPlaneList.get(select_plane_position)
                                    .appPlanePassportImg=jsonObject.getString("image");
                            planeOrderDetailAdapter.notifyDataSetChanged();
                        }else if(whichPicture==2){//精品证件图片
                            appPlaneList.get(select_plane_position)
                                    .appPlanePassportImg=jsonObject.getString("image");
                            highOrderDetailAdapter.notifyDataSetChanged();
                        }
      
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(NormalOrderDetailActivity.this, "上傳圖片失敗，請重試", Toast.LENGTH_LONG).show();
					}
              

                    break;
                // 初始化
                case UPLOAD_INIT_PROCESS:
                    // The maximum and current values are whatever sizes UploadUtil reports in
                    // initUpload and onUploadProcess.
                    progressDialog.setMax(msg.arg1);
                    break;
                // 正在上传
                case UPLOAD_IN_PROCESS:
                    progressDialog.setProgress(msg.arg1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The progress dialog closes first; the reply is then handed to handler as text in obj, with
     * the response code in arg1.
     */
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
     * Re-shows the shared progressDialog with an upload message, registers this activity as
     * listener before starting, and sends picPath under the form key "userfile" to url32 with no
     * extra parameters.
     */
    private void toUploadFile() {

        progressDialog.setMessage("正在上傳圖片...");
        progressDialog.show();
        String fileKey = "userfile";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态

        uploadUtil.uploadFile( picPath,fileKey, HttpsUrl.url32, null);
    }

    /**
     * Posts the uploaded image name as paymentImage for this booking to url39, behind a
     * non-cancelable dialog.
     */
    private void updateOrderImage(final String orderId,String sImage) {
        final ProgressDialog pDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        pDialog.setCancelable(false);
        // Reset before the request so a stale 1 from an earlier upload cannot count as success.
        updateOrderImageResult =0;

        Map<String, String> map = new HashMap<String, String>();
        map.put("bookingID", orderId);
        map.put("paymentImage", sImage+"");
    

        RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.url39, map,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String response) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            updateOrderImageResult = jsonObject.getInt("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateOrderImageResult=-2;
                        }
                        // This runs for any result value, including -2 for an unparsable reply;
                        // only a result of 1 refreshes the image and tells the order list to
                        // reload. A network failure only closes the dialog.
                        setupdateOrderImageResult();
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String error) {
                        pDialog.dismiss();
                    }
                });

    }
	
	/**
     * 显示图片并通知刷新订单列表
     */
    private void setupdateOrderImageResult() {
		// Only a result of 1 redraws the image and broadcasts "freshen_order_list"; every other
		// value shows a retry toast.
		if(updateOrderImageResult == 1){
				showImage();
				sendBroadcast(new Intent("freshen_order_list"));
		}else{
				Toast.makeText(this, "上傳圖片失敗，請重試", Toast.LENGTH_LONG).show();
		}
    }
    
    
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	appPlaneList.clear();
		finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }
}
