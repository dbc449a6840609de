/*
 * Binds each applicant record in the static list NormalYuDingActivity.appHighRailList to an
 * editable list row, and writes user edits straight back into that shared list rather than keeping
 * a copy. Row 0 carries a contact checkbox. While it is set, that row's name, title and phone are
 * mirrored into the three contact views passed to the constructor. A phone entered for any kind
 * other than 2 or 3 goes through a format check, a duplicate check across all rows and a remote
 * lookup. The lookup's reply rewrites the row's isMember and personKind and broadcasts
 * freshen_app_list_view. Boarding places come from the shared getOnPlaceList, which is fetched
 * from the server when empty. The row image is picked by camera or photo picker launched on the
 * host activity.
 */
package com.privobex.android.activity.kind.normal.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.bean.GetOnPlace;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.ImageTools;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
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
 * Holds no item list of its own. Count, items and ids are all read from
 * NormalYuDingActivity.appHighRailList, so changes to that static list show on the next getView.
 */
public class ApplicantHighRailAdapter extends BaseAdapter {
	/**
	 * Divisor applied to a locally decoded image after the decoder has already halved it, so each
	 * side shrinks to a twentieth overall.
	 */
	private static final int SCALE = 10;
	/**
	 * Item order matters: the dialog index 0 opens the camera and any other index opens the photo
	 * picker.
	 */
	String[] phoneMethod = { "拍照", "相冊" };
	/**
	 * Labels for the boarding-place dialog. They are built once from getOnPlaceList on the first
	 * tap that finds that list non-empty, then reused on later taps.
	 */
	ArrayList<String> addressArrays = new ArrayList<>();
    Activity activity;
	LayoutInflater inflater;
	int productId;
	String selectDate;
	EditText contactName;
	EditText contactPhone;
	TextView btnContactCall;
	/**
	 * Captured once at construction and used as the latest date any birthday picker accepts.
	 */
	long nowDate;
	/**
	 * Shared by getWebGetOnAddress; a second fetch replaces it before the first reply dismisses
	 * it.
	 */
	private ProgressDialog progressDialog;

	public ApplicantHighRailAdapter(Activity activity, LayoutInflater inflater, int productId, String selectDate, EditText contactName, EditText contactPhone, TextView btnContactCall) {
        this.activity = activity;
		this.inflater = inflater;
		this.productId = productId;
		this.selectDate = selectDate;
		this.contactName = contactName;
		this.contactPhone = contactPhone;
		this.btnContactCall = btnContactCall;
		// A long-lived adapter keeps this instant, so the birthday limit does not move forward
		// while the screen stays open.
		nowDate = System.currentTimeMillis();
	}

	@Override
	public int getCount() {
		return NormalYuDingActivity.appHighRailList == null ? 0 : NormalYuDingActivity.appHighRailList.size();
	}

	@Override
	public Object getItem(int position) {
		return NormalYuDingActivity.appHighRailList == null ? null : NormalYuDingActivity.appHighRailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the record's appNormalId, not its position.
		return NormalYuDingActivity.appHighRailList == null ? 0 : NormalYuDingActivity.appHighRailList.get(position).appNormalId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (NormalYuDingActivity.appHighRailList != null && NormalYuDingActivity.appHighRailList.size() > 0) {
		}
		// Rows are recycled, so every call below rebinds all views and reattaches all listeners,
		// and each listener captures this call's position.
		AppHighRailViewHolder appHighRailViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_applicant_high_rail_list, parent, false);
			appHighRailViewHolder = new AppHighRailViewHolder();
			appHighRailViewHolder.itemAppHighRailTitle = (TextView) convertView.findViewById(R.id.item_app_high_title);
			appHighRailViewHolder.itemAppHighRailIsContact = (TextView) convertView.findViewById(R.id.item_app_high_is_contact);
			appHighRailViewHolder.itemAppHighRailName = (EditText) convertView.findViewById(R.id.item_app_high_name);
			appHighRailViewHolder.itemAppHighRailCall = (TextView) convertView.findViewById(R.id.item_app_high_call);
			appHighRailViewHolder.itemAppHighBirthday = (TextView) convertView.findViewById(R.id.item_app_high_birthday);
			appHighRailViewHolder.itemAppHighRailPhone = (TextView) convertView.findViewById(R.id.item_app_high_phone);
			appHighRailViewHolder.itemAppHighBackHomeNumber = (EditText) convertView.findViewById(R.id.item_app_high_back_home_number);
			appHighRailViewHolder.itemAppHighBackHomeImg = (ImageView) convertView.findViewById(R.id.item_app_high_back_home_img);
			appHighRailViewHolder.itemAppHighGetOnPlace = (TextView) convertView.findViewById(R.id.item_app_high_geton_place);
			appHighRailViewHolder.item_app_high_name_title = (TextView) convertView.findViewById(R.id.item_app_high_name_title);
			appHighRailViewHolder.item_app_high_birthday_title = (TextView) convertView.findViewById(R.id.item_app_high_birthday_title);
			appHighRailViewHolder.item_app_high_phone_title = (TextView) convertView.findViewById(R.id.item_app_high_phone_title);
			appHighRailViewHolder.item_app_high_back_home_number_title = (TextView) convertView.findViewById(R.id.item_app_high_back_home_number_title);
			convertView.setTag(appHighRailViewHolder);
		} else {
			appHighRailViewHolder = (AppHighRailViewHolder) convertView.getTag();
		}
		// Only the first applicant shows the contact checkbox, and its icon reflects the isContact
		// flag of entry 0.
		if (position == 0) {
			appHighRailViewHolder.itemAppHighRailIsContact.setVisibility(View.VISIBLE);
			appHighRailViewHolder.itemAppHighRailIsContact.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(NormalYuDingActivity.appHighRailList.get(0).isContact ? R.drawable.btn_checkbox_checked : R.drawable.btn_checkbox_unchecked), null, null, null);
		} else {
			appHighRailViewHolder.itemAppHighRailIsContact.setVisibility(View.GONE);
		}
		// The first applicant's field titles get a red asterisk through Html.fromHtml. Other rows
		// need plain text here because a recycled view may still hold the marked titles.
		if (position == 0) {
			appHighRailViewHolder.item_app_high_name_title.setText(Html.fromHtml("中文姓名<font color='#EE0000'> *</font>"));
			appHighRailViewHolder.item_app_high_birthday_title.setText(Html.fromHtml("出生日期<font color='#EE0000'> *</font>"));
			appHighRailViewHolder.item_app_high_phone_title.setText(Html.fromHtml("電話/會員號碼<font color='#EE0000'> *</font>"));
			appHighRailViewHolder.item_app_high_back_home_number_title.setText(Html.fromHtml("回鄉證號碼<font color='#EE0000'> *</font>"));
		} else {
			appHighRailViewHolder.item_app_high_name_title.setText("中文姓名");
			appHighRailViewHolder.item_app_high_birthday_title.setText("出生日期");
			appHighRailViewHolder.item_app_high_phone_title.setText("電話/會員號碼");
			appHighRailViewHolder.item_app_high_back_home_number_title.setText("回鄉證號碼");
		}
		// Position is 0-based, so the title number is position + 1. personKind 0–4 each add a
		// suffix, and any other value leaves the title without one.
		String title = "第" + (position + 1) + "個報名者信息:";
		if (NormalYuDingActivity.appHighRailList.get(position).personKind == 0) {
			title = title + "(成人)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 1) {
			title = title + "(會員)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 2) {
			title = title + "(小童)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 3) {
			title = title + "(嬰兒)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 4) {
			title = title + "(會員,已过期)";
		}
		appHighRailViewHolder.itemAppHighRailTitle.setText(title);
		appHighRailViewHolder.itemAppHighRailName.setText(NormalYuDingActivity.appHighRailList.get(position).appNormalName);
		// A blank title only changes what is displayed. The record keeps its null or empty
		// appNormalCall until the user picks one.
		if (NormalYuDingActivity.appHighRailList.get(position).appNormalCall == null || "".equals(NormalYuDingActivity.appHighRailList.get(position).appNormalCall)) {
			appHighRailViewHolder.itemAppHighRailCall.setText("先生");
		} else {
			appHighRailViewHolder.itemAppHighRailCall.setText(NormalYuDingActivity.appHighRailList.get(position).appNormalCall);
		}

		appHighRailViewHolder.itemAppHighRailPhone.setText(NormalYuDingActivity.appHighRailList.get(position).appNormalPhone);
		appHighRailViewHolder.itemAppHighBirthday.setText(NormalYuDingActivity.appHighRailList.get(position).appNormalBirthday);
		appHighRailViewHolder.itemAppHighBackHomeNumber.setText(NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeNumber);
		// Dereferences getOnPlace without a check, so each record is expected to hold a GetOnPlace
		// before it is shown.
		appHighRailViewHolder.itemAppHighGetOnPlace.setText(NormalYuDingActivity.appHighRailList.get(position).getOnPlace.getOnAddress);
		final AppHighRailViewHolder holder = appHighRailViewHolder;
		holder.itemAppHighRailCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chosen index p indexes both callArrays and the stored value, so the dialog
				// items and the saved text always come from the same resource array.
				final String[] callArrays = activity.getResources().getStringArray(R.array.call_arrays);
				new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("稱呼").setItems(callArrays,new DialogBuilder.OnDialogItemClickListener() {
					@Override
					public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int p) {
						holder.itemAppHighRailCall.setText("" + callArrays[p]);
						NormalYuDingActivity.appHighRailList.get(position).appNormalCall = callArrays[p];

						// The contact title follows only when this is row 0 and it is flagged as
						// contact.
						if (position == 0 && NormalYuDingActivity.appHighRailList.get(0).isContact) {
							btnContactCall.setText(callArrays[p]);
						}
					}
				}).create().show();
			}
		});
		holder.itemAppHighBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Defaults to today, then switches to the stored birthday when there is one.
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				// A stored birthday is parsed as year-month-day split on '-'. The month gets 1
				// subtracted because DatePickerDialog months are 0-based, so "2015-03-09" opens on
				// year 2015, month index 2, day 9.
				if (!(NormalYuDingActivity.appHighRailList.get(position).appNormalBirthday == null || "".equals(NormalYuDingActivity.appHighRailList.get(position).appNormalBirthday))) {
					String[] ss = NormalYuDingActivity.appHighRailList.get(position).appNormalBirthday.split("-");
					mYear = Integer.parseInt(ss[0]);
					mMonth = Integer.parseInt(ss[1])-1;
					mDay = Integer.parseInt(ss[2]);
				}

				DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int yearItem, int monthOfYear, int dayOfMonth) {
								// monthOfYear is 0-based, so 1 is added back before the text is
								// built and stored.
								String birthDay = yearItem + "-" + StaticUtils.format(monthOfYear + 1) + "-" + StaticUtils.format(dayOfMonth);
								holder.itemAppHighBirthday.setText(birthDay);
								NormalYuDingActivity.appHighRailList.get(position).appNormalBirthday = birthDay;
							}
						}, mYear, mMonth, mDay);
				DatePicker datePicker = datePickerDialog.getDatePicker();
				// Kind 2 and kind 3 rows get an earliest selectable date from the shared
				// personalPrice. Other kinds have no lower limit.
				if (NormalYuDingActivity.appHighRailList.get(position).personKind == 2) {
					datePicker.setMinDate(NormalYuDingActivity.personalPrice.childMaxB);
				} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 3) {
					datePicker.setMinDate(NormalYuDingActivity.personalPrice.babyMaxB);
				}
				datePicker.setMaxDate(nowDate);
				datePickerDialog.show();
			}
		});
		holder.itemAppHighGetOnPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With places already loaded, a picker opens. Otherwise the tap only starts a
				// fetch, and the user must tap again after it returns to see the list.
				if (NormalYuDingActivity.getOnPlaceList != null && NormalYuDingActivity.getOnPlaceList.size() > 0) {
					if (addressArrays != null) {
						if (addressArrays.size() == 0) {
							for (int i = 0; i < NormalYuDingActivity.getOnPlaceList.size(); i++) {
								addressArrays.add(NormalYuDingActivity.getOnPlaceList.get(i).getOnAddress);
							}
						}
					}

					new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("請選擇上車地點").setItems(inflater, addressArrays, new DialogBuilder.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int p) {
                            // p indexes addressArrays and getOnPlaceList together. This assumes
                            // both still have the same order and length as when the labels were
                            // built.
                            holder.itemAppHighGetOnPlace.setText("" + addressArrays.get(p));
                            GetOnPlace G = NormalYuDingActivity.getOnPlaceList.get(p);
                            NormalYuDingActivity.appHighRailList.get(position).getOnPlace = G;
                            dialog.cancel();
                        }
                    }).create().show();
				}else{
					getWebGetOnAddress();
				}
			}
		});

		// Typed text is saved only when the field loses focus, so an edit still in focus has not
		// reached the shared record yet.
		holder.itemAppHighRailName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					NormalYuDingActivity.appHighRailList.get(position).appNormalName = holder.itemAppHighRailName.getText().toString().trim();

					if (position == 0 && NormalYuDingActivity.appHighRailList.get(0).isContact) {
						contactName.setText(holder.itemAppHighRailName.getText().toString().trim());
					}
				}
			}
		});

		holder.itemAppHighRailPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The number is edited in a non-cancelable dialog whose only button confirms.
				// Confirming always stores the trimmed text, even when it is empty.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("請輸入號碼");
				builder.setCancelable(false);
				View v = View.inflate(activity, R.layout.dialog_edit_text, null);
				final EditText editText = (EditText) v.findViewById(R.id.dialog_et);
				editText.setText(holder.itemAppHighRailPhone.getText().toString().trim());
				builder.setView(v);
				builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = editText.getText().toString().trim();
						checkPhone(s);
					}
				});
				AlertDialog aler = builder.create();
				aler.show();
			}

			// Stores the number before any check runs. The record therefore already holds sP when
			// checkMemberPhone counts matches, and that count includes this row itself.
			private void checkPhone(String sP){
				holder.itemAppHighRailPhone.setText(sP);
				NormalYuDingActivity.appHighRailList.get(position).appNormalPhone = sP;
				// Rows of kind 2 or 3, and empty numbers, skip the membership lookup.
				if ((NormalYuDingActivity.appHighRailList.get(position).personKind != 2 && NormalYuDingActivity.appHighRailList.get(position).personKind != 3) && !TextUtils.isEmpty(sP)) {
					checkMemberPhone(sP, position, holder.itemAppHighRailPhone);
				}

				if (position == 0 && NormalYuDingActivity.appHighRailList.get(0).isContact) {
					contactPhone.setText(holder.itemAppHighRailPhone.getText().toString().trim());
				}
			}
		});


		// Saved on focus loss like the name field.
		holder.itemAppHighBackHomeNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (!hasFocus) {
					NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeNumber = holder.itemAppHighBackHomeNumber.getText().toString().trim();
				}
			}
		});
		// Always toggles entry 0, since this view is only visible on row 0. Turning it on copies
		// the current name, phone and title into the contact views at once, and turning it off
		// leaves those views as they are.
		holder.itemAppHighRailIsContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NormalYuDingActivity.appHighRailList.get(0).isContact) {
					NormalYuDingActivity.appHighRailList.get(0).isContact = false;
					holder.itemAppHighRailIsContact.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null, null, null);
				} else {
					NormalYuDingActivity.appHighRailList.get(0).isContact = true;
					holder.itemAppHighRailIsContact.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.btn_checkbox_checked), null, null, null);
					contactName.setText(holder.itemAppHighRailName.getText().toString().trim());
					contactPhone.setText(holder.itemAppHighRailPhone.getText().toString().trim());
					btnContactCall.setText(holder.itemAppHighRailCall.getText().toString());
				}
			}
		});
		// Cancels any pending Glide load for a recycled view, so a slow earlier request cannot
		// paint another applicant's image here.
		Glide.clear(appHighRailViewHolder.itemAppHighBackHomeImg);
		// A remote image takes priority. If there is none, a local file path is used, and if
		// neither exists the add icon is shown.
		if(NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeImg != null && NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeImg.length() > 0) {
			Glide.with(activity).load(NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeImg).placeholder(R.drawable.loading_spinner).thumbnail(0.1f).fitCenter().into(appHighRailViewHolder.itemAppHighBackHomeImg);
		}else{
			if(NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeLocalUrl != null && NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeLocalUrl.length() > 0){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half size, then scales by SCALE: a 4000×3000 file decodes to
				// 2000×1500 and is shown at 200×150. The decoded bitmap is recycled once the
				// scaled one is made.
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(NormalYuDingActivity.appHighRailList.get(position).appHighBackHomeLocalUrl, options);
				if(bm != null){
					Bitmap newBitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / SCALE, bm.getHeight() / SCALE);
					bm.recycle();
					appHighRailViewHolder.itemAppHighBackHomeImg.setImageBitmap(newBitmap);
				}
			}else{
				appHighRailViewHolder.itemAppHighBackHomeImg.setImageResource(R.drawable.logo_add);
			}
		}
		appHighRailViewHolder.itemAppHighBackHomeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StaticUtils.virbate(activity);
				new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("上傳回鄉證").setItems(phoneMethod,new DialogBuilder.OnDialogItemClickListener() {
					@Override
					public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int p) {
						// startActivityForResult carries no row, so the row that started the pick
						// is recorded in the shared static first.
						NormalYuDingActivity.select_plane_position = position;
						if (p == 0) {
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
	 * 查询会员信息
	 */
	private void checkMemberPhone(String sPhone,final int p,final TextView tvPhone) {
		// Counts rows whose stored phone equals sPhone. Because the caller has already stored
		// sPhone on row p, the first match can be that row itself, and a second match means
		// another row holds the same number. Example: rows 0 and 2 both hold the number, so kc
		// reaches 2 and row p is cleared. Numbers failing StaticUtils.checkPhone only get a toast
		// and stay stored.
		int kc = 0;
		if(StaticUtils.checkPhone(sPhone)){
			for (int i = 0; i < NormalYuDingActivity.appHighRailList.size(); i++) {
				if (sPhone.equals(NormalYuDingActivity.appHighRailList.get(i).appNormalPhone)) {
					kc++;
					if (kc == 2) {
						Toast.makeText(this.activity, "報名者電話號碼不能重複", Toast.LENGTH_SHORT).show();
						tvPhone.setText("");
						NormalYuDingActivity.appHighRailList.get(p).appNormalPhone = "";
						return;
					}
				}
			}
			// The user can cancel the progress dialog by back press, but the request still runs
			// and its reply is still applied.
			final ProgressDialog pDialog = ProgressDialog.show(this.activity, "", this.activity.getResources().getString(R.string.loading), false);
			pDialog.setCancelable(true);
			RequestDataTool.getInstance(this.activity).requestDataUseGet(HttpsUrl.url38+sPhone, new RequestDataTool.SuccessfulRequestData() {
				@Override
				public void onSuccess(String response) {
					pDialog.dismiss();
					String result;
					try {
						org.json.JSONObject jSONObject = new org.json.JSONObject(response);
						// Packs the two integer fields into one string joined by ydpDecollator for
						// setResult. A reply missing either field, or not valid JSON, becomes "0"
						// + separator + "0" and is handled as a non-member.
						result = jSONObject.getInt("result") + StaticUtils.ydpDecollator + jSONObject.getInt("isExpired");
					} catch (Exception e) {
						e.printStackTrace();
						result = "0" + StaticUtils.ydpDecollator + "0";
					}
					// A late reply for a phone that was changed meanwhile is dropped.
					if (sPhone.equals(NormalYuDingActivity.appHighRailList.get(p).appNormalPhone)) {
						setResult(result,p);
					}
				}
			}, new RequestDataTool.FailRequestData() {
				@Override
				public void onFail(String url) {
					// On network failure the row keeps its previous kind and membership.
					pDialog.dismiss();
					ToastUtils.showToast(activity, activity.getString(R.string.network_error));
				}
			});


		}else{
			Toast.makeText(this.activity, "電話號碼格式不正確", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Splits the packed reply back into result and isExpired. result 0 sets kind 0. result 1 with
	 * isExpired 0 sets kind 1, and with isExpired 1 sets kind 4, shown as an expired member. Any
	 * other combination leaves the record unchanged.
	 */
	private void setResult(String result,int p) {
		// String.split treats the separator as a regular expression. With result "1", ss[1] is
		// read, so the packed string must contain the separator.
		String[] ss = (""+result).split(StaticUtils.ydpDecollator);
		if ("0".equals(ss[0])) {
			NormalYuDingActivity.appHighRailList.get(p).isMember = 0;
			NormalYuDingActivity.appHighRailList.get(p).personKind = 0;
			ToastUtils.showToast(this.activity, "非會員");
		}else if ("1".equals(ss[0])) {
			if ("0".equals(ss[1])) {
				NormalYuDingActivity.appHighRailList.get(p).isMember = 1;
				NormalYuDingActivity.appHighRailList.get(p).personKind = 1;
				ToastUtils.showToast(this.activity, "會員狀態正常");
			}else if("1".equals(ss[1])){
				NormalYuDingActivity.appHighRailList.get(p).isMember = 1;
				NormalYuDingActivity.appHighRailList.get(p).personKind = 4;
				ToastUtils.showToast(this.activity, "會員已過期");
			}
		}
		// Sent after every reply, including ones that changed nothing.
		activity.sendBroadcast(new Intent("freshen_app_list_view"));
	}

	private void getWebGetOnAddress() {
		this.progressDialog = ProgressDialog.show(this.activity, "", this.activity.getResources().getString(R.string.loading), false);
		this.progressDialog.setCancelable(true);
		// The request takes the product id and selected date given to the constructor.
		RequestDataTool.getInstance(this.activity).requestDataUseGet(HttpsUrl.url14+productId+"&date="+selectDate, new RequestDataTool.SuccessfulRequestData() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				// Empties the shared list before parsing, so a failed parse can leave it empty.
				NormalYuDingActivity.getOnPlaceList.clear();
				try {
					JSONArray jSONArray = new JSONArray(response);
					for (int i = 0; i < jSONArray.length(); i++) {
						JSONObject jSONObject = jSONArray.getJSONObject(i);
						GetOnPlace getOnPlace = new GetOnPlace();
						getOnPlace.getOnId = jSONObject.getInt("getOnId");
						getOnPlace.getOnAddress = jSONObject.getString("getOnAddress");
						// The shared list was cleared above. A parse error partway keeps the
						// places read so far.
						NormalYuDingActivity.getOnPlaceList.add(getOnPlace);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty list after parsing gets a toast. The next tap on the place field will
				// fetch again.
				if (NormalYuDingActivity.getOnPlaceList.size() == 0) {
					ToastUtils.showToast(activity, "沒有可供選擇的上次地點");
				}
			}
		}, new RequestDataTool.FailRequestData() {
			@Override
			public void onFail(String url) {
				// On failure the shared list is left as it was and no message is shown.
				progressDialog.dismiss();
			}
		});
	}


	/**
	 * 进入选取图片页面
	 */
	private void enterChoosePhoto() {
		// Starts the picker with an empty selection.
		ArrayList<PhotoModel> choosed = new ArrayList<>();
		// 跳轉到可多選照片頁面
		Intent intent = new Intent(activity, PhotoSelectorActivity.class);
		// 最多選取1張照片
		intent.putExtra("key_max", 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selected", choosed);
		intent.putExtras(bundle);
		// The picked photo comes back to the host activity's onActivityResult with request code
		// 1003.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 1003);

	}


	/**
	 * 拍照获取图片
	 */
	private void camera() {
		// 跳转到系统照相机
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 把文件地址转换成Uri格式
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The photo is written to image.jpg at the root of external storage and the result returns
		// with request code 2.
		this.activity.startActivityForResult(cameraIntent, 2);
	}

	/**
	 * 从相册获取相片
	 */
	private void photoAlbum() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Restricts the content picker to images in the external media store.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// 开启一个带有返回值的Activity，请求码为3
		this.activity.startActivityForResult(intent, 3);
	}

	/**
	 * Caches the views found in one inflated row. It is stored as that row's tag, so a recycled
	 * row skips the findViewById calls.
	 */
	private class AppHighRailViewHolder {
		TextView itemAppHighRailTitle;
		TextView itemAppHighRailIsContact;
		EditText itemAppHighRailName;
		TextView itemAppHighRailCall;
		TextView itemAppHighBirthday;
		TextView itemAppHighRailPhone;
		ImageView itemAppHighBackHomeImg;
		EditText itemAppHighBackHomeNumber;
		TextView itemAppHighGetOnPlace;
		TextView item_app_high_name_title;
		TextView item_app_high_birthday_title;
		TextView item_app_high_phone_title;
		TextView item_app_high_back_home_number_title;
	}
}
