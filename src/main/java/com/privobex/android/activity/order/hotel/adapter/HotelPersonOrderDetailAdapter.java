/*
 * Shows one row per room of a hotel order, each row listing two guests with a name, a form of
 * address and a phone. The adapter keeps no list of its own. Its count, items and ids all come
 * from the static list HOrderDetailActivity.hotelPersonList. Edits go back into that same list: a
 * form of address picked in a dialog is written at once, and a name or phone is written when its
 * field loses focus. A field that already holds a value when its row is bound is disabled, so only
 * blank fields can be filled in.
 */
package com.privobex.android.activity.order.hotel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.hotel.HotelYuDingActivity;
import com.privobex.android.activity.order.hotel.HOrderDetailActivity;
import com.privobex.android.bean.HotelPerson;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.StaticUtils;

public class HotelPersonOrderDetailAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	/**
	 * Holds the entry for the row being bound, and is reassigned on every getView call. It starts
	 * as an empty HotelPerson, and getView keeps whatever it last held when the list is null or
	 * empty.
	 */
	HotelPerson hotelPerson = new HotelPerson();
	/**
	 * Room type is the same for every row and appears only in the row title.
	 */
	String roomType;

	public HotelPersonOrderDetailAdapter(Context context, LayoutInflater inflater, String roomType) {
		this.context = context;
		this.inflater = inflater;
		this.roomType = roomType;
	}

	@Override
	public int getCount() {
		// Unlike getItem and getItemId, this reads the size with no null check, so the static list
		// must exist before the adapter is attached.
		return HOrderDetailActivity.hotelPersonList.size();
	}

	@Override
	public Object getItem(int position) {
		return HOrderDetailActivity.hotelPersonList == null ? null
				: HOrderDetailActivity.hotelPersonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the entry's hotelPersonId, or 0 when the list is null.
		return HOrderDetailActivity.hotelPersonList == null ? 0 : HOrderDetailActivity.hotelPersonList
				.get(position).hotelPersonId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (HOrderDetailActivity.hotelPersonList != null && HOrderDetailActivity.hotelPersonList.size() > 0) {
			hotelPerson = HOrderDetailActivity.hotelPersonList.get(position);
		}
		HotelPersonViewHolder hotelViewHolder;
		// A new row view is inflated and its seven child views are looked up once. The holder is
		// then stored in the view's tag, so a recycled view reuses those lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_detail_hotel_person_list_view, parent, false);
			hotelViewHolder = new HotelPersonViewHolder();
			hotelViewHolder.itemHotelPersonTitle = (TextView) convertView
					.findViewById(R.id.item_order_detail_hotel_person_title);
			hotelViewHolder.itemHotelPersonName = (EditText) convertView
					.findViewById(R.id.item_order_detail_hotel_person_name_01);
			hotelViewHolder.itemHotelPersonCall = (TextView) convertView
					.findViewById(R.id.item_order_detail_hotel_person_call_01);
			hotelViewHolder.itemHotelPersonPhone = (EditText) convertView
					.findViewById(R.id.item_order_detail_hotel_person_phone_01);
			hotelViewHolder.itemHotelPersonName_02 = (EditText) convertView
					.findViewById(R.id.item_order_detail_hotel_person_name_02);
			hotelViewHolder.itemHotelPersonCall_02 = (TextView) convertView
					.findViewById(R.id.item_order_detail_hotel_person_call_02);
			hotelViewHolder.itemHotelPersonPhone_02 = (EditText) convertView
					.findViewById(R.id.item_order_detail_hotel_person_phone_02);
			convertView.setTag(hotelViewHolder);
		} else {
			hotelViewHolder = (HotelPersonViewHolder) convertView.getTag();
		}
		// 标题显示的房间序号：每行一間房，position +1；房型為訂單的房型
		hotelViewHolder.itemHotelPersonTitle.setText("第" + (position + 1) + "間房" + roomType + "的住客名單:");
		hotelViewHolder.itemHotelPersonName.setText(hotelPerson.hotelPersonName);
		hotelViewHolder.itemHotelPersonPhone.setText(hotelPerson.hotelPersonPhone);
		// A null or empty form of address shows "先生" on screen only. The list entry stays unset
		// until the user picks a value in the dialog.
		if (hotelPerson.hotelPersonCall != null && !"".equals(hotelPerson.hotelPersonCall)) {
			hotelViewHolder.itemHotelPersonCall.setText(hotelPerson.hotelPersonCall);
		} else {
			hotelViewHolder.itemHotelPersonCall.setText("先生");
		}

		hotelViewHolder.itemHotelPersonName_02.setText(hotelPerson.hotelPersonName2);
		hotelViewHolder.itemHotelPersonPhone_02.setText(hotelPerson.hotelPersonPhone2);
		// Applies the same display default to the second guest's form of address.
		if (hotelPerson.hotelPersonCall2 != null && !"".equals(hotelPerson.hotelPersonCall2)) {
			hotelViewHolder.itemHotelPersonCall_02.setText(hotelPerson.hotelPersonCall2);
		} else {
			hotelViewHolder.itemHotelPersonCall_02.setText("先生");
		}
		
		// Enabled state is decided from the list entry at this position, which is the same entry
		// as hotelPerson when the list is non-empty. Each field is set explicitly to enabled or
		// disabled, because a recycled view may still be disabled from the row it showed before.
		if (HOrderDetailActivity.hotelPersonList.get(position).hotelPersonName!=null&&!"".equals(HOrderDetailActivity.hotelPersonList.get(position).hotelPersonName)) {
			hotelViewHolder.itemHotelPersonName.setEnabled(false);
		}else {
			hotelViewHolder.itemHotelPersonName.setEnabled(true);
		}
		if (HOrderDetailActivity.hotelPersonList.get(position).hotelPersonPhone!=null&&!"".equals(HOrderDetailActivity.hotelPersonList.get(position).hotelPersonPhone)) {
			hotelViewHolder.itemHotelPersonPhone.setEnabled(false);
		}else {
			hotelViewHolder.itemHotelPersonPhone.setEnabled(true);
		}
		if (HOrderDetailActivity.hotelPersonList.get(position).hotelPersonName2!=null&&!"".equals(HOrderDetailActivity.hotelPersonList.get(position).hotelPersonName2)) {
			hotelViewHolder.itemHotelPersonName_02.setEnabled(false);
		}else {
			hotelViewHolder.itemHotelPersonName_02.setEnabled(true);
		}
		if (HOrderDetailActivity.hotelPersonList.get(position).hotelPersonPhone2!=null&&!"".equals(HOrderDetailActivity.hotelPersonList.get(position).hotelPersonPhone2)) {
			hotelViewHolder.itemHotelPersonPhone_02.setEnabled(false);
		}else {
			hotelViewHolder.itemHotelPersonPhone_02.setEnabled(true);
		}
		
		// A final copy of the holder, so the anonymous listeners below can reach this row's views.
		final HotelPersonViewHolder holder = hotelViewHolder;
		hotelViewHolder.itemHotelPersonCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is sized from StaticUtils with integer math: width × 4 / 5 and height
				// × 3 / 5. For example, 1080 × 1920 gives 864 × 1152.
				final String[] callArrays = context.getResources().getStringArray(R.array.call_arrays);
				new DialogBuilder(context, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
						.setTitle("稱呼").setItems(callArrays, new DialogBuilder.OnDialogItemClickListener() {

							@Override
							public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog,
									int which) {
								// The picked option updates both the label and the list entry at
								// once, so this value needs no focus change to be saved.
								holder.itemHotelPersonCall.setText("" + callArrays[which]);
								HOrderDetailActivity.hotelPersonList.get(position).hotelPersonCall = callArrays[which];
							}
						}).create().show();
			}
		});
		
		// Typed text reaches the shared list only when the field loses focus, trimmed; the update
		// button clears the focus first. The listener is set again on every
		// bind so that it targets the current position, not the row the view was first built for.
		hotelViewHolder.itemHotelPersonName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					HOrderDetailActivity.hotelPersonList.get(position).hotelPersonName=holder.itemHotelPersonName.getText().toString().trim();
				}
			}
		});
		hotelViewHolder.itemHotelPersonPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					// Works like the name listener but writes hotelPersonPhone, trimmed, when the
					// field loses focus.
					HOrderDetailActivity.hotelPersonList.get(position).hotelPersonPhone=holder.itemHotelPersonPhone.getText().toString().trim();
				}
			}
		});
		
		// Same picker as the first guest's, but it writes hotelPersonCall2 and updates the second
		// label.
		hotelViewHolder.itemHotelPersonCall_02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String[] callArrays = context.getResources().getStringArray(R.array.call_arrays);
				new DialogBuilder(context, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
						.setTitle("稱呼").setItems(callArrays, new DialogBuilder.OnDialogItemClickListener() {
					
					@Override
					public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog,
							int which) {
						holder.itemHotelPersonCall_02.setText("" + callArrays[which]);
						HOrderDetailActivity.hotelPersonList.get(position).hotelPersonCall2 = callArrays[which];
					}
				}).create().show();
			}
		});
		// The second guest's name and phone listeners follow the first guest's, writing
		// hotelPersonName2 and hotelPersonPhone2.
		hotelViewHolder.itemHotelPersonName_02.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					HOrderDetailActivity.hotelPersonList.get(position).hotelPersonName2=holder.itemHotelPersonName_02.getText().toString().trim();
				}
			}
		});
		hotelViewHolder.itemHotelPersonPhone_02.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					HOrderDetailActivity.hotelPersonList.get(position).hotelPersonPhone2=holder.itemHotelPersonPhone_02.getText().toString().trim();
				}
			}
		});
		
		// The returned view carries fresh listeners tied to this position. Any listeners from an
		// earlier binding have been replaced, because each set call swaps out the previous one.
		return convertView;
	}

	/**
	 * Caches the seven views of one row: the room title, plus the name, form of address and phone
	 * for each of the two guests.
	 */
	private class HotelPersonViewHolder {
		TextView itemHotelPersonTitle;
		EditText itemHotelPersonName;
		TextView itemHotelPersonCall;
		EditText itemHotelPersonPhone;
		EditText itemHotelPersonName_02;
		TextView itemHotelPersonCall_02;
		EditText itemHotelPersonPhone_02;
	}
}
