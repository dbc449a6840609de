/*
 * Shows the tour a tourist has checked into and links out to the map, chat, photo upload and
 * lottery screens. On creation it starts LocationService, fills the views from the tour response
 * saved by SingActivity, and asks the server for a fresh copy. A good reply is saved and redrawn;
 * any other result code wipes the stored check-in state and closes the screen. The first entry of
 * the response's data list drives every displayed field and decides whether the photo, lottery and
 * activity sections appear. The photo path runs through a camera-permission check, a choice
 * dialog, the camera or gallery picker and onActivityResult, and ends in UpLoadPicActivity.
 */
package com.privobex.android.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.map.LocationActivity;
import com.privobex.android.activity.sign.lottery.LotteryActivity;
import com.privobex.android.activity.sign.pic.UpLoadPicActivity;
import com.privobex.android.activity.sign.talk.TalkActivity;
import com.privobex.android.activity.sign.talk.talkutil.TalkContentDaoUtls;
import com.privobex.android.bean.SingInBean;
import com.privobex.android.service.local.LocationService;
import com.privobex.android.util.DateUtils;
import com.privobex.android.util.DeviceIdUtil;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.ToastUtils;
import com.privobex.android.util.Util;
import com.google.gson.Gson;
import com.zxm.photoselector.model.PhotoModel;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SingAfterActivity extends Activity implements OnClickListener {

    private static final String TAG = "SingAfterActivity";
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a screen instance
     * exists; setNewsTips relies on this to skip work when no screen is open.
     */
    public static SingAfterActivity singAfterActivity;
    private TextView tourId;
    private TextView tourName;
    private TextView startDate;
    private TextView endDate;
    private TextView guideName;
    private TextView guidePhone;
    /**
     * Parsed from the saved response text in setData and read by onClick and updateRegistrationId;
     * it stays null when the saved text does not parse.
     */
    private SingInBean singInBean;
    private TextView touristTel;
    private LinearLayout activity_layout;
    private TextView activityName;
    private TextView activity_startDate;
    private TextView activity_endDate;
    /**
     * Static so the static setNewsTips can reach it; onDestroy clears it together with
     * singAfterActivity.
     */
    private static TextView singNewsTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_sing_after);
        singAfterActivity = this;
        startService(new Intent(this, LocationService.class));
        // The request is issued before initView; initView then shows whatever response
        // SingActivity already saved, and a successful reply later replaces it through setData.
        RequestSingAfterData();
        initView();
    }

    /**
     * 請求打卡後返回的信息
     */
    private void RequestSingAfterData() {
        LogUtils.setTag(TAG, "請求數據");
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("phone", SingActivity.getPhone(this));
        // Once updateRegistrationId has reported success this flag is set, and from then on the
        // push-service id is sent instead of the login device id.
        if (SharedPreferencesUtils.getJPushCanable(this)) {
            map.put("deviceId", DeviceIdUtil.getJPushDeviceId(this));
        } else {
            map.put("deviceId", DeviceIdUtil.getLoginDeviceId(this));
        }
        RequestDataTool.getInstance(this).requestDataUseGet("https://api.tourapp.example/punchapi/gettourInfo", map, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String s) {
                LogUtils.setTag(TAG, "打卡功能返回數據:" + s);
                // A local bean is used only to judge the reply; the field is refilled by setData
                // from the saved text.
                SingInBean singInBean = null;
                Gson gson = new Gson();
                try {
                    singInBean = gson.fromJson(s, SingInBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply that fails to parse leaves the bean null and changes nothing, as does a
                // failed request, whose callback is empty.
                if (singInBean != null) {
                    // Any result code other than "100" is treated as the check-in no longer being
                    // valid: the saved phone, tour data, click flag and local chat records are all
                    // cleared before the screen closes.
                    if (!TextUtils.equals(singInBean.resultcode, "100")) {
                        SingActivity.setPhone(SingAfterActivity.this, "");
                        SingActivity.setPushCardData(SingAfterActivity.this, "");
                        SingActivity.setHasClick(SingAfterActivity.this, false);
                        TalkContentDaoUtls.deleteAll(SingAfterActivity.this);
                        exitThis();
                    } else {
                        if (singInBean.data != null && singInBean.data.size() > 0) {
                            // The raw reply is saved only when its first entry carries a tourId; a
                            // "100" reply without one leaves the old saved data and the views as
                            // they are.
                            if (!TextUtils.isEmpty(singInBean.data.get(0).tourId)) {
                                SingActivity.setPushCardData(SingAfterActivity.this, s);
                                setData();
                            }
                        }
                    }
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        singAfterActivity = null;
        singNewsTip = null;
    }

    /**
     * Looks up the views and wires the entries that are always clickable; the photo entry gets its
     * listener only from setData, and only when the tour allows photos.
     */
    private void initView() {
        findViewById(R.id.news_head_btn_left).setOnClickListener(this);
        findViewById(R.id.call_phone_layout).setOnClickListener(this);//添加点击监听
        tourId = (TextView) findViewById(R.id.tourId);
        tourName = (TextView) findViewById(R.id.tourName);
        startDate = (TextView) findViewById(R.id.startDate);
        endDate = (TextView) findViewById(R.id.endDate);
        guideName = (TextView) findViewById(R.id.guideName);
        guidePhone = (TextView) findViewById(R.id.guidePhone);
        activityName = (TextView) findViewById(R.id.activity_name);
        activity_startDate = (TextView) findViewById(R.id.activity_startDate);
        activity_endDate = (TextView) findViewById(R.id.activity_endDate);
        singNewsTip = (TextView) findViewById(R.id.sing_news_tip);
        activity_layout = (LinearLayout) findViewById(R.id.activity_layout);
        LinearLayout map_layout = (LinearLayout) findViewById(R.id.map_layout);
        LinearLayout news_layout = (LinearLayout) findViewById(R.id.news_layout);
        camera_layout = (LinearLayout) findViewById(R.id.camera_layout);
        lottery_layout = (LinearLayout) findViewById(R.id.lottery_layout);
        map_layout.setOnClickListener(this);
        news_layout.setOnClickListener(this);
        lottery_layout.setOnClickListener(this);
        camera_layout_line = findViewById(R.id.camera_layout_line);
        lottery_layout_line = findViewById(R.id.lottery_layout_line);
        touristTel = (TextView) findViewById(R.id.touristTel);
        // Called last because setData writes into the views found above.
        setData();
    }

    private LinearLayout camera_layout;
    private LinearLayout lottery_layout;
    private View camera_layout_line;
    private View lottery_layout_line;

    /**
     * Rebuilds singInBean from the saved text on each call rather than from a reply object, so the
     * views always match what SingActivity holds.
     */
    private void setData() {
        String pushCardData = SingActivity.getPushCardData(this);
        singInBean = null;
        Gson gson = new Gson();
        try {
            singInBean = gson.fromJson(pushCardData, SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (singInBean != null) {
            if (singInBean.data != null) {
                tourId.setText(singInBean.data.get(0).tourNo);
                // The tour name is indented with two tab characters.
                tourName.setText("\t\t" + singInBean.data.get(0).tourName);
                startDate.setText(singInBean.data.get(0).startDate);
                endDate.setText(singInBean.data.get(0).endDate);
                guideName.setText(singInBean.data.get(0).guideName);
                guidePhone.setText(singInBean.data.get(0).guidePhone);
                touristTel.setText(singInBean.data.get(0).touristTel);
                // A hasGallay of 1 shows the photo entry and its divider and makes it clickable;
                // any other value hides both.
                if (singInBean.data.get(0).hasGallay == 1) {
                    camera_layout_line.setVisibility(View.VISIBLE);
                    camera_layout.setVisibility(View.VISIBLE);
                    camera_layout.setOnClickListener(this);
                } else {
                    camera_layout_line.setVisibility(View.GONE);
                    camera_layout.setVisibility(View.GONE);
                }

                // Same rule for the lottery entry, using isLottery; its listener is also set in
                // initView, so the visibility is what changes here.
                if (singInBean.data.get(0).isLottery == 1) {
                    lottery_layout_line.setVisibility(View.VISIBLE);
                    lottery_layout.setVisibility(View.VISIBLE);
                    lottery_layout.setOnClickListener(this);
                } else {
                    lottery_layout_line.setVisibility(View.GONE);
                    lottery_layout.setVisibility(View.GONE);
                }

                // An activityId of "0" or empty means there is no activity, so the activity block
                // is hidden; otherwise its name and dates are shown.
                if (TextUtils.equals(singInBean.data.get(0).activityId, "0") || TextUtils.isEmpty(singInBean.data.get(0).activityId)) {
                    activity_layout.setVisibility(View.GONE);
                } else {
                    activity_layout.setVisibility(View.VISIBLE);
                    activityName.setText(singInBean.data.get(0).activityName);
                    activity_startDate.setText(singInBean.data.get(0).activityStartDate);
                    activity_endDate.setText(singInBean.data.get(0).activityEndDate);
                }
                setNewsTips();
                // The device id is sent to the server only while the flag is unset and a
                // push-service id exists; a successful update sets the flag and stops further
                // calls.
                if (!SharedPreferencesUtils.getJPushCanable(this)) {
                    if (!TextUtils.isEmpty(DeviceIdUtil.getJPushDeviceId(this))) {
                        updateRegistrationId();
                    }
                }
            }
        }
    }

    /**
     * Maps the count from TalkContentDaoUtls.querySqlNoLookCount to the badge: 150 shows "99+", 7
     * shows "7", and 0 hides it. It does nothing when no screen instance is live, so callers need
     * not check first.
     */
    public static void setNewsTips() {
        if (singAfterActivity != null) {
            int mCount = TalkContentDaoUtls.querySqlNoLookCount(singAfterActivity);
            if (mCount > 99) {
                singNewsTip.setVisibility(View.VISIBLE);
                singNewsTip.setText("99+");
            } else if (mCount > 0) {
                singNewsTip.setVisibility(View.VISIBLE);
                singNewsTip.setText(mCount + "");
            } else {
                singNewsTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_head_btn_left:
                exitThis();
                break;
            case R.id.call_phone_layout:
                try {
                    // Any exception inside the try, including one from a null bean or an empty
                    // data list, ends in the unsupported-device toast.
                    if (!TextUtils.isEmpty(singInBean.data.get(0).guidePhone)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is requested here.
                        intent.setData(Uri.parse("tel:" + singInBean.data.get(0).guidePhone));
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(SingAfterActivity.this, "無導遊電話");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(SingAfterActivity.this, "該設備不支持撥打電話！");
                }
                break;
            case R.id.map_layout:
                Intent mapIntent = new Intent(this, LocationActivity.class);
                startActivity(mapIntent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                break;
            case R.id.news_layout:
                Intent newsIntent = new Intent(this, TalkActivity.class);
                startActivity(newsIntent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                break;
            case R.id.camera_layout:
                // The photo entry is gated three ways: the tour must allow photos, and the current
                // time must lie between the activity start and end times as converted by
                // DateUtils.stringToLong2. Being too early and too late each get their own toast.
                if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0 && singInBean.data.get(0) != null) {
                    if (singInBean.data.get(0).hasGallay == 1) {
                        if (System.currentTimeMillis() >= DateUtils.stringToLong2(singInBean.data.get(0).activityStartDate)) {
                            if (System.currentTimeMillis() <= DateUtils.stringToLong2(singInBean.data.get(0).activityEndDate)) {
                                // Without camera permission a tap only asks for it; the choice
                                // dialog appears on a later tap once permission is held.
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions();
                                } else {
                                    showChooseIMG_WAYDialog();
                                }
                            } else {
                                ToastUtils.showToast(this, getString(R.string.activity_end));
                            }
                        } else {
                            ToastUtils.showToast(this, getString(R.string.activity_no_start));
                        }
                    }
                } else {
                    ToastUtils.showToast(this, getString(R.string.menber_msg_error));
                }
                break;
            case R.id.lottery_layout:
                startActivity(new Intent(this, LotteryActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitThis();
    }

    private void exitThis() {
        finish();
        // The exit animation is set right after finish so it applies to this screen's closing.
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    private Dialog dialog_choose_img_way;
    /**
     * Request code for the gallery picker. The camera result is handled under
     * Util.REQUEST_CODE_CAMERA in onActivityResult.
     */
    private final int SELECT_IMAGE_CODE = 1001;
    /**
     * Path of the last camera photo, set in onActivityResult.
     */
    private String str_choosed_img = "";
    /**
     * Photos from the last camera or gallery result; UploadPic sends only its first entry.
     */
    private List<PhotoModel> selected = new ArrayList<>();
    /**
     * 最多選擇的圖片個數
     */
    private final int MAX_PHOTOS = 1;

    private void showChooseIMG_WAYDialog() {
        // A new dialog is built on each call; the outer area and the cancel button both just
        // dismiss it.
        dialog_choose_img_way = new Dialog(this, R.style.MyDialogStyle);
        dialog_choose_img_way.setContentView(R.layout.dialog_choose_img_in_share_pictures);
        dialog_choose_img_way.setCanceledOnTouchOutside(true);
        dialog_choose_img_way.findViewById(R.id.other_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_choose_img_way.cancel();
            }
        });
        dialog_choose_img_way.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_choose_img_way.cancel();
            }
        });
        //彈出框的照相按鈕
        dialog_choose_img_way.findViewById(R.id.choose_by_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_choose_img_way.cancel();
                // The camera is refused only when more than one photo is already held.
                if (selected.size() > 1) {
                    Toast.makeText(SingAfterActivity.this, "最多上傳1張", Toast.LENGTH_SHORT).show();
                } else {
                    Util.selectPicFromCamera(SingAfterActivity.this);
                }
            }
        });
        dialog_choose_img_way.findViewById(R.id.choose_by_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_choose_img_way.cancel();
                enterChoosePhoto();
            }
        });
        dialog_choose_img_way.show();
    }

    private void enterChoosePhoto() {
        // Passes the picker a copy of selected without its last entry; with one held photo the
        // picker starts with an empty list.
        ArrayList<PhotoModel> choosed = new ArrayList<PhotoModel>();
        if (selected.size() > 0) {
            choosed.addAll(selected);
            choosed.remove(choosed.size() - 1);
        }
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // key_max caps the picker at MAX_PHOTOS, and its result comes back under
        // SELECT_IMAGE_CODE.
        intent.putExtra("key_max", MAX_PHOTOS);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected", choosed);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, SELECT_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving selected as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_IMAGE_CODE:
                    // The gallery result replaces selected and, like the camera path, goes on to
                    // the upload.
                    List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    selected.clear();
                    selected.addAll(photos);
                    UploadPic();
                    break;
                case Util.REQUEST_CODE_CAMERA:
                    // Only an existing file at Util.cameraFile is accepted; otherwise the user is
                    // told to retry and selected is left unchanged.
                    if (Util.cameraFile != null && Util.cameraFile.exists()) {
                        str_choosed_img = Util.cameraFile.getAbsolutePath();
                        // The camera photo is wrapped as a checked PhotoModel so both the camera
                        // and gallery paths leave the image in selected for UploadPic.
                        PhotoModel cameraPhotoModel = new PhotoModel();
                        cameraPhotoModel.setChecked(true);
                        cameraPhotoModel.setOriginalPath(str_choosed_img);
                        selected.clear();
                        selected.add(cameraPhotoModel);
                        //掃描該圖片的路徑，系統圖庫會用到
                        MediaScannerConnection.scanFile(SingAfterActivity.this, new String[]{str_choosed_img}, null, null);
                        //圖片選完後，自動提交
                        UploadPic();
                    } else {
                        ToastUtils.showToast(this, "獲取照片失敗，請重試");
                        LogUtils.setTag(TAG, "獲取照片失敗，請重試");
                    }
                    break;
            }
        }
    }

    /**
     * 上傳選中的圖片
     */
    private void UploadPic() {
        // Requires at least one photo with a non-empty path; that path goes to UpLoadPicActivity
        // as the imagePath extra.
        if (selected.size() >= 1 && !TextUtils.isEmpty(selected.get(0).getOriginalPath())) {
            Intent intent = new Intent(this, UpLoadPicActivity.class);
            intent.putExtra("imagePath", selected.get(0).getOriginalPath());
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else {
            Util.showToast(this, "獲取照片失敗，請重試");
        }
    }

    /**
     * 請求服務器上傳新的設備id
     */
    private void updateRegistrationId() {
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        // passengerId comes from the first tour entry; the only caller runs this from setData
        // after singInBean has been filled.
        map.put("id", singInBean.data.get(0).passengerId + "");
        map.put("deviceId", DeviceIdUtil.getJPushDeviceId(this));
        RequestDataTool.getInstance(this).requestDataUseGet("https://api.tourapp.example/TouristApi/UpdateRegistrationId", map, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String s) {
                LogUtils.setTag(TAG, "更新遊客的設備id返回數據:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws when resultcode is missing or not numeric; the catch absorbs
                    // it and the flag stays unset, so the update is tried again on the next
                    // setData.
                    int resultcode = jsonObject.getInt("resultcode");
                    if (resultcode == 100) {
                        SharedPreferencesUtils.setJPushCanable(SingAfterActivity.this, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String s) {

            }
        });
    }

    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 200 must match the case handled in onRequestPermissionsResult.
            int permsRequestCode = 200;
            // From API 23 the framework Activity method is used directly; older versions go
            // through ActivityCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {Manifest.permission.CAMERA};
                requestPermissions(perms, permsRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permsRequestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 200:
                // An empty grant array counts as accepted, so only a denial shows the settings
                // dialog. A grant does nothing further here, and the photo entry must be tapped
                // again to reach the picker.
                boolean cameraAccepted = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!cameraAccepted) {
                    showOpenPermissionsDialog("您需要打開「攝像機」的權限！");
                }
                break;
        }
    }

    private void showOpenPermissionsDialog(String msg) {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String packageName;
        // Falls back to the fixed package name when the lookup throws or returns no name.
        if (pi != null && !TextUtils.isEmpty(pi.packageName)) {
            packageName = pi.packageName;
        } else {
            packageName = "com.privobex.android";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("幫助");
        builder.setMessage(msg);
        builder.setPositiveButton("設置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent detail_intent = new Intent();
                // Opens this app's system details page, where the user can grant the permission by
                // hand.
                detail_intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                detail_intent.addCategory("android.intent.category.DEFAULT");
                detail_intent.setData(Uri.parse("package:" + packageName));
                startActivity(detail_intent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog aler = builder.create();
        // Touching outside does not dismiss it; one of the two buttons closes it.
        aler.setCanceledOnTouchOutside(false);
        aler.show();
    }
}
