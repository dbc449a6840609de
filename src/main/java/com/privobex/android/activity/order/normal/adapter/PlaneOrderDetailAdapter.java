/*
 * Shows one editable form row for each plane applicant in the static
 * NormalOrderDetailActivity.appPlaneList, and writes the user's edits straight back into that
 * shared list. getView binds each recycled row through a view holder. It then attaches listeners
 * that update the list on focus loss, a dialog choice or a date pick, each indexing the list by
 * the row position captured at bind time. Boarding places come from the static
 * NormalYuDingActivity.getOnPlaceList, and when that list is empty a tap fetches them from the
 * server instead. Passport photo picks go to the hosting activity through startActivityForResult,
 * after the row index is recorded in NormalOrderDetailActivity.select_plane_position.
 */
package com.privobex.android.activity.order.normal.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.activity.order.normal.NormalOrderDetailActivity;
import com.privobex.android.bean.ApplicantPlane;
import com.privobex.android.bean.GetOnPlace;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.ImageTools;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.Util;
import com.bumptech.glide.Glide;
import com.zxm.photoselector.model.PhotoModel;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no applicant list of its own: count, items and ids all read the static list, so changes to
 * that list show only after notifyDataSetChanged.
 */
public class PlaneOrderDetailAdapter extends BaseAdapter{
	
	Activity activity;
	LayoutInflater inflater;
	/**
	 * Options for the passport dialog: index 0 opens the camera, and any other index opens the
	 * photo selector.
	 */
	String[] phoneMethod = new String[]{"拍照", "相冊"};
	int productId;
	String selectDate;
	
	/**
	 * Reassigned to the current row's applicant at the start of getView; the initial empty
	 * instance is bound only when the list is null or empty.
	 */
	ApplicantPlane appPlane = new ApplicantPlane();
	/**
	 * Created by getWebGetOnAddress and dismissed in both its success and failure callbacks.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Divisor for locally decoded passport photos, e.g. a 4000x3000 file is requested at 400x300
	 * before display.
	 */
	private static final int SCALE = 10;//照片缩小比例
	
	public PlaneOrderDetailAdapter(Activity activity, LayoutInflater inflater, int productId, 
			String selectDate){
		this.activity = activity;
		this.inflater = inflater;
		this.productId = productId;
		this.selectDate = selectDate;
		// Captured once, so the birthday picker's upper limit is the time this adapter was
		// created, not the time the dialog opens.
		nowDate = System.currentTimeMillis();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing.
		return NormalOrderDetailActivity.appPlaneList==null?0:NormalOrderDetailActivity.appPlaneList.size();
	}

	@Override
	public Object getItem(int position) {
		return NormalOrderDetailActivity.appPlaneList==null?null:NormalOrderDetailActivity.appPlaneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the applicant's appNormalId as the row id; position must lie within the list.
		return NormalOrderDetailActivity.appPlaneList==null?0:NormalOrderDetailActivity.appPlaneList.get(position).appNormalId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(NormalOrderDetailActivity.appPlaneList!=null && NormalOrderDetailActivity.appPlaneList.size()>0){
			appPlane = NormalOrderDetailActivity.appPlaneList.get(position);
		}
		
		final PlaneApplicantViewHolder planeApplicantViewHolder;
		if(convertView==null){
			// Inflated against parent without attaching; the holder is stored as the tag so
			// recycled rows skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.item_applicant_plane_list_order, parent, false);
			planeApplicantViewHolder = new PlaneApplicantViewHolder();
			planeApplicantViewHolder.itemAppPlaneTitle = (TextView) convertView.findViewById(R.id.item_app_plane_title);
			planeApplicantViewHolder.itemAppPlaneName = (EditText) convertView.findViewById(R.id.item_app_plane_name);
			planeApplicantViewHolder.itemAppPlaneCall = (TextView) convertView.findViewById(R.id.item_app_plane_call);
			planeApplicantViewHolder.itemAppPlaneEngFirstName = (EditText) convertView.findViewById(R.id.item_app_plane_eng_first_name);
			planeApplicantViewHolder.itemAppPlaneEngLastName = (EditText) convertView.findViewById(R.id.item_app_plane_eng_last_name);
			planeApplicantViewHolder.itemAppPlaneBirthday = (TextView) convertView.findViewById(R.id.item_app_plane_birthday);
			planeApplicantViewHolder.itemAppPlanePhone = (EditText) convertView.findViewById(R.id.item_app_plane_phone);
			planeApplicantViewHolder.itemAppPlanePassport = (EditText) convertView.findViewById(R.id.item_app_plane_passport);
			planeApplicantViewHolder.itemAppPlanePassportImg = (ImageView) convertView.findViewById(R.id.item_app_plane_passport_img);
			planeApplicantViewHolder.itemAppPlaneValidityDate = (TextView) convertView.findViewById(R.id.item_app_plane_credentials_validity_date);
			planeApplicantViewHolder.itemAppPlaneGetOnPlace = (TextView) convertView.findViewById(R.id.item_app_plane_geton_place);
			
			convertView.setTag(planeApplicantViewHolder);
			
		}else{
			planeApplicantViewHolder = (PlaneApplicantViewHolder) convertView.getTag();
		}
		
		// Numbered from 1, so position 0 is titled as the first applicant.
		planeApplicantViewHolder.itemAppPlaneTitle.setText("第"+(position+1)+"個報名者信息:");
		planeApplicantViewHolder.itemAppPlaneName.setText(appPlane.appNormalName);
		// A null or empty salutation falls back to the default written below, so the label is
		// never blank.
		if(appPlane.appNormalCall!=null && !"".equals(appPlane.appNormalCall)){
			planeApplicantViewHolder.itemAppPlaneCall.setText(appPlane.appNormalCall);
		}else{
			planeApplicantViewHolder.itemAppPlaneCall.setText("先生");
		}
		planeApplicantViewHolder.itemAppPlaneEngFirstName.setText(appPlane.appPlaneEngFirstName);
		planeApplicantViewHolder.itemAppPlaneEngLastName.setText(appPlane.appPlaneEngLastName);
		planeApplicantViewHolder.itemAppPlaneBirthday.setText(appPlane.appNormalBirthday);
		planeApplicantViewHolder.itemAppPlanePhone.setText(appPlane.appNormalPhone);
		planeApplicantViewHolder.itemAppPlanePassport.setText(appPlane.appPlanePassport);
		planeApplicantViewHolder.itemAppPlaneValidityDate.setText(appPlane.appPlaneValidityDate);
		planeApplicantViewHolder.itemAppPlaneGetOnPlace.setText(appPlane.getOnPlace.getOnAddress);
		
		//如果电话号码有效，禁止编辑
		if(appPlane.appNormalPhone!=null && StaticUtils.checkPhone(appPlane.appNormalPhone)){
			planeApplicantViewHolder.itemAppPlanePhone.setEnabled(false);
		}else{
			// The else branch matters because a recycled row keeps the enabled state left by the
			// applicant it showed before.
			planeApplicantViewHolder.itemAppPlanePhone.setEnabled(true);
		}
		
		//护照照片
		if(appPlane.appPlanePassportImg!=null && appPlane.appPlanePassportImg.length()>0){
			Glide.with(activity).load(appPlane.appPlanePassportImg)
				.placeholder(R.drawable.loading_spinner)
				.thumbnail(0.1f)
				.fitCenter()
				.into(planeApplicantViewHolder.itemAppPlanePassportImg);
		}else if(appPlane.appPlanePassportLocalUrl!=null && appPlane.appPlanePassportLocalUrl.length()>0){
			System.out.println(appPlane.appPlanePassportLocalUrl);
			// decodeFile gives null for a missing or unreadable path, and then the view keeps its
			// current image; otherwise the full-size bitmap is recycled once the scaled copy
			// exists.
			Bitmap bm = BitmapFactory.decodeFile(appPlane.appPlanePassportLocalUrl);
			if(bm!=null){
				Bitmap newBitmap = ImageTools.zoomBitmap(bm, bm.getWidth()/SCALE, bm.getHeight()/SCALE);
				bm.recycle();
				planeApplicantViewHolder.itemAppPlanePassportImg.setImageBitmap(newBitmap);
			}
		}else{
			planeApplicantViewHolder.itemAppPlanePassportImg.setImageResource(R.drawable.logo_add);
		}
		
		
		// Final alias so the anonymous listeners below can reach this row's views.
		final PlaneApplicantViewHolder holder = planeApplicantViewHolder;
		planeApplicantViewHolder.itemAppPlaneCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Salutation choices come from the call_arrays resource, and the tapped index p
				// selects one of them.
				final String[] callArrays = activity.getResources().getStringArray(R.array.call_arrays);
				// The dialog is sized to 4/5 of screen width and 3/5 of height, e.g. 1080x1920
				// gives 864x1152, with integer division after the multiply.
				new DialogBuilder(activity, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5)
				.setTitle("稱呼")
				.setItems(callArrays, new DialogBuilder.OnDialogItemClickListener() {
					
					@Override
					public void onDialogItemClick(Context arg0, DialogBuilder arg1, Dialog arg2, int p) {
						holder.itemAppPlaneCall.setText(""+callArrays[p]);
						// Written into the list at once, so the choice survives scrolling and row
						// recycling.
						NormalOrderDetailActivity.appPlaneList.get(position).appNormalCall = callArrays[p];
					}
				}).create().show();
			}
		});
		
		
		planeApplicantViewHolder.itemAppPlaneBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calendar c = Calendar.getInstance();
				
				int nYear = c.get(Calendar.YEAR);
				int nMonth = c.get(Calendar.MONTH);
				int nDay = c.get(Calendar.DAY_OF_MONTH);
				
				// A stored "1990-05-07" opens the picker at year 1990, month index 4 and day 7,
				// because Calendar months count from 0; with no stored date it opens on today.
				if(NormalOrderDetailActivity.appPlaneList.get(position).appNormalBirthday!=null
						&& !"".equals(NormalOrderDetailActivity.appPlaneList.get(position).appNormalBirthday)){
					String[] ss = NormalOrderDetailActivity.appPlaneList.get(position).appNormalBirthday.split("-");
					nYear = Integer.parseInt(ss[0]);
					nMonth = Integer.parseInt(ss[1])-1;
					nDay = Integer.parseInt(ss[2]);
				}
				
				DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

		            @Override
		            public void onDateSet(DatePicker view, int yyyy, int mm,
		                    int dd) {
		                // onDateSet months are zero-based too, so mm + 1 restores the calendar
		                // month, and the string keeps the same yyyy-MM-dd shape that the parser
		                // above splits.
		                String birthDay = yyyy + "-" + StaticUtils.format(mm + 1) + "-" + StaticUtils.format(dd);
		                holder.itemAppPlaneBirthday.setText(birthDay);
		                NormalOrderDetailActivity.appPlaneList.get(position).appNormalBirthday = birthDay;
		            }
		        }, nYear, nMonth, nDay);
				
				DatePicker datePicker = datePickerDialog.getDatePicker();
				// Stops a birthday later than nowDate from being picked.
				datePicker.setMaxDate(nowDate);
				
		        datePickerDialog.show();
			}
		});
		
		planeApplicantViewHolder.itemAppPlaneValidityDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calendar c = Calendar.getInstance();
				
				int nYear = c.get(Calendar.YEAR);
				int nMonth = c.get(Calendar.MONTH);
				int nDay = c.get(Calendar.DAY_OF_MONTH);
				
				// Same parsing as the birthday picker: expects three dash-separated numeric parts,
				// year first.
				if(NormalOrderDetailActivity.appPlaneList.get(position).appPlaneValidityDate!=null
						&& !"".equals(NormalOrderDetailActivity.appPlaneList.get(position).appPlaneValidityDate)){
					String[] ss = NormalOrderDetailActivity.appPlaneList.get(position).appPlaneValidityDate.split("-");
					nYear = Integer.parseInt(ss[0]);
					nMonth = Integer.parseInt(ss[1])-1;
					nDay = Integer.parseInt(ss[2]);
				}
				
				DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

		            @Override
		            public void onDateSet(DatePicker view, int yyyy, int mm,
		                    int dd) {
		                String vDay = yyyy + "-" + StaticUtils.format(mm + 1) + "-" + StaticUtils.format(dd);
		                holder.itemAppPlaneValidityDate.setText(vDay);
		                NormalOrderDetailActivity.appPlaneList.get(position).appPlaneValidityDate = vDay;
		            }
		        }, nYear, nMonth, nDay);
				
				
		        datePickerDialog.show();
			}
		});
		
		
		
		// Text fields commit to the list only when they lose focus, trimmed, so an edit in a field
		// that still has focus is not yet in appPlaneList.
		planeApplicantViewHolder.itemAppPlaneName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					NormalOrderDetailActivity.appPlaneList.get(position).appNormalName = holder.itemAppPlaneName.getText().toString().trim();
				}
			}
		});
		planeApplicantViewHolder.itemAppPlaneEngFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					NormalOrderDetailActivity.appPlaneList.get(position).appPlaneEngFirstName = holder.itemAppPlaneEngFirstName.getText().toString().trim();
				}
			}
		});
		planeApplicantViewHolder.itemAppPlaneEngLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					NormalOrderDetailActivity.appPlaneList.get(position).appPlaneEngLastName = holder.itemAppPlaneEngLastName.getText().toString().trim();
				}
			}
		});
		planeApplicantViewHolder.itemAppPlanePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					NormalOrderDetailActivity.appPlaneList.get(position).appNormalPhone = holder.itemAppPlanePhone.getText().toString().trim();
				}
			}
		});
		planeApplicantViewHolder.itemAppPlanePassport.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					NormalOrderDetailActivity.appPlaneList.get(position).appPlanePassport = holder.itemAppPlanePassport.getText().toString().trim();
				}
			}
		});
		
		planeApplicantViewHolder.itemAppPlaneGetOnPlace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With cached places, lists them and copies both the id and the address of the
				// chosen entry into this applicant's getOnPlace.
				if(NormalYuDingActivity.getOnPlaceList!=null && NormalYuDingActivity.getOnPlaceList.size()>0){
					final String[] addressArrays = new String[NormalYuDingActivity.getOnPlaceList.size()];
					for(int i=0; i<addressArrays.length; i++){
						// Array index matches list index, so the tapped p picks the same
						// GetOnPlace when the choice is stored.
						addressArrays[i] = NormalYuDingActivity.getOnPlaceList.get(i).getOnAddress;
					}
					new DialogBuilder(activity, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5)
					.setTitle("請選擇上車地點")
					.setItems(addressArrays, new DialogBuilder.OnDialogItemClickListener() {
						
						@Override
						public void onDialogItemClick(Context arg0, DialogBuilder arg1, Dialog arg2, int p) {
							holder.itemAppPlaneGetOnPlace.setText(""+addressArrays[p]);
							NormalOrderDetailActivity.appPlaneList.get(position).getOnPlace.getOnId = NormalYuDingActivity.getOnPlaceList.get(p).getOnId;
							NormalOrderDetailActivity.appPlaneList.get(position).getOnPlace.getOnAddress = NormalYuDingActivity.getOnPlaceList.get(p).getOnAddress;
						}
					}).create().show();
				}else{
					// Only loads the places; once they arrive, the next tap shows the choices from
					// the filled list.
					getWebGetOnAddress();
				}
			}
		});

		
		planeApplicantViewHolder.itemAppPlanePassportImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				StaticUtils.virbate(activity);
				
				//上传了相片的，点击之后也可以重新更改
				new DialogBuilder(activity, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5)
				.setTitle("上傳護照")
				.setItems(phoneMethod, new DialogBuilder.OnDialogItemClickListener() {
					
					@Override
					public void onDialogItemClick(Context arg0, DialogBuilder arg1, Dialog arg2, final int pWitch) {
						// Stored before launching because the result returns to the activity
						// rather than this adapter, so it must be matched to this row.
						NormalOrderDetailActivity.select_plane_position = position;
						if(pWitch==0){
							// Request code 1002 marks the camera path; enterChoosePhoto uses 1001
							// for the photo selector.
							Util.selectPicFromCamera(activity, 1002);
						}else{
							enterChoosePhoto();
						}
						
					}
				}).create().show();
				
			}
		});
		
		return convertView;
	}

	
	private void getWebGetOnAddress(){
		// Cancelable, so the user can dismiss the spinner while the request keeps running.
		progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);
		// The URL is url14 followed by the product id and the selected date, e.g. id 12 appends
		// "12&date=" and then selectDate.
		RequestDataTool.getInstance(activity).requestDataUseGet(
				HttpsUrl.url14+this.productId+"&date="+this.selectDate, 
				new RequestDataTool.SuccessfulRequestData() {
					@Override
					public void onSuccess(String responseDate) {
						progressDialog.dismiss();
						try {
							// Each array element must carry getOnId and getOnAddress; a malformed
							// element ends the loop in the catch, with the earlier places already
							// appended.
							JSONArray jSONArray = new JSONArray(responseDate);
							for(int i=0; i<jSONArray.length(); i++){
								JSONObject jSONObject = jSONArray.getJSONObject(i);
								GetOnPlace getOnPlace = new GetOnPlace();
								getOnPlace.getOnId = jSONObject.getInt("getOnId");
								getOnPlace.getOnAddress = jSONObject.getString("getOnAddress");
								// Appends rather than replaces, into the same static list that the
								// click handler reads.
								NormalYuDingActivity.getOnPlaceList.add(getOnPlace);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new RequestDataTool.FailRequestData() {
					
					@Override
					public void onFail(String responseDate) {
						// On failure the list is left as it was, so the next tap on the boarding
						// place sends the request again.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Caches one row's views; created once for each inflated convertView and reused through its
	 * tag.
	 */
	private class PlaneApplicantViewHolder{
		TextView itemAppPlaneTitle;
		EditText itemAppPlaneName;
		TextView itemAppPlaneCall;
		EditText itemAppPlaneEngFirstName;
		EditText itemAppPlaneEngLastName;
		TextView itemAppPlaneBirthday;
		EditText itemAppPlanePhone;
		EditText itemAppPlanePassport;
		ImageView itemAppPlanePassportImg;
		TextView itemAppPlaneValidityDate;
		TextView itemAppPlaneGetOnPlace;
	}
	
	/**
	 * Opens the photo selector capped at one image with no photos preselected; the result reaches
	 * the activity's onActivityResult under request code 1001.
	 */
	private void enterChoosePhoto(){
		ArrayList<PhotoModel> choosed = new ArrayList<PhotoModel>();
		
		Intent intent = new Intent(activity, PhotoSelectorActivity.class);
		intent.putExtra("key_max", 1);
		Bundle bundle = new Bundle();
		// 默认选择
		bundle.putSerializable("selected", choosed);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 1001);
	}
	
	/**
	 * Upper bound in milliseconds for the birthday picker, set in the constructor.
	 */
	long nowDate;
	
    /**
     * Launches the system camera with EXTRA_OUTPUT pointing to image.jpg at the external storage
     * root; the result comes back under request code 2.
     */
    private void camera(){
        //用于保存调用相机拍照后所生成的文件
        String fileName = "image.jpg";

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        // 指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(openCameraIntent,2);
    }

    //调用图库选择照片
    private void photoAlbum(){
        // Asks for any app able to supply an image from external media; the result comes back
        // under request code 3.
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(openAlbumIntent,3);
    }


}
