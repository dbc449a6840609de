/*
 * Renders one editable applicant form per entry of the static
 * NormalOrderDetailActivity.appPlaneList and writes each edit straight back into that shared list.
 * Choices made in dialogs (title, birthday, boarding place) are stored at once, while typed fields
 * are stored only when they lose focus. Boarding places are read from the static
 * NormalYuDingActivity.getOnPlaceList, which getWebGetOnAddress fills from the network when it is
 * empty. Picking an ID-card image records the row in select_plane_position and starts the camera
 * (request 1004) or a photo selector (request 1003), so the host activity's onActivityResult must
 * handle those codes.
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

public class HighOrderDetailAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater inflater;
	/**
	 * Item order matters: index 0 opens the camera in the image dialog, and any other index opens
	 * the photo selector.
	 */
	String[] phoneMethod = { "拍照", "相冊" };
	private ProgressDialog progressDialog;
	/**
	 * Local images are shrunk by this factor on both sides, so a 4000x3000 photo becomes a 400x300
	 * thumbnail.
	 */
	private static final int SCALE = 10;// 照片缩小比例
	int productId;
	String selectDate;
	/**
	 * Taken once in the constructor and used as the latest date the birthday picker allows, so the
	 * limit does not move while the adapter lives.
	 */
	long nowDate;

	/**
	 * productId and selectDate are kept only to build the boarding-place request URL.
	 */
	public HighOrderDetailAdapter(Activity activity, LayoutInflater inflater,
			int productId, String selectDate) {
		this.activity = activity;
		this.inflater = inflater;
		this.productId = productId;
		this.selectDate = selectDate;
		nowDate = System.currentTimeMillis();
	}

	/**
	 * Reassigned on every getView call; the listeners read and write the list by position instead
	 * of this field, so they see the right entry.
	 */
	ApplicantPlane applicantPlane = new ApplicantPlane();

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		return NormalOrderDetailActivity.appPlaneList == null ? 0
				: NormalOrderDetailActivity.appPlaneList.size();
	}

	@Override
	public Object getItem(int position) {
		return NormalOrderDetailActivity.appPlaneList == null ? null
				: NormalOrderDetailActivity.appPlaneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the applicant's appNormalId, not its position.
		return NormalOrderDetailActivity.appPlaneList == null ? 0
				: NormalOrderDetailActivity.appPlaneList.get(position).appNormalId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppHighRailViewHolder holder;
		if (NormalOrderDetailActivity.appPlaneList != null
				&& NormalOrderDetailActivity.appPlaneList.size() > 0) {
			applicantPlane = NormalOrderDetailActivity.appPlaneList
					.get(position);
		}
		// Views are looked up only when a row is first inflated; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_applicant_high_rail_list_order, parent, false);
			holder = new AppHighRailViewHolder();
			holder.itemAppHighRailTitle = (TextView) convertView
					.findViewById(R.id.item_app_high_title);
			holder.itemAppHighRailName = (EditText) convertView
					.findViewById(R.id.item_app_high_name);
			holder.itemAppHighRailCall = (TextView) convertView
					.findViewById(R.id.item_app_high_call);
			holder.itemAppHighRailBirthday = (TextView) convertView
					.findViewById(R.id.item_app_high_birthday);
			holder.itemAppHighRailPhone = (TextView) convertView
					.findViewById(R.id.item_app_high_phone);
			holder.itemAppHighBackHomeNumber = (EditText) convertView
					.findViewById(R.id.item_app_high_back_home_number);
			holder.itemAppHighBackHomeImg = (ImageView) convertView
					.findViewById(R.id.item_app_high_back_home_img);
			holder.itemAppHighGetOnPlace = (TextView) convertView
					.findViewById(R.id.item_app_high_geton_place);
			convertView.setTag(holder);
		} else {
			holder = (AppHighRailViewHolder) convertView.getTag();
		}

		System.out.println(applicantPlane.appNormalName + "呵呵高"
				+ applicantPlane.appNormalPhone);
		// Numbering starts at 1, so position 0 shows the first applicant.
		holder.itemAppHighRailTitle.setText("第" + (position + 1) + "個報名者信息:");
		holder.itemAppHighRailName.setText(applicantPlane.appNormalName);

		// An empty or missing title shows the default value, but that default is not written back
		// to the list.
		if (applicantPlane.appNormalCall != null
				&& !"".equals(applicantPlane.appNormalCall)) {
			holder.itemAppHighRailCall.setText(applicantPlane.appNormalCall);
		} else {
			holder.itemAppHighRailCall.setText("先生");

		}

		holder.itemAppHighRailBirthday
				.setText(applicantPlane.appNormalBirthday);

		holder.itemAppHighRailPhone.setText(applicantPlane.appNormalPhone);
		holder.itemAppHighBackHomeNumber
				.setText(applicantPlane.appPlanePassport);
		// Each entry needs a non-null getOnPlace object here.
		holder.itemAppHighGetOnPlace
				.setText(applicantPlane.getOnPlace.getOnAddress);

		// A stored phone that passes StaticUtils.checkPhone is locked; any other value stays
		// editable.
		if (applicantPlane.appNormalPhone != null
				&& StaticUtils.checkPhone(applicantPlane.appNormalPhone)) {
			holder.itemAppHighRailPhone.setEnabled(false);
		} else {
			holder.itemAppHighRailPhone.setEnabled(true);

		}

		// Listeners are set again on every bind, replacing those of the recycled view, so they
		// capture the current position and holder.
		holder.itemAppHighRailCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] callArrays = activity.getResources()
						.getStringArray(R.array.call_arrays);
				// The dialog is sized to 4/5 of the screen width and 3/5 of its height, e.g.
				// 864x1152 on a 1080x1920 screen.
				new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5,
						StaticUtils.sysHeight * 3 / 5).setTitle("稱呼")
						.setItems(callArrays,
								new DialogBuilder.OnDialogItemClickListener() {

									@Override
									public void onDialogItemClick(
											Context context,
											DialogBuilder builder,
											Dialog dialog, int which) {
										holder.itemAppHighRailCall
												.setText(""
														+ callArrays[which]);
										// Stored immediately so the choice survives the row being
										// recycled.
										NormalOrderDetailActivity.appPlaneList
												.get(position).appNormalCall = callArrays[which];

									}
								}).create().show();

			}
		});
		holder.itemAppHighRailBirthday
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Calendar calendar = Calendar.getInstance();
						int nYear = calendar.get(Calendar.YEAR);
						int nMonth = calendar.get(Calendar.MONTH);
						int nDay = calendar.get(Calendar.DAY_OF_MONTH);

						// A stored "year-month-day" value preselects the picker; the month is
						// lowered by one because DatePickerDialog counts months from 0, so
						// "1990-03-15" opens at 1990, 2, 15. Otherwise the picker opens on today.
						if (NormalOrderDetailActivity.appPlaneList.get(position).appNormalBirthday != null
								&& !"".equals(NormalOrderDetailActivity.appPlaneList
										.get(position).appNormalBirthday)) {
							String[] arr = NormalOrderDetailActivity.appPlaneList
									.get(position).appNormalBirthday
									.split("-");
							nYear = Integer.parseInt(arr[0]);
							nMonth = Integer.parseInt(arr[1]) - 1;
							nDay = Integer.parseInt(arr[2]);
						}
						DatePickerDialog dialog = new DatePickerDialog(
								activity, new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int month, int dayOfMonth) {
										// Adds 1 back to the zero-based month before building the
										// stored string.
										String birthDay = year + "-"
												+ StaticUtils.format(month + 1)
												+ "-"
												+ StaticUtils.format(dayOfMonth);
										holder.itemAppHighRailBirthday
												.setText(birthDay);
										NormalOrderDetailActivity.appPlaneList
												.get(position).appNormalBirthday = birthDay;
									}
								}, nYear, nMonth, nDay);

						DatePicker datePicker = dialog.getDatePicker();
						datePicker.setMaxDate(nowDate);
						dialog.show();
					}
				});
		holder.itemAppHighGetOnPlace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the cached places; when the cache is empty it only starts a fetch, and the
				// user must tap again to see the dialog.
				if (NormalYuDingActivity.getOnPlaceList != null
						&& NormalYuDingActivity.getOnPlaceList.size() > 0) {
					final String addressArrays[] = new String[NormalYuDingActivity.getOnPlaceList
							.size()];
					for (int i = 0; i < addressArrays.length; i++) {
						addressArrays[i] = NormalYuDingActivity.getOnPlaceList
								.get(i).getOnAddress;
					}
					new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5,
							StaticUtils.sysHeight * 3 / 5).setTitle("請選擇上車地點")
							.setItems(addressArrays,
									new DialogBuilder.OnDialogItemClickListener() {

										@Override
										public void onDialogItemClick(
												Context context,
												DialogBuilder builder,
												Dialog dialog, int which) {
											holder.itemAppHighGetOnPlace
													.setText(""
															+ addressArrays[which]);
											// Copies the id and address into the entry's existing
											// getOnPlace object rather than replacing that object.
											NormalOrderDetailActivity.appPlaneList
													.get(position).getOnPlace.getOnId = NormalYuDingActivity.getOnPlaceList
													.get(which).getOnId;
											NormalOrderDetailActivity.appPlaneList
													.get(position).getOnPlace.getOnAddress = NormalYuDingActivity.getOnPlaceList
													.get(which).getOnAddress;
										}
									}).create().show();
				} else {
					getWebGetOnAddress();

				}

			}
		});
		holder.itemAppHighRailName
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Only focus loss saves the text, so text still being typed in a focused
						// field is not yet in the list.
						if (!hasFocus) {
							// 失去焦点
							NormalOrderDetailActivity.appPlaneList
									.get(position).appNormalName = holder.itemAppHighRailName
									.getText().toString().trim();
						}
					}
				});

		holder.itemAppHighRailPhone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// 失去焦点
							NormalOrderDetailActivity.appPlaneList
									.get(position).appNormalPhone = holder.itemAppHighRailPhone
									.getText().toString().trim();
						}
					}
				});
		holder.itemAppHighBackHomeNumber
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// 失去焦点
							NormalOrderDetailActivity.appPlaneList
									.get(position).appPlanePassport = holder.itemAppHighBackHomeNumber
									.getText().toString().trim();
						}
					}
				});
		// Image priority: a remote URL loaded by Glide, then a local file decoded and shrunk, and
		// otherwise the add icon.
		if (NormalOrderDetailActivity.appPlaneList.get(position).appPlanePassportImg != null
				&& NormalOrderDetailActivity.appPlaneList.get(position).appPlanePassportImg
						.length() > 0) {
			Glide.with(activity)
					.load(NormalOrderDetailActivity.appPlaneList.get(position).appPlanePassportImg)
					.placeholder(R.drawable.loading_spinner).thumbnail(0.1f)
					.fitCenter().into(holder.itemAppHighBackHomeImg);
		} else if (NormalOrderDetailActivity.appPlaneList.get(position).appPlanePassportLocalUrl != null
				&& NormalOrderDetailActivity.appPlaneList.get(position).appPlanePassportLocalUrl
						.length() > 0) {
			System.out
					.println(NormalOrderDetailActivity.appPlaneList
									.get(position).appPlanePassportLocalUrl);
			// decodeFile gives null for an unreadable file, in which case no image is set here.
			Bitmap bm = BitmapFactory.decodeFile(NormalOrderDetailActivity.appPlaneList
					.get(position).appPlanePassportLocalUrl);
			if (bm != null) {
				Bitmap newBitmap = ImageTools.zoomBitmap(bm,
						bm.getWidth() / SCALE, bm.getHeight() / SCALE);
				// The full-size bitmap is released after the thumbnail is made, to free its
				// memory.
				bm.recycle();
				holder.itemAppHighBackHomeImg.setImageBitmap(newBitmap);
			}
		} else {
			holder.itemAppHighBackHomeImg.setImageResource(R.drawable.logo_add);
		}
		holder.itemAppHighBackHomeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticUtils.virbate(activity);
				new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5,
						StaticUtils.sysHeight * 3 / 5).setTitle("上傳回鄉證")
						.setItems(phoneMethod,
								new DialogBuilder.OnDialogItemClickListener() {

							@Override
							public void onDialogItemClick(Context context,
									DialogBuilder builder, Dialog dialog,
									int pWitch) {
								// Records the row before launching so the result handler knows
								// which applicant the image belongs to.
								NormalOrderDetailActivity.select_plane_position = position;
								if (pWitch == 0) {
									Util.selectPicFromCamera(activity, 1004);
								} else {
									enterChoosePhoto();
								}

							}
						}).create().show();

			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only once per inflated row.
	 */
	private class AppHighRailViewHolder {
		TextView itemAppHighRailTitle, itemAppHighRailCall,
				itemAppHighRailBirthday, itemAppHighRailPhone,
				itemAppHighGetOnPlace;
		EditText itemAppHighRailName, itemAppHighBackHomeNumber;
		ImageView itemAppHighBackHomeImg;

	}

	/**
	 * Shows a cancelable progress dialog, requests the places by GET, and appends each
	 * getOnId/getOnAddress pair from the JSON array to the static list; the dialog closes on both
	 * success and failure. A parse error is printed, and entries parsed before it stay in the
	 * list. No selection dialog is opened after loading.
	 */
	private void getWebGetOnAddress() {

		progressDialog = ProgressDialog.show(activity, "",
				activity.getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);

		// Appends the product id to url14, then adds the selected date as a date parameter.
		String url = HttpsUrl.url14 + productId + "&date=" + selectDate;

		RequestDataTool.getInstance(activity).requestDataUseGet(url,
				new RequestDataTool.SuccessfulRequestData() {

					@Override
					public void onSuccess(String responseJson) {
						progressDialog.dismiss();
						try {
							JSONArray jSONArray = new JSONArray(responseJson);
							JSONObject jSONObject;
							for (int i = 0; i < jSONArray.length(); i++) {
								jSONObject = jSONArray.getJSONObject(i);
								GetOnPlace getOnPlace = new GetOnPlace();
								getOnPlace.getOnId = jSONObject
										.getInt("getOnId");
								getOnPlace.getOnAddress = jSONObject
										.getString("getOnAddress");
								NormalYuDingActivity.getOnPlaceList
										.add(getOnPlace);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new RequestDataTool.FailRequestData() {

					@Override
					public void onFail(String error) {
						progressDialog.dismiss();
					}
				});

		// 获取上车地点列表

	}

	/**
	 * 进入选择图片界面
	 */
	private void enterChoosePhoto() {
		// Allows a single picture and passes an empty preselected list to the selector.
		int MAX = 1;
		ArrayList<PhotoModel> choosed = new ArrayList<PhotoModel>();
		Intent intent = new Intent(activity, PhotoSelectorActivity.class);
		intent.putExtra("key_max", MAX);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selected", choosed);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The host activity receives the chosen photo under request code 1003.
		activity.startActivityForResult(intent, 1003);
	}

	/**
	 * 拍照
	 */
	private void camera() {
		// 激活相机
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The fixed name makes every capture overwrite the same file in the external storage root;
		// the result arrives under request code 4.
		String fileName = "image.jpg";
		// 指定存储路径，这里指定的是SD卡根目录下image.jpg
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), fileName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(openCameraIntent, 4);
	}

	/**
	 * 打开相冊
	 */
	private void photoAlbum() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The gallery result arrives under request code 5, with the chosen image as a content URI
		// in the result data.
		activity.startActivityForResult(openAlbumIntent, 5);
	}
}
