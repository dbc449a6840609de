/*
 * Shows a read-only confirmation row for each applicant in the static list
 * NormalYuDingActivity.appPlaneList. The list is read on every call rather than copied, so the
 * rows follow that list as it stands. getView reuses rows through a view holder, builds a numbered
 * title tagged with the person kind, and copies the text fields. It then shows the passport
 * picture from appPlanePassportImg through Glide, or else from a local file that is decoded and
 * shrunk, or else hides it.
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
import com.privobex.android.bean.ApplicantPlane;
import com.privobex.android.util.ImageTools;
import com.bumptech.glide.Glide;

public class ApplicantPlaneSureAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater;
	/**
	 * Holds the applicant of the row being drawn; getView replaces it whenever the list has
	 * entries, so nothing carries over between rows.
	 */
	ApplicantPlane applicantPlane = new ApplicantPlane();
	
	public ApplicantPlaneSureAdapter(Context context, LayoutInflater inflater){
		this.context = context;
		this.inflater = inflater;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return NormalYuDingActivity.appPlaneList == null ? 0 : NormalYuDingActivity.appPlaneList.size();
	}

	@Override
	public Object getItem(int position) {
		return NormalYuDingActivity.appPlaneList == null ? null : NormalYuDingActivity.appPlaneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the applicant's appNormalId rather than the position.
		return NormalYuDingActivity.appPlaneList == null ? 0 : NormalYuDingActivity.appPlaneList.get(position).appNormalId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(NormalYuDingActivity.appPlaneList != null && NormalYuDingActivity.appPlaneList.size() > 0){
			applicantPlane = NormalYuDingActivity.appPlaneList.get(position);
		}
		
		AppPlaneViewHolder appPlaneViewHolder;
		// A new row's views are looked up once and kept in a holder on its tag; a recycled row
		// takes the holder back instead of searching again.
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.item_applicant_plane_sure_list, parent, false);
			appPlaneViewHolder = new AppPlaneViewHolder();
			appPlaneViewHolder.itemAppPlaneTitle = (TextView) convertView.findViewById(R.id.item_app_plane_sure_title);
			appPlaneViewHolder.itemAppPlaneName = (TextView) convertView.findViewById(R.id.item_app_plane_sure_name);
			appPlaneViewHolder.itemAppPlaneCall = (TextView) convertView.findViewById(R.id.item_app_plane_sure_call);
			appPlaneViewHolder.itemAppPlaneEngName = (TextView) convertView.findViewById(R.id.item_app_plane_sure_eng_name);
			appPlaneViewHolder.itemAppPlaneBirthday = (TextView) convertView.findViewById(R.id.item_app_plane_sure_birthday);
			appPlaneViewHolder.itemAppPlanePhone = (TextView) convertView.findViewById(R.id.item_app_plane_sure_phone);
			appPlaneViewHolder.itemAppPlanePassport = (TextView) convertView.findViewById(R.id.item_app_plane_sure_passport);
			appPlaneViewHolder.itemAppPlanePassportImage = (ImageView) convertView.findViewById(R.id.item_app_plane_sure_passport_img);
			appPlaneViewHolder.itemAppPlaneCredentialsValidity = (TextView) convertView.findViewById(R.id.item_app_plane_sure_credentials_validity);
			appPlaneViewHolder.itemAppPlaneGetOnPlace = (TextView) convertView.findViewById(R.id.item_app_plane_sure_geton_place);
			convertView.setTag(appPlaneViewHolder);
		} else {
			appPlaneViewHolder = (AppPlaneViewHolder) convertView.getTag();
		}
		
		// Position is zero-based, so numbering starts at 1. Each personKind from 0 to 4 appends
		// its own bracketed label and any other value appends none, so position 2 with personKind
		// 3 gives number 3 with the kind-3 label.
		String title = "第"+(position+1)+"個報名者信息:";
		if(NormalYuDingActivity.appPlaneList.get(position).personKind == 0){
			title += "(成人)";
		} else if(NormalYuDingActivity.appPlaneList.get(position).personKind == 1){
			title += "(會員)";
		} else if(NormalYuDingActivity.appPlaneList.get(position).personKind == 2){
			title += "(小童)";
		} else if(NormalYuDingActivity.appPlaneList.get(position).personKind == 3){
			title += "(嬰兒)";
		} else if(NormalYuDingActivity.appPlaneList.get(position).personKind == 4){
			title += "(會員，已过期)";
		}
		
		appPlaneViewHolder.itemAppPlaneTitle.setText(title);
		appPlaneViewHolder.itemAppPlaneName.setText(applicantPlane.appNormalName);
		// A null or empty salutation falls back to a default rather than leaving the field blank.
		if(applicantPlane.appNormalCall == null || "".equals(applicantPlane.appNormalCall)){
			appPlaneViewHolder.itemAppPlaneCall.setText("先生");
		} else {
			appPlaneViewHolder.itemAppPlaneCall.setText(applicantPlane.appNormalCall);
		}
		// The English first and last names are joined directly, with no separator.
		appPlaneViewHolder.itemAppPlaneEngName.setText(applicantPlane.appPlaneEngFirstName + applicantPlane.appPlaneEngLastName);
		appPlaneViewHolder.itemAppPlaneBirthday.setText(applicantPlane.appNormalBirthday);
		appPlaneViewHolder.itemAppPlanePhone.setText(applicantPlane.appNormalPhone);
		appPlaneViewHolder.itemAppPlanePassport.setText(applicantPlane.appPlanePassport);
		appPlaneViewHolder.itemAppPlaneCredentialsValidity.setText(applicantPlane.appPlaneValidityDate);
		// getOnPlace is read without a null check, so every applicant reaching this adapter needs
		// one set.
		appPlaneViewHolder.itemAppPlaneGetOnPlace.setText(applicantPlane.getOnPlace.getOnAddress);
		
		//显示护照图片
		if(applicantPlane.appPlanePassportImg != null && applicantPlane.appPlanePassportImg.length() >0){
			appPlaneViewHolder.itemAppPlanePassportImage.setVisibility(View.VISIBLE);
			Glide.with(context)
					.load(applicantPlane.appPlanePassportImg)
					.placeholder(R.drawable.loading_spinner)
					.thumbnail(0.1f)
					.fitCenter()
					.into(appPlaneViewHolder.itemAppPlanePassportImage);
		} else if(applicantPlane.appPlanePassportLocalUrl != null && applicantPlane.appPlanePassportLocalUrl.length() > 0){
			appPlaneViewHolder.itemAppPlanePassportImage.setVisibility(View.VISIBLE);
			// Clearing Glide cancels any load still pending on this recycled ImageView, so it
			// cannot land over the local bitmap; the old picture is removed before decoding.
			Glide.clear(appPlaneViewHolder.itemAppPlanePassportImage);
			appPlaneViewHolder.itemAppPlanePassportImage.setImageBitmap(null);
			System.out.println(applicantPlane.appPlanePassportLocalUrl);
			// decodeFile gives null for a missing or undecodable file; the image then stays
			// visible but empty.
			Bitmap bm = BitmapFactory.decodeFile(applicantPlane.appPlanePassportLocalUrl);
			if(bm != null){
				// Both sides are divided by 10 with integer division, so a 3000 by 4000 photo is
				// shown at 300 by 400; the full-size bitmap is recycled once the scaled one
				// exists.
				Bitmap newBitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / 10, bm.getHeight() / 10);
				bm.recycle();
				appPlaneViewHolder.itemAppPlanePassportImage.setImageBitmap(newBitmap);
			}
		} else {
			// GONE rather than INVISIBLE, so rows without a passport picture take no space for it.
			appPlaneViewHolder.itemAppPlanePassportImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class AppPlaneViewHolder {
		//標題
		TextView itemAppPlaneTitle;
		//姓名
		TextView itemAppPlaneName;
		//稱呼
		TextView itemAppPlaneCall;
		//英文姓名
		TextView itemAppPlaneEngName;
		//出生日期
		TextView itemAppPlaneBirthday;
		//手機號碼
		TextView itemAppPlanePhone;
		//護照號碼
		TextView itemAppPlanePassport;
		//護照圖片
		ImageView itemAppPlanePassportImage;
		//證件有效期
		TextView itemAppPlaneCredentialsValidity;
		//上機地點 
		TextView itemAppPlaneGetOnPlace;
		
	}
}
