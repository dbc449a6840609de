/*
 * Splash screen. On the first onResume, if the network is up, it fetches the menu, caches the
 * response when MenuListUtil finds a non-empty main menu, and then waits so the screen stays up at
 * least 2800 ms from the start of the request before goToMain. Without a network it shows a toast
 * and moves on at once. goToMain reads a launch counter from SharedPreferences, opens HelpActivity
 * when the counter is 0 and MainActivity otherwise, then increments it. The back key ends the
 * whole process.
 */
package com.privobex.android.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.MenuListUtil;
import com.privobex.android.util.NetTools;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.VersionUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class WelcomeActivity extends Activity {
	private static final String TAG = "WelcomeActivity";
	Handler logHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			goToMain();
		}
	};

	private Date startDate;
	private Date endDate;
	private boolean started;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_welcome);
		initViews();
		// Old APK files are cleaned only when external storage is mounted, since that is where
		// they are looked for.
		cleanOldApk();
	}

	/**
	 * 清理舊的版本
	 */
	private void cleanOldApk(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			VersionUtil.cleanApkFiles();
		}
	}

	/**
	 * 初始化頁面元件
	 */
	public void initViews() {
		StaticUtils.getScreen(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fetch and the timer start on the first resume only; coming back here does not restart them.
		StaticUtils.adSum = 0;
		if(started){
			return;
		}
		started = true;
		if(NetTools.isNetworkAvailable(this)){
			welcome();
		}
		else{
			Toast.makeText(this,getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			goToMain();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * 歡迎頁抓網頁
	 */
	public void welcome(){
		// The start time is taken before the request is sent, so the measured time covers the full
		// round trip whichever callback fires.
		startDate = new Date(System.currentTimeMillis());
		RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url03, new RequestDataTool.SuccessfulRequestData() {
			@Override
			public void onSuccess(String result) {
				MenuListUtil.getMenuList(result);
				if(!MenuListUtil.mainMenuIsEmpty()){
					SharedPreferencesUtils.setMainMenuList_cache(WelcomeActivity.this, result);
				}
				endDate = new Date(System.currentTimeMillis());
				setResult();
			}
		}, new RequestDataTool.FailRequestData() {
			@Override
			public void onFail(String error) {
				endDate = new Date(System.currentTimeMillis());
				setResult();
			}
		});
	}
	/**
	 * 頁面停留時間軸控制，避免頁面閃爍過快
	 */
	private void setResult(){
		long diff = endDate.getTime() - startDate.getTime();
		// A response after 1000 ms gives a diff of 1000 and a 1800 ms sleep. A response after 3000
		// ms leaves a negative remainder, and goToMain runs at once.
		if(2800 - diff > 0){
			// The sleep runs on a background thread so the UI thread stays responsive.
			// runOnUiThread then brings goToMain back to the main thread, because it finishes this
			// activity and starts the next one.
			new Thread(){
				public void run() {
					SystemClock.sleep(2800 - diff);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goToMain();
						}
					});
				};
			}.start();
		}
		else{
			goToMain();
		}
	}

	/**
	 * 轉跳頁面，加入SharedPreferences是否是第一次打開APP
	 */
	public void goToMain() {
		//是否第一次打開程式的SharedPreferences
		//第一次運作到幫助頁面，否則跳到主選單
		SharedPreferences preferences = getSharedPreferences(SharedPreferencesUtils.ISFIRST_OPEN_SOFTWARE_SHAREDPREFERENCES, Activity.MODE_PRIVATE);
		// The counter defaults to 0 when it has never been written, so only the very first launch
		// is sent to HelpActivity.
		int isFirstOpenSoft = preferences.getInt(SharedPreferencesUtils.ISFIRST_OPEN_SOFTWARE_COUNT, 0);

		finish();
		if(isFirstOpenSoft == 0){
			startActivity(new Intent().setClass(WelcomeActivity.this,HelpActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
		}
		else {
			startActivity(new Intent().setClass(WelcomeActivity.this,MainActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		SharedPreferences.Editor editor = preferences.edit();
		// The pre-increment stores 1 after the first launch and 2 after the second, so the help
		// route is taken only while the stored value is 0; apply writes it in the background.
		editor.putInt(SharedPreferencesUtils.ISFIRST_OPEN_SOFTWARE_COUNT, ++isFirstOpenSoft);
		editor.apply();
	}
	
	private void saveDeviceRegisterId(String Id){
		final String regId = Id;
		SharedPreferences msgShare = getSharedPreferences(SharedPreferencesUtils.SETTING_SHAREDPREFERENCES, 0);
		String state = msgShare.getString(SharedPreferencesUtils.SAVE_GOOGLE_COULD_STATE, "0");
		System.out.println(state+"保存的設備Id"+Id);
		// A registration is posted only while the saved state is not "1" and the ID is non-empty.
		// handlerSaveId sets the state to "1" after a success, so later calls return without
		// sending a request.
		if(!"1".equals(state)){
			if(regId != null && !"".equals(regId)){
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "deviceRegister");
				map.put("deviceType", "1");
				map.put("deviceRegisterId", regId);
				RequestDataTool.getInstance(this).requestDataUsePOST("https://gh.push-service.example/Device_Lv/Getpushlist", map, new RequestDataTool.SuccessfulRequestData() {
					
					@Override
					public void onSuccess(String result) {
						try {
							JSONArray jArr = new JSONArray(result);
							LogUtils.setLog("保存設備註冊ID的結果", jArr.toString());
							// The success test needs resultcode to be the string "1"; org.json
							// returns a JSON number 1 as an Integer, which does not equal it.
							if(jArr != null && jArr.length() > 0 && "1".equals(jArr.getJSONObject(0).get("resultcode"))){
								Message message = new Message();
								// The ID goes through handlerSaveId, whose handler was created
								// with the activity, so the preference write below runs on the
								// main thread.
								message.obj = regId;
								handlerSaveId.sendMessage(message);
							}
						} catch (Exception e) {
						}
						
					}
				}, new RequestDataTool.FailRequestData() {
					
					@Override
					public void onFail(String error) {
						
					}
				});
			}
		}
	}
	Handler handlerSaveId = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences msgShare = getSharedPreferences(SharedPreferencesUtils.SETTING_SHAREDPREFERENCES, 0);
			SharedPreferences.Editor editor = msgShare.edit();
			editor.putString(SharedPreferencesUtils.GOOGLE_COULD_REGISTER_ID, msg.obj+"");
			editor.putString(SharedPreferencesUtils.SAVE_GOOGLE_COULD_STATE, "1");
			// commit writes the ID and the "1" state together and synchronously, so the next
			// saveDeviceRegisterId call already sees the new state.
			editor.commit();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// killProcess ends the whole app process at once, rather than only finishing this
			// activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		} 
		return super.onKeyDown(keyCode, event);
	}
}
