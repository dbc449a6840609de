/*
 * Shows the confirmation screen after an order is submitted: the header title, the order number
 * from the "orderNo" extra in red, and then two GET requests, started back to back without waiting
 * on each other, that fill a payment-method image from url04 and a message text from url47. Each
 * reply writes a shared field (paymentMethodImageUrl or webMsg) before updating its view, and the
 * image click handler later reads paymentMethodImageUrl. Tapping the image opens a pager on that
 * single URL, and the confirm button closes this screen and opens the order list.
 */
package com.privobex.android.activity.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSubmitOKActivity extends Activity implements View.OnClickListener{

    ImageView paymentMethodImage;

    private ProgressDialog progressDialog;

    /**
     * Starts empty and stays empty until a url04 reply parses; the image click passes whatever it
     * holds at that moment.
     */
    String paymentMethodImageUrl = "";
    String webMsg = "";
    
    TextView textMsgTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_submit_order_ok);

        initViews();

    }

    private void initViews(){

        // The header back button is hidden here, leaving the confirm button as the way off this
        // screen.
        findViewById(R.id.public_head_btn_left).setVisibility(View.GONE); 

        findViewById(R.id.public_head_right_line).setVisibility(View.GONE); 
        findViewById(R.id.public_head_btn_search).setVisibility(View.GONE);

        TextView tvHead = (TextView) findViewById(R.id.public_head_tv);
        tvHead.setText("訂單提交成功"); 

        TextView tvText = (TextView) findViewById(R.id.submit_order_ok_text);

        // A missing "orderNo" extra gives null, which the concatenation turns into the text
        // "null"; the font tag makes Html.fromHtml render the number in red after the success
        // message.
        String text = StaticUtils.dialogSuccessMsg+"<font color='#ff0000'>"+getIntent().getStringExtra("orderNo")+"</font>";
        tvText.setText(Html.fromHtml(text));

        textMsgTv = (TextView) findViewById(R.id.submit_order_ok_text_msg);
        
        findViewById(R.id.submit_order_ok_btn_sure).setOnClickListener(this);

        paymentMethodImage = (ImageView) findViewById(R.id.submit_order_ok_payment_method_image);
        paymentMethodImage.setOnClickListener(this);

        getPaymentMethod();
    }

    /**
     * Repeats the callbacks' display steps for any message it receives: writes webMsg, and loads
     * the image only when paymentMethodImageUrl is non-empty, leaving the view as it is otherwise.
     */
    Handler listHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            textMsgTv.setText(webMsg);
            if (paymentMethodImageUrl == null || "".equals(paymentMethodImageUrl)){

            }else{
            	Glide.with(OrderSubmitOKActivity.this)
				.load(paymentMethodImageUrl)
				.placeholder(R.drawable.loading_spinner)
        		.thumbnail( 0.1f )
        		.fitCenter()
				.into(paymentMethodImage);
            }
        };
    };

    private void getPaymentMethod(){
        // The dialog cannot be cancelled and is dismissed by the url47 callbacks, or with the
        // screen. The url04 request neither waits for it nor closes it.
        progressDialog = ProgressDialog.show(OrderSubmitOKActivity.this, "",getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        // Both requests are issued at once, so their replies can arrive in either order; each
        // touches only its own field and view.
        RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url04, new RequestDataTool.SuccessfulRequestData() {

            @Override
            public void onSuccess(final String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply without an "image" key, or one that is not a JSON object, throws and
                    // lands in the catch, which resets the URL to empty so no load is attempted.
                    paymentMethodImageUrl = jsonObject.getString("image");
                } catch (Exception e) {
                    e.printStackTrace();
                    paymentMethodImageUrl = "";
                }

                // A reply that comes once the screen is destroyed loads nothing, as Glide refuses a
                // destroyed activity.
                if (paymentMethodImageUrl == null || "".equals(paymentMethodImageUrl) || isDestroyed()){

                }else{
                	Glide.with(OrderSubmitOKActivity.this)
					.load(paymentMethodImageUrl)
					.placeholder(R.drawable.loading_spinner)
	        		.thumbnail( 0.1f )
	        		.fitCenter()
					.into(paymentMethodImage);
                }
            }
        }, new RequestDataTool.FailRequestData() {

            // A failed url04 request changes nothing: the URL stays empty and no image is loaded.
            @Override
            public void onFail(String fail) {

            }
        });
        
        RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url47, new RequestDataTool.SuccessfulRequestData() {

            @Override
            public void onSuccess(final String json) {
            	
            	// Dismissed before parsing so the dialog closes even when the reply cannot be
            	// read.
            	progressDialog.dismiss();
            	
            	JSONArray listResult = null;
            	JSONObject listObject = null;
				try {
					// The reply must be a JSON array whose first object holds "content"; an empty
					// array makes getJSONObject(0) throw, and the message falls back to empty.
					listResult = new JSONArray(json);
					listObject = listResult.getJSONObject(0);
					webMsg = listObject.getString("content");
					
				} catch (Exception e) {
					e.printStackTrace();
					webMsg = "";
				}
            	
            	textMsgTv.setText(webMsg);
            }
        }, new RequestDataTool.FailRequestData() {

            @Override
            public void onFail(String fail) {
            	progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.submit_order_ok_payment_method_image){
            ArrayList<String> imageDetailList = new ArrayList<String>();
            // The pager gets a one-element list opened at position 0.
            imageDetailList.add(paymentMethodImageUrl);

            Intent intent = new Intent();
            intent.setClass(this, ImagePagerActivity.class);
            intent.putExtra("image_position", 0);
            intent.putStringArrayListExtra("big_smail_images", imageDetailList);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out); 

        }else

            if (v.getId() == R.id.submit_order_ok_btn_sure){
            	// finish() only marks this screen for closing, so the following startActivity
            	// still runs and the order list opens in its place.
            	this.finish();
                startActivity(new Intent(OrderSubmitOKActivity.this, OrdersListActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key without calling super, so the Activity's default key
		// handling is not run here.
		return false;

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any Glide load still aimed at the image view.
        Glide.clear(paymentMethodImage); 
        // The dialog closes with the screen, so a url47 reply that comes later finds it closed.
        progressDialog.dismiss();
    }
}
