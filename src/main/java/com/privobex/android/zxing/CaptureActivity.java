/*
 * Runs a QR scan screen: onCreate hosts a scanning fragment whose callback passes the decoded text
 * to chek. Short links with the sl.example prefix are first exchanged through a POST request for a
 * full URL, while any other text is parsed directly. analysisText pulls a tour ID, promo code and
 * sales code out of a tours.example URL. toPrductDetail saves the two codes and opens the product
 * detail, or the product list when the ID is not numeric. Failures go to showErrorDialog, which
 * opens the raw scan as a link if it is an http(s) URL or else shows a dialog that restarts the
 * scanner.
 */
package com.privobex.android.zxing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.ProductDetailActivity;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.permission.Android6Permission;
import com.privobex.android.util.permission.BasePermissionFragmentActivity;
import com.uuzuche.lib_zxing.DisplayUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initial the camera
 */
public final class CaptureActivity extends BasePermissionFragmentActivity {

    private static final String TAG = "CaptureActivity";
    /**
     * Raw text of the last scan, set by chek before any branching and read by showErrorDialog. It
     * starts empty, so a failed analysis before any successful scan shows the dialog.
     */
    private String scanResults = "";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //保持Activity处于唤醒状态
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayUtil.initDisplayOpinion(this);
        setContentView(R.layout.activity_capture);
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // analyzeCallback is a field initializer, so it is already set when onCreate runs and the
        // fragment receives a non-null callback.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    @Override
    public void requestPermissions() {
        Android6Permission.requestPermissions(CaptureActivity.this,android.Manifest.permission.CAMERA);
    }

    @Override
    public String getPermissionsMessage() {
        return "去打開攝像機權限";
    }

    @Override
    public void onRequestPermissionsResultSuccess() {
        /**授权成功之后，调用系统相机进行拍照操作等*/
        LogUtils.setLog("授权成功之后，调用系统相机进行拍照操作等", "");
        // Starts a fresh CaptureActivity once the camera permission is granted; this instance is
        // not finished here.
        startActivity(new Intent(this, CaptureActivity.class));
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            chek(result);
        }

        @Override
        public void onAnalyzeFailed() {
            showErrorDialog();
        }
    };

    private void chek(String str) {
        scanResults = str;
        if (str.contains("http://sl.example/")) {
            // 去掉短链接前缀，剩下的是短链接码
            String short_link_code = str.substring(18, str.length());
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "shorklink_exchange");
            params.put("link", short_link_code);
            params.put("type", "android_app");
            // The exchange runs asynchronously. On success the returned url goes to analysisText,
            // a malformed response shows the scan error dialog, and a failed request shows the
            // network dialog.
            RequestDataTool.getInstance(CaptureActivity.this).requestDataUsePOST("http://sys.sl.example/api/index.php", params, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    LogUtils.setTag(TAG, "http://sl.example/" + " 返回數據：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String urlQrcode = jsonObject.getString("url");
                        // Turns "&amp;" into "&" so the "&promo=" and "&sales=" splits below can
                        // find their separators.
                        String url = urlQrcode.replaceAll("amp;", "");
                        analysisText(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String json) {
                    showNetErrorDialog();
                }
            });

        } else {
            analysisText(str);
        }
    }

    private void analysisText(String url) {
        if (url.contains("http://www.tours.example")) {
            String[] ids = url.split("TourID=");
            if (ids.length >= 2) {
                // A missing separator leaves a one-element array, and each such case ends in the
                // error dialog.
                String[] promo = ids[1].split("&promo=");
                if (promo.length >= 2) {
                    String[] sales = promo[1].split("&sales=");
                    if (sales.length >= 2) {
                        // All three parts must be non-empty; promo[0] holds the tour ID, sales[0]
                        // the promo code and sales[1] the sales code.
                        if(!TextUtils.isEmpty(promo[0])&&!TextUtils.isEmpty(sales[0])&&!TextUtils.isEmpty(sales[1])){
                            toPrductDetail(promo[0],sales[0],sales[1]);
                        }else{
                            Log.v(TAG,"請掃描正確的二維碼555");
                            showErrorDialog();
                        }

                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }

            } else {
                Log.v(TAG,"請掃描正確的二維碼222");
                showErrorDialog();
            }

        } else {
            Log.v(TAG,"請掃描正確的二維碼1111");
            showErrorDialog();
        }
    }


    private void toPrductDetail(String TourID,String promo,String sales) {
        // Promo and sales are saved before the ID is parsed, so they are kept even when the list
        // screen opens instead of the detail.
        SharedPreferencesUtils.setSaoYiSao_promo(CaptureActivity.this, promo);
        SharedPreferencesUtils.setSaoYiSao_sales(CaptureActivity.this, sales);
        try{
            // A non-numeric ID such as "12a" makes parseInt throw, and the catch opens the product
            // list with the raw ID string instead.
            int productId = Integer.parseInt(TourID);
            Intent intent = new Intent();
            intent.setClass(this, ProductDetailActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("isSaoYiSao", "isSaoYiSao");
            intent.putExtra("productName", "");
            startActivity(intent);
            finish();
            // overridePendingTransition is called right after startActivity and finish, which is
            // when it takes effect for this switch.
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }catch (Exception e){
            Intent mIntent = new Intent();
            mIntent.setClass(this, ProductListActivity.class);
            mIntent.putExtra("TourID", ""+TourID);
            startActivity(mIntent);
            finish();
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }

    }


    private void showErrorDialog() {
        // scanResults is the raw scanned text, not the exchanged url, so a short link that failed
        // to resolve is opened as scanned. Exceptions from startActivity, such as no app handling
        // the link, are only printed.
        if (!TextUtils.isEmpty(scanResults) && (scanResults.startsWith("http://") || scanResults.startsWith("https://"))) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(scanResults);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("錯誤");
            builder.setMessage("找不到旅行團,請重新掃描正確的團號二維碼!");

            //需要点击按钮
            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming restarts scanning by launching a new CaptureActivity and
                    // finishing this one; an outside touch cannot dismiss the dialog.
                    CaptureActivity.this.startActivity(new Intent(CaptureActivity.this,CaptureActivity.class));
                    CaptureActivity.this.finish();
                }
            });
            AlertDialog aler = builder.create();
            aler.setCanceledOnTouchOutside(false);
            aler.show();//显示
        }
    }

    private void showNetErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("幫助");
        builder.setMessage("網絡錯誤!");

        //需要点击按钮
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same restart as in the scan error dialog, used when the short-link request
                // fails.
                CaptureActivity.this.startActivity(new Intent(CaptureActivity.this,CaptureActivity.class));
                CaptureActivity.this.finish();
            }
        });
        AlertDialog aler = builder.create();
        aler.setCanceledOnTouchOutside(false);
        aler.show();//显示
    }

}
