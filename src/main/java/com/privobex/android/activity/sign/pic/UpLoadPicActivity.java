/*
 * Shows a photo taken for a tour sign-in, lets the user share or upload it, and then links the
 * uploaded photo to the traveller's gallery. onCreate takes the image path from the launching
 * intent or a fallback file and displays it, and onClick handles the back, share and upload taps.
 * The upload button's text also acts as state: it reads upload until a send succeeds, then retake,
 * and a new camera result in onActivityResult sets it back to upload. A successful upload leads
 * into saveGallay, which depends on sign-in data stored by SingActivity.
 */
package com.privobex.android.activity.sign.pic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.sign.SingActivity;
import com.privobex.android.bean.SingInBean;
import com.privobex.android.bean.UpLoadPicBean;
import com.privobex.android.util.FileSizeUtil;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.ToastUtils;
import com.privobex.android.util.Util;
import com.privobex.android.util.VersionUtil;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpLoadPicActivity extends Activity implements
        View.OnClickListener {
    /**
     * Absolute path of the displayed image, used by the preview, share and upload steps and
     * replaced after each successful retake.
     */
    private String imagePath;
    private PhotoView upLoadImage;
    private TextView upLoadPicTv;
    /**
     * The link and title are joined into the shared text; the image URL field below is not read
     * anywhere in this class.
     */
    String webShareUrl = "http://agency.example";
    String webShareTitle = "星河旅遊";
    String wenShareImgUrl = "http://agency.example/revamp/images/bl-logo.gif";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_up_load_pic);

        findViewById(R.id.news_head_btn_left).setOnClickListener(this);
        findViewById(R.id.share_pic).setOnClickListener(this);
        upLoadPicTv = (TextView) findViewById(R.id.up_load_pic);
        upLoadPicTv.setOnClickListener(this);
        upLoadImage = (PhotoView) findViewById(R.id.up_load_image);
        // Turns on the PhotoView's gesture handling for the preview.
        upLoadImage.enable();

        imagePath = getIntent().getStringExtra("imagePath");

        // With no path in the intent, falls back to the fourth entry of the image folder in
        // whatever order listFiles returns; a missing folder or fewer than four files throws, is
        // caught, and leaves the path empty so the failure drawable is shown.
        if (TextUtils.isEmpty(imagePath)) {
            try {
                imagePath = VersionUtil.getImgFiles().listFiles()[3]
                        .getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setImagview(imagePath);
    }

    private void setImagview(String path) {

        if (!TextUtils.isEmpty(path)) {
            Glide.with(getApplicationContext())
                    .load("file://" + path)
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loadfailed).fitCenter()
                    .crossFade().into(upLoadImage);
        } else {
            upLoadImage.setImageResource(R.drawable.ic_picture_loadfailed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_head_btn_left:
                exitThis();
                break;
            case R.id.share_pic:
                // An empty path makes the tap do nothing; if the file no longer exists, the
                // chooser still opens but shares only the text.
                if (!TextUtils.isEmpty(imagePath)) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, webShareTitle
                            + "  " + webShareUrl);
                    File f = new File(imagePath);
                    // Only an existing regular file is attached, as a file URI stream with type
                    // image/jpg.
                    if (f != null && f.exists() && f.isFile()) {
                        sendIntent.setType("image/jpg");
                        Uri u = Uri.fromFile(f);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, u);
                    }
                    startActivity(Intent.createChooser(sendIntent, "分享"));
                }
                break;
            case R.id.up_load_pic:
                if (!TextUtils.isEmpty(imagePath)) {
                    // Compares the visible label with the string resources to pick the action: the
                    // upload label sends the current image, the retake label opens the camera, and
                    // any other label does nothing.
                    if (TextUtils.equals(upLoadPicTv.getText().toString(),
                            getString(R.string.up_load_pic))) {
                        UploadPic();
                    } else if (TextUtils.equals(upLoadPicTv.getText()
                            .toString(), getString(R.string.again_photograph))) {
                        Util.selectPicFromCamera(this);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a dismissed camera leaves the current image
        // and label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Util.REQUEST_CODE_CAMERA:
                    // Reads the capture target held in Util's static cameraFile; when it exists,
                    // the new photo becomes current and the label returns to upload so the next
                    // tap sends it.
                    if (Util.cameraFile != null && Util.cameraFile.exists()) {
                        imagePath = Util.cameraFile.getAbsolutePath();
                        upLoadPicTv.setText(getString(R.string.up_load_pic));
                        setImagview(imagePath);
                    } else {
                        // The empty path only shows the failure drawable; imagePath keeps its
                        // previous value.
                        setImagview("");
                        ToastUtils.showToast(this, "獲取照片失敗，請重試");
                        LogUtils.setLog("拍照上传錯誤", "獲取照片失敗，請重試");
                    }
                    break;


                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation pair from exitThis is applied after the default back handling.
        super.onBackPressed();
        exitThis();
    }

    private void exitThis() {
        this.finish();
        this.overridePendingTransition(R.anim.left_to_right_activity,
                R.anim.right_to_right_activity);
    }

    /**
     * 上传照片
     */
    private void UploadPic() {
        // The back key can cancel the dialog but outside taps cannot; both request callbacks
        // dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.up_loading), false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        File file = new File(imagePath);
        String filePartName = file.getName();
        LogUtils.setLog("file.getAbsolutePath()++filePartName", file.getAbsolutePath() + ":::::" + filePartName);
        // Uploads a JPEG re-encoded by FileSizeUtil with 560 and 960 as size arguments instead of
        // the original file, and uses the compressed file's name as the part name.
        File compressFile = FileSizeUtil.compressBitmapToFile(this, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 560, 960, true);
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("activityType", "1");
        map.put("fileType", "0");
        RequestDataTool.getInstance(this).upLoadFile("https://gateway.example/fileapi/add", map, compressFile.getName(), compressFile, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                LogUtils.setLog("上傳圖片成功", "");
                LogUtils.setLog("上傳圖片成功", "" + json);
                Gson gson = new Gson();

                // A body that does not parse into UpLoadPicBean leaves the bean null, so the
                // dialog closes with no message shown.
                UpLoadPicBean upLoadPicBean = null;
                try {
                    upLoadPicBean = gson.fromJson(json, UpLoadPicBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (upLoadPicBean != null) {
                    // Only resultcode "100" counts as success; the label then switches to retake,
                    // so the next tap opens the camera instead of resending the same photo. Any
                    // other code shows the server's reason.
                    if (TextUtils.equals("100", upLoadPicBean.resultcode)) {
                        ToastUtils.showToast(UpLoadPicActivity.this, getString(R.string.up_load_pic_successful));
                        upLoadPicTv.setText(getString(R.string.again_photograph));

                        // The gallery link is made only when the response lists at least one
                        // entry, and that first entry's url is passed on.
                        if (upLoadPicBean.data != null && upLoadPicBean.data.size() > 0 && !TextUtils.isEmpty(upLoadPicBean.data.get(0).root)) {
                            saveGallay(upLoadPicBean.data.get(0).url);
                        }

                    } else {
                        ToastUtils.showToast(UpLoadPicActivity.this, upLoadPicBean.reason);
                    }
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                // On network failure the label stays on upload, so tapping again retries with the
                // same image.
                progressDialog.dismiss();
                ToastUtils.showToast(UpLoadPicActivity.this, getString(R.string.network_error));
                LogUtils.setLog("上傳圖片失敗", "xxx");
            }
        });

    }

    /**
     * 遊客拍照上傳圖片
     */
    private void saveGallay(String urlcs) {

        // Sign-in data stored by SingActivity arrives as a JSON string; data that is missing or
        // cannot be parsed leaves the bean null.
        String pushCardData = SingActivity.getPushCardData(this);

        Gson gson = new Gson();

        SingInBean singInBean = null;
        try {
            singInBean = gson
                    .fromJson(pushCardData, SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first sign-in entry supplies the tour, activity and passenger ids.
        if (singInBean != null && singInBean.data != null && singInBean.data.size() > 0 && singInBean.data.get(0) != null) {

            Map<String, String> map = new HashMap<>();
            map.put("_api","1");
            map.put("platform","app");
            // Appending "" turns each id into a string for the form map.
            map.put("tourId", singInBean.data.get(0).tourId + "");
            map.put("activityId",singInBean.data.get(0).activityId+ "");
            map.put("passengerId", singInBean.data.get(0).passengerId + "");
            map.put("images", urlcs + "");
            // Both outcomes are only logged, so the user gets no feedback on whether the gallery
            // save worked.
            RequestDataTool.getInstance(this).requestDataUsePOST("https://gateway.example/TouristApi_Lv/SaveGallay", map, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    LogUtils.setLog("遊客保存上傳圖片到相冊中成功", "");
                    LogUtils.setLog("遊客保存上傳圖片到相冊中成功", "" + json);
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    LogUtils.setLog("遊客保存上傳圖片到相冊中失敗", "xxx");
                }
            });


        } else {
            // Without usable sign-in data the photo stays uploaded but is not linked to a gallery,
            // and an error toast is shown.
            ToastUtils.showToast(this, getString(R.string.menber_msg_error));
        }
    }
}
