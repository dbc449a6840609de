/*
 * Renders one editable form row per applicant and writes every edit back into the static
 * NormalYuDingActivity.appPlaneList, which is the only store the adapter reads. Text fields save
 * when they lose focus, while pickers, dialogs and date pickers save as soon as a choice is made.
 * When the first applicant is marked as contact, its name, phone and form of address are copied
 * into the contact views that the host screen passes in. A confirmed phone number is checked for
 * duplicates among the applicants and then sent to the server for a membership check; the reply
 * rewrites personKind and a "freshen_app_list_view" broadcast is sent. Boarding places are fetched
 * lazily into NormalYuDingActivity.getOnPlaceList, and a passport photo comes from the camera or a
 * picker screen opened through the activity.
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
import android.os.Bundle;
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
import com.privobex.android.bean.ApplicantPlane;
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

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no applicant data of its own: count, items, ids and every edit go through the static
 * appPlaneList, so anything that changes that list elsewhere shows up on the next bind.
 */
public class ApplicantPlaneAdapter extends BaseAdapter {

	/**
	 * Set once in the constructor and used as the latest date the birthday picker allows, so the
	 * limit stays at the moment the adapter was built.
	 */
	long nowDate;
	Activity activity;
	LayoutInflater inflater;
	/**
	 * productId and selectDate are used only to build the boarding-place query in
	 * getWebGetOnAddress.
	 */
	int productId;
	String selectDate;
	/**
	 * The picker dialog treats index 0 as the camera and any other index as the photo picker, so
	 * the order of these entries decides which action each label starts.
	 */
	String phoneMethod[] = { "拍照", "相冊" };

	/**
	 * These three views belong to the host screen, and this adapter only writes into them while
	 * row 0 is marked as contact.
	 */
	TextView btnContactCall;
	EditText contactName;
	EditText contactPhone;

	/**
	 * Filled from getOnPlaceList the first time the boarding chooser opens and reused after that,
	 * so index i here must match entry i in getOnPlaceList.
	 */
	ArrayList<String> addressArrays = new ArrayList<>();

	/**
	 * With inSampleSize 2, a 4000x3000 photo decodes at 2000x1500, and dividing each side by 10
	 * gives a 200x150 thumbnail.
	 */
	private static final int SCALE = 10; // 图片压缩比例

	/**
	 * Held as a field so the fetch callbacks can dismiss it; the membership check uses its own
	 * local dialog instead.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Caches the findViewById results once per inflated row and is stored as the row's tag for
	 * reuse.
	 */
	private class PlaneApplicantViewHolder {
		TextView itemAppPlaneTitle;
		TextView itemAppPlaneIsContact;
		EditText itemAppPlaneName;
		TextView item_app_plane_name_title;
		TextView itemAppPlaneCall;

		EditText itemAppPlaneEngFirstName;
		EditText itemAppPlaneEngLastName;

		TextView item_app_plane_birthday_title;
		TextView itemAppPlaneBirthday;
		TextView item_app_plane_phone_title;
		TextView itemAppPlanePhone;
		TextView item_app_plane_passport_title;
		EditText itemAppPlanePassport;
		ImageView itemAppPlanePassportImg;
		TextView itemAppPlaneValidityDate;
		TextView itemAppPlaneGetOnPlace;
	}

	/**
	 * Keeps the host's views and query values and takes the current time for the birthday limit;
	 * nothing is loaded here.
	 */
	public ApplicantPlaneAdapter(Activity activity, LayoutInflater inflater, int productId,
			String selectDate, EditText contactName, EditText contactPhone, TextView btnContactCall) {
		this.activity = activity;
		this.inflater = inflater;
		this.productId = productId;
		this.selectDate = selectDate;
		this.contactName = contactName;
		this.contactPhone = contactPhone;
		this.btnContactCall = btnContactCall;

		nowDate = System.currentTimeMillis();
	}

	/**
	 * Returns 0 while the shared list is null, so the list shows no rows until the host fills it.
	 */
	@Override
	public int getCount() {
		return NormalYuDingActivity.appPlaneList == null ? 0 : NormalYuDingActivity.appPlaneList.size();
	}

	@Override
	public Object getItem(int position) {
		return NormalYuDingActivity.appPlaneList == null ? null
				: NormalYuDingActivity.appPlaneList.get(position);
	}

	/**
	 * Uses the applicant's appNormalId as the row id, or 0 when the list is null.
	 */
	@Override
	public long getItemId(int position) {
		return NormalYuDingActivity.appPlaneList == null ? 0 : NormalYuDingActivity.appPlaneList
				.get(position).appNormalId;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (NormalYuDingActivity.appPlaneList != null && NormalYuDingActivity.appPlaneList.size() > 0) {

		}
		PlaneApplicantViewHolder holder;
		// Inflates and looks up views only for a new row, and a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_applicant_plane_list, parent, false);
			holder = new PlaneApplicantViewHolder();
			holder.itemAppPlaneTitle = (TextView) convertView.findViewById(R.id.item_app_plane_title);
			holder.itemAppPlaneIsContact = (TextView) convertView
					.findViewById(R.id.item_app_plane_is_contact);
			holder.itemAppPlaneName = (EditText) convertView.findViewById(R.id.item_app_plane_name);
			holder.itemAppPlaneCall = (TextView) convertView.findViewById(R.id.item_app_plane_call);
			holder.itemAppPlaneEngFirstName = (EditText) convertView.findViewById(R.id.item_app_plane_eng_first_name);
			holder.itemAppPlaneEngLastName = (EditText) convertView.findViewById(R.id.item_app_plane_eng_last_name);
			holder.itemAppPlaneBirthday = (TextView) convertView
					.findViewById(R.id.item_app_plane_birthday);
			holder.itemAppPlanePhone = (TextView) convertView.findViewById(R.id.item_app_plane_phone);
			holder.itemAppPlanePassport = (EditText) convertView
					.findViewById(R.id.item_app_plane_passport);
			holder.itemAppPlanePassportImg = (ImageView) convertView
					.findViewById(R.id.item_app_plane_passport_img);
			holder.itemAppPlaneValidityDate = (TextView) convertView
					.findViewById(R.id.item_app_plane_credentials_validity_date);
			holder.itemAppPlaneGetOnPlace = (TextView) convertView
					.findViewById(R.id.item_app_plane_geton_place);

			holder.item_app_plane_name_title = (TextView) convertView.findViewById(R.id.item_app_plane_name_title);
			holder.item_app_plane_birthday_title = (TextView) convertView.findViewById(R.id.item_app_plane_birthday_title);
			holder.item_app_plane_phone_title = (TextView) convertView.findViewById(R.id.item_app_plane_phone_title);
			holder.item_app_plane_passport_title = (TextView) convertView.findViewById(R.id.item_app_plane_passport_title);

			convertView.setTag(holder);
		} else {
			holder = (PlaneApplicantViewHolder) convertView.getTag();
		}
		//first applicant's fields are marked as required
		if (position == 0) {
			holder.item_app_plane_name_title.setText(Html
					.fromHtml("中文姓名<font color='#EE0000'> *</font>"));
			holder.item_app_plane_birthday_title.setText(Html
					.fromHtml("出生日期<font color='#EE0000'> *</font>"));
			holder.item_app_plane_phone_title.setText(Html
					.fromHtml("電話/會員號碼<font color='#EE0000'> *</font>"));
		} else {
			holder.item_app_plane_name_title.setText("中文姓名");
			holder.item_app_plane_birthday_title.setText("出生日期");
			holder.item_app_plane_phone_title.setText("電話/會員號碼");
		}

		//first seat put is contact
		if (position == 0) {
			holder.itemAppPlaneIsContact.setVisibility(View.VISIBLE);
			holder.itemAppPlaneIsContact.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(
					NormalYuDingActivity.appPlaneList.get(0).isContact ? R.drawable.btn_checkbox_checked
							: R.drawable.btn_checkbox_unchecked), null, null, null);
		} else {
			holder.itemAppPlaneIsContact.setVisibility(View.GONE);
		}

		// Builds the heading from the 1-based position and personKind; for example, position 2
		// with personKind 2 gives "第3個報名者信息:(小童)", and a kind outside 0 to 4 gets no suffix.
		String title = "第" + (position + 1) + "個報名者信息:";
		if (NormalYuDingActivity.appPlaneList.get(position).personKind == 0) {
			title = title + "(成人)";
		} else if (NormalYuDingActivity.appPlaneList.get(position).personKind == 1) {
			title = title + "(會員)";
		} else if (NormalYuDingActivity.appPlaneList.get(position).personKind == 2) {
			title = title + "(小童)";
		} else if (NormalYuDingActivity.appPlaneList.get(position).personKind == 3) {
			title = title + "(嬰兒)";
		} else if (NormalYuDingActivity.appPlaneList.get(position).personKind == 4) {
			title = title + "(會員,已过期)";
		}
		holder.itemAppPlaneTitle.setText(title);

		// Every bind pushes model values into the views, so text typed into an EditText that never
		// lost focus is replaced by the stored value when the row is rebound.
		holder.itemAppPlaneName
				.setText(NormalYuDingActivity.appPlaneList.get(position).appNormalName);

		// When no form of address is stored, "先生" is only displayed and not written to the model,
		// although the contact toggle copies this displayed text.
		if (NormalYuDingActivity.appPlaneList.get(position).appNormalCall != null
				&& !"".equals(NormalYuDingActivity.appPlaneList.get(position).appNormalCall)) {
			holder.itemAppPlaneCall
					.setText(NormalYuDingActivity.appPlaneList.get(position).appNormalCall);
		} else {
			holder.itemAppPlaneCall.setText("先生");
		}

		holder.itemAppPlaneEngFirstName
				.setText(NormalYuDingActivity.appPlaneList.get(position).appPlaneEngFirstName);
		holder.itemAppPlaneEngLastName
				.setText(NormalYuDingActivity.appPlaneList.get(position).appPlaneEngLastName);
		holder.itemAppPlaneBirthday
				.setText(NormalYuDingActivity.appPlaneList.get(position).appNormalBirthday);
		holder.itemAppPlanePhone
				.setText(NormalYuDingActivity.appPlaneList.get(position).appNormalPhone);
		holder.itemAppPlanePassport
				.setText(NormalYuDingActivity.appPlaneList.get(position).appPlanePassport);
		holder.itemAppPlaneValidityDate
				.setText(NormalYuDingActivity.appPlaneList.get(position).appPlaneValidityDate);
		// Each applicant must carry a non-null getOnPlace, because its address is read here
		// without a check.
		holder.itemAppPlaneGetOnPlace
				.setText(NormalYuDingActivity.appPlaneList.get(position).getOnPlace.getOnAddress);

		// Clears any Glide request still tied to this recycled ImageView, so an earlier row's
		// image cannot finish loading into this row.
		Glide.clear(holder.itemAppPlanePassportImg);
		// A remote image path comes first and a local file path second; with neither set, the add
		// icon is shown.
		if (NormalYuDingActivity.appPlaneList.get(position).appPlanePassportImg != null
				&& NormalYuDingActivity.appPlaneList.get(position).appPlanePassportImg.length() > 0) {
			Glide.with(activity).load(NormalYuDingActivity.appPlaneList.get(position).appPlanePassportImg)
					.placeholder(R.drawable.loading_spinner).thumbnail(0.1f).fitCenter()
					.into(holder.itemAppPlanePassportImg);
		} else if (NormalYuDingActivity.appPlaneList.get(position).appPlanePassportLocalUrl != null
				&& NormalYuDingActivity.appPlaneList.get(position).appPlanePassportLocalUrl.length() > 0) {
			System.out.println(NormalYuDingActivity.appPlaneList.get(position).appPlanePassportLocalUrl);
			// Decodes at half size, then shrinks again by SCALE, and recycles the intermediate
			// bitmap because only the scaled copy is shown.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(
					NormalYuDingActivity.appPlaneList.get(position).appPlanePassportLocalUrl,
					options);
			if (bm != null) {
				Bitmap newBitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / SCALE,
						bm.getHeight() / SCALE);
				bm.recycle();
				holder.itemAppPlanePassportImg.setImageBitmap(newBitmap);
			}
		} else {
			holder.itemAppPlanePassportImg.setImageResource(R.drawable.logo_add);
		}

		// A final copy of the holder for the listeners. All listeners are set again on every bind
		// with the current position, so a recycled row writes to the applicant it now shows.
		final PlaneApplicantViewHolder holder2 = holder;
		holder.itemAppPlaneCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen form of address goes to the view and the model, and also to
				// btnContactCall when row 0 is the contact.
				final String callArrays[] = activity.getResources().getStringArray(R.array.call_arrays);
				new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
						.setTitle("稱呼")
						.setItems(callArrays,
								new DialogBuilder.OnDialogItemClickListener() {

									@Override
									public void onDialogItemClick(Context context,
											DialogBuilder builder, Dialog dialog, int which) {
										holder2.itemAppPlaneCall.setText("" + callArrays[which]);
										NormalYuDingActivity.appPlaneList.get(position).appNormalCall = callArrays[which];
										if (position == 0 && NormalYuDingActivity.appPlaneList.get(0).isContact) { // if
											// is
											// contact
											btnContactCall.setText(callArrays[which]);
										}
									}
								}).create().show();
			}
		});

		holder.itemAppPlaneBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				int nYear = c.get(Calendar.YEAR);
				int nMonth = c.get(Calendar.MONTH);
				int nDay = c.get(Calendar.DAY_OF_MONTH);

				// A stored date must be in the form year-month-day with numeric parts. The month
				// is reduced by one because the picker counts months from zero, so "2015-03-07"
				// opens at year 2015, month index 2, day 7.
				if (NormalYuDingActivity.appPlaneList.get(position).appNormalBirthday != null
						&& !"".equals(NormalYuDingActivity.appPlaneList.get(position).appNormalBirthday)) {
					String ss[] = NormalYuDingActivity.appPlaneList.get(position).appNormalBirthday
							.split("-");
					nYear = Integer.parseInt(ss[0]);
					nMonth = Integer.parseInt(ss[1]) - 1;
					nDay = Integer.parseInt(ss[2]);
				}

				DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int yearItem,
									int monthOfYear, int dayOfMonth) {

								// Adds one back to the zero-based month, so the stored string
								// keeps the dash-separated form that the parser above reads.
								String birthDay = yearItem + "-"
										+ StaticUtils.format(monthOfYear + 1)
										+ "-"
										+ StaticUtils.format(dayOfMonth);

								holder2.itemAppPlaneBirthday.setText(birthDay);
								NormalYuDingActivity.appPlaneList.get(position).appNormalBirthday = birthDay;
							}
						},
						nYear,
						nMonth,
						nDay
				);

				DatePicker datePicker = datePickerDialog.getDatePicker();

				// Children (kind 2) and infants (kind 3) get a lower limit from the host's
				// personalPrice values; every kind is capped at nowDate.
				if (NormalYuDingActivity.appPlaneList.get(position).personKind == 2) {
					datePicker.setMinDate(NormalYuDingActivity.personalPrice.childMaxB);
				} else if (NormalYuDingActivity.appPlaneList.get(position).personKind == 3) {
					datePicker.setMinDate(NormalYuDingActivity.personalPrice.babyMaxB);
				}

				datePicker.setMaxDate(nowDate);
				datePickerDialog.show();
			}
		});

		// Same parsing and storing as the birthday, but this picker has no minimum or maximum
		// date.
		holder.itemAppPlaneValidityDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar c = Calendar.getInstance();
				int nYear = c.get(Calendar.YEAR);
				int nMonth = c.get(Calendar.MONTH);
				int nDay = c.get(Calendar.DAY_OF_MONTH);

				if (NormalYuDingActivity.appPlaneList.get(position).appPlaneValidityDate != null
						&& !"".equals(NormalYuDingActivity.appPlaneList.get(position).appPlaneValidityDate)) {
					String ss[] = NormalYuDingActivity.appPlaneList.get(position).appPlaneValidityDate
							.split("-");
					nYear = Integer.parseInt(ss[0]);
					nMonth = Integer.parseInt(ss[1]) - 1;
					nDay = Integer.parseInt(ss[2]);
				}

				DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int yearItem,
									int monthOfYear, int dayOfMonth) {
								String vDay = yearItem + "-"
										+ StaticUtils.format(monthOfYear + 1)
										+ "-" + StaticUtils.format(dayOfMonth);

								holder2.itemAppPlaneValidityDate.setText(vDay);
								NormalYuDingActivity.appPlaneList.get(position).appPlaneValidityDate = vDay;
							}
						},
						nYear,
						nMonth,
						nDay
				);
				datePickerDialog.show();
			}
		});

		// The name is saved only when the field loses focus, trimmed, and is copied to contactName
		// when row 0 is the contact.
		holder.itemAppPlaneName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					NormalYuDingActivity.appPlaneList.get(position).appNormalName = holder2.itemAppPlaneName
							.getText().toString().trim();
					if (position == 0 && NormalYuDingActivity.appPlaneList.get(0).isContact) { // if
						// is
						// contact
						contactName.setText(holder2.itemAppPlaneName.getText().toString().trim());
					}
				}
			}
		});

		// The English first and last names follow the same rule: they are saved trimmed only when
		// the field loses focus.
		holder.itemAppPlaneEngFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					NormalYuDingActivity.appPlaneList.get(position).appPlaneEngFirstName = holder2.itemAppPlaneEngFirstName
							.getText().toString().trim();
				}
			}
		});

		holder.itemAppPlaneEngLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					NormalYuDingActivity.appPlaneList.get(position).appPlaneEngLastName = holder2.itemAppPlaneEngLastName
							.getText().toString().trim();
				}
			}
		});
		// The phone is edited in a dialog that starts with the number currently shown; the dialog
		// is not cancelable, so its only button closes it and applies the value.
		holder.itemAppPlanePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("請輸入號碼");
				builder.setCancelable(false);
				View dialogView = View.inflate(activity, R.layout.dialog_edit_text, null);
				final EditText editText = dialogView.findViewById(R.id.dialog_et);
				editText.setText(holder2.itemAppPlanePhone.getText().toString().trim());//賦值原先選的號碼
				builder.setView(dialogView);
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
			// Stores the number first, so the duplicate count in checkMemberPhone already includes
			// this row. Kinds 2 and 3 and empty input skip the check. The contact copy reads the
			// view after the duplicate check, so a rejected duplicate copies an empty number.
			private void checkPhone(String s) {
				holder2.itemAppPlanePhone.setText(s);
				NormalYuDingActivity.appPlaneList.get(position).appNormalPhone = s;
				if (NormalYuDingActivity.appPlaneList.get(position).personKind != 2
						&& NormalYuDingActivity.appPlaneList.get(position).personKind != 3) {
					if (!TextUtils.isEmpty(s)) {
						checkMemberPhone(s, position, holder2.itemAppPlanePhone);
					}
				}
				if (position == 0 && NormalYuDingActivity.appPlaneList.get(0).isContact) { // if is contact
					contactPhone.setText(holder2.itemAppPlanePhone.getText().toString().trim());
				}
			}
		});

		// The passport number is saved trimmed only when the field loses focus.
		holder.itemAppPlanePassport.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					NormalYuDingActivity.appPlaneList.get(position).appPlanePassport = holder2.itemAppPlanePassport
							.getText().toString().trim();
				}
			}
		});

		holder.itemAppPlaneGetOnPlace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With places already loaded, a chooser opens; otherwise a fetch starts, and the
				// user has to tap again to choose once it completes.
				if (NormalYuDingActivity.getOnPlaceList != null
						&& NormalYuDingActivity.getOnPlaceList.size() > 0) {
					// Labels are built only while the list is empty, so later taps reuse the first
					// set even if getOnPlaceList is reloaded.
					if (addressArrays != null && addressArrays.size() == 0) {
						for (int i = 0; i < NormalYuDingActivity.getOnPlaceList.size(); i++) {
							addressArrays.add(NormalYuDingActivity.getOnPlaceList.get(i).getOnAddress);
						}
					}

					new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
							.setTitle("請選擇上車地點")
							.setItems(inflater, addressArrays,
									new DialogBuilder.OnDialogItemClickListener() {

										@Override
										public void onDialogItemClick(Context context,
												DialogBuilder builder, Dialog dialog, int which) {
											holder2.itemAppPlaneGetOnPlace.setText("" + addressArrays.get(which));

											// The same index picks the GetOnPlace object, which
											// relies on addressArrays and getOnPlaceList having
											// the same order.
											GetOnPlace G = NormalYuDingActivity.getOnPlaceList.get(which);
											NormalYuDingActivity.appPlaneList.get(position).getOnPlace = G;

											dialog.cancel();
										}
									}).create().show();
				} else {
					getWebGetOnAddress();
				}

			}
		});

		// Unchecking only clears the flag and leaves the contact views as they are. Checking
		// copies the row's current view text, not the model values, so the name shows what is on
		// screen even if it has not been saved yet.
		holder.itemAppPlaneIsContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NormalYuDingActivity.appPlaneList.get(0).isContact) {
					NormalYuDingActivity.appPlaneList.get(0).isContact = false;

					holder2.itemAppPlaneIsContact
							.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(
									R.drawable.btn_checkbox_unchecked), null, null, null);
				} else {
					NormalYuDingActivity.appPlaneList.get(0).isContact = true;

					holder2.itemAppPlaneIsContact
							.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(
									R.drawable.btn_checkbox_checked), null, null, null);
					contactName.setText(holder2.itemAppPlaneName.getText().toString().trim());
					contactPhone.setText(holder2.itemAppPlanePhone.getText().toString().trim());
					btnContactCall.setText(holder2.itemAppPlaneCall.getText().toString());
				}
			}
		});

		// Records this row in select_plane_position before opening the camera (request code 1002)
		// or the picker (request code 1001), so the activity can tell which applicant the returned
		// image belongs to.
		holder.itemAppPlanePassportImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticUtils.virbate(activity);
				new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
						.setTitle("上傳護照")
						.setItems(phoneMethod,
								new DialogBuilder.OnDialogItemClickListener() {
									@Override
									public void onDialogItemClick(Context context,
											DialogBuilder builder, Dialog dialog, int which) {
										NormalYuDingActivity.select_plane_position = position;
										if (which == 0) {
											Util.selectPicFromCamera(activity, 1002);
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
	 * Counts how many applicants have this number, including row p, which checkPhone has already
	 * stored. A count of 2 means another applicant has it; for example, if rows 0 and 2 both hold
	 * "91234567", confirming row 2 clears row 2's view and stored number before any request is
	 * sent.
	 */
	private void checkMemberPhone(String sPhone, final int p, final TextView tvPhone) {
		// check phone format and whether it is already taken by another applicant
		if (StaticUtils.checkPhone(sPhone)) {
			int kc = 0;
			for (int i = 0; i < NormalYuDingActivity.appPlaneList.size(); i++) {
				if (sPhone.equals(NormalYuDingActivity.appPlaneList.get(i).appNormalPhone)) {
					kc++;
					if (kc == 2) {
						Toast.makeText(activity, "報名者電話號碼不能重複", Toast.LENGTH_SHORT).show();
						tvPhone.setText("");
						NormalYuDingActivity.appPlaneList.get(p).appNormalPhone = "";
						return;
					}
				}
			}

			// The user can dismiss the dialog, but the request still runs and its callbacks still
			// fire.
			final ProgressDialog pDialog = ProgressDialog.show(
					activity,
					"",
					activity.getResources().getString(R.string.loading),
					false
			);
			pDialog.setCancelable(true);
			RequestDataTool.getInstance(activity).requestDataUseGet(
					HttpsUrl.url38 + sPhone,
					new RequestDataTool.SuccessfulRequestData() {
						@Override
						public void onSuccess(String json) {
							pDialog.dismiss();
							// Joins the two integers with the shared separator; for example,
							// result 1 and isExpired 0 give "1", the separator, then "0". A parse
							// failure falls back to 0 and 0, which setResult treats as a
							// non-member.
							String result = "";
							try {
								JSONObject jsonObject = new JSONObject(json);
								result += jsonObject.getInt("result") + StaticUtils.ydpDecollator;
								result += jsonObject.getInt("isExpired");
							} catch (Exception e) {
								e.printStackTrace();
								result = "0" + StaticUtils.ydpDecollator + "0";
							}

							// A late reply for a phone that was changed meanwhile is dropped.
							if (sPhone.equals(NormalYuDingActivity.appPlaneList.get(p).appNormalPhone)) {
								setResult(result, p);
							}
						}
					},
					new RequestDataTool.FailRequestData() {
						@Override
						public void onFail(String s) {
							pDialog.dismiss();
							ToastUtils.showToast(activity, activity.getString(R.string.network_error));
						}
					}
			);
		} else {
			Toast.makeText(activity, "電話號碼格式不正確", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps "0" to a non-member with personKind 0, "1" plus "0" to a current member with kind 1,
	 * and "1" plus "1" to an expired member with kind 4. Any other pair changes nothing, but the
	 * broadcast is still sent.
	 */
	private void setResult(String result, int p) {
		// String.split takes a regular expression, so the separator is matched as a pattern. It
		// must be the same value that onSuccess joins with.
		String s[] = ("" + result).split(StaticUtils.ydpDecollator);
		if ("0".equals(s[0])) {
			NormalYuDingActivity.appPlaneList.get(p).isMember = 0;
			NormalYuDingActivity.appPlaneList.get(p).personKind = 0;

			ToastUtils.showToast(activity, "非會員");
		} else if ("1".equals(s[0])) {
			if ("0".equals(s[1])) {
				NormalYuDingActivity.appPlaneList.get(p).isMember = 1;
				NormalYuDingActivity.appPlaneList.get(p).personKind = 1;

				ToastUtils.showToast(activity, "會員狀態正常");
			} else if ("1".equals(s[1])) {
				NormalYuDingActivity.appPlaneList.get(p).isMember = 1;
				NormalYuDingActivity.appPlaneList.get(p).personKind = 4;

				ToastUtils.showToast(activity, "會員已過期");
			}
		}

		// Sent for every reply that reaches this method, whichever branch ran, because the heading
		// text depends on personKind.
		activity.sendBroadcast(new Intent("freshen_app_list_view"));
	}

	/**
	 * Called only while getOnPlaceList is empty. The list is cleared and the results are added,
	 * and the user taps again to pick, at which point addressArrays is built from them.
	 */
	private void getWebGetOnAddress() {

		progressDialog = ProgressDialog.show(
				activity,
				"",
				activity.getResources().getString(R.string.loading),
				false
		);

		progressDialog.setCancelable(true);

		// The query is built from the product id and the selected date held since construction.
		RequestDataTool.getInstance(activity).requestDataUseGet(
				HttpsUrl.url14 + productId + "&date=" + selectDate,
				new RequestDataTool.SuccessfulRequestData() {
					@Override
					public void onSuccess(String json) {

						progressDialog.dismiss();

						// The list is cleared before parsing, so if the JSON breaks partway, only
						// the entries read before the error remain.
						NormalYuDingActivity.getOnPlaceList.clear();
						try {
							JSONArray jsonArray = new JSONArray(json);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								GetOnPlace GOP = new GetOnPlace();
								GOP.getOnId = jsonObj.getInt("getOnId");
								GOP.getOnAddress = jsonObj.getString("getOnAddress");
								NormalYuDingActivity.getOnPlaceList.add(GOP);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// An empty result, whether from no places or a parse failure, shows a
						// toast, and the next tap fetches again.
						if (NormalYuDingActivity.getOnPlaceList.size() == 0) {
							ToastUtils.showToast(activity, "沒有可供選擇的上次地點");
						}
					}
				},

				new RequestDataTool.FailRequestData() {
					@Override
					public void onFail(String s) {
						// On failure only the dialog is dismissed, and getOnPlaceList keeps
						// whatever it held before.
						progressDialog.dismiss();
					}
				}
		);
	}

	// choose photo
	private void enterChoosePhoto() {
		// Opens the picker with no preselected photos and a limit of one, and its result comes
		// back to the activity under request code 1001.
		ArrayList<PhotoModel> choosed = new ArrayList<>();
		Intent intent = new Intent(activity, PhotoSelectorActivity.class);
		intent.putExtra("key_max", 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selected", choosed);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivityForResult(intent, 1001);
	}
}
