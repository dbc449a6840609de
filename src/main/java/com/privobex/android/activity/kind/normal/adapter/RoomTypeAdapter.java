/*
 * Feeds a list view with one row per RoomType, showing its text, its extra price and a checked or
 * unchecked checkbox icon. When the list hands no recycled view, getView inflates a row and keeps
 * its two TextViews in a holder stored as the view's tag. Every call then rebinds all fields for
 * the current position. The roomTypeList reference is shared with the caller, so changes made to
 * it appear once the list redraws.
 */
package com.privobex.android.activity.kind.normal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.bean.RoomType;
import com.privobex.android.util.StaticUtils;

import java.util.ArrayList;

public class RoomTypeAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<RoomType> roomTypeList;
	/**
	 * Holds the item last bound by getView; it starts as an empty RoomType so there is an object
	 * to read before any list item is taken.
	 */
	RoomType roomType = new RoomType();

	public RoomTypeAdapter(Context context, LayoutInflater inflater, ArrayList<RoomType> roomTypeList) {
		this.context = context;
		this.inflater = inflater;
		this.roomTypeList = roomTypeList;
	}

	public int getCount() {
		return roomTypeList == null ? 0 : roomTypeList.size();
	}

	public Object getItem(int position) {
		return roomTypeList == null ? null : roomTypeList.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed; 0 is
		// returned only when no list was given.
		return roomTypeList == null ? 0 : position;
	}

	private class RoomTypeViewHolder {
		TextView itemRoomTypeContext;
		TextView itemRoomTypePrice;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (roomTypeList != null && roomTypeList.size() > 0) {
			roomType = roomTypeList.get(position);
		}

		RoomTypeViewHolder roomTypeViewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_room_type_list, parent, false);
			roomTypeViewHolder = new RoomTypeViewHolder();

			roomTypeViewHolder.itemRoomTypeContext = (TextView) convertView.findViewById(R.id.item_room_type_context);
			roomTypeViewHolder.itemRoomTypePrice = (TextView) convertView.findViewById(R.id.item_room_type_price);

			convertView.setTag(roomTypeViewHolder);
		} else {
			roomTypeViewHolder = (RoomTypeViewHolder) convertView.getTag();
		}

		roomTypeViewHolder.itemRoomTypeContext.setText(roomType.roomContext);

		// A zero extra price is written directly as "$0"; any other value goes through
		// StaticUtils.getDoubleToFormatString with a dollar sign in front.
		if (roomType.extraPrice == 0) {
			roomTypeViewHolder.itemRoomTypePrice.setText("$0");
		} else {
			roomTypeViewHolder.itemRoomTypePrice.setText("$" + StaticUtils.getDoubleToFormatString(roomType.extraPrice));
		}
		// The left drawable is set on every bind because a recycled row may still carry the icon
		// of the other check state.
		if (roomType.isCheck) {
			roomTypeViewHolder.itemRoomTypeContext
					.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.btn_checkbox_checked), null, null, null);
		} else {
			roomTypeViewHolder.itemRoomTypeContext.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null, null,
					null);
		}

		return convertView;
	}

}
