/*
 * Shows the user's bookings in a list and lets them attach a payment receipt image to each one.
 * getOrderList posts the locally stored booking ids to the server, turns the JSON reply into Order
 * objects and binds them through OrderAdapter; a "freshen_order_list" broadcast runs it again.
 * Tapping a row opens a detail screen chosen by orderType, while tapping its image opens a dialog
 * for camera, gallery or full-size view and records the row in the static select_plane_position. A
 * camera or gallery result fills selected and posts to handler, which starts UploadUtil; the
 * upload callbacks post messages back to handler, and on completion the returned image name goes
 * to updateOrderImage, which stores it on the order and redraws the list. Loading and uploading
 * share the single progressDialog field.
 */
package com.privobex.android.activity.order;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.order.baotuan.BOrderDetailActivity;
import com.privobex.android.activity.order.chuanpiao.COrderDetailActivity;
import com.privobex.android.activity.order.hotel.HOrderDetailActivity;
import com.privobex.android.activity.order.normal.NormalOrderDetailActivity;
import com.privobex.android.bean.Order;
import com.privobex.android.db.OrderMgr;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.net.UploadUtil;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.util.ImageTools;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.privobex.android.util.Util;
import com.privobex.android.util.permission.Android6Permission;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zxm.photoselector.model.PhotoModel;
import com.zxm.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own header click listener and as the UploadUtil listener, so upload progress and
 * completion arrive here through initUpload, onUploadProcess and onUploadDone.
 */
public class OrdersListActivity extends ListActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    OrderAdapter orderAdapter;
    /**
     * The same ArrayList instance is handed to OrderAdapter; getOrderList clears and refills it in
     * place, so adapter positions and select_plane_position both index its current contents.
     */
    ArrayList<Order> orderList = new ArrayList<>();
    /**
     * Labels for the receipt dialog, rebuilt on each image tap; their positions 0, 1 and 2 map to
     * camera, gallery and full view in onDialogItemClick.
     */
    ArrayList<String> phoneMethod = new ArrayList<>();

    /**
     * Registered in onCreate and unregistered in onDestroy for the action "freshen_order_list";
     * each broadcast refetches the whole list from the server.
     */
    BroadcastReceiver freshen_order_list = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getOrderList();
        }
    };
    private Dialog dialog_choose_img_way;
    /**
     * Index into orderList of the row whose receipt is being changed; set when a dialog item is
     * picked and read again by handler and updateOrderImage, so it must still point at that order
     * when the upload chain ends.
     */
    public static int select_plane_position;

    /**
     * Request code for the photo picker, matched in onActivityResult.
     */
    private final int SELECT_IMAGE_CODE = 1001;
    private String str_choosed_img = "";

    /**
     * Photos waiting to be uploaded; toUploadFile sends only the original path of the first entry.
     */
    private List<PhotoModel> selected = new ArrayList<>();
    private final int MAX_PHOTOS = 1;//最大選擇圖片數

    /**
     * Message codes for handler; each what value selects one branch in handleMessage.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private ProgressDialog progressDialog;
    /**
     * 1 means the server accepted the new receipt; updateOrderImage resets it to 0 before each
     * request and sets -2 when the reply can't be parsed.
     */
    private int updateOrderImageResult;

    /**
     * Created during construction on the main thread, so upload callbacks post here before they
     * touch the progress dialog or the list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject response_json;
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    toUploadFile();
                    break;
                case UPLOAD_INIT_PROCESS:
                    // The file size from initUpload becomes the dialog maximum, and later byte
                    // counts from onUploadProcess move the bar against it.
                    progressDialog.setMax(msg.arg1);
                    break;
                case UPLOAD_IN_PROCESS:
                    progressDialog.setProgress(msg.arg1);
                    break;
                case UPLOAD_FILE_DONE:
                    try {
                        // The upload reply must be a JSON object with an "image" string; for
                        // {"image":"x"}, "x" is sent with the id of the order at
                        // select_plane_position. Any parse failure shows the upload error toast
                        // instead.
                        response_json = new JSONObject(msg.obj.toString());
                        String sImage = response_json.getString("image");
                        updateOrderImage(orderList.get(select_plane_position).orderId, sImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(OrdersListActivity.this, getString(R.string.upload_error));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //拍照相關
    public static final int CHOOSE_PICTURE = 1;
    public static final int TAKE_PICTURE = 0;
    private static final int SCALE = 10;// 照片縮小比例
    public static final int TO_SELECT_PHOTO = 3;//選擇照片
    public static Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the activity list kept by ManageApplication.
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_order_list);
        initViews();
        // Registration comes after initViews, which has already started the first load.
        registerReceiver(freshen_order_list, new IntentFilter("freshen_order_list"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(freshen_order_list);
    }

    private void initViews() {
        StaticUtils.getScreen(OrdersListActivity.this);
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        findViewById(R.id.public_head_right_line)
                .setVisibility(View.INVISIBLE);
        findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.public_head_tv)).setText("訂單");
        getOrderList();
    }

    private void getOrderList() {
        // A dialog still showing from an earlier load or upload is dismissed first, because the
        // field is overwritten next and the old one could not be closed afterwards.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(OrdersListActivity.this, "",
                getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        // The request carries one "bookingID" value holding the string OrderMgr.getAllOrder
        // returns for the locally stored bookings.
        OrderMgr orderMgr = new OrderMgr(OrdersListActivity.this);
        String sAllOrderIds = orderMgr.getAllOrder();
        Map<String, String> map = new HashMap<String, String>();
        map.put("bookingID", sAllOrderIds);
        RequestDataTool.getInstance(OrdersListActivity.this)
                .requestDataUsePOST(HttpsUrl.url19, map,
                        new RequestDataTool.SuccessfulRequestData() {

                            @Override
                            public void onSuccess(String json_string) {
                                // The dialog closes before parsing, so a malformed reply still
                                // leaves the screen usable.
                                progressDialog.dismiss();
                                try {
                                    JSONArray orderJA = new JSONArray(
                                            json_string);
                                    // 重新載入時先清空舊列表，避免重複
                                    orderList.clear();
                                    for (int i = 0; i < orderJA.length(); i++) {
                                        Order order = new Order();
                                        JSONObject orderJson = orderJA
                                                .getJSONObject(i);
                                        // bookingID arrives as an int and is kept as a string, the
                                        // form used for intent extras and for the update request.
                                        order.orderId = orderJson.getInt("bookingID") + "";
                                        order.orderNo = orderJson.getString("bookingNo");
                                        order.orderDate = orderJson.getString("bookingDate");
                                        order.orderType = orderJson.getInt("bookingType");
                                        order.orderState = orderJson.getInt("bookingStatus");
                                        order.orderStateDesc = orderJson.getString("bookingStatusDesc");

                                        order.selectDate = orderJson.getString("date");
                                        order.orderTuanName = orderJson.getString("name");
                                        order.orderPersonNum = orderJson.getInt("totalPerson");

                                        order.orderTotalPrice = orderJson.getDouble("totalAmt");
                                        order.orderProductType = orderJson.getInt("tourType");
                                        order.orderImage = orderJson.getString("paymentImage");

                                        // Inserting at index 0 reverses the server order: an array
                                        // [A, B, C] is shown as C, B, A.
                                        orderList.add(0, order);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // orderList is never reassigned in this class, so a new adapter is
                                // built and set on every successful reply, even an empty one.
                                if (orderList != null) {
                                    orderAdapter = new OrderAdapter(OrdersListActivity.this, orderList);
                                    setListAdapter(orderAdapter);
                                }
                            }
                        }, new RequestDataTool.FailRequestData() {
                            @Override
                            public void onFail(String url) {
                                // On failure the previous list and adapter stay as they were.
                                progressDialog.dismiss();
                            }
                        });

    }

    /**
     * Holds the activity's own list instance, so in-place changes show after notifyDataSetChanged
     * without building a new adapter.
     */
    private class OrderAdapter extends BaseAdapter {
        ArrayList<Order> orderList;

        public OrderAdapter(Context context, ArrayList<Order> orderList) {
            this.orderList = orderList;
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList == null ? null : orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return orderList == null ? 0 : position;
        }

        /**
         * Reused across getView calls; each call with a non-empty list overwrites it with the
         * order at position before binding.
         */
        Order orderItem = new Order();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (orderList != null && orderList.size() != 0) {
                orderItem = orderList.get(position);
            }
            OrderViewHolder orderViewHolder;
            // View holder pattern: a new row inflates and caches its views in the tag, a recycled
            // row reuses them, so every view must be set on each call or values from another order
            // remain visible.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_order_list, parent, false);
                orderViewHolder = new OrderViewHolder();
                orderViewHolder.orderImage = (ImageView) convertView.findViewById(R.id.item_order_image);
                orderViewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.item_order_no);
                orderViewHolder.tvOrderDate = (TextView) convertView.findViewById(R.id.item_order_date);
                orderViewHolder.tvOrderPersonNum = (TextView) convertView.findViewById(R.id.item_order_person_num);
                orderViewHolder.tvOrderTotalPrice = (TextView) convertView.findViewById(R.id.item_order_total_price);
                orderViewHolder.tvOrderState = (TextView) convertView.findViewById(R.id.item_order_state);
                convertView.setTag(orderViewHolder);
            } else {
                orderViewHolder = (OrderViewHolder) convertView.getTag();
            }
            orderViewHolder.tvOrderNo.setText("訂單編號：" + orderItem.orderNo);
            orderViewHolder.tvOrderDate.setText("訂單日期：" + orderItem.orderDate);

            orderViewHolder.tvOrderState.setText(orderItem.orderStateDesc);
            // Type 2 hides the total but keeps its space; types 1, 3 and 4 set it visible again
            // because a recycled row may have hidden it. Type 4 labels the count as rooms, the
            // others as persons.
            if (orderItem.orderType == 2) {//出團訂單
                orderViewHolder.tvOrderPersonNum.setText("人數：" + orderItem.orderPersonNum);
                orderViewHolder.tvOrderTotalPrice.setVisibility(View.INVISIBLE);
            } else if (orderItem.orderType == 3) {//船票訂單
                orderViewHolder.tvOrderPersonNum.setText("人數：" + orderItem.orderPersonNum);
                orderViewHolder.tvOrderTotalPrice.setVisibility(View.VISIBLE);
                orderViewHolder.tvOrderTotalPrice.setText(Html.fromHtml("總費用： <font color='#FF0000'>$" + StaticUtils.getDoubleToFormatString(orderItem.orderTotalPrice) + "</font>"));
            } else if (orderItem.orderType == 4) {//訂房訂單
                orderViewHolder.tvOrderPersonNum.setText("房間數量：" + orderItem.orderPersonNum);
                orderViewHolder.tvOrderTotalPrice.setVisibility(View.VISIBLE);
                orderViewHolder.tvOrderTotalPrice.setText(Html.fromHtml("總費用：<font color='#FF0000'> $" + StaticUtils.getDoubleToFormatString(orderItem.orderTotalPrice) + "</font>"));
            } else if (orderItem.orderType == 1) {//普通訂單
                orderViewHolder.tvOrderPersonNum.setText("人數：" + orderItem.orderPersonNum);
                orderViewHolder.tvOrderTotalPrice.setVisibility(View.VISIBLE);
                orderViewHolder.tvOrderTotalPrice.setText(Html.fromHtml("總費用：<font color='#FF0000'> $" + StaticUtils.getDoubleToFormatString(orderItem.orderTotalPrice) + "</font>"));
            }
            // State 1 gives black text, -1 red, and any other value green.
            if (orderItem.orderState == 1) {
                orderViewHolder.tvOrderState.setTextColor(Color.parseColor("#000000"));//black
            } else if (orderItem.orderState == -1) {
                orderViewHolder.tvOrderState.setTextColor(Color.parseColor("#AA2934"));
            } else {
                orderViewHolder.tvOrderState.setTextColor(Color.parseColor("#00AA00"));
            }

            // The state decides whether the receipt image shows; type 2 hides it below in any
            // state. The click handler further down also ignores taps in states 1 and -1.
            if (orderItem.orderState == 1) {//未確定狀態下，不設置收據圖片
                orderViewHolder.orderImage.setVisibility(View.GONE);
            } else if (orderItem.orderState == -1) {//取消訂單，不顯示收據圖片
                orderViewHolder.orderImage.setVisibility(View.GONE);
            } else {
                orderViewHolder.orderImage.setVisibility(View.VISIBLE);
            }

            // Runs after the state check, so for type 2 it overrides a VISIBLE set above.
            if (orderItem.orderType == 2) {//出團訂單
                orderViewHolder.orderImage.setVisibility(View.GONE);
            } else {
                // Image source order: a non-empty server URL through Glide, else a local file
                // path, else the upload placeholder drawable.
                if (orderItem.orderImage != null && orderItem.orderImage.length() > 0) {
                    Glide.with(OrdersListActivity.this)
                            .load(orderItem.orderImage)
                            .placeholder(R.drawable.loading_spinner)
                            .error(R.drawable.loading_spinner_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .thumbnail(0.1f)
                            .centerCrop()
                            .into(orderViewHolder.orderImage);
                } else if (orderItem.appOrderLocalUrl != null && orderItem.appOrderLocalUrl.length() > 0) {
                    // Clears the previous image first so a recycled row shows nothing if the file
                    // fails to decode.
                    orderViewHolder.orderImage.setImageBitmap(null);
                    Bitmap bm = BitmapFactory.decodeFile(orderItem.appOrderLocalUrl);
                    if (bm != null) {
                        // Passes a tenth of each side to ImageTools.zoomBitmap, e.g. 4000x3000
                        // gives 400x300, then frees the full-size bitmap at once.
                        Bitmap newBitmap = ImageTools.zoomBitmap(bm, bm.getWidth() / 10, bm.getHeight() / 10);
                        bm.recycle();
                        orderViewHolder.orderImage.setImageBitmap(newBitmap);
                    }
                } else {
                    orderViewHolder.orderImage.setImageResource(R.drawable.order_shangchuan);
                }
            }
            // The position is captured so the listener reads this row's order when tapped, not
            // whatever orderItem holds by then.
            final int p = position;
            orderViewHolder.orderImage
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Order orderBean = orderList.get(p);
                            // Unconfirmed (1) and cancelled (-1) orders accept no receipt,
                            // matching the hidden image for those states.
                            if (orderBean.orderState == 1 || orderBean.orderState == -1) {
                                return;
                            }
                            StaticUtils.virbate(OrdersListActivity.this);
                            // The third choice appears only when a server image exists, so
                            // position 2 can be picked only when there is something to enlarge.
                            phoneMethod.clear();
                            phoneMethod.add("拍照");
                            phoneMethod.add("相冊");
                            if (orderBean.orderImage != null && orderBean.orderImage.length() > 0) {
                                phoneMethod.add("查看大圖");
                            }
                            // The dialog is four fifths of the screen width and three fifths of
                            // its height, taken from StaticUtils.sysWidth and sysHeight.
                            final Dialog dialog_More = new DialogBuilder(
                                    OrdersListActivity.this,
                                    StaticUtils.sysWidth * 4 / 5,
                                    StaticUtils.sysHeight * 3 / 5)
                                    .setTitle("上傳收據")
                                    .setItems(getLayoutInflater(), phoneMethod,
                                            new DialogBuilder.OnDialogItemClickListener() {

                                                @Override
                                                public void onDialogItemClick(
                                                        Context context,
                                                        DialogBuilder builder,
                                                        Dialog dialog, int position) {
                                                    dialog.dismiss();
                                                    // Recorded before any branch so the later upload and
                                                    // update steps know which order to change.
                                                    select_plane_position = p;
                                                    if (position == 0) {
                                                        // Without the permission only a request is made;
                                                        // onRequestPermissionsResult does not resume the
                                                        // action, so the user taps the item again after
                                                        // granting.
                                                        if (ContextCompat.checkSelfPermission(OrdersListActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                            Android6Permission.requestPermissions(OrdersListActivity.this, Manifest.permission.CAMERA, 200);
                                                        } else {
                                                            Util.selectPicFromCamera(OrdersListActivity.this);
                                                        }
                                                    } else if (position == 1) {
                                                        // Gallery access is gated on storage permission,
                                                        // with request code 300 kept apart from the camera's
                                                        // 200.
                                                        if (ContextCompat.checkSelfPermission(OrdersListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                            Android6Permission.requestPermissions(OrdersListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 300);
                                                        } else {
                                                            enterChoosePhoto();
                                                        }
                                                    } else if (position == 2) {
                                                        bigImage(orderList.get(select_plane_position).orderImage);
                                                    }
                                                }
                                            }).create();
                            dialog_More.show();
                        }

                    });
            return convertView;
        }

    }

    class OrderViewHolder {
        ImageView orderImage;
        TextView tvOrderNo;
        TextView tvOrderDate;
        TextView tvOrderPersonNum;
        TextView tvOrderTotalPrice;
        TextView tvOrderState;
    }

    /**
     * Each orderType opens its own detail screen: every one passes orderId, types 1, 3 and 4 also
     * pass image and state, and type 1 adds orderProductType. Any other type does nothing.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Order order = orderList.get(position);
        if (order.orderType == 2) {
            Intent intent = new Intent();
            intent.setClass(OrdersListActivity.this, BOrderDetailActivity.class);
            intent.putExtra("orderId", order.orderId);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (order.orderType == 3) {
            Intent intent = new Intent();
            intent.setClass(OrdersListActivity.this, COrderDetailActivity.class);
            intent.putExtra("orderId", order.orderId);
            intent.putExtra("orderImage", order.orderImage);
            intent.putExtra("orderState", order.orderState);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (order.orderType == 4) {
            Intent intent = new Intent();
            intent.setClass(OrdersListActivity.this, HOrderDetailActivity.class);
            intent.putExtra("orderId", order.orderId);
            intent.putExtra("orderImage", order.orderImage);
            intent.putExtra("orderState", order.orderState);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (order.orderType == 1) {
            Intent intent = new Intent();
            intent.setClass(OrdersListActivity.this, NormalOrderDetailActivity.class);
            intent.putExtra("orderId", order.orderId);
            intent.putExtra("orderImage", order.orderImage);
            intent.putExtra("orderState", order.orderState);
            intent.putExtra("orderProductType", order.orderProductType);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes 200 and 300 match the camera and storage requests from the row dialog; only a
        // denial leads to action, a dialog pointing the user to settings.
        switch (permsRequestCode) {
            case 200:
                boolean cameraAccepted = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!cameraAccepted) {
                    // 提示權限
                    showOpenPermissionsDialog("您需要打開「攝像機」的權限！");
                }
                break;
            case 300:
                boolean accepted = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!accepted) {
                    // 提示權限
                    showOpenPermissionsDialog("您需要打開「存儲空間」的權限！");
                }
                break;
        }
    }

    /**
     * Resolves this app's package name, falling back to the package_name string resource when
     * lookup fails or gives an empty name, then offers to open its system settings page.
     */
    private void showOpenPermissionsDialog(String msg) {
        // 获取包管理器
        PackageManager pm = getPackageManager();
        // 获取此包名的包的相关信息
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String packageName;
        if (pi != null && !TextUtils.isEmpty(pi.packageName))
            packageName = pi.packageName;
        else
            packageName = getString(R.string.package_name);
        // 叫出提示再打開
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("幫助");
        builder.setMessage(msg);
        builder.setPositiveButton("設置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent detail_intent = new Intent();
                // This action with a "package:" URI opens the app details screen in system
                // settings, where permissions can be switched on.
                detail_intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                detail_intent.addCategory(Intent.CATEGORY_DEFAULT);
                detail_intent.setData(Uri.parse("package:" + packageName));
                startActivity(detail_intent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            }
        });
        // Cancel only closes the dialog; touches outside are ignored below, so one of the buttons
        // must be pressed.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog aler = builder.create();
        aler.setCanceledOnTouchOutside(false);
        aler.show();
    }

    /**
     * Passes the earlier picks minus the last one as preselection; with MAX_PHOTOS at 1 and one
     * earlier photo, the list sent is empty, so the picker opens with nothing checked.
     */
    private void enterChoosePhoto() {
        ArrayList<PhotoModel> choosed = new ArrayList<PhotoModel>();
        if (selected.size() > 0) {
            choosed.addAll(selected);
            choosed.remove(choosed.size() - 1);
        }
        Intent intent = new Intent(OrdersListActivity.this, PhotoSelectorActivity.class);
        // Caps the picker at MAX_PHOTOS, which is 1, matching the single file toUploadFile sends.
        intent.putExtra("key_max", MAX_PHOTOS);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected", choosed);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, SELECT_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving selected unchanged and starting no
        // upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_IMAGE_CODE:
                    // The picker returns its choice under "photos"; it replaces selected, and the
                    // upload is queued on handler instead of started here.
                    List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    selected.clear();
                    selected.addAll(photos);
                    handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    break;

                // The camera result: the image comes from Util.cameraFile. When that file is
                // missing, nothing is uploaded.
                case Util.REQUEST_CODE_CAMERA:
                    if (Util.cameraFile != null && Util.cameraFile.exists()) {
                        String str_img = Util.cameraFile.getAbsolutePath();
                        str_choosed_img = str_img;
                        PhotoModel cameraPhotoModel = new PhotoModel();
                        // The camera file is wrapped as a checked PhotoModel so toUploadFile reads
                        // it the same way as a gallery pick.
                        cameraPhotoModel.setChecked(true);
                        cameraPhotoModel.setOriginalPath(str_img);
                        selected.clear();
                        selected.add(cameraPhotoModel);
                        // Adds the new camera file to the media index so it shows up in gallery
                        // apps.
                        MediaScannerConnection.scanFile(OrdersListActivity.this, new String[]{str_img}, null, null);
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        Util.showToast(OrdersListActivity.this, "獲取照片失敗，請重試");
                    }
                    break;
            }
        }
    }

    /**
     * Shows a single image in ImagePagerActivity, opened at index 0 of a one-item list.
     */
    private void bigImage(String imageUrl) {
        ArrayList<String> imageDetailList = new ArrayList<>();
        imageDetailList.add(imageUrl);
        Intent intent = new Intent();
        intent.setClass(OrdersListActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_position", 0);
        intent.putStringArrayListExtra("big_smail_images", imageDetailList);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_btn_left) {
            finish();
            // After finishing, a new MainActivity is started only when MainActivity.mainActivity
            // is null, so the user lands on a main screen.
            if (MainActivity.mainActivity == null) {
                startActivity(new Intent(this, MainActivity.class));
            }
            overridePendingTransition(R.anim.left_to_right_activity,
                    R.anim.right_to_right_activity);
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the same exit steps as the header back button in onClick.
        super.onBackPressed();
        finish();
        if (MainActivity.mainActivity == null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        overridePendingTransition(R.anim.left_to_right_activity,
                R.anim.right_to_right_activity);
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        progressDialog.dismiss();
        // Upload callbacks only wrap their values in messages for handler, which applies them on
        // the main thread; the reply text travels in obj.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        // Carries the bytes sent so far in arg1 for the progress bar.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        // Carries the total file size in arg1, which handler sets as the bar maximum.
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    private void toUploadFile() {
        // Reuses the shared progressDialog dismissed after the list load; setMessage then show
        // puts it back up for the upload.
        progressDialog.setMessage("正在上傳收據...");
        progressDialog.show();
        String fileKey = "userfile";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // No extra form fields are sent, only the file under the "userfile" key.
        Map<String, String> params = null;

        uploadUtil.setOnUploadProcessListener(this);
        // Only selected.get(0) is sent, matching MAX_PHOTOS of 1; completion comes back through
        // onUploadDone.
        uploadUtil.uploadFile(selected.get(0).getOriginalPath(), fileKey, HttpsUrl.url32, params);
    }

    /**
     * Stores the uploaded image name as the order's paymentImage on the server; only when the
     * result is 1 does the local order take the new name, after which the list redraws and Glide
     * loads it.
     */
    private void updateOrderImage(final String orderId, final String sImage) {
        ProgressDialog pDialog = ProgressDialog.show(OrdersListActivity.this, "",
                getResources().getString(R.string.loading), false);
        pDialog.setCancelable(false);
        // Reset before each request so an earlier success can't be read as this one's.
        updateOrderImageResult = 0;
        Map<String, String> map = new HashMap<String, String>();
        map.put("bookingID", orderId);
        map.put("paymentImage", sImage);
        RequestDataTool.getInstance(OrdersListActivity.this)
                .requestDataUsePOST(HttpsUrl.url39, map,
                        new RequestDataTool.SuccessfulRequestData() {

                            @Override
                            public void onSuccess(String json_string) {
                                pDialog.dismiss();
                                try {
                                    JSONObject orderJson = new JSONObject(json_string);
                                    updateOrderImageResult = orderJson.getInt("result");
                                    if (updateOrderImageResult == 1) {
                                        orderList.get(select_plane_position).orderImage = sImage;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    updateOrderImageResult = -2;
                                }
                                // Rows are redrawn whether or not the update succeeded; any result
                                // other than 1 also shows the upload error toast.
                                setupdateOrderImageResult();
                                if (updateOrderImageResult != 1) {
                                    ToastUtils.showToast(OrdersListActivity.this, getString(R.string.upload_error));
                                }
                            }
                        }, new RequestDataTool.FailRequestData() {
                            @Override
                            public void onFail(String url) {
                                // A network failure only closes the dialog, with no toast, and
                                // leaves the order unchanged.
                                pDialog.dismiss();
                            }
                        });

    }

    Handler updateOrderImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (OrdersListActivity.this.orderAdapter != null) {
                OrdersListActivity.this.orderAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Redraws the rows from orderList in place; the null check covers a reply arriving before any
     * list load has set the adapter.
     */
    private void setupdateOrderImageResult() {
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }
    }
}
