/*
 * Binds the static guest list held on HotelYuDingActivity to editable rows, one row per guest, and
 * writes edits back into that same list. getView takes the guest at the row's position, inflates a
 * row or reuses a recycled one through a view holder, and groups rows in pairs under a per-room
 * heading. It then attaches listeners that store a picked title at once, and store the name and
 * phone when their fields lose focus. The list must exist before the list view asks for rows.
 */
package com.privobex.android.activity.kind.hotel.adapter;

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
import com.privobex.android.bean.HotelPerson;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.StaticUtils;

/**
 * 酒店预订--个人信息的Adapter
 * 
 */
public class HotelPersonAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	/**
	 * Holds the guest bound by the latest getView call. It starts as an empty HotelPerson and
	 * keeps its previous value when the list is empty.
	 */
	HotelPerson hotelPerson = new HotelPerson();

	/**
	 * 构造
	 * 
	 * @param context
	 * @param inflater
	 */
	public HotelPersonAdapter(Context context, LayoutInflater inflater) {
		super();
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// Unlike getItem and getItemId, this does not test the list for null, so the list has to
		// be non-null whenever the list view counts rows.
		return HotelYuDingActivity.hotelPersonList.size();
	}

	@Override
	public Object getItem(int position) {
		return HotelYuDingActivity.hotelPersonList == null ? null
				: HotelYuDingActivity.hotelPersonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the guest's hotelPersonId, or 0 when the list is null.
		return HotelYuDingActivity.hotelPersonList == null ? 0
				: HotelYuDingActivity.hotelPersonList.get(position).hotelPersonId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (HotelYuDingActivity.hotelPersonList != null
				&& HotelYuDingActivity.hotelPersonList.size() > 0) {
			// The bindings below read this field, while the listeners look the guest up again by
			// position when they fire.
			hotelPerson = HotelYuDingActivity.hotelPersonList.get(position);
		}

		HotelPersonViewHolder hotelViewHolder;
		// Child views are looked up only for a newly inflated row; a recycled row gets its lookups
		// back from the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_hotel_person_list_view, parent, false);

			hotelViewHolder = new HotelPersonViewHolder();
			hotelViewHolder.itemHotelPersonTitle = (TextView) convertView
					.findViewById(R.id.item_hotel_person_title);
			hotelViewHolder.itemHotelPersonName = (EditText) convertView
					.findViewById(R.id.item_hotel_person_name);
			hotelViewHolder.itemHotelPersonCall = (TextView) convertView
					.findViewById(R.id.item_hotel_person_call);
			hotelViewHolder.itemHotelPersonPhone = (EditText) convertView
					.findViewById(R.id.item_hotel_person_phone);
			hotelViewHolder.itemHotelPersonWhiteLine = convertView
					.findViewById(R.id.item_hotel_person_white_line);

			convertView.setTag(hotelViewHolder);
		} else {
			hotelViewHolder = (HotelPersonViewHolder) convertView.getTag();
		}

		// 如果是偶数
		if (position % 2 == 0) {
			hotelViewHolder.itemHotelPersonTitle.setVisibility(View.VISIBLE);
			// Integer division gives the room number (position+1)/2+1: position 0 gives 1,
			// position 2 gives 2, position 4 gives 3.
			hotelViewHolder.itemHotelPersonTitle.setText("第"
					+ ((position + 1) / 2 + 1) + "間房"
					+ HotelYuDingActivity.sRoomTypeContext + "的住客名單:");
			hotelViewHolder.itemHotelPersonWhiteLine.setVisibility(View.GONE);
		} else {
			hotelViewHolder.itemHotelPersonTitle.setVisibility(View.GONE);
			hotelViewHolder.itemHotelPersonWhiteLine.setVisibility(View.VISIBLE);
		}

		// This replaces whatever a recycled row showed, so text typed on another position that was
		// not yet saved by focus loss is lost.
		hotelViewHolder.itemHotelPersonName
				.setText(hotelPerson.hotelPersonName);
		hotelViewHolder.itemHotelPersonPhone
				.setText(hotelPerson.hotelPersonPhone);

		// A null or empty title shows 先生 only on screen; the list entry stays empty until a title
		// is picked.
		if (hotelPerson.hotelPersonCall == null
				|| "".equals(hotelPerson.hotelPersonCall)) {
			hotelViewHolder.itemHotelPersonCall.setText("先生");
		} else {
			hotelViewHolder.itemHotelPersonCall
					.setText(hotelPerson.hotelPersonCall);
		}

		// The anonymous listeners need a final copy of the holder. They are attached again on
		// every call, so a recycled row writes to its current position rather than the one it was
		// built for.
		final HotelPersonViewHolder holder = hotelViewHolder;
		hotelViewHolder.itemHotelPersonCall
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final String[] callArrays = context.getResources()
								.getStringArray(R.array.call_arrays);
						// The dialog is four fifths of StaticUtils.sysWidth wide and three fifths
						// of sysHeight tall; for example, a width of 1080 gives 864.
						new DialogBuilder(
								context,
								StaticUtils.sysWidth * 4 / 5,
								StaticUtils.sysHeight * 3 / 5)
								.setTitle("稱呼")
								.setItems(callArrays,
										new DialogBuilder.OnDialogItemClickListener() {
											@Override
											public void onDialogItemClick(
													Context context,
													DialogBuilder builder,
													Dialog dialog, int p) {
												// Picking item p updates the label and the guest's
												// hotelPersonCall in the shared list together.
												holder.itemHotelPersonCall
														.setText(""
																+ callArrays[p]);
												HotelYuDingActivity.hotelPersonList
														.get(position).hotelPersonCall = callArrays[p];
											}
										}).create().show();
					}
				});

		hotelViewHolder.itemHotelPersonName
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						// The name is trimmed and stored only when the field loses focus, so text
						// still being edited is not yet in the list.
						if (!hasFocus) {
							HotelYuDingActivity.hotelPersonList
									.get(position).hotelPersonName = holder.itemHotelPersonName
									.getText().toString().trim();
						}
					}
				});

		hotelViewHolder.itemHotelPersonPhone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						// The phone follows the same rule as the name: it is trimmed and stored on
						// losing focus.
						if (!hasFocus) {
							HotelYuDingActivity.hotelPersonList
									.get(position).hotelPersonPhone = holder.itemHotelPersonPhone
									.getText().toString().trim();
						}
					}
				});
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class HotelPersonViewHolder {
		TextView itemHotelPersonTitle;
		EditText itemHotelPersonName;
		TextView itemHotelPersonCall;
		EditText itemHotelPersonPhone;
		View itemHotelPersonWhiteLine;

	}
}
