/*
 * Shows the static guest list from HotelYuDingActivity as read-only rows, one per guest, paired
 * under a per-room heading. getView takes the guest at the position, inflates a row or reuses a
 * recycled one through its view holder, and fills labelled TextViews. No listeners are attached,
 * so nothing here changes the list. The list must be non-null before rows are counted.
 */
package com.privobex.android.activity.kind.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.hotel.HotelYuDingActivity;
import com.privobex.android.bean.HotelPerson;

/**
 * 确定订单 住客名单的adapter
 * 
 */
public class HotelSurePersonAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	/**
	 * Holds the guest for the current getView call, starting empty and unchanged when the list has
	 * no entries.
	 */
	HotelPerson hotelPerson = new HotelPerson();

	/**
	 * 构造
	 * 
	 * @param context
	 * @param inflater
	 */
	public HotelSurePersonAdapter(Context context, LayoutInflater inflater) {
		super();
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// The list is not tested for null here, so it must exist whenever the list view counts
		// rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (HotelYuDingActivity.hotelPersonList != null
				&& HotelYuDingActivity.hotelPersonList.size() > 0) {
			hotelPerson = HotelYuDingActivity.hotelPersonList.get(position);
		}

		HotelSurePersonViewHolder hotelSurePersonViewHolder;
		// Child views are looked up only for a newly inflated row; recycled rows reuse the holder
		// kept in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_hotel_sure_person_list_view, parent, false);

			hotelSurePersonViewHolder = new HotelSurePersonViewHolder();
			hotelSurePersonViewHolder.itemHotelSurePersonTitle = (TextView) convertView
					.findViewById(R.id.item_hotel_sure_person_title);
			hotelSurePersonViewHolder.itemHotelSurePersonName = (TextView) convertView
					.findViewById(R.id.item_hotel_sure_person_name);
			hotelSurePersonViewHolder.itemHotelSurePersonCall = (TextView) convertView
					.findViewById(R.id.item_hotel_sure_person_call);
			hotelSurePersonViewHolder.itemHotelSurePersonPhone = (TextView) convertView
					.findViewById(R.id.item_hotel_sure_person_phone);
			hotelSurePersonViewHolder.itemHotelSurePersonWhiteLine = convertView
					.findViewById(R.id.item_hotel_sure_person_white_line);

			convertView.setTag(hotelSurePersonViewHolder);
		} else {
			hotelSurePersonViewHolder = (HotelSurePersonViewHolder) convertView
					.getTag();
		}

		// 如果是偶数
		if (position % 2 == 0) {
			hotelSurePersonViewHolder.itemHotelSurePersonTitle
					.setVisibility(View.VISIBLE);
			hotelSurePersonViewHolder.itemHotelSurePersonTitle
			.setText("第"+((position+1)/2+1)+"間房"
					+ HotelYuDingActivity.sRoomTypeContext + "的住客名單:");
			hotelSurePersonViewHolder.itemHotelSurePersonWhiteLine
					.setVisibility(View.GONE);
		} else {
			hotelSurePersonViewHolder.itemHotelSurePersonTitle
					.setVisibility(View.GONE);
			hotelSurePersonViewHolder.itemHotelSurePersonWhiteLine
					.setVisibility(View.VISIBLE);
		}

		// A null name or phone shows only its label, since null is replaced by an empty string
		// instead of being concatenated as text.
		hotelSurePersonViewHolder.itemHotelSurePersonName.setText("中文姓名："
				+ (hotelPerson.hotelPersonName == null ? ""
						: hotelPerson.hotelPersonName));
		hotelSurePersonViewHolder.itemHotelSurePersonPhone.setText("電話："
				+ (hotelPerson.hotelPersonPhone == null ? ""
						: hotelPerson.hotelPersonPhone));

		// A null or empty title is shown as 先生, the same default the editing rows display.
		if (hotelPerson.hotelPersonCall == null
				|| "".equals(hotelPerson.hotelPersonCall)) {
			hotelSurePersonViewHolder.itemHotelSurePersonCall.setText("稱呼：先生");
		} else {
			hotelSurePersonViewHolder.itemHotelSurePersonCall
					.setText("稱呼：" + hotelPerson.hotelPersonCall);
		}

		return convertView;
	}

	/**
	 * Caches the row's label views so recycled rows skip findViewById.
	 */
	private class HotelSurePersonViewHolder {
		TextView itemHotelSurePersonTitle;
		TextView itemHotelSurePersonName;
		TextView itemHotelSurePersonCall;
		TextView itemHotelSurePersonPhone;
		View itemHotelSurePersonWhiteLine;

	}
}
