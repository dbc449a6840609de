/*
 * Shows a payment method image fetched from the server and opens it full screen when tapped.
 * onCreate registers the screen with ManageApplication, inflates the layout and calls initViews,
 * which wires the header and the image view and then starts the request in getPaymentMethod. The
 * success callback stores the "image" field of the JSON reply in paymentMethodImageUrl, which both
 * the Glide load and the tap handler read. A progress dialog is shown before the request and is
 * dismissed by either callback or by onDestroy.
 */
package com.privobex.android.activity.payment_method;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.image.ImagePagerActivity;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentMethodActivity extends Activity implements View.OnClickListener {

	ImageView paymentMethodImage;
	private ProgressDialog progressDialog;
	/**
	 * Starts empty, so a tap before a reply arrives hands the pager a one-entry list holding an
	 * empty string.
	 */
	String paymentMethodImageUrl = "";

	private String xx = "https://service.example/upload/Images/iFr5KNp3n9KNofEVfQ4S.jpg";

	/*
	 * 加載支付方式圖片
	 */
	Handler listHandler = new Handler() {

		@Override
		public void handleMessage( Message msg ) {
			// Loads only a non-empty URL into the image view, with the spinner shown as a
			// placeholder and a 10% size thumbnail shown first.
			if ( paymentMethodImageUrl != null && !"".equals( paymentMethodImageUrl ) ) {
				Glide.with( PaymentMethodActivity.this )
						.load( paymentMethodImageUrl )
						.placeholder( R.drawable.loading_spinner )
						.thumbnail( 0.1f )
						.fitCenter()
						.into( paymentMethodImage );
			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// 将activity添加到管理器
		ManageApplication.getInstance().addActivity( this );
		setContentView( R.layout.layout_payment_method );
		initViews();
	}

	/*
	 * 初始化控件
	 */
	private void initViews() {
		// 隐藏右侧按钮
		findViewById( R.id.public_head_right_line ).setVisibility( View.INVISIBLE );
		// Both right-side header items are hidden but keep their space, so the header layout does
		// not shift.
		findViewById( R.id.public_head_btn_search ).setVisibility( View.INVISIBLE );

		findViewById( R.id.public_head_btn_left ).setOnClickListener( this );
		( ( TextView ) findViewById( R.id.public_head_tv ) ).setText( "付款方式" );

		paymentMethodImage = ( ImageView ) findViewById( R.id.payment_method_image );
		paymentMethodImage.setOnClickListener( this );
		// Runs last, because the callbacks load into paymentMethodImage and it must already be
		// assigned.
		getPaymentMethod();
	}

	/*
	 * 获取支付方式
	 */
	private void getPaymentMethod() {
		// 显示进度条
		progressDialog = ProgressDialog.show( PaymentMethodActivity.this, "",
				PaymentMethodActivity.this.getResources().getString( R.string.loading ), false );
		// The dialog cannot be dismissed by the user, so it stays until either the success or the
		// failure callback dismisses it, or the screen is destroyed.
		progressDialog.setCancelable( false );

		RequestDataTool.getInstance( PaymentMethodActivity.this ).requestDataUseGet( HttpsUrl.url04, new RequestDataTool.SuccessfulRequestData() {

					@Override
					public void onSuccess( String response ) {
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject( response );
							// A reply that is not JSON, or that has no "image" key, throws here,
							// and the catch resets the URL to empty, so no image is loaded.
							paymentMethodImageUrl = jsonObject.getString( "image" );
						} catch ( Exception e ) {
							e.printStackTrace();
							paymentMethodImageUrl = "";
						}
						
						// Same guard as the handler: only a non-empty URL is loaded, and otherwise
						// the image view keeps its layout default. A reply that comes once the screen
						// is destroyed loads nothing, as Glide refuses a destroyed activity.
						if ( paymentMethodImageUrl != null && !"".equals( paymentMethodImageUrl ) && !isDestroyed() ) {
							Glide.with( PaymentMethodActivity.this )
									.load( paymentMethodImageUrl )
									.placeholder( R.drawable.loading_spinner )
									.thumbnail( 0.1f )
									.fitCenter()
									.into( paymentMethodImage );
						}
					}
				}, new RequestDataTool.FailRequestData() {

					@Override
					public void onFail( String url ) {
						// On failure only the dialog closes and the URL keeps its previous value.
						progressDialog.dismiss();
					}
				} );
	}

	@Override
	public void onClick( View v ) {
		if ( v.getId() == R.id.public_head_btn_left ) {
			finish();
			// When the static MainActivity.mainActivity is null, a new MainActivity is started so
			// that leaving this screen still lands on the main screen.
			if ( MainActivity.mainActivity == null ) {
				startActivity( new Intent( this, MainActivity.class ) );
			}
			overridePendingTransition( R.anim.left_to_right_activity, R.anim.right_to_right_activity );
		}
		else if ( v.getId() == R.id.payment_method_image ) {
			// The pager receives a single-image list and starts at index 0 under the keys
			// "image_position" and "big_smail_images".
			ArrayList< String > imageDetailList = new ArrayList< String >();

			imageDetailList.add( paymentMethodImageUrl );

			Intent intent = new Intent();

			intent.setClass( PaymentMethodActivity.this, ImagePagerActivity.class );

			intent.putExtra( "image_position", 0 );

			intent.putStringArrayListExtra( "big_smail_images", imageDetailList );

			startActivity( intent );

			overridePendingTransition( R.anim.fade_in,
					R.anim.fade_out );
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog closes with the screen, so a reply that comes later finds it closed.
		progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Follows the same exit path as the header back button, including the MainActivity restart
		// and the slide-out animation.
		super.onBackPressed();
		finish();
		if ( MainActivity.mainActivity == null ) {
			startActivity( new Intent( this, MainActivity.class ) );
		}
		overridePendingTransition( R.anim.left_to_right_activity, R.anim.right_to_right_activity );
	}
}
