/*
 * Renders the applicants held in the static NormalYuDingActivity.appHighRailList as read-only
 * rows. Each row shows a numbered title with a person-kind label, name, form of address, birthday,
 * phone, back-home number, boarding address and an optional image. The list is read from the
 * activity's static field on every call rather than stored here, so rows follow whatever the
 * activity currently holds once the list view refreshes. The image comes from appHighBackHomeImg
 * through Glide when that is set, otherwise from a local file that is decoded and shrunk, and
 * otherwise the image view is hidden.
 */
package com.privobex.android.activity.kind.normal.adapter.sure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.bean.ApplicantHighRail;
import com.privobex.android.util.ImageTools;
import com.bumptech.glide.Glide;

public class ApplicantHighRailSureAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;

	/**
	 * Applicant last bound by getView, starting as an empty ApplicantHighRail.
	 */
	ApplicantHighRail applicantHighRail = new ApplicantHighRail();

	public ApplicantHighRailSureAdapter(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
	}

	public int getCount() {
		return NormalYuDingActivity.appHighRailList == null ? 0 : NormalYuDingActivity.appHighRailList.size();
	}

	public Object getItem(int position) {
		return NormalYuDingActivity.appHighRailList == null ? null : NormalYuDingActivity.appHighRailList.get(position);
	}

	public long getItemId(int position) {
		// The id is the applicant's appNormalId rather than the position, and 0 only when the list
		// is null.
		return NormalYuDingActivity.appHighRailList == null ? 0 : NormalYuDingActivity.appHighRailList.get(position).appNormalId;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (NormalYuDingActivity.appHighRailList != null && NormalYuDingActivity.appHighRailList.size() > 0) {
			applicantHighRail = NormalYuDingActivity.appHighRailList.get(position);
		}

		AppHighRailViewHolder appNormalViewHolder;

		if (view == null) {
			view = inflater.inflate(R.layout.item_applicant_high_rail_sure_list, parent, false);
			appNormalViewHolder = new AppHighRailViewHolder();
			appNormalViewHolder.itemAppHighTitle = (TextView) view.findViewById(R.id.item_app_high_rail_sure_title);
			appNormalViewHolder.itemAppHighName = (TextView) view.findViewById(R.id.item_app_high_rail_sure_name);
			appNormalViewHolder.itemAppHighCall = (TextView) view.findViewById(R.id.item_app_high_rail_sure_call);
			appNormalViewHolder.itemAppHighBirthday = (TextView) view.findViewById(R.id.item_app_high_rail_sure_birthday);
			appNormalViewHolder.itemAppHighPhone = (TextView) view.findViewById(R.id.item_app_high_rail_sure_phone);
			appNormalViewHolder.itemAppHighBackHomeNumber = (TextView) view.findViewById(R.id.item_app_high_rail_sure_back_home_number);
			appNormalViewHolder.itemAppHighBackHomeImage = (ImageView) view.findViewById(R.id.item_app_high_rail_sure_back_home_img);
			appNormalViewHolder.itemAppHighGetOnPlace = (TextView) view.findViewById(R.id.item_app_high_rail_sure_get_on_place);

			view.setTag(appNormalViewHolder);
		} else {
			appNormalViewHolder = (AppHighRailViewHolder) view.getTag();
		}

		// Numbering starts at one, so position 0 shows as applicant 1. personKind values 0 to 4
		// each append a bracketed label, and any other value leaves the title without one.
		String title = "第" + (position + 1) + "個報名者信息:";
		if (NormalYuDingActivity.appHighRailList.get(position).personKind == 0) {
			title += "(成人)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 1) {
			title += "(會員)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 2) {
			title += "(小童)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 3) {
			title += "(嬰兒)";
		} else if (NormalYuDingActivity.appHighRailList.get(position).personKind == 4) {
			title += "(會員，已过期)";
		}
		appNormalViewHolder.itemAppHighTitle.setText(title);

		appNormalViewHolder.itemAppHighName.setText(applicantHighRail.appNormalName);

		// A null or empty appNormalCall falls back to a fixed default form of address, so the
		// field is never blank.
		if (applicantHighRail.appNormalCall == null || "".equals(applicantHighRail.appNormalCall)) {
			appNormalViewHolder.itemAppHighCall.setText("先生");
		} else {
			appNormalViewHolder.itemAppHighCall.setText(applicantHighRail.appNormalCall);
		}

		appNormalViewHolder.itemAppHighBirthday.setText(applicantHighRail.appNormalBirthday);
		appNormalViewHolder.itemAppHighPhone.setText(applicantHighRail.appNormalPhone);
		appNormalViewHolder.itemAppHighBackHomeNumber.setText(applicantHighRail.appHighBackHomeNumber);
		// getOnPlace is read without a null check, so every applicant must carry one.
		appNormalViewHolder.itemAppHighGetOnPlace.setText(applicantHighRail.getOnPlace.getOnAddress);

		// The remote image takes priority over the local file. Visibility is set in every branch
		// because a recycled row may have hidden the view for an earlier applicant.
		if (applicantHighRail.appHighBackHomeImg != null && applicantHighRail.appHighBackHomeImg.length() > 0) {
			appNormalViewHolder.itemAppHighBackHomeImage.setVisibility(View.VISIBLE);
			Glide.with(context).load(applicantHighRail.appHighBackHomeImg).placeholder(R.drawable.loading_spinner).thumbnail(0.1f).fitCenter()
					.into(appNormalViewHolder.itemAppHighBackHomeImage);
		} else if (applicantHighRail.appHighBackHomeLocalUrl != null && applicantHighRail.appHighBackHomeLocalUrl.length() > 0) {
			appNormalViewHolder.itemAppHighBackHomeImage.setVisibility(View.VISIBLE);
			// Glide.clear cancels any load still pending on this reused ImageView, so a request
			// started for an earlier row cannot later replace the local picture. Nulling the
			// bitmap means a failed decode leaves the view empty instead of showing an old image.
			Glide.clear(appNormalViewHolder.itemAppHighBackHomeImage);
			appNormalViewHolder.itemAppHighBackHomeImage.setImageBitmap(null);
			Bitmap bm = BitmapFactory.decodeFile(applicantHighRail.appHighBackHomeLocalUrl);
			if (bm != null) {
				// Width and height are each cut to a tenth by integer division, so a 4000 by 3000
				// photo is requested at 400 by 300. The full-size decode is recycled right after
				// to free its memory.
				Bitmap newBitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / 10, bm.getHeight() / 10);
				bm.recycle();
				appNormalViewHolder.itemAppHighBackHomeImage.setImageBitmap(newBitmap);
			}
		} else {
			appNormalViewHolder.itemAppHighBackHomeImage.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Views of one row, looked up once at inflate time and reused through the view's tag.
	 */
	private class AppHighRailViewHolder {
		TextView itemAppHighTitle, itemAppHighName, itemAppHighCall, itemAppHighBirthday, itemAppHighPhone, itemAppHighGetOnPlace, itemAppHighBackHomeNumber;
		ImageView itemAppHighBackHomeImage;
	}

}
