/*
 * Feeds a list view with one row per PersonalPrice, each showing a person-count range text and
 * four prices for member, man, child and baby. Rows are inflated once and then reused through a
 * holder kept in the view's tag. getView rewrites all five TextViews for the current position, so
 * no value from an earlier row survives on a reused view. Every price gets a dollar sign in front
 * of StaticUtils' formatted text, with no special case for zero.
 */
package com.privobex.android.activity.kind.normal.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.bean.PersonalPrice;
import com.privobex.android.util.StaticUtils;

import java.util.ArrayList;

public class TuanPriceAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<PersonalPrice> baoTuanPriceList;
	/**
	 * Last item bound by getView; an empty PersonalPrice until the first bind.
	 */
	PersonalPrice personalPrice = new PersonalPrice();

	public TuanPriceAdapter(LayoutInflater inflater, ArrayList<PersonalPrice> baoTuanPriceList) {
		this.inflater = inflater;
		this.baoTuanPriceList = baoTuanPriceList;
	}

	public int getCount() {
		return baoTuanPriceList == null ? 0 : baoTuanPriceList.size();
	}

	public Object getItem(int position) {
		return baoTuanPriceList == null ? null : baoTuanPriceList.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the row position; 0 is returned when no list was given.
		return baoTuanPriceList == null ? 0 : position;
	}

	private class TuanPriceViewHolder {
		TextView itemTuanPricePersonBetweenNum;
		TextView itemTuanMemberPrice, itemTuanManPrice, itemTuanChildPrice, itemTuanBabyPrice;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// With a non-empty list, the item at position replaces the one kept from the previous
		// call; ListView only asks for positions below getCount.
		if (baoTuanPriceList != null && baoTuanPriceList.size() > 0) {
			personalPrice = baoTuanPriceList.get(position);
		}

		TuanPriceViewHolder tuanPriceViewHolder;

		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row layout params from the list
			// while leaving the attaching to ListView itself.
			convertView = inflater.inflate(R.layout.item_bao_tuan_pricel_list, parent, false);
			tuanPriceViewHolder = new TuanPriceViewHolder();

			tuanPriceViewHolder.itemTuanPricePersonBetweenNum = (TextView) convertView.findViewById(R.id.item_baotuan_price_person_between_num);
			tuanPriceViewHolder.itemTuanMemberPrice = (TextView) convertView.findViewById(R.id.item_baotuan_member_price);
			tuanPriceViewHolder.itemTuanManPrice = (TextView) convertView.findViewById(R.id.item_baotuan_man_price);
			tuanPriceViewHolder.itemTuanChildPrice = (TextView) convertView.findViewById(R.id.item_baotuan_child_price);
			tuanPriceViewHolder.itemTuanBabyPrice = (TextView) convertView.findViewById(R.id.item_baotuan_baby_price);

			convertView.setTag(tuanPriceViewHolder);
		} else {
			tuanPriceViewHolder = (TuanPriceViewHolder) convertView.getTag();
		}

		tuanPriceViewHolder.itemTuanPricePersonBetweenNum.setText(personalPrice.personBetweenNum);
		tuanPriceViewHolder.itemTuanMemberPrice.setText("$" + StaticUtils.getDoubleToFormatString(personalPrice.memberPrice));
		tuanPriceViewHolder.itemTuanManPrice.setText("$" + StaticUtils.getDoubleToFormatString(personalPrice.manPrice));
		tuanPriceViewHolder.itemTuanChildPrice.setText("$" + StaticUtils.getDoubleToFormatString(personalPrice.childPrice));
		tuanPriceViewHolder.itemTuanBabyPrice.setText("$" + StaticUtils.getDoubleToFormatString(personalPrice.babyPrice));

		return convertView;
	}

}
