/*
 * Renders the applicants in the static NormalYuDingActivity.appNormalList as read-only rows. Each
 * row has a numbered title with a person-kind label, name, form of address, birthday, phone and
 * boarding address. It uses the same holder pattern as the rail version but has no image or
 * back-home fields, so it needs only an inflater. Data is read from the activity's static list on
 * every call, so both the count and the rows track that list directly.
 */
package com.privobex.android.activity.kind.normal.adapter.sure;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.bean.ApplicantNormal;

public class ApplicantNormalSureAdapter extends BaseAdapter {

	LayoutInflater inflater;

	/**
	 * Applicant last bound by getView, starting as an empty ApplicantNormal.
	 */
	ApplicantNormal appNormalItem = new ApplicantNormal();

	public ApplicantNormalSureAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public int getCount() {
		return NormalYuDingActivity.appNormalList == null ? 0 : NormalYuDingActivity.appNormalList.size();
	}

	public Object getItem(int position) {
		return NormalYuDingActivity.appNormalList == null ? null : NormalYuDingActivity.appNormalList.get(position);
	}

	public long getItemId(int position) {
		// Uses the applicant's appNormalId as the row id, so the list must hold an item for each
		// position below getCount.
		return NormalYuDingActivity.appNormalList == null ? 0 : NormalYuDingActivity.appNormalList.get(position).appNormalId;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (NormalYuDingActivity.appNormalList != null && NormalYuDingActivity.appNormalList.size() > 0) {
			appNormalItem = NormalYuDingActivity.appNormalList.get(position);
		}

		AppNormalViewHolder appNormalViewHolder;

		if (view == null) {
			view = inflater.inflate(R.layout.item_applicant_normal_sure_list, parent, false);
			appNormalViewHolder = new AppNormalViewHolder();
			appNormalViewHolder.itemAppNormalTitle = (TextView) view.findViewById(R.id.item_app_normal_sure_title);
			appNormalViewHolder.itemAppNormalName = (TextView) view.findViewById(R.id.item_app_normal_sure_name);
			appNormalViewHolder.itemAppNormalCall = (TextView) view.findViewById(R.id.item_app_normal_sure_call);
			appNormalViewHolder.itemAppNormalBirthday = (TextView) view.findViewById(R.id.item_app_normal_sure_birthday);
			appNormalViewHolder.itemAppNormalPhone = (TextView) view.findViewById(R.id.item_app_normal_sure_phone);
			appNormalViewHolder.itemAppNormalGetOnPlace = (TextView) view.findViewById(R.id.item_app_normal_sure_get_on_place);

			view.setTag(appNormalViewHolder);
		} else {
			appNormalViewHolder = (AppNormalViewHolder) view.getTag();
		}

		// For example, position 2 yields the number 3 in the title. personKind values 0 through 4
		// append a label and any other value appends nothing.
		String title = "第" + (position + 1) + "個報名者信息:";
		if (NormalYuDingActivity.appNormalList.get(position).personKind == 0) {
			title += "(成人)";
		} else if (NormalYuDingActivity.appNormalList.get(position).personKind == 1) {
			title += "(會員)";
		} else if (NormalYuDingActivity.appNormalList.get(position).personKind == 2) {
			title += "(小童)";
		} else if (NormalYuDingActivity.appNormalList.get(position).personKind == 3) {
			title += "(嬰兒)";
		} else if (NormalYuDingActivity.appNormalList.get(position).personKind == 4) {
			title += "(會員，已过期)";
		}
		appNormalViewHolder.itemAppNormalTitle.setText(title);

		appNormalViewHolder.itemAppNormalName.setText(appNormalItem.appNormalName);

		// A null or empty call value falls back to a fixed default text.
		if (appNormalItem.appNormalCall == null || "".equals(appNormalItem.appNormalCall)) {
			appNormalViewHolder.itemAppNormalCall.setText("先生");
		} else {
			appNormalViewHolder.itemAppNormalCall.setText(appNormalItem.appNormalCall);
		}

		appNormalViewHolder.itemAppNormalBirthday.setText(appNormalItem.appNormalBirthday);
		appNormalViewHolder.itemAppNormalPhone.setText(appNormalItem.appNormalPhone);
		// Reads the boarding address straight from the list entry, which is the same object as
		// appNormalItem when the list is non-empty; getOnPlace must not be null.
		appNormalViewHolder.itemAppNormalGetOnPlace.setText(NormalYuDingActivity.appNormalList.get(position).getOnPlace.getOnAddress);

		return view;
	}

	private class AppNormalViewHolder {
		TextView itemAppNormalTitle, itemAppNormalName, itemAppNormalCall, itemAppNormalBirthday, itemAppNormalPhone, itemAppNormalGetOnPlace;
	}

}
