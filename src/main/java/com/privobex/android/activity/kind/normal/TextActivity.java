/*
 * Shows a text passed in the "des" extra. When that extra is empty, it fetches the text with a GET
 * and a cancelable progress dialog, and shows the "content" field of the first object in the
 * returned JSON array. onDestroy dismisses the dialog and clears the field, so a late callback
 * sees null and returns early.
 */
package com.privobex.android.activity.kind.normal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.ToastUtils;

import org.json.JSONArray;

public class TextActivity extends Activity implements View.OnClickListener {
    private TextView tvDes;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        String des = getIntent().getStringExtra("des");
        tvDes = (TextView) this.findViewById(R.id.detail_des);
        // An empty or missing extra triggers the network load; any other text is shown as is.
        if (TextUtils.isEmpty(des)){
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            RequestDataTool.getInstance(TextActivity.this).requestDataUseGet(HttpsUrl.url07, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    // The field is null once onDestroy has run, so a response that arrives after
                    // the screen is gone does not touch the dialog or the view.
                    if (progressDialog == null) return;
                    progressDialog.dismiss();
                    String des = "";
                    try {
                        JSONArray array = new JSONArray(json);
                        // A non-array body, an empty array or a missing "content" key leaves des
                        // empty, so the view shows a blank text.
                        des =  array.getJSONObject(0).getString("content");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvDes.setText(""+des);
                }



            }, new RequestDataTool.FailRequestData() {

                @Override
                public void onFail(String e) {
                    if (progressDialog == null) return;
                    progressDialog.dismiss();
                    ToastUtils.showToast(TextActivity.this, getString(R.string.network_error));
                }
            });
        }else{
            tvDes.setText(des);
        }

    }
    @Override
    protected void onDestroy() {
        // Clearing the field here is what the callbacks' null checks rely on.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.public_head_btn_left:
                finish();
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, the screen closes with the same slide-out animation
        // pair as the header button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }
}
