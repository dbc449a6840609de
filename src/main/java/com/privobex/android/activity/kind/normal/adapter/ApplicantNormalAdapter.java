/*
 * Shows one editable row per applicant from the shared static list
 * NormalYuDingActivity.appNormalList, and writes each edit straight back into that list's entry
 * for the row. Row 0 also serves as the booking contact: while its isContact flag is set, edits to
 * its name, call and phone are copied into the contact views passed to the constructor. A phone
 * entry is checked for format and for duplicates, then looked up remotely; setResult turns the
 * reply into isMember and personKind values and broadcasts "freshen_app_list_view". Boarding
 * places come from the static getOnPlaceList, which getWebGetOnAddress fills from the network when
 * it is empty.
 */
package com.privobex.android.activity.kind.normal.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.bean.GetOnPlace;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no row data of its own; every count, item and edit goes through the static lists on
 * NormalYuDingActivity, so that activity must set them up before this adapter is shown.
 */
public class ApplicantNormalAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    EditText contactName;
    EditText contactPhone;
    TextView btnContactCall;
    /**
     * Sent with selectDate as query parameters when boarding places are fetched.
     */
    int productId;            //產品id
    String selectDate;         //選中的日期
    private ProgressDialog progressDialog;
    /**
     * Filled from getOnPlaceList the first time the picker opens while that list is non-empty, and
     * not refilled after that; its indexes line up with getOnPlaceList, so a picked index selects
     * the matching GetOnPlace.
     */
    ArrayList<String> addressArrays = new ArrayList<String>();
    /**
     * Taken once, when the adapter is built, and used as the latest date the birthday picker
     * allows.
     */
    long nowDate;

    /**
     * Reads msg.obj as two separator-joined flags (result, isExpired) and updates the entry at
     * msg.arg2. For example "0" gives a non-member with personKind 0, "1" then "0" a current
     * member with kind 1, and "1" then "1" an expired member with kind 4; any other flags leave
     * the entry as it was, but the broadcast is still sent.
     */
    @SuppressLint("HandlerLeak")
    Handler checkMemberPhoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] ss = (msg.obj + "").split(StaticUtils.ydpDecollator);
            if ("0".equals(ss[0])) {
                NormalYuDingActivity.appNormalList.get(msg.arg2).isMember = 0;
                NormalYuDingActivity.appNormalList.get(msg.arg2).personKind = 0;
            } else if ("1".equals(ss[0])) {
                if ("0".equals(ss[1])) {
                    NormalYuDingActivity.appNormalList.get(msg.arg2).isMember = 1;
                    NormalYuDingActivity.appNormalList.get(msg.arg2).personKind = 1;
                } else if ("1".equals(ss[1])) {
                    NormalYuDingActivity.appNormalList.get(msg.arg2).isMember = 1;
                    NormalYuDingActivity.appNormalList.get(msg.arg2).personKind = 4;
                }
            }
            activity.sendBroadcast(new Intent("freshen_app_list_view"));
        }
    };

    /**
     * Keeps references to the activity's contact views, which the row listeners write to while row
     * 0 is marked as the contact.
     */
    public ApplicantNormalAdapter(Activity activity, LayoutInflater inflater, int productId, String selectDate, EditText contactName,
                                  EditText contactPhone, TextView btnContactCall) {
        this.activity = activity;
        this.inflater = inflater;
        this.productId = productId;
        this.selectDate = selectDate;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.btnContactCall = btnContactCall;
        nowDate = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never called before the list exists.
        return NormalYuDingActivity.appNormalList == null ? 0 : NormalYuDingActivity.appNormalList.size();
    }

    @Override
    public Object getItem(int position) {
        return NormalYuDingActivity.appNormalList == null ? null : NormalYuDingActivity.appNormalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses each entry's appNormalId as its stable id; when the list is null it returns 0.
        return NormalYuDingActivity.appNormalList == null ? 0 : NormalYuDingActivity.appNormalList.get(position).appNormalId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (NormalYuDingActivity.appNormalList != null) {
            if (NormalYuDingActivity.appNormalList.size() > 0) {
            }
        }

        final AppNormalViewHolder holder;
        // The view holder pattern: row views are looked up once per inflated layout and then
        // reused through the tag, so everything below must reset every field and listener for the
        // current position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_applicant_normal_list, parent, false);
            holder = new AppNormalViewHolder();
            holder.itemAppNormalTitle = (TextView) convertView.findViewById(R.id.item_app_normal_title);
            holder.itemAppNormalIsContact = (TextView) convertView.findViewById(R.id.item_app_normal_is_contact);
            holder.itemAppNormalName = (EditText) convertView.findViewById(R.id.item_app_normal_name);

            holder.itemAppNormalCall = (TextView) convertView.findViewById(R.id.item_app_normal_call);
            holder.itemAppNormalBirthday = (TextView) convertView.findViewById(R.id.item_app_normal_birthday);

            holder.itemAppNormalPhone = (TextView) convertView.findViewById(R.id.item_app_normal_phone);
            holder.itemAppNormalGetOnPlace = (TextView) convertView.findViewById(R.id.item_app_normal_geton_place);
            holder.item_app_normal_name_title = (TextView) convertView.findViewById(R.id.item_app_normal_name_title);
            holder.item_app_normal_birthday_title = (TextView) convertView.findViewById(R.id.item_app_normal_birthday_title);
            holder.item_app_normal_phone_title = (TextView) convertView.findViewById(R.id.item_app_normal_phone_title);
            convertView.setTag(holder);
        } else {
            holder = (AppNormalViewHolder) convertView.getTag();
        }

        // Row 0 gets titles with a red asterisk that marks required fields; the else branch resets
        // them to plain text because a recycled view may still show row 0's titles.
        if (position == 0) {
            holder.item_app_normal_name_title.setText(Html.fromHtml("中文姓名<font color='#EE0000'> *</font>"));
            holder.item_app_normal_birthday_title.setText(Html.fromHtml("出生日期<font color='#EE0000'> *</font>"));
            holder.item_app_normal_phone_title.setText(Html.fromHtml("電話/會員號碼<font color='#EE0000'> *</font>"));
        } else {
            holder.item_app_normal_name_title.setText("中文姓名");
            holder.item_app_normal_birthday_title.setText("出生日期");
            holder.item_app_normal_phone_title.setText("電話/會員號碼");
        }

        // Only row 0 shows the contact checkbox; it is hidden again on other rows, since recycled
        // views can come from row 0.
        if (position == 0) {
            //第一筆資料作 聯絡人 用
            holder.itemAppNormalIsContact.setVisibility(View.VISIBLE);
            holder.itemAppNormalIsContact.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(
                    NormalYuDingActivity.appNormalList.get(0).isContact ? R.drawable.btn_checkbox_checked : R.drawable.btn_checkbox_unchecked), null, null, null);
        } else {
            holder.itemAppNormalIsContact.setVisibility(View.GONE);
        }

        //報名者信息
        String title = "第" + (position + 1) + "個報名者信息:";
        // Adds a label for personKind 0 through 4; any other value leaves the bare title. For
        // example, position 2 with personKind 1 gives "第3個報名者信息:(會員)".
        if (NormalYuDingActivity.appNormalList.get(position).personKind == 0) {
            title += "(成人)";
        } else if (NormalYuDingActivity.appNormalList.get(position).personKind == 1) {
            title += "(會員)";
        } else if (NormalYuDingActivity.appNormalList.get(position).personKind == 2) {
            title += "(小童)";
        } else if (NormalYuDingActivity.appNormalList.get(position).personKind == 3) {
            title += "(嬰兒)";
        } else if (NormalYuDingActivity.appNormalList.get(position).personKind == 4) {
            title += "(會員,已过期)";
        }

        holder.itemAppNormalTitle.setText(title);
        holder.itemAppNormalName.setText(NormalYuDingActivity.appNormalList.get(position).appNormalName);

        //如果稱呼沒有記錄，默認為先生
        if (NormalYuDingActivity.appNormalList.get(position).appNormalCall != null && !"".equals(NormalYuDingActivity.appNormalList.get(position).appNormalCall)) {
            holder.itemAppNormalCall.setText(NormalYuDingActivity.appNormalList.get(position).appNormalCall);
        }else {
            holder.itemAppNormalCall.setText("先生");
        }
        holder.itemAppNormalPhone.setText(NormalYuDingActivity.appNormalList.get(position).appNormalPhone);
        holder.itemAppNormalBirthday.setText(NormalYuDingActivity.appNormalList.get(position).appNormalBirthday);

        // Each entry must already hold a non-null getOnPlace, because its address is read here
        // without a check.
        holder.itemAppNormalGetOnPlace.setText(NormalYuDingActivity.appNormalList.get(position).getOnPlace.getOnAddress);

        //設置稱呼
        holder.itemAppNormalCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String[] callArrays = activity.getResources().getStringArray(R.array.call_arrays);
                // Sizes the dialog to four fifths of StaticUtils.sysWidth and three fifths of
                // sysHeight; with a width of 1080 the dialog is 864 wide.
                new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("稱呼").setItems(callArrays,
                        new DialogBuilder.OnDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                                holder.itemAppNormalCall.setText("" + callArrays[which]);
                                // Writes the choice into the entry directly, so the value survives
                                // view recycling even if the row scrolls away.
                                NormalYuDingActivity.appNormalList.get(position).appNormalCall = callArrays[which];
                                //如果該報名者是該聯絡人的話 也改變聯絡人裡面的聯絡人稱呼
                                if (position == 0 && NormalYuDingActivity.appNormalList.get(0).isContact) {
                                    btnContactCall.setText(callArrays[which]);
                                }
                            }
                        }).create().show();
            }
        });

        //設置日期
        holder.itemAppNormalBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance(); //获取日期对象
                int nYear = c.get(Calendar.YEAR);     //获取年
                int nMonth = c.get(Calendar.MONTH);   //获取月份，0表示1月份
                int nDay = c.get(Calendar.DAY_OF_MONTH); //获取当前天数
                // A stored birthday is expected as year-month-day separated by "-". The month in
                // the string counts from 1 while Calendar counts from 0, so "2015-03-09" opens the
                // picker at year 2015, month index 2, day 9. With no stored birthday the picker
                // opens at today.
                if (NormalYuDingActivity.appNormalList.get(position).appNormalBirthday != null && !"".equals(NormalYuDingActivity.appNormalList.get(position).appNormalBirthday)) {
                    String[] ss = NormalYuDingActivity.appNormalList.get(position).appNormalBirthday.split("-");
                    nYear = Integer.parseInt(ss[0]);//取得年份
                    nMonth = Integer.parseInt(ss[1]) - 1;//取得月份
                    nDay = Integer.parseInt(ss[2]);//取得日份
                }
                DatePickerDialog _DialogDate = new DatePickerDialog(
                        activity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int yearItem, int monthOfYear, int dayOfMonth) {
                                // monthOfYear from the picker counts from 0, so 1 is added before
                                // formatting to match the stored year-month-day form that the
                                // parsing above reads back.
                                String birthDay = yearItem + "-" + StaticUtils.format(monthOfYear + 1) + "-" + StaticUtils.format(dayOfMonth);
                                holder.itemAppNormalBirthday.setText(birthDay);
                                NormalYuDingActivity.appNormalList.get(position).appNormalBirthday = birthDay;
                            }
                        }
                        , nYear, nMonth, nDay);
                DatePicker datePicker = _DialogDate.getDatePicker();
                // Children (kind 2) and infants (kind 3) get an earliest allowed birth date from
                // the price data, in milliseconds as setMinDate requires; other kinds have no
                // lower limit, and every kind is capped at nowDate below.
                if (NormalYuDingActivity.appNormalList.get(position).personKind == 2) {
                    //小童
                    datePicker.setMinDate(NormalYuDingActivity.personalPrice.childMaxB);
                } else if (NormalYuDingActivity.appNormalList.get(position).personKind == 3) {
                    //嬰兒
                    datePicker.setMinDate(NormalYuDingActivity.personalPrice.babyMaxB);
                }

                datePicker.setMaxDate(nowDate);
                _DialogDate.show();
            }
        });

        //設置上車地點
        holder.itemAppNormalGetOnPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When no places are loaded yet, a tap only starts the download; the success
                // handler does not open the picker, so the user has to tap again.
                if (NormalYuDingActivity.getOnPlaceList != null && NormalYuDingActivity.getOnPlaceList.size() > 0) {
                    //已從網絡獲取上車地點
                    if (addressArrays != null && addressArrays.size() == 0) {
                        for (int i = 0; i < NormalYuDingActivity.getOnPlaceList.size(); i++) {
                            addressArrays.add(NormalYuDingActivity.getOnPlaceList.get(i).getOnAddress);
                        }
                    }
                    new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("請選擇上車地點").
                            setItems(inflater, addressArrays, new DialogBuilder.OnDialogItemClickListener() {
                                @Override
                                public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {

                                    holder.itemAppNormalGetOnPlace.setText("" + addressArrays.get(which));
                                    // This depends on addressArrays and getOnPlaceList sharing the
                                    // same order, so that index which refers to the same place in
                                    // both.
                                    GetOnPlace getOnPlace = NormalYuDingActivity.getOnPlaceList.get(which);
                                    NormalYuDingActivity.appNormalList.get(position).getOnPlace = getOnPlace;
                                    dialog.cancel();
                                }
                            }).create().show();
                } else {
                    //未從網絡獲取上車地點
                    getWebGetOnAddress();
                }

            }
        });

        // The name is saved into the entry only when the field loses focus; text typed while the
        // field still has focus is not yet in the list.
        holder.itemAppNormalName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    NormalYuDingActivity.appNormalList.get(position).appNormalName = holder.itemAppNormalName.getText().toString().trim();
                    if (position == 0 && NormalYuDingActivity.appNormalList.get(0).isContact) {
                        //當前第一個報名者為聯絡人時，設置聯絡人姓名
                        contactName.setText(holder.itemAppNormalName.getText().toString().trim());
                    }
                }
            }
        });

        //輸入報名者聯繫電話
        holder.itemAppNormalPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("請輸入號碼");
                // With cancel turned off and only a confirm button, the dialog closes only through
                // 確認, so every close sends the typed value through checkPhone.
                builder.setCancelable(false);
                View view = View.inflate(activity, R.layout.dialog_edit_text, null);
                final EditText editText = (EditText) view.findViewById(R.id.dialog_et);
                editText.setText(holder.itemAppNormalPhone.getText().toString().trim());
                builder.setView(view);
                builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = editText.getText().toString().trim();
                        checkPhone(s);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            // Stores the number in the view and the entry before any check, because
            // checkMemberPhone counts duplicates against the stored values, including this one.
            // Children and infants, and empty input, skip the membership lookup. The contact phone
            // is copied from the view afterwards, so it picks up the cleared value when a
            // duplicate was rejected.
            private void checkPhone(String sP) {

                holder.itemAppNormalPhone.setText(sP);
                NormalYuDingActivity.appNormalList.get(position).appNormalPhone = sP;
                if (NormalYuDingActivity.appNormalList.get(position).personKind != 2 &&
                        NormalYuDingActivity.appNormalList.get(position).personKind != 3) {
                    //判斷是否為非會員
                    if (!TextUtils.isEmpty(sP)) {
                        checkMemberPhone(sP, position, holder.itemAppNormalPhone);
                    }
                }

                if (position == 0 && NormalYuDingActivity.appNormalList.get(0).isContact) {
                    //當前第一個報名者為聯絡人時，設置聯絡人電話
                    contactPhone.setText(holder.itemAppNormalPhone.getText().toString().trim());
                }
            }
        });

        // Only row 0 shows this checkbox, so it always toggles entry 0. Turning it on copies row
        // 0's current name, phone and call into the contact views; turning it off leaves those
        // views as they are.
        holder.itemAppNormalIsContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NormalYuDingActivity.appNormalList.get(0).isContact) {
                    NormalYuDingActivity.appNormalList.get(0).isContact = false;
                    holder.itemAppNormalIsContact.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null, null, null);
                } else {
                    NormalYuDingActivity.appNormalList.get(0).isContact = true;
                    holder.itemAppNormalIsContact.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.btn_checkbox_checked), null, null, null);
                    contactName.setText(holder.itemAppNormalName.getText().toString().trim());
                    contactPhone.setText(holder.itemAppNormalPhone.getText().toString().trim());
                    btnContactCall.setText(holder.itemAppNormalCall.getText().toString());
                }
            }
        });

        return convertView;
    }

    //判斷電話號碼是否為會員
    private void checkMemberPhone(final String phone, final int position, final TextView tvPhone) {

        // A number that fails StaticUtils.checkPhone triggers only a toast; the unchecked number
        // stays in the entry and its kind is unchanged.
        if (StaticUtils.checkPhone(phone)) {
            int kc = 0;
            // The current entry already holds this phone, so the first match is normally itself,
            // and a count of 2 means another applicant has the same number. For example, if
            // entries 0 and 2 both hold one number, confirming it on row 2 clears row 2.
            for (int i = 0; i < NormalYuDingActivity.appNormalList.size(); i++) {
                if (phone.equals(NormalYuDingActivity.appNormalList.get(i).appNormalPhone)) {
                    if (++kc == 2) {
                        //如果相同，設置為空
                        tvPhone.setText("");
                        NormalYuDingActivity.appNormalList.get(position).appNormalPhone = "";
                        ToastUtils.showToast(activity, "報名者電話號碼不能重複");
                        return;
                    }
                }
            }
            // The dialog can be cancelled. A later response updates the entry at this position
            // only if the entry still holds the same phone.
            final ProgressDialog pDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), false);
            pDialog.setCancelable(true);
            // Sends a GET to url38 with the phone appended. The reply is read as a JSON object
            // with integer "result" and "isExpired"; any parse error is treated as a non-member
            // reply "0","0".
            RequestDataTool.getInstance(activity).requestDataUseGet(HttpsUrl.url38 + phone,
                    new RequestDataTool.SuccessfulRequestData() {
                        @Override
                        public void onSuccess(String s) {
                            pDialog.dismiss();
                            String st = "";
                            try {
                                JSONObject jSONObject = new JSONObject(s);
                                st += jSONObject.getInt("result") + StaticUtils.ydpDecollator + jSONObject.getInt("isExpired");
                            } catch (Exception e) {
                                e.printStackTrace();
                                st = "0" + StaticUtils.ydpDecollator + "0";
                            }

                            if (phone.equals(NormalYuDingActivity.appNormalList.get(position).appNormalPhone)) {
                                setResult(st, position);
                            }
                        }
                    }, new RequestDataTool.FailRequestData() {
                        @Override
                        public void onFail(String s) {
                            // On a failed request the entry keeps the new phone and its previous
                            // personKind and isMember.
                            pDialog.dismiss();
                            ToastUtils.showToast(activity, activity.getString(R.string.network_error));
                        }
                    });
        } else {
            ToastUtils.showToast(activity, "電話號碼格式不正確");
        }

    }

    /**
     * Uses the same mapping as checkMemberPhoneHandler, adding a toast for each case. onSuccess
     * always builds both flags, so ss[1] exists when the first flag is "1". The broadcast is sent
     * even when no case matched.
     */
    private void setResult(String result, int position) {
        String[] ss = (result + "").split(StaticUtils.ydpDecollator);
        if ("0".equals(ss[0])) {
            NormalYuDingActivity.appNormalList.get(position).isMember = 0;
            NormalYuDingActivity.appNormalList.get(position).personKind = 0;
            ToastUtils.showToast(activity, "非會員");
        } else if ("1".equals(ss[0])) {
            if ("0".equals(ss[1])) {
                NormalYuDingActivity.appNormalList.get(position).isMember = 1;
                NormalYuDingActivity.appNormalList.get(position).personKind = 1;
                ToastUtils.showToast(activity, "會員狀態正常");
            } else if ("1".equals(ss[1])) {
                NormalYuDingActivity.appNormalList.get(position).isMember = 1;
                NormalYuDingActivity.appNormalList.get(position).personKind = 4;
                ToastUtils.showToast(activity, "會員已過期");
            }
        }
        activity.sendBroadcast(new Intent("freshen_app_list_view"));
    }

    /**
     * Shows a toast when getOnPlaceList is empty and does nothing else.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (NormalYuDingActivity.getOnPlaceList.size() == 0) {
                ToastUtils.showToast(activity, "沒有可供選擇的上次地點");
            }

        }
    };

    //獲取接車地點
    private void getWebGetOnAddress() {
        // Kept in a field so that both request callbacks can dismiss the same dialog; it can be
        // cancelled, and the request keeps running when it is.
        progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(true);
        // Builds the query from url14, the product id and the selected date; productId 12 gives
        // url14 followed by "12&date=" and selectDate.
        RequestDataTool.getInstance(activity).requestDataUseGet(HttpsUrl.url14 + productId + "&date=" + selectDate,
                new RequestDataTool.SuccessfulRequestData() {
                    @Override
                    public void onSuccess(String s) {
                        progressDialog.dismiss();

                        // Clearing first means a reply that cannot be parsed at all leaves the
                        // list empty, which triggers the toast below and a new fetch on the next
                        // tap.
                        NormalYuDingActivity.getOnPlaceList.clear();
                        try {
                            JSONArray jSONArray = new JSONArray(s);
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject jSONObject = jSONArray.getJSONObject(i);
                                GetOnPlace getOnPlace = new GetOnPlace();
                                getOnPlace.getOnId = jSONObject.getInt("getOnId");
                                getOnPlace.getOnAddress = jSONObject.getString("getOnAddress");
                                // The list is cleared first, then entries are appended. If an element fails
                                // to parse partway through, the entries added before it stay in
                                // the list.
                                NormalYuDingActivity.getOnPlaceList.add(getOnPlace);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (NormalYuDingActivity.getOnPlaceList.size() == 0) {
                            ToastUtils.showToast(activity, "沒有可供選擇的上次地點");
                        }
                    }
                }, new RequestDataTool.FailRequestData() {
                    @Override
                    public void onFail(String s) {
                        // A failed fetch leaves getOnPlaceList as it was, so the next tap tries
                        // the download again if the list is still empty.
                        progressDialog.dismiss();

                    }
                });
    }

    /**
     * Caches the row's child views in the row view's tag; the three title fields are reset in
     * getView because only row 0 marks them as required.
     */
    private class AppNormalViewHolder {

        TextView itemAppNormalTitle;     //顯示報名者信息
        TextView itemAppNormalIsContact;//是否為聯絡人
        EditText itemAppNormalName;      //中文姓名
        TextView itemAppNormalCall;      //稱呼
        TextView itemAppNormalBirthday;  //出生日期
        TextView itemAppNormalPhone;     //電話/會員號碼
        TextView itemAppNormalGetOnPlace;//上車地點

        TextView item_app_normal_name_title;    //報名者中文姓名標題
        TextView item_app_normal_birthday_title;    //出生日期標題
        TextView item_app_normal_phone_title;    //電話號碼標題

    }
}
