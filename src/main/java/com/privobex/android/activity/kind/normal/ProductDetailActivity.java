/*
 * Shows one product's detail page, driven by three GET requests started from initViews: one for
 * the description text, one for the booking and insurance flags and the product name, and one for
 * the list of page image URLs. The image URLs go into pdfImageList, which is shared state: the
 * list adapter draws from it, the tapped position and the whole list go to ImagePagerActivity, and
 * the download and share paths read it too. The booking buttons pass typeId (set by the flags
 * request) and isBuySafe (set by the insurance toggle) on to NormalYuDingActivity. A receiver
 * registered in onCreate and unregistered in onDestroy closes the page when the order-submitted
 * broadcast arrives.
 */
package com.privobex.android.activity.kind.normal;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.share.util.ShareContext;
import com.ralnoto.share.util.ShareStaticUtils;
import com.privobex.android.R;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.DownImageUtils;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.privobex.android.util.VersionUtil;
import com.privobex.android.util.permission.PermissionUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一般產品介紹頁面
 */
public class ProductDetailActivity extends ListActivity implements View.OnClickListener {
    private static final String TAG = "ProductDetailActivity";
    Button btnYuDingByMy, btnYuDingByTuan;
    TextView btnBuySafe;
    private Button product_detail_btn_share;
    TextView tvDes;
    private ProgressDialog progressDialog;
    /**
     * Stays at the int default 0 until the flags request succeeds, so a booking tap before then
     * passes 0 as typeId.
     */
    int typeId;
    int productId;
    String des;
    /**
     * Only ever appended to, never cleared, so each successful image request adds its URLs after
     * any already present.
     */
    ArrayList<String> pdfImageList = new ArrayList<>();
    PDFImageAdapter pdfImageAdapter;
    String productName = "";
    /**
     * Flipped only by taps on btnBuySafe in onClick and sent unchanged with both booking intents.
     */
    boolean isBuySafe = true;//默认是要保险
    private PopupWindow popup;
    private FrameLayout popupBg;
    private RelativeLayout rootUi;
    private TextView public_head_tv;

    String webShareUrl = "http://www.tours.example/revamp/tour.php?TourID=";
    /**
     * Replaced with productName on every share tap, so the default is used only if the
     * system-share branch runs before any share tap.
     */
    String webShareTitle = "星河旅遊,旅行團,旅行社,旅行團,來港旅遊,短線旅遊,中國內地";
    /**
     * Replaced by the first page image URL on a share tap when pdfImageList has any entries.
     */
    String wenShareImgUrl = "http://tours.example/revamp/images/logo.gif";//分享微信，分享QQ时候所需要的图片

    /**
     * Calls finish() whenever the order-submitted broadcast arrives, so this page closes along
     * with the others listening for that action.
     */
    BroadcastReceiver submit_normal_order_ok_finish_all_activity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to the shared ManageApplication instance before any views are set
        // up.
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_product_detail_pdf);
        initViews();

        // Paired with the unregisterReceiver call in onDestroy; the two must stay matched or the
        // receiver outlives the activity.
        registerReceiver(submit_normal_order_ok_finish_all_activity,
                new IntentFilter(BroadcastReceiverUtils.SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY));
    }

    private void initViews() {
        btnBuySafe = (TextView) findViewById(R.id.product_detail_buy_safe);
        btnBuySafe.setOnClickListener(this);
        // Hidden at start and shown only when the flags request reports insurance as available.
        btnBuySafe.setVisibility(View.GONE);
        btnYuDingByMy = (Button) findViewById(R.id.product_detail_btn_yuding_by_my);
        btnYuDingByMy.setOnClickListener(this);
        btnYuDingByTuan = (Button) findViewById(R.id.product_detail_btn_yuding_by_tuan);
        btnYuDingByTuan.setOnClickListener(this);
        product_detail_btn_share = (Button) findViewById(R.id.product_detail_btn_share);
        product_detail_btn_share.setOnClickListener(this);

        popupBg = (FrameLayout) findViewById(R.id.popup_bg);
        rootUi = (RelativeLayout) findViewById(R.id.root_ui);

        Intent intent = getIntent();
        tvDes = (TextView) findViewById(R.id.product_detail_des);
        tvDes.setOnClickListener(this);

        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        findViewById(R.id.public_head_btn_search).setVisibility(View.GONE);

        productName = intent.getStringExtra("productName");
        public_head_tv = (TextView) findViewById(R.id.public_head_tv);
        public_head_tv.setText(productName);
        // Defaults to 0 when the extra is missing, and that 0 is then appended to the flags and
        // image request URLs.
        productId = intent.getIntExtra("productId", 0);
        LogUtils.setLog("productId", productId + "");
        String isSaoYiSao = intent.getStringExtra("isSaoYiSao");
        // Saves true in shared preferences when the "isSaoYiSao" extra is present and non-empty,
        // and false when it is absent or empty.
        if (TextUtils.isEmpty(isSaoYiSao)) {
            SharedPreferencesUtils.setSaoYiSao_isSaoYiSao(this, false);
        } else {
            SharedPreferencesUtils.setSaoYiSao_isSaoYiSao(this, true);
        }
        // Three requests are issued in turn. Only this first one shows and dismisses the progress
        // dialog, so the dialog's lifetime follows the description request alone.
        getPDFToImageList(productId);
        getCanEnrol();

        getPDFToImageList();
    }

    private void getPDFToImageList(int productId) {
        // The dialog can be dismissed with the back key but not by touching outside it; the
        // success and fail callbacks below dismiss it as well.
        progressDialog = ProgressDialog.show(ProductDetailActivity.this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // 获取产品介绍文字
        RequestDataTool.getInstance(ProductDetailActivity.this).requestDataUseGet(HttpsUrl.url07, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                try {
                    JSONArray jSONArray = new JSONArray(result);
                    // Any parse failure, such as an empty array or a missing field, leaves des as
                    // "" so the text view is cleared instead of left unchanged.
                    des = jSONArray.getJSONObject(0).getString("content");
                } catch (Exception e) {
                    e.printStackTrace();
                    des = "";
                }
                tvDes.setText("" + des);
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String result) {
                progressDialog.dismiss();
            }
        });
    }

    private void getCanEnrol() {
        //获取当前产品是否可以报名等
        RequestDataTool.getInstance(ProductDetailActivity.this).requestDataUseGet(HttpsUrl.url08 + productId, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String result) {
                String res = "";
                try {
                    JSONObject jSONObject = new JSONObject(result);
                    //解析json
                    res = jSONObject.getInt("enrolTour") + StaticUtils.ydpDecollator
                            + jSONObject.getInt("enrolPackage") + StaticUtils.ydpDecollator
                            + jSONObject.getInt("tourType") + StaticUtils.ydpDecollator
                            + jSONObject.getInt("isInsurance");
                    // Runs after res is built, so a reply without "name" still sets the buttons
                    // and only leaves the title unchanged.
                    productName = jSONObject.getString("name");
                    public_head_tv.setText(productName);
                    LogUtils.setTag(TAG, "url=" + HttpsUrl.url08 + productId);
                    LogUtils.setTag(TAG, jSONObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing failed before res was assigned, res is "" and the split yields a
                // single element. That takes the else branch, which hides all four buttons.
                String[] ss = res.split(StaticUtils.ydpDecollator);
                if (ss.length > 2) {
                    if ("1".equals(ss[0])) {
                        btnYuDingByMy.setVisibility(View.VISIBLE);
                    } else {
                        btnYuDingByMy.setVisibility(View.GONE);
                    }
                    if ("1".equals(ss[1])) {
                        btnYuDingByTuan.setVisibility(View.VISIBLE);
                    } else {
                        btnYuDingByTuan.setVisibility(View.GONE);
                    }
                    if ("1".equals(ss[3])) {
                        btnBuySafe.setVisibility(View.VISIBLE);
                    } else {
                        btnBuySafe.setVisibility(View.GONE);
                    }
                    // The share button is shown only on this path, so sharing is offered only
                    // after the flags parse.
                    typeId = Integer.parseInt(ss[2]);
                    product_detail_btn_share.setVisibility(View.VISIBLE);
                } else {
                    btnYuDingByMy.setVisibility(View.GONE);
                    btnYuDingByTuan.setVisibility(View.GONE);
                    btnBuySafe.setVisibility(View.GONE);
                    product_detail_btn_share.setVisibility(View.GONE);
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String result) {
            }
        });
    }

    private void getPDFToImageList() {
        // Requests HttpsUrl.url06 followed by productId and expects a JSON array of objects, each
        // with an "image" URL, in page order.
        RequestDataTool.getInstance(ProductDetailActivity.this).requestDataUseGet(HttpsUrl.url06 + productId, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String result) {
                LogUtils.setTag(TAG, "獲取圖片URL:" + result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // If one element fails to parse, the URLs added before it are kept and the
                        // rest are skipped, because the catch wraps the whole loop.
                        pdfImageList.add(jsonArray.getJSONObject(i).getString("image"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is set even when no URL was added, which leaves an empty list, and
                // the images are then downloaded into VersionUtil.getImgFiles().
                setListAdapter(pdfImageAdapter = new PDFImageAdapter());
                downImage();
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String result) {
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        bigSmall(position);
    }

    /**
     * Passes the tapped position as "image_position" and the whole URL list as "big_smail_images",
     * so the pager opens on the same page the user tapped.
     */
    public void bigSmall(int position) {
        Intent intent = new Intent();
        intent.setClass(ProductDetailActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_position", position);
        intent.putStringArrayListExtra("big_smail_images", pdfImageList);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private class PDFImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count is the size of the shared URL list, so it follows whatever the image
            // request has appended.
            return pdfImageList != null ? pdfImageList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (pdfImageList == null ? null : pdfImageList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PDFtoImageViewHolder pDFtoImageViewHolder;
            if (convertView == null) {
                // Inflates a row and its holder only when there is no recycled view. A recycled
                // row reuses the holder stored in its tag, which avoids calling findViewById
                // again.
                convertView = getLayoutInflater().inflate(R.layout.item_product_detail_pdf_to_image_list, parent, false);
                pDFtoImageViewHolder = new PDFtoImageViewHolder();
                pDFtoImageViewHolder.pdfImage = (ImageView) convertView.findViewById(R.id.item_pdf_image);
                convertView.setTag(pDFtoImageViewHolder);
            } else {
                pDFtoImageViewHolder = (PDFtoImageViewHolder) convertView.getTag();
            }

            // Every row gets the same fixed-ratio size before loading, so a row keeps its height
            // while the placeholder shows.
            pDFtoImageViewHolder.pdfImage.setLayoutParams(getIVParams());
            // Glide first shows the placeholder, then a thumbnail at one tenth of the image size,
            // then the full image from the URL at this position.
            Glide.with(ProductDetailActivity.this)
                    .load(pdfImageList.get(position))
                    .placeholder(R.drawable.loading_spinner)
                    .thumbnail(0.1f)
                    .into(pDFtoImageViewHolder.pdfImage);
            return convertView;
        }
    }

    /**
     * Sizes each page image to the full width from StaticUtils.sysWidth, with height = 1086 ×
     * width / 768. A width of 768 gives 1086, and a width of 1080 gives 1527.1875, which is cut to
     * 1527.
     */
    private LinearLayout.LayoutParams getIVParams() {
        float width = (float) StaticUtils.sysWidth;
        float hight = 1086f * width / 768f;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(StaticUtils.sysWidth, (int) hight);
        return layoutParams;
    }

    private class PDFtoImageViewHolder {
        ImageView pdfImage;
    }

    @Override
    public void onClick(View v) {
        // Closes the page with the same slide-out animation that onBackPressed uses.
        if (v.getId() == R.id.public_head_btn_left) {
            finish();
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);

        } else if (v.getId() == R.id.product_detail_btn_yuding_by_my) {
            System.out.println("[typeId]" + typeId);
            // Both booking buttons send the same extras and differ only in "yuding_method", which
            // is "yuding_by_my" here and "yuding_by_tuan" below.
            Intent intent = new Intent();
            intent.setClass(ProductDetailActivity.this, NormalYuDingActivity.class);
            intent.putExtra("typeId", typeId);
            intent.putExtra("productId", productId);
            intent.putExtra("productName", productName);
            intent.putExtra("yuding_method", "yuding_by_my");
            intent.putExtra("isBuySafe", isBuySafe);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);

        } else if (v.getId() == R.id.product_detail_btn_yuding_by_tuan) {
            Intent intent = new Intent();
            intent.setClass(ProductDetailActivity.this, NormalYuDingActivity.class);
            intent.putExtra("typeId", typeId);
            intent.putExtra("productId", productId);
            intent.putExtra("productName", productName);
            intent.putExtra("yuding_method", "yuding_by_tuan");
            intent.putExtra("isBuySafe", isBuySafe);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (v.getId() == R.id.product_detail_buy_safe) {
            // The toggle state lives in the view's tag. A tag of "0" means insurance is off, and
            // this tap turns it back on. Any other tag, including none, turns it off and sets the
            // tag to "0", so the first tap on an untagged view switches isBuySafe from true to
            // false.
            if ("0".equals(btnBuySafe.getTag())) {
                btnBuySafe.setTag("1");
                btnBuySafe.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null, null, null);
                isBuySafe = true;
            } else {
                btnBuySafe.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_checkbox_checked), null, null, null);
                btnBuySafe.setTag("0");
                isBuySafe = false;
            }
        } else if (v.getId() == R.id.product_detail_btn_share) {
            StaticUtils.virbate(this);
            // productName at this point is the intent extra, or the name from the flags reply if
            // that reply has arrived.
            webShareTitle = productName;//这是传进来的数据
            if (pdfImageList != null && pdfImageList.size() > 0) {
                wenShareImgUrl = pdfImageList.get(0);
            }

            String shareText = "" + productName;
            String imagePath = wenShareImgUrl;
            // The images for sharing come from DownImageUtils.getImages, which reads the same URL
            // list and the same image directory that downImage writes to.
            ArrayList<Uri> imageUris = DownImageUtils.getImages(this, pdfImageList, VersionUtil.getImgFiles());
            // The text is three spaces followed by the share link, which is the base URL with
            // productId appended.
            String description = "   " + webShareUrl + productId;
            String shareUrl = webShareUrl + productId;
            ShareContext shareContext = new ShareContext(shareText, imagePath, imageUris, description, shareUrl);
            ShareStaticUtils.startShare(this, shareContext);

        } else if (v.getId() == R.id.product_detail_des) {
            Intent intent = new Intent(this, TextActivity.class);
            // The "des" extra is added only when the description is non-empty, so TextActivity
            // gets no extra at all before the text arrives or after a failed request.
            if (!TextUtils.isEmpty(des)) {
                intent.putExtra("des", des);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.share_weixin_frend) {
            //微信朋友圈
            popup.dismiss();
            popup = null;
            popupBg.setClickable(false);
            popupBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Sharing goes ahead only with write-storage permission and mounted external storage.
            // Without the permission a toast asks the user to grant it, and with unmounted storage
            // nothing happens.
            if (PermissionUtils.checkWriteExternalStorage(ProductDetailActivity.this)) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    for (int i = 0; i < pdfImageList.size(); i++) {
                        String fileName = "";
                        // Rebuilds the names the downloaded files are expected to have: the first
                        // six characters of productName plus productId, then the page index and
                        // ".png". For example "ABCDEFGH" with id 12 gives "ABCDEF120.png" for page
                        // 0.
                        if (productName.length() > 6) {
                            fileName = productName.substring(0, 6) + productId;
                        } else {
                            fileName = productName + productId;
                        }


                        File imageFile = new File(VersionUtil.getImgFiles(), fileName + i + ".png");
                        if (imageFile.exists()) {
                            imageUris.add(Uri.fromFile(imageFile));
                        }
                    }
                    // If no file exists yet but there are URLs, this starts the download instead
                    // of sharing, so the user has to tap again once the files are saved.
                    if (imageUris.size() < 1 && pdfImageList.size() > 0) {
                        downImage();
                    } else {
                        try {
                            Intent localIntent = new Intent();
                            // Sends the found image files to a fixed external component as
                            // SEND_MULTIPLE, with the name and base link in "Kdescription". The
                            // same text is copied to the clipboard, and a failure to start the
                            // component is caught and only printed.
                            localIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                            localIntent.setAction("android.intent.action.SEND_MULTIPLE");
                            localIntent.setType("image/*");
                            String content = productName + "   " + webShareUrl;
                            localIntent.putExtra("Kdescription", content);
                            localIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            startActivity(localIntent);
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ToastUtils.showToast(this, "去打開文件管理權限");
            }
        } else if (v.getId() == R.id.share_other) {
            //系統默認分享
            popup.dismiss();
            popup = null;
            popupBg.setClickable(false);
            popupBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);                            //设置分享行为
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            // Shares text only: the current title and the base share URL, without productId.
            sendIntent.putExtra(Intent.EXTRA_TEXT, webShareTitle + "  " + webShareUrl); //分享内容
            sendIntent.setType("text/plain");                                    //设置分享内容的类型
            startActivity(Intent.createChooser(sendIntent, "分享"));
        }
    }

    private void showSharePopupwindow(View v) {
        View popupWindowView = View.inflate(this, R.layout.popup_window_share, null);
        LinearLayout share_weixin = (LinearLayout) popupWindowView.findViewById(R.id.share_weixin_frend);
        LinearLayout share_other = (LinearLayout) popupWindowView.findViewById(R.id.share_other);
        share_weixin.setOnClickListener(this);
        share_other.setOnClickListener(this);

        //是否点击弹出菜单，然后遮罩蒙板盖上背景
        if (popup != null && popup.isShowing()) {
            //取消
            popup.dismiss();
            popup = null;
            popupBg.setClickable(false);
            popupBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            //弹出
            popupBg.setClickable(true);
            popupBg.setBackgroundColor(getResources().getColor(R.color.black_33));
            popupBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null && popup.isShowing()) {
                        //取消
                        popup.dismiss();
                        popup = null;
                        popupBg.setClickable(false);
                        popupBg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                }
            });

            //构造器
            popup = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //背景
            ColorDrawable cd = new ColorDrawable(0);
            popup.setBackgroundDrawable(cd);
            //弹出
            //点击之后从下向上推出
            popup.showAtLocation(rootUi, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
                    , Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            popupWindowView.startAnimation(animation);
        }
    }

    /**
     * Saves the image at each URL in pdfImageList into the directory from
     * VersionUtil.getImgFiles(). The share paths above look for their files in that same
     * directory.
     */
    private void downImage() {
        DownImageUtils.downImages(this, pdfImageList, VersionUtil.getImgFiles());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the slide-out animation after the default back handling, matching the header back
        // button.
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so that it is not left registered after this
        // activity is destroyed.
        unregisterReceiver(submit_normal_order_ok_finish_all_activity);
    }
}
