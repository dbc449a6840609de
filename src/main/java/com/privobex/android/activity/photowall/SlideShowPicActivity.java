/*
 * Runs a full-screen slideshow of an album's images, fetched page by page from an image endpoint,
 * using two stacked ImageViews that take turns. getDataRefresh fills imageUrlsList and idList, and
 * its first successful reply starts showPic. From then on loadPic and startAnimation call each
 * other in a loop: each pass loads the next URL into the hidden view, slides it in over the
 * visible one, and swaps the two views' roles. currentIndex is the shared cursor into both lists;
 * every load advances it and every reply that replaces the lists resets it to 0. When fewer than
 * lastNum images remain, loadPic asks for more, and when none remain it starts a Timer that polls
 * getDataForTimer until new images arrive, which restarts the loop through showPicTimer.
 */
package com.privobex.android.activity.photowall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.bean.CmImagesBean;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.privobex.android.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SlideShowPicActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SlideShowPicActivity";
	/**
	 * Full image URLs (root plus imgPath) in play order; idList holds the matching id at the same
	 * index, so the two are always rebuilt together.
	 */
	private ArrayList<String> imageUrlsList = new ArrayList<String>();
	private ArrayList<String> idList = new ArrayList<String>();
	/**
	 * Index of the next image to load, not of the one on screen; each load post-increments it.
	 */
	private int currentIndex = 0;
	private ImageView iv1;
	private ImageView iv2;
	private View slide_show_layout;
	private View go_back;
	private TextView activityName;
	private TextView idTv;
	/**
	 * Cycle length in milliseconds; each reply overwrites it with animTime, and loadPic and
	 * startAnimation derive all their delays from it.
	 */
	private int LOADING_PIC_TIME_SPACE = 2000;
	/**
	 * Start time of the latest loadPic, used to keep each image on screen for at least half a
	 * cycle.
	 */
	private static long lastClickTime = 0;
	/**
	 * Set to null in onDestroy; showPic and loadPic check it, so the load loop stops and no
	 * further Glide calls are made.
	 */
	private SlideShowPicActivity slideShowPicActivity;
	private View all_button;
	private String activityId;
	private CmImagesBean cmImagesBean;
	private String title;
	private Timer timer;
	/**
	 * True until the first successful refresh calls showPic, so later refreshes only swap the
	 * lists under the loop that is already running.
	 */
	private boolean isOnly = true;
	private boolean isReadLoading = false;// 为false时才发起请求，避免重复请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_slide_show_pic);
		slideShowPicActivity = this;
		idTv = (TextView) findViewById(R.id.id_tv);
		activityName = (TextView) findViewById(R.id.activity_name);
		go_back = findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		slide_show_layout = findViewById(R.id.slide_show_layout);
		slide_show_layout.setOnClickListener(this);
		all_button = findViewById(R.id.all_button);
		all_button.setOnClickListener(this);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		LogUtils.setLog("進入幻燈片了", "666666");
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		activityId = intent.getStringExtra("albumId");
		if (TextUtils.isEmpty(title)) {
			activityName.setVisibility(View.INVISIBLE);
		} else {
			activityName.setVisibility(View.VISIBLE);
			activityName.setText(title);
		}
		LogUtils.setLog("这里开始下载pic", currentIndex + "");
		// iv2 receives the first image and starts visible, while iv1 stays hidden as the target of
		// the next load.
		iv1.setVisibility(View.INVISIBLE);
		iv2.setVisibility(View.VISIBLE);
		getDataRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		slideShowPicActivity = null;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Puts the image at currentIndex into iv2 without animation and, whether Glide succeeds or
	 * fails, hands off to loadPic with iv1 as the next target.
	 */
	private void showPic() {
		if (imageUrlsList.size() <= 0 || slideShowPicActivity == null) {
			return;
		}
		idTv.setText(idList.get(currentIndex));
		Glide.with(slideShowPicActivity).load(imageUrlsList.get(currentIndex++)) // 开始加载第一张图片
				.placeholder(R.drawable.loading_spinner).error(R.drawable.loading_spinner_error).fitCenter()
				.listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						new Thread() {
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										loadPic(iv1, iv2);
									}
								});
							};
						}.start();
						return false;
					}

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
							boolean isFirstResource) {
						// Even if the first image fails, the loop still starts, so the error
						// drawable stays in iv2 until the next image slides in.
						LogUtils.setLog("图片好了", "55555");
						loadPic(iv1, iv2);
						return false;
					}
				}).into(iv2);
	}

	/**
	 * Loads the next image into iv, the hidden view, and when it is ready animates currenIv out
	 * and iv in; after starting the load it also checks whether more data must be fetched.
	 */
	private void loadPic(ImageView iv, ImageView currenIv) {
		// Stamped before the load so the ready callback can measure how long Glide took.
		lastClickTime = System.currentTimeMillis();
		if (currentIndex < imageUrlsList.size() && slideShowPicActivity != null) {
			LogUtils.setLog("这里开始下载pic", currentIndex + "");
			idTv.setText(idList.get(currentIndex));
			Glide.with(slideShowPicActivity).load(imageUrlsList.get(currentIndex++)) // 加载下一张图片

					.fitCenter().listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model,
								Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							new Thread() {
								public void run() {
									long currentTime = System.currentTimeMillis();
									// Waits out the rest of half a cycle: at 2000 ms, an image
									// ready after 300 ms sleeps 700 ms more before sliding, and
									// one ready after 1200 ms slides at once.
									if (currentTime - lastClickTime < LOADING_PIC_TIME_SPACE / 2) {
										SystemClock.sleep((LOADING_PIC_TIME_SPACE / 2)
												- (currentTime - lastClickTime));
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											startAnimation(currenIv, iv);
										}
									});
								};
							}.start();
							return false;
						}

						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target,
								boolean isFirstResource) {
							// A failed image is skipped by loading the next URL into the same view
							// with roles unchanged; at the end of the list the chain stops here
							// until new data restarts it.
							if (currentIndex < imageUrlsList.size()) {
								loadPic(iv, currenIv);
							}
							return false;
						}
					}).into(iv);
		}
		// Checked on every call, including when the list is already exhausted; a missing or empty
		// reply also counts as needing more.
		if (slideShowPicActivity != null && (cmImagesBean == null || cmImagesBean.data == null
				|| cmImagesBean.data.size() <= 0 || cmImagesBean.data.get(0) == null
				|| (imageUrlsList.size()-currentIndex) < cmImagesBean.data.get(0).lastNum)) {// 剩余图片少于lastNum张，就获取数据
			// While images are still queued, a normal refresh keeps them at the head of the new
			// list; with none left there is nothing to animate, so a timer polls instead.
			if ((imageUrlsList.size()-currentIndex) != 0) {
				getDataRefresh();
			} else {
				if (timer != null) {
					timer.purge();
					timer.cancel();
				}
				// Replacing any earlier timer keeps a single poll running: first after 3 s, then
				// every 10 s, until getDataForTimer cancels it.
				timer= new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						getDataForTimer();
					}
				},3000,10000);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private ObjectAnimator animator4;

	@SuppressLint("NewApi")
	private void startAnimation(final ImageView ivL, final ImageView ivR) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(ivL, "scaleX", 1, 0.5f);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivL, "scaleY", 1, 0.5f);
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(ivL, "translationX", 0, 0 - StaticUtils.sysWidth);
		// ivR starts one screen width to the right, which also undoes the -sysWidth offset left on
		// it when it last slid out.
		animator4 = ObjectAnimator.ofFloat(ivR, "translationX", StaticUtils.sysWidth, 0);
		set.play(animator1).with(animator2).before(animator3);
		// AnimatorSet applies this duration to each child, so at 2000 ms the shrink runs from 0 to
		// 500 ms and the slide left from 500 to 1000 ms.
		set.setDuration(LOADING_PIC_TIME_SPACE / 4);
		set.start();
		new Thread() {
			public void run() {
				// After 3/8 of a cycle (750 ms at 2000) ivR starts entering while ivL is halfway
				// out, so the two overlap for the last 250 ms of ivL's slide.
				SystemClock.sleep((LOADING_PIC_TIME_SPACE / 8) * 3);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AnimatorSet set = new AnimatorSet();
						set.play(animator4);
						set.setDuration(LOADING_PIC_TIME_SPACE / 4);
						set.start();
						ivR.setVisibility(View.VISIBLE);
					}
				});
				// After 1/8 more (1000 ms at 2000) ivL has left the screen, so it is hidden and
				// its scale restored to 1; its translation stays off screen until it next enters.
				SystemClock.sleep((LOADING_PIC_TIME_SPACE / 8));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ivL.setVisibility(View.INVISIBLE);
						ObjectAnimator animator1 = ObjectAnimator.ofFloat(ivL, "scaleX", 1, 1);
						ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivL, "scaleY", 1, 1);
						AnimatorSet set = new AnimatorSet();
						set.play(animator1).with(animator2);
						set.setDuration(10);
						set.start();

					}
				});
				// Posted after the reset, so ivL is back at full scale before loadPic puts the
				// next image into it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadPic(ivL, ivR);
					}
				});
			};
		}.start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the picture toggles the overlay (back, all-pictures button, title), with
		// go_back's visibility serving as the toggle state.
		case R.id.slide_show_layout:
			if (go_back.getVisibility() == View.VISIBLE) {
				all_button.setVisibility(View.INVISIBLE);
				go_back.setVisibility(View.INVISIBLE);
				activityName.setVisibility(View.INVISIBLE);
			} else {
				all_button.setVisibility(View.VISIBLE);
				go_back.setVisibility(View.VISIBLE);
				activityName.setVisibility(View.VISIBLE);
				// Hides the overlay after 6 s unless a tap already did; if the overlay is hidden
				// and shown again within that time, this earlier thread still hides it.
				new Thread() {
					public void run() {
						SystemClock.sleep(6000);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (go_back.getVisibility() == View.VISIBLE) {
									all_button.setVisibility(View.INVISIBLE);
									go_back.setVisibility(View.INVISIBLE);
									activityName.setVisibility(View.INVISIBLE);
								}
							}
						});
					};
				}.start();

			}
			break;
		case R.id.go_back:
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.all_button:
			Intent intent = new Intent(this, HistoryPicActivity.class);
			intent.putExtra("title", "" + title);
			intent.putExtra("albumId", activityId);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the page after the last seen id (lastId, or 0 before any data) and merges the reply
	 * into the play lists; isReadLoading is cleared on success, on failure, or when there is no
	 * album id.
	 */
	private void getDataRefresh() {
		if (isReadLoading) {
			return;
		}
		isReadLoading = true;
		if (!TextUtils.isEmpty(activityId)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("_api", "1");
			map.put("platform", "app");
			map.put("activityId", "" + activityId);
			if (cmImagesBean != null && cmImagesBean.data != null && cmImagesBean.data.size() > 0
					&& cmImagesBean.data.get(0) != null) {
				map.put("lastId", "" + cmImagesBean.data.get(0).lastId);
			} else {
				map.put("lastId", "0");
			}
			RequestDataTool.getInstance(this).requestDataUseGet("https://gallery.example/touristapi_lv/gettourimages", map,
					new RequestDataTool.SuccessfulRequestData() {

						@Override
						public void onSuccess(String response) {
							isReadLoading = false;
							LogUtils.setLog("幻燈片", "");
							Gson gson = new Gson();
							JSONObject jsonObject;
							// Cleared first, so a reply Gson cannot parse leaves cmImagesBean
							// null, which loadPic then treats as needing more data.
							cmImagesBean = null;
							try {
								jsonObject = new JSONObject(response);
								LogUtils.setLog("幻燈片", "" + jsonObject.toString());
								cmImagesBean = gson.fromJson(response, CmImagesBean.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (cmImagesBean != null && cmImagesBean.data != null && cmImagesBean.data.size() > 0
									&& cmImagesBean.data.get(0) != null) {
								LOADING_PIC_TIME_SPACE = cmImagesBean.data.get(0).animTime;
								// With no items, the lists and cursor stay as they were, but
								// animTime and lastId from this reply are kept.
								if (cmImagesBean.data.get(0).Items == null || cmImagesBean.data.get(0).Items.size() <= 0) {
									return;
								}
								ArrayList<String> list = new ArrayList<String>();
								ArrayList<String> listxxxx = new ArrayList<String>();
								// Moves the unplayed tail to the front: with 5 URLs and
								// currentIndex 3, c is 2, entries 3 and 4 come first, and
								// currentIndex 0 then points at old entry 3.
								int c = imageUrlsList.size() - currentIndex;
								if (c > 0) {
									for (int s = 0; s < c; s++) {
										list.add(imageUrlsList.get(currentIndex + s));
										listxxxx.add(idList.get(currentIndex + s));
									}
								}

								// A new item is appended only if its full URL is not in the old
								// list, which also excludes URLs already played.
								for (int i = 0; i < cmImagesBean.data.get(0).Items.size(); i++) {
									if (!imageUrlsList.contains(cmImagesBean.data.get(0).root
											+ cmImagesBean.data.get(0).Items.get(i).imgPath)) {
										list.add(cmImagesBean.data.get(0).root
												+ cmImagesBean.data.get(0).Items.get(i).imgPath);
										listxxxx.add(cmImagesBean.data.get(0).Items.get(i).id);
									}

								}
								LogUtils.setLog("圖片list前面", "" + imageUrlsList.toString());
								imageUrlsList.clear();
								imageUrlsList.addAll(list);
								idList.clear();
								idList.addAll(listxxxx);
								LogUtils.setLog("圖片list,後面", "" + imageUrlsList.toString());
								currentIndex = 0;
								if (isOnly) {
									showPic();// 先开始显示
									isOnly = false;
								}
							}

						}

					}, new RequestDataTool.FailRequestData() {

						@Override
						public void onFail(String responseWhat) {
							isReadLoading = false;
							ToastUtils.showToast(SlideShowPicActivity.this,
									SlideShowPicActivity.this.getString(R.string.network_error));
						}
					});

		} else {
			isReadLoading = false;
		}
	}

	/**
	 * Sends the same request as getDataRefresh, but runs on the Timer thread without the
	 * isReadLoading guard and only after the list has run out.
	 */
	private void getDataForTimer() {
		if (!TextUtils.isEmpty(activityId)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("_api", "1");
			map.put("platform", "app");
			map.put("activityId", "" + activityId);
			if (cmImagesBean != null && cmImagesBean.data != null && cmImagesBean.data.size() > 0
					&& cmImagesBean.data.get(0) != null) {
				map.put("lastId", "" + cmImagesBean.data.get(0).lastId);
			} else {
				map.put("lastId", "0");
			}
			RequestDataTool.getInstance(this).requestDataUseGet("https://gallery.example/touristapi_lv/gettourimages", map,
					new RequestDataTool.SuccessfulRequestData() {

						@Override
						public void onSuccess(String response) {
							LogUtils.setLog("定時器獲取幻燈片", "");
							LogUtils.setLog("定時器獲取幻燈片", "" + response);
							Gson gson = new Gson();
							cmImagesBean = null;
							try {
								cmImagesBean = gson.fromJson(response, CmImagesBean.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (cmImagesBean != null && cmImagesBean.data != null && cmImagesBean.data.size() > 0
									&& cmImagesBean.data.get(0) != null) {
								LOADING_PIC_TIME_SPACE = cmImagesBean.data.get(0).animTime;
								// On an empty reply the timer keeps running and polls again in 10
								// s; only a reply with items stops it.
								if (cmImagesBean.data.get(0).Items == null || cmImagesBean.data.get(0).Items.size() <= 0) {
									return;
								}else{
									if (timer != null) {
										timer.purge();
										timer.cancel();
									}
								}
								// Nothing is carried over because this path runs only when no
								// images remained, so the new list holds only URLs absent from the
								// old one.
								ArrayList<String> list = new ArrayList<String>();
								ArrayList<String> listxxxx = new ArrayList<String>();
								for (int i = 0; i < cmImagesBean.data.get(0).Items.size(); i++) {
									if (!imageUrlsList.contains(cmImagesBean.data.get(0).root
											+ cmImagesBean.data.get(0).Items.get(i).imgPath)) {
										list.add(cmImagesBean.data.get(0).root
												+ cmImagesBean.data.get(0).Items.get(i).imgPath);
										listxxxx.add(cmImagesBean.data.get(0).Items.get(i).id);
									}
								}
								LogUtils.setLog("圖片list前面", "" + imageUrlsList.toString());
								imageUrlsList.clear();
								imageUrlsList.addAll(list);
								idList.clear();
								idList.addAll(listxxxx);
								LogUtils.setLog("圖片list,後面", "" + imageUrlsList.toString());
								currentIndex = 0;
								showPicTimer();// 先开始显示
							}

						}

					}, new RequestDataTool.FailRequestData() {

						@Override
						public void onFail(String responseWhat) {
							// Runs on each failed poll, so a lasting network error shows a toast
							// every 10 s while the timer runs.
							ToastUtils.showToast(SlideShowPicActivity.this,
									SlideShowPicActivity.this.getString(R.string.network_error));
						}
					});

		}
	}

	/**
	 * Loads into whichever view is hidden and animates the visible one out, matching the roles the
	 * loop had when it stopped.
	 */
	private void showPicTimer() {
		if (iv1.getVisibility() == View.VISIBLE) {
			loadPic(iv2, iv1);
		} else {
			loadPic(iv1, iv2);
		}

	}
}
