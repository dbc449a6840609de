/*
 * Binds each applicant in the static NormalOrderDetailActivity.appPlaneList to a recycled form row
 * showing name, salutation, birthday, phone and boarding place, and writes the user's edits
 * straight back into that same list entry. Salutation and boarding place are picked from
 * DialogBuilder item lists and the birthday from a DatePickerDialog, while name and phone are
 * copied back only when their EditText loses focus. Boarding places come from the static
 * NormalYuDingActivity.getOnPlaceList; when that list is empty a tap fetches them from the server
 * for productId and selectDate, and a later tap shows the choices.
 */
package com.privobex.android.activity.order.normal.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.NormalYuDingActivity;
import com.privobex.android.activity.order.normal.NormalOrderDetailActivity;
import com.privobex.android.bean.ApplicantPlane;
import com.privobex.android.bean.GetOnPlace;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class NormalOrderDetailAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Activity activity;
    int productId;
    String selectDate; //哪一天 方便获取上车地点 日期

    /**
     * Row currently being bound; getView replaces it with the list entry for its position, so this
     * initial empty instance is only read if the list is null or empty.
     */
    ApplicantPlane applicantPlane = new ApplicantPlane();
    /**
     * Captured once in the constructor and used as the birthday picker's upper bound, so the limit
     * is the adapter's creation time rather than the time of the tap.
     */
    long nowDate;//当前时间


    public NormalOrderDetailAdapter(Activity activity, LayoutInflater inflater, int productId, String selectDate) {
        this.activity = activity;
        this.inflater = inflater;
        this.productId = productId;
        this.selectDate = selectDate;
        nowDate = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        // Count, item and id all read the activity's static list at the moment the ListView asks,
        // so the adapter reflects whatever that list currently holds; a null list counts as empty.
        return NormalOrderDetailActivity.appPlaneList == null ? 0 : NormalOrderDetailActivity.appPlaneList.size();
    }

    @Override
    public Object getItem(int position) {
        return NormalOrderDetailActivity.appPlaneList == null ? null : NormalOrderDetailActivity.appPlaneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the applicant's appNormalId rather than the row position.
        return NormalOrderDetailActivity.appPlaneList == null ? 0 : NormalOrderDetailActivity.appPlaneList.get(position).appNormalId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (NormalOrderDetailActivity.appPlaneList != null && NormalOrderDetailActivity.appPlaneList.size() > 0) {
            applicantPlane = NormalOrderDetailActivity.appPlaneList.get(position);
        }


        AppNormalViewHolder appNormalViewHolder;
        if (convertView == null) {
            // The six child views are inflated and looked up only for a new row; recycled rows
            // reuse the holder stored in the view's tag.
            convertView = inflater.inflate(R.layout.item_applicant_normal_list_order, parent, false);
            appNormalViewHolder = new AppNormalViewHolder();
            appNormalViewHolder.itemAppNormalTitle = (TextView) convertView.findViewById(R.id.item_app_normal_title);
            appNormalViewHolder.itemAppNormalName = (EditText) convertView.findViewById(R.id.item_app_normal_name);
            appNormalViewHolder.itemAppNormalCall = (TextView) convertView.findViewById(R.id.item_app_normal_call);
            appNormalViewHolder.itemAppNormalBirthday = (TextView) convertView.findViewById(R.id.item_app_normal_birthday);
            appNormalViewHolder.itemAppNormalPhone = (EditText) convertView.findViewById(R.id.item_app_normal_phone);
            appNormalViewHolder.itemAppNormalGetOnPlace = (TextView) convertView.findViewById(R.id.item_app_normal_geton_place);
            convertView.setTag(appNormalViewHolder);
        } else {
            appNormalViewHolder = (AppNormalViewHolder) convertView.getTag();
        }
        // Position is zero-based, so row 0 is titled as applicant 1.
        appNormalViewHolder.itemAppNormalTitle.setText("第" + (position + 1) + "個報名者信息:");
        //姓名
        appNormalViewHolder.itemAppNormalName.setText(applicantPlane.appNormalName);
        //称呼
        if (applicantPlane.appNormalCall != null && !"".equals(applicantPlane.appNormalCall)) {
            appNormalViewHolder.itemAppNormalCall.setText(applicantPlane.appNormalCall);
        } else {
            // A null or empty salutation shows the default 先生 on screen only; the list entry keeps
            // its empty value until the user picks one.
            appNormalViewHolder.itemAppNormalCall.setText("先生");
        }
        //生日
        appNormalViewHolder.itemAppNormalBirthday.setText(applicantPlane.appNormalBirthday);
        //手机号
        appNormalViewHolder.itemAppNormalPhone.setText(applicantPlane.appNormalPhone);

        //上车地点
        appNormalViewHolder.itemAppNormalGetOnPlace.setText(applicantPlane.getOnPlace.getOnAddress);

        //手机号有效时不可编辑
        if (applicantPlane.appNormalPhone != null && StaticUtils.checkPhone(applicantPlane.appNormalPhone)) {
            // A phone that passes StaticUtils.checkPhone locks the field; both branches set the
            // enabled state explicitly because a recycled row may still carry the previous row's
            // state.
            appNormalViewHolder.itemAppNormalPhone.setEnabled(false);
        } else {
            appNormalViewHolder.itemAppNormalPhone.setEnabled(true);
        }

        //-----------------------------------------------------------------------------
        //称呼
        final int position2 = position;

        // Listeners are reattached on every bind, so a recycled row's handlers target the current
        // position and the holder captured here.
        final AppNormalViewHolder holder = appNormalViewHolder;
        appNormalViewHolder.itemAppNormalCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择报名者称呼
                final String[] callArrays = activity.getResources().getStringArray(R.array.call_arrays);
                // The dialog is sized as 4/5 of the screen width and 3/5 of the height; the
                // multiplication comes first, so a sysWidth of 1080 gives 4320 / 5 = 864.
                new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("稱呼")
                        .setItems(callArrays, new DialogBuilder.OnDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                                holder.itemAppNormalCall.setText("" + callArrays[which]);
                                //保存数据
                                NormalOrderDetailActivity.appPlaneList.get(position2).appNormalCall = callArrays[which];
                            }
                        }).create().show();

            }
        });

        //生日点击
        appNormalViewHolder.itemAppNormalBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog;
                Calendar c = Calendar.getInstance();
                int nYear = c.get(Calendar.YEAR);
                int nMonth = c.get(Calendar.MONTH);
                int nDay = c.get(Calendar.DAY_OF_MONTH);


                //如果已有生日 以其作为初始日期
                if (NormalOrderDetailActivity.appPlaneList.get(position2).appNormalBirthday != null && !"".equals(NormalOrderDetailActivity.appPlaneList.get(position2).appNormalBirthday)) {
                    // A stored birthday is expected as year, month and day joined by '-', e.g.
                    // "1990-05-17" gives 1990, 4 and 17, the month lowered by one because Calendar
                    // and DatePickerDialog count months from 0.
                    String[] ss = NormalOrderDetailActivity.appPlaneList.get(position2).appNormalBirthday.split("-");
                    nYear = Integer.parseInt(ss[0]);
                    nMonth = Integer.parseInt(ss[1]) - 1;
                    nDay = Integer.parseInt(ss[2]);
                }

                datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearItem, int monthOfYear, int dayOfMonth) {
                        // The picker's zero-based month is raised by one again before formatting,
                        // so the saved text keeps the dash-separated shape that the parsing above
                        // splits on.
                        String birthDay = yearItem + "-" + StaticUtils.format(monthOfYear + 1) + "-" + StaticUtils.format(dayOfMonth);
                        holder.itemAppNormalBirthday.setText(birthDay);
                        //保存数据
                        NormalOrderDetailActivity.appPlaneList.get(position2).appNormalBirthday = birthDay;
                    }
                }, nYear, nMonth, nDay);
                //出生日期最大值就是当前时间
                DatePicker datePicker = datePickerDialog.getDatePicker();
                datePicker.setMaxDate(nowDate);
                datePickerDialog.show();
            }
        });


        //上车地点
        appNormalViewHolder.itemAppNormalGetOnPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty cached list opens the chooser; otherwise this tap starts the
                // download, and the user must tap again once it has filled the list.
                if (NormalYuDingActivity.getOnPlaceList != null && NormalYuDingActivity.getOnPlaceList.size() > 0) {
                    //选择上车地点
                    final String[] addressArrays = new String[NormalYuDingActivity.getOnPlaceList.size()];
                    for (int i = 0; i < addressArrays.length; i++) {
                        addressArrays[i] = NormalYuDingActivity.getOnPlaceList.get(i).getOnAddress;
                    }
                    new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("請選擇上車地點")
                            .setItems(addressArrays, new DialogBuilder.OnDialogItemClickListener() {
                                @Override
                                public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which) {
                                    holder.itemAppNormalGetOnPlace.setText(addressArrays[which] + "");
                                    //GetOnPlace 内置对象保存数据
                                    NormalOrderDetailActivity.appPlaneList.get(position).getOnPlace.getOnId = NormalYuDingActivity.getOnPlaceList.get(which).getOnId;
                                    NormalOrderDetailActivity.appPlaneList.get(position).getOnPlace.getOnAddress = NormalYuDingActivity.getOnPlaceList.get(which).getOnAddress;
                                }
                            }).create().show();
                } else { //上车地点集合没有值 需要从服务器获得
                    getWebGetOnAddress();
                }


            }
        });


        //----------------------焦点改变  保存数据----------------------------------------

        //姓名
        appNormalViewHolder.itemAppNormalName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Typed text reaches the list only when the field loses focus, trimmed; text
                    // in a field that never loses focus is not written back.
                    NormalOrderDetailActivity.appPlaneList.get(position).appNormalName = holder.itemAppNormalName.getText().toString().trim();
                }
            }
        });
        //手机号
        appNormalViewHolder.itemAppNormalPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Same focus-loss rule as the name field; a disabled phone field keeps the
                    // stored number.
                    NormalOrderDetailActivity.appPlaneList.get(position).appNormalPhone = holder.itemAppNormalPhone.getText().toString().trim();
                }
            }
        });


        return convertView;
    }

    /**
     * Caches the row's child views in the row tag so findViewById runs once per inflated row.
     */
    private class AppNormalViewHolder {
        TextView itemAppNormalTitle;
        EditText itemAppNormalName;
        TextView itemAppNormalCall;
        TextView itemAppNormalBirthday;
        EditText itemAppNormalPhone;
        TextView itemAppNormalGetOnPlace;
    }

    //---------------------------------------------------------------------------
    //--------------------------------网络请求--------------------------------------------
    private ProgressDialog progressDialog;

    //-------------------获得上车地点--------------------------------------
    private void getWebGetOnAddress() {
        progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(true);
        // The request appends productId and then selectDate as the date parameter to url14, so the
        // fetched places belong to that product and day.
        RequestDataTool.getInstance(activity).requestDataUseGet(HttpsUrl.url14 + productId + "&date=" + selectDate, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so a parse failure still clears the spinner.
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    GetOnPlace getOnPlace;
                    JSONObject jsonObject;
                    // Each object is appended to the static cache in order; if one lacks getOnId
                    // or getOnAddress, the exception ends the loop and the entries before it stay
                    // added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        getOnPlace = new GetOnPlace();
                        getOnPlace.getOnId = jsonObject.getInt("getOnId");
                        getOnPlace.getOnAddress = jsonObject.getString("getOnAddress");
                        NormalYuDingActivity.getOnPlaceList.add(getOnPlace);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String errorMsg) {
                progressDialog.dismiss();
            }
        });
    }


    //---------------------------------------------------------------------------
    //--------------------------------handler--------------------------------------------
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

}
