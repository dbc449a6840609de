/*
 * Entry screen that asks for a staff number. If the field is empty, the screen goes straight to
 * MainActivity. A non-empty number is posted as a Register request with the device ID, behind a
 * loading dialog the user cannot cancel. On success the screen always finishes and opens
 * MainActivity, whatever the JSON holds; on failure the dialog closes and the field is cleared so
 * the user can try again. The back key is swallowed, so the start button is the only way forward.
 */
package com.privobex.android.activity.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.DeviceIdUtil;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class StartActivity extends Activity implements View.OnClickListener{
	
	EditText edStartNo;
	String deviceID;
	String sPhone;
	/**
	 * Holds the "result" value from the first object in the response array, or 0 when parsing
	 * fails; the navigation that follows does not depend on it.
	 */
	private int postOfficeWorkerResult;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_start);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.start_btn_start).setOnClickListener(this);
		edStartNo = (EditText)findViewById(R.id.start_ed_no);
		edStartNo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String s = "" + edStartNo.getText();
				// Pasting 13 digits, for example, keeps the first 11 and shows a toast. The
				// setText call fires onTextChanged again, but the text is then exactly 11 long, so
				// it does not loop.
				if(s.length() > 11){
					ToastUtils.showToast(StartActivity.this, "職員號碼最多11位");
					edStartNo.setText(s.substring(0, 11));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.start_btn_start){
			String no = edStartNo.getText().toString().trim();
			// trim() never returns null, so the emptiness test decides the branch, and input made
			// only of spaces counts as empty.
			if(no != null && !"".equals(no)){
				postOfficeWorker(no);
			}
			else{
				startActivity(new Intent().setClass(this,MainActivity.class));
				finish();
				overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
			}
		}
	}
	
	Handler getDinnerBySQLHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			finish();
			startActivity(new Intent().setClass(StartActivity.this, MainActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	
		};
	};

	private void postOfficeWorker(String no){
		// The dialog is shown before the request starts and is dismissed in both callbacks;
		// setCancelable(false) keeps the user from closing it while the request is pending.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		postOfficeWorkerResult = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "Register");
		map.put("staffNo", no);
		map.put("phoneNo", "");
		map.put("deviceID", DeviceIdUtil.getLoginDeviceId(this));
		map.put("os", "Anroid");
		RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.url01, map, new RequestDataTool.SuccessfulRequestData() {
			@Override
			public void onSuccess(String result) {
				progressDialog.dismiss();
				LogUtils.setLog("提交跟踪者", result);
				try {
					JSONArray jSONArray = new JSONArray(result);
					// A response such as [{"result":1}] stores 1. A non-array body, an empty array
					// or a missing key throws, and the value stays 0.
					postOfficeWorkerResult = jSONArray.getJSONObject(0).getInt("result");
				} catch (Exception e) {
					e.printStackTrace();
					postOfficeWorkerResult = 0;
				}
				finish();
				startActivity(new Intent().setClass(StartActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}, new RequestDataTool.FailRequestData() {
			
			@Override
			public void onFail(String error) {
				progressDialog.dismiss();
				LogUtils.setLog("提交跟踪者", "失败了哦！");
				edStartNo.setText("");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips the default back handling, so pressing
			// back leaves this screen open.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
