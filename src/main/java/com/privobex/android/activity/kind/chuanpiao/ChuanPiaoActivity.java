/*
 * Runs a ferry-ticket booking screen. It loads the route header, then leads the user through
 * outbound date, outbound time, return date and return time, each fetched from the server and held
 * in shared fields. The chosen return time triggers a price and ticket-limit lookup, which sets
 * the price, the total and the list of allowed ticket counts. The contact fields are checked and
 * the values are passed to ChuanPiaoSureOrderActivity. The order matters: the calendar confirm
 * button and setTimeList clear every later choice, and a non-empty backTime gates the quantity
 * controls and the confirm step.
 */
package com.privobex.android.activity.kind.chuanpiao;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.Contact;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.ui.DialogBuilder.OnDialogItemClickListener;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.ui.KCalendar.OnCalendarClickListener;
import com.privobex.android.ui.KCalendar.OnCalendarDateChangedListener;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.RequestDataTool.FailRequestData;
import com.privobex.android.util.RequestDataTool.SuccessfulRequestData;
import com.privobex.android.util.StaticUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable view set up in initViews by switching on the view id:
 * header back, quantity minus, plus and picker, the four date and time fields, form of address,
 * and confirm.
 */
public class ChuanPiaoActivity extends Activity implements OnClickListener {

	/**
	 * Set from the "page" intent extra in initViews and compared with "main" when leaving. A
	 * missing extra gives null, which "main".equals handles.
	 */
	String page = "left";

	/**
	 * Tags that tell outbound from return. They are passed to DatePopupWindows, showTimeDialog and
	 * setTimeList, and are read from msg.arg1 in timeHandler.
	 */
	public static int INT_GO_DATE = 1;
	public static int INT_BACK_DATE = 2;

	/**
	 * One field is shared by every request. Each request overwrites it, and each success or fail
	 * callback dismisses whatever dialog the field holds when that callback runs.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Route name, start and destination joined by "%@%". The initial value splits with limit -1
	 * into three empty strings, and the field is forwarded unchanged to the confirmation screen.
	 */
	String chuanPiaoMsg = "%@%%@%";
	TextView chuanpiaoName, startLocation, returnLocation;

	// 船票数量
	ImageButton btnNumMinus, btnNumPlus;
	Button btnNum;
	/**
	 * Holds "1" up to maxPersonNum after a price lookup. While it is empty, tapping the count
	 * button does nothing.
	 */
	ArrayList<String> piaoNumList = new ArrayList<String>();

	// 选择日期
	TextView btnSelectGoData, btnSelectGoTime, btnSelectBackData,
			btnSelectBackTime;
	/**
	 * Outbound dates are fetched once and cached. Return dates are refilled on every return-date
	 * request. timeList is shared by both time pickers and refilled on each time request.
	 */
	ArrayList<String> goDateList = new ArrayList<String>();
	ArrayList<String> timeList = new ArrayList<String>();
	ArrayList<String> backDateList = new ArrayList<String>();

	/**
	 * backTime doubles as the "selection complete" flag. Quantity changes and confirmation are
	 * refused while it is null or empty.
	 */
	String goDate, goTime;
	String backDate, backTime;

	TextView tvPrice, tvTotalPrice;

	// 联络人
	TextView btnContactCall;
	EditText contactName, contactPhone, contactEmail, contactRemark,
			contactWorkNumber;

	/**
	 * price and maxPersonNum come from the lookup. totalPrice is always price * piaoNum, so 45.5
	 * with 2 tickets gives 91.0.
	 */
	double price;
	int maxPersonNum;

	int piaoNum;
	double totalPrice;

	/**
	 * Splits chuanPiaoMsg on the "%@%" separator and writes the three parts to the name, start and
	 * destination views.
	 */
	Handler getChuanPiaoMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] chuanPiaoMsgArr = chuanPiaoMsg.split("%@%");
			chuanpiaoName.setText(chuanPiaoMsgArr[0]);
			startLocation.setText("出發地：" + chuanPiaoMsgArr[1]);
			returnLocation.setText("目的地：" + chuanPiaoMsgArr[2]);
		}
	};

	/**
	 * Opens the calendar popup for the outbound date. Creating a DatePopupWindows shows it right
	 * away.
	 */
	Handler goDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new DatePopupWindows(INT_GO_DATE);
		}
	};

	/**
	 * Same as goDateHandler, for the return date.
	 */
	Handler backDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new DatePopupWindows(INT_BACK_DATE);
		}
	};

	/**
	 * Shows the time list for the picker named in msg.arg1 and writes the chosen time into the
	 * matching field. A return time then starts the price lookup.
	 */
	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (timeList == null || timeList.size() == 0) {
				Toast.makeText(ChuanPiaoActivity.this, "沒有可供選擇的時間",
						Toast.LENGTH_SHORT).show();
			}
			final int witchTime = msg.arg1;
			new DialogBuilder(ChuanPiaoActivity.this,
					StaticUtils.sysWidth * 4 / 5,
					StaticUtils.sysHeight * 3 / 5).setTitle("請選擇時間")
					.setItems(getLayoutInflater(), timeList,
							new OnDialogItemClickListener() {

								@Override
								public void onDialogItemClick(Context context,
										DialogBuilder dialog, Dialog dialog1,
										int position) {
									String str = timeList.get(position);
									// Full slots carry the marker that showTimeDialog appended.
									// Picking one only shows a toast, and the dialog stays open
									// for another choice.
									if (str.contains("滿")) {
										Toast.makeText(ChuanPiaoActivity.this,
												"已滿", Toast.LENGTH_SHORT)
												.show();
									} else {
										dialog1.dismiss();
										if (witchTime == INT_GO_DATE) {
											btnSelectGoTime.setText(goTime = str);
										} else if (witchTime == INT_BACK_DATE) {
											btnSelectBackTime
													.setText(backTime = str);
											getPriceAndMaxPersonNum();
										}
									}
								}
							}).create().show();
		}
	};

	/**
	 * Expects msg.obj in the form "price%@%max", the same format setPriceAndMaxPersonNumResult
	 * parses.
	 */
	Handler getPriceAndMaxPersonNumHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = "" + msg.obj;
			if (str == null || str.length() <= 0) {
			} else {
				String[] strArr = str.split("%@%");
				price = Double.parseDouble(strArr[0]);
				maxPersonNum = Integer.parseInt(strArr[1]);
				tvPrice.setText("$ "
						+ StaticUtils.getDoubleToFormatString(price));
				// The count is taken from the button text, so the total matches what is shown. For
				// example, button "3" with price 20.0 gives a total of 60.0.
				piaoNum = Integer.parseInt(btnNum.getText().toString());
				totalPrice = price * piaoNum;
				tvTotalPrice.setText("總費用：$ "
						+ StaticUtils.getDoubleToFormatString(totalPrice));

				// Rebuilds the count choices from scratch. A max of 3 gives ["1","2","3"], and a
				// max of 0 leaves the list empty.
				piaoNumList.clear();
				for (int i = 0; i < maxPersonNum; i++) {
					piaoNumList.add((i + 1) + "");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_kind_chuanpiao);
		// The views are bound before the receiver is registered. The registration is paired with
		// unregisterReceiver in onDestroy.
		initViews();
		this.registerReceiver(submit_chuan_piao_order_ok_finish_all_activity,
				new IntentFilter(
						BroadcastReceiverUtils.SUBMIT_CHUAN_PIAO_ORDER_OK_FINISH_ALL_ACTIVITY));
	}

	/**
	 * Closes this screen when the order-submitted broadcast arrives, so the booking flow ends once
	 * the order goes through.
	 */
	BroadcastReceiver submit_chuan_piao_order_ok_finish_all_activity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must stay paired with the registerReceiver call in onCreate, because unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		this.unregisterReceiver(submit_chuan_piao_order_ok_finish_all_activity);
	}

	private void initViews() {
		// Runs before any dialog is built, since the dialogs size themselves from
		// StaticUtils.sysWidth and sysHeight.
		StaticUtils.getScreen(this);

		page = getIntent().getStringExtra("page");

		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.public_head_tv)).setText("船票");

		chuanpiaoName = (TextView) findViewById(R.id.chuanpiao_name);
		startLocation = (TextView) findViewById(R.id.chuanpiao_start_location);
		returnLocation = (TextView) findViewById(R.id.chuanpiao_return_location);

		// 获取船班航线的信息
		getChuanPiaoMsg();

		// 船票数量
		btnNumMinus = (ImageButton) findViewById(R.id.chuanpiao_btn_num_minus);
		btnNum = (Button) findViewById(R.id.chuanpiao_btn_num);
		btnNumPlus = (ImageButton) findViewById(R.id.chuanpiao_btn_num_plus);
		btnNumMinus.setOnClickListener(this);
		btnNum.setOnClickListener(this);
		btnNumPlus.setOnClickListener(this);

		btnSelectGoData = (TextView) findViewById(R.id.chuanpiao_go_data);
		btnSelectGoTime = (TextView) findViewById(R.id.chuanpiao_go_time);
		btnSelectBackData = (TextView) findViewById(R.id.chuanpiao_back_data);
		btnSelectBackTime = (TextView) findViewById(R.id.chuanpiao_back_time);
		btnSelectGoData.setOnClickListener(this);
		btnSelectGoTime.setOnClickListener(this);
		btnSelectBackData.setOnClickListener(this);
		btnSelectBackTime.setOnClickListener(this);

		tvPrice = (TextView) findViewById(R.id.chuanpiao_price);
		tvTotalPrice = (TextView) findViewById(R.id.chuanpiao_total_price);

		findViewById(R.id.chuanpiao_btn_sure).setOnClickListener(this);

		// 联络人
		btnContactCall = (TextView) findViewById(R.id.public_contact_call);
		btnContactCall.setOnClickListener(this);
		contactName = (EditText) findViewById(R.id.public_contact_name);
		contactPhone = (EditText) findViewById(R.id.public_contact_phone);
		contactEmail = (EditText) findViewById(R.id.public_contact_email);
		contactRemark = (EditText) findViewById(R.id.public_contact_other);
		contactWorkNumber = (EditText) findViewById(R.id.public_contact_work_number);

		// Caps the work-number field at 11 characters. The setText call re-enters this watcher,
		// but the second pass sees exactly 11 characters and stops.
		contactWorkNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String workStr = contactWorkNumber.getText().toString() + "";
				if (workStr.length() > 11) {
					Toast.makeText(ChuanPiaoActivity.this, "職員號碼最多11位",
							Toast.LENGTH_SHORT).show();
					// For example, typing a 12th digit shows the toast and keeps only the first
					// 11.
					contactWorkNumber.setText(workStr.substring(0, 11));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

	/**
	 * Sends a GET to url20 and expects a JSON object with name, startLocation and returnLocation.
	 * The progress dialog can be cancelled, which does not cancel the request.
	 */
	private void getChuanPiaoMsg() {
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);
		RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url20,
				new SuccessfulRequestData() {
					@Override
					public void onSuccess(String xxResponse) {
						progressDialog.dismiss();
						try {
							JSONObject json = new JSONObject(xxResponse);
							// A missing key throws JSONException, which sends control to the catch
							// block and the three-empty-fields fallback.
							chuanPiaoMsg = json.getString("name") + "%@%"
									+ json.getString("startLocation") + "%@%"
									+ json.getString("returnLocation");
						} catch (Exception e) {
							e.printStackTrace();
							chuanPiaoMsg = "%@%%@%";
						}
						// Limit -1 keeps trailing empty parts, so the array has three entries even
						// when the later fields are empty. For example, "A%@%%@%" gives
						// ["A","",""].
						String[] chuanPiaoMsgArr = chuanPiaoMsg.split("%@%", -1);
						chuanpiaoName.setText(chuanPiaoMsgArr[0]);
						startLocation.setText("出發地：" + chuanPiaoMsgArr[1]);
						returnLocation.setText("目的地：" + chuanPiaoMsgArr[2]);
					}
				}, new FailRequestData() {
					@Override
					public void onFail(String fail) {
						// On failure the route views keep their layout text and chuanPiaoMsg keeps
						// its previous value.
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Finishes this screen, restarts MainActivity if its static reference is null, and plays
		// the slide-out animation.
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			if (MainActivity.mainActivity == null)
				startActivity(new Intent(this, MainActivity.class));
			if ("main".equals(page)) {
				overridePendingTransition(R.anim.left_to_right_activity,
						R.anim.right_to_right_activity);
			} else {
				overridePendingTransition(R.anim.left_to_right_activity,
						R.anim.right_to_right_activity);
			}
		} else if (v.getId() == R.id.chuanpiao_btn_num_minus) {
			// A return time must be chosen first, because only then are price and maxPersonNum set
			// for this trip.
			if (backTime == null || "".equals(backTime)) {
				Toast.makeText(ChuanPiaoActivity.this, "請先選擇日期和時間",
						Toast.LENGTH_SHORT).show();
			} else {
				// Lowers the count by one but never below 1. The value is read from the button
				// text.
				if (Integer.parseInt(btnNum.getText().toString()) > 1) {
					piaoNum = Integer.parseInt(btnNum.getText().toString()) - 1;
					btnNum.setText(piaoNum + "");
					totalPrice = price * piaoNum;
					tvTotalPrice.setText("總費用：$ "
							+ StaticUtils.getDoubleToFormatString(totalPrice));
				}
			}
		} else if (v.getId() == R.id.chuanpiao_btn_num_plus) {
			if (backTime == null || "".equals(backTime)) {
				Toast.makeText(ChuanPiaoActivity.this, "請先選擇日期和時間",
						Toast.LENGTH_SHORT).show();
			} else {
				// Compares the piaoNum field with maxPersonNum. With a max of 4 and a count of 4
				// the toast shows instead of increasing.
				if (piaoNum < maxPersonNum) {
					piaoNum = Integer.parseInt(btnNum.getText().toString()) + 1;
					btnNum.setText(piaoNum + "");
					totalPrice = price * piaoNum;
					tvTotalPrice.setText("總費用：$ "
							+ StaticUtils.getDoubleToFormatString(totalPrice));
				} else {
					Toast.makeText(ChuanPiaoActivity.this,
						"最大可供選擇" + maxPersonNum + "張", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.chuanpiao_btn_num) {
			if (backTime == null || "".equals(backTime)) {
				Toast.makeText(ChuanPiaoActivity.this, "請先選擇日期和時間",
						Toast.LENGTH_SHORT).show();
			} else {
				// Stays empty until a price lookup succeeds.
				if (piaoNumList == null || piaoNumList.size() <= 0) {

				} else {
					new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5,
							StaticUtils.sysHeight * 3 / 5)
							.setTitle("請選擇船票數量")
							.setItems(
									getLayoutInflater(),
									piaoNumList,
									new DialogBuilder.OnDialogItemClickListener() {

										@Override
										public void onDialogItemClick(
												Context context,
												DialogBuilder dialog,
												Dialog dialog1, int position) {
											dialog1.dismiss();
											// The list holds "1" through max in order, so position
											// 0 gives 1 ticket.
											piaoNum = Integer
													.parseInt(piaoNumList
															.get(position));
											btnNum.setText(piaoNum + "");
											totalPrice = price * piaoNum;
											tvTotalPrice.setText("總費用：$ "
													+ StaticUtils
															.getDoubleToFormatString(totalPrice));
										}
									}).create().show();
				}
			}
		} else if (v.getId() == R.id.chuanpiao_go_data) {
			showGoDateDialog();
		} else if (v.getId() == R.id.chuanpiao_go_time) {
			// Reads the outbound date from the button text, which is set only when the calendar
			// confirm button is pressed.
			goDate = btnSelectGoData.getText().toString();
			if (goDate == null || "".equals(goDate)) {
				Toast.makeText(ChuanPiaoActivity.this, "請先選擇去程日期",
						Toast.LENGTH_SHORT).show();
			} else {
				showTimeDialog(INT_GO_DATE, goDate);
			}

		} else if (v.getId() == R.id.chuanpiao_back_data) {
			// The return dates depend on both outbound values, so both must be present before the
			// query.
			goDate = btnSelectGoData.getText().toString();
			goTime = btnSelectGoTime.getText().toString();

			if (goDate == null || "".equals(goDate)) {
				Toast.makeText(ChuanPiaoActivity.this, "請先選擇去程日期",
						Toast.LENGTH_SHORT).show();
			} else {
				if (goTime == null || "".equals(goTime)) {
					Toast.makeText(ChuanPiaoActivity.this, "請先選擇去程時間",
							Toast.LENGTH_SHORT).show();
				} else {
					showBackDateDialog(goDate, goTime);
				}
			}
		} else if (v.getId() == R.id.chuanpiao_back_time) {
			backDate = btnSelectBackData.getText().toString();
			if (backDate == null || "".equals(backDate)) {
				Toast.makeText(ChuanPiaoActivity.this, "請先選擇返程日期",
						Toast.LENGTH_SHORT).show();
			} else {
				showTimeDialog(INT_BACK_DATE, backDate);
			}
		} else if (v.getId() == R.id.public_contact_call) {
			showCallDialog();
		} else if (v.getId() == R.id.chuanpiao_btn_sure) {
			showSureDialog();
		}
	}

	/**
	 * Fetches outbound dates from url21 only while the cache is empty; later calls open the popup
	 * straight away. If parsing stops midway, the entries already added stay cached, and the popup
	 * opens only when at least one date exists.
	 */
	private void showGoDateDialog() {
		if (goDateList == null || goDateList.size() == 0) {

			progressDialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.loading), false);
			progressDialog.setCancelable(true);

			String url = HttpsUrl.url21;
			RequestDataTool.getInstance(this).requestDataUseGet(url,
					new SuccessfulRequestData() {
						@Override
						public void onSuccess(String xxResponse) {
							progressDialog.dismiss();
							try {
								JSONArray goDateListAll = new JSONArray(
										xxResponse);
								for (int i = 0; i < goDateListAll.length(); i++) {
									JSONObject oneJson = goDateListAll
											.getJSONObject(i);
									goDateList.add(oneJson.getString("date"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (goDateList.size() > 0) {
								new DatePopupWindows(INT_GO_DATE);
							}
						}
					}, new FailRequestData() {
						@Override
						public void onFail(String fail) {
							progressDialog.dismiss();
						}
					});
		} else {
			new DatePopupWindows(INT_GO_DATE);
		}
	}

	/**
	 * Queries return dates for the chosen outbound date and time, falling back to url21 when
	 * goDateItem is null or empty. The list is cleared on success, so stale dates from an earlier
	 * outbound choice do not remain.
	 */
	private void showBackDateDialog(String goDateItem, String goTimeItem) {
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);
		String url = HttpsUrl.url21;
		if (goDateItem != null && !"".equals(goDateItem)) {
			url = HttpsUrl.url22 + goDateItem + "&departTime=" + goTimeItem;
		}
		RequestDataTool.getInstance(this).requestDataUseGet(url,
				new SuccessfulRequestData() {
					@Override
					public void onSuccess(String xxResponse) {
						progressDialog.dismiss();
						backDateList.clear();
						try {
							JSONArray backDateListAll = new JSONArray(
									xxResponse);
							for (int i = 0; i < backDateListAll.length(); i++) {
								JSONObject oneJson = backDateListAll
										.getJSONObject(i);
								backDateList.add(oneJson.getString("date"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (backDateList.size() > 0) {
							new DatePopupWindows(INT_BACK_DATE);
						}
					}
				}, new FailRequestData() {
					@Override
					public void onFail(String fail) {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Builds different action and date parameters for outbound and return times from url23. On
	 * success it refills timeList and hands off to setTimeList, which shows the picker.
	 */
	private void showTimeDialog(final int witch, String selectDate) {
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);
		String url;
		if (witch == INT_GO_DATE) {
			url = HttpsUrl.url23 + "GetDepartTime&DepartDate=" + selectDate;
		} else {
			url = HttpsUrl.url23 + "GetReturnTime&returnDate=" + selectDate;
		}
		RequestDataTool.getInstance(this).requestDataUseGet(url,
				new SuccessfulRequestData() {
					@Override
					public void onSuccess(String xxResponse) {
						progressDialog.dismiss();
						timeList.clear();
						try {
							JSONArray timeListAll = new JSONArray(xxResponse);
							for (int i = 0; i < timeListAll.length(); i++) {
								JSONObject oneJson = timeListAll
										.getJSONObject(i);
								// getInt throws if isFull is missing, which ends the loop. Entries
								// already added are still shown.
								if (1 == oneJson.getInt("isFull")) {
									timeList.add(oneJson.getString("time")
											+ " \t<font color='red'>滿</font>");
								} else {
									timeList.add(oneJson.getString("time"));
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						setTimeList(witch);
					}
				}, new FailRequestData() {
					@Override
					public void onFail(String fail) {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * An empty list only shows a toast. Choosing an outbound time clears the return date and time,
	 * because return options depend on it. Choosing a return time starts the price lookup.
	 */
	private void setTimeList(final int witchTime) {
		if (timeList == null || timeList.size() == 0) {
			Toast.makeText(ChuanPiaoActivity.this, "沒有可供選擇的時間",
					Toast.LENGTH_SHORT).show();
			return;
		}
		new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5,
				StaticUtils.sysHeight * 3 / 5).setTitle("請選擇時間")
				.setItems(getLayoutInflater(), timeList,
						new OnDialogItemClickListener() {

							@Override
							public void onDialogItemClick(Context context,
									DialogBuilder dialog, Dialog dialog1,
									int position) {
								String str = timeList.get(position);
								if (str.contains("滿")) {
									Toast.makeText(ChuanPiaoActivity.this, "已滿",
											Toast.LENGTH_SHORT).show();
								} else {
									dialog1.dismiss();
									if (witchTime == INT_GO_DATE) {
										btnSelectGoTime.setText(goTime = str);
										btnSelectBackData.setText(backDate = "");
										btnSelectBackTime.setText(backTime = "");
									} else if (witchTime == INT_BACK_DATE) {
										btnSelectBackTime.setText(backTime = str);
										// The lookup needs all four of goDate, goTime, backDate
										// and backTime, which are set by this point.
										getPriceAndMaxPersonNum();
									}
								}
							}
						}).create().show();
	}

	private String getPriceAndMaxPersonNumResult;

	/**
	 * Sends a GET to url24 with the four chosen values. A successful parse stores "price%@%max"
	 * for setPriceAndMaxPersonNumResult, and a network failure clears the return time.
	 */
	private void getPriceAndMaxPersonNum() {
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(true);
		// This is reset before each request. A failed parse then leaves it empty, and
		// setPriceAndMaxPersonNumResult clears the back time, so it must be chosen again.
		getPriceAndMaxPersonNumResult = "";
		String url = HttpsUrl.url24 + goDate + "&departTime=" + goTime
				+ "&returnDate=" + backDate + "&returnTime=" + backTime;
		RequestDataTool.getInstance(this).requestDataUseGet(url,
				new SuccessfulRequestData() {
					@Override
					public void onSuccess(String xxResponse) {
						progressDialog.dismiss();
						try {
							JSONObject json = new JSONObject(xxResponse);
							// For example, ticketPrice 88.0 and maxTicket 5 produce "88.0%@%5".
							getPriceAndMaxPersonNumResult = json
									.getDouble("ticketPrice")
									+ "%@%"
									+ json.getInt("maxTicket");
						} catch (Exception e) {
							e.printStackTrace();
						}
						setPriceAndMaxPersonNumResult();
					}
				}, new FailRequestData() {
					@Override
					public void onFail(String fail) {
						progressDialog.dismiss();
						btnSelectBackTime.setText(backTime = "");
					}
				});
	}

	/**
	 * Turns the stored lookup result into price, maxPersonNum, the displayed price and total, and
	 * the count choices. An empty result clears backTime, which locks the quantity and confirm
	 * steps again.
	 */
	private void setPriceAndMaxPersonNumResult() {
		String str = getPriceAndMaxPersonNumResult + "";
		if (str == null || str.length() <= 0) {
			btnSelectBackTime.setText(backTime = "");
		} else {
			// The first part is parsed as a double and the second as an int, matching the order
			// used in getPriceAndMaxPersonNum.
			String[] strArr = str.split("%@%");
			price = Double.parseDouble(strArr[0]);
			maxPersonNum = Integer.parseInt(strArr[1]);
			tvPrice.setText("$ " + StaticUtils.getDoubleToFormatString(price));
			// The count already on the button is kept and repriced at the new price.
			piaoNum = Integer.parseInt(btnNum.getText().toString());
			totalPrice = price * piaoNum;
			tvTotalPrice.setText("總費用：$ "
					+ StaticUtils.getDoubleToFormatString(totalPrice));

			piaoNumList.clear();
			for (int i = 0; i < maxPersonNum; i++) {
				piaoNumList.add((i + 1) + "");
			}
		}
	}

	/**
	 * Offers the forms of address from R.array.call_arrays. The tapped entry is written into
	 * btnContactCall.
	 */
	private void showCallDialog() {
		final String[] callArrays = getResources().getStringArray(
				R.array.call_arrays);
		new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5,
				StaticUtils.sysHeight * 3 / 5).setTitle("稱呼")
				.setItems(callArrays, new OnDialogItemClickListener() {

					@Override
					public void onDialogItemClick(Context context,
							DialogBuilder dialog, Dialog dialog1, int position) {
						btnContactCall.setText(callArrays[position] + "");
					}
				}).create().show();
	}

	/**
	 * The checks run in order: selection complete, name non-empty, phone non-empty, phone format.
	 * The first check that fails shows its toast and stops. Only when all pass is the order passed
	 * on.
	 */
	private void showSureDialog() {
		if (backTime == null || "".equals(backTime)) {
			Toast.makeText(ChuanPiaoActivity.this, "請選擇日期和時間",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(contactName.getText().toString().trim())) {
			Toast.makeText(ChuanPiaoActivity.this, "聯絡人姓名不能為空",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(contactPhone.getText().toString().trim())) {
			Toast.makeText(ChuanPiaoActivity.this, "聯絡人電話不能為空",
					Toast.LENGTH_SHORT).show();
		} else if (!StaticUtils.checkPhone(contactPhone.getText().toString()
				.trim())) {
			Toast.makeText(ChuanPiaoActivity.this, "聯絡人電話號碼格式不正確",
					Toast.LENGTH_SHORT).show();
		} else {
			// Re-reads the count from the button so the forwarded count matches the screen.
			// totalPrice is the value last computed for it.
			piaoNum = Integer.parseInt(btnNum.getText().toString());

			Contact contact = new Contact();
			contact.contactName = contactName.getText().toString().trim();
			contact.contactCall = btnContactCall.getText().toString().trim();
			contact.contactPhone = contactPhone.getText().toString().trim();
			contact.contactEmail = contactEmail.getText().toString().trim();
			contact.contactWorkNumber = contactWorkNumber.getText().toString()
					.trim();
			contact.contactRemark = contactRemark.getText().toString().trim();

			Intent intent = new Intent(this, ChuanPiaoSureOrderActivity.class);
			// Each value goes out under its own extra key. The Contact is passed as one extra.
			intent.putExtra("chuanPiaoMsg", chuanPiaoMsg);
			intent.putExtra("piaoNum", piaoNum);
			intent.putExtra("totalPrice", totalPrice);
			intent.putExtra("goDate", goDate);
			intent.putExtra("goTime", goTime);
			intent.putExtra("backDate", backDate);
			intent.putExtra("backTime", backTime);
			intent.putExtra("contact", contact);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
		}
	}

	/**
	 * Mirrors the header back button: restarts MainActivity when its static reference is null and
	 * plays the same slide animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		if (MainActivity.mainActivity == null)
			startActivity(new Intent(this, MainActivity.class));
		if ("main".equals(page)) {
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		} else {
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		}
	}

	/**
	 * A full-screen calendar popup that shows itself from its constructor. witch decides which
	 * date list marks the selectable days and which date field the confirm button writes.
	 */
	private class DatePopupWindows extends PopupWindow {
		public DatePopupWindows(final int witch) {
			View view = View.inflate(ChuanPiaoActivity.this,
					R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(
					ChuanPiaoActivity.this, R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.calendar_ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					ChuanPiaoActivity.this, R.anim.fade_in));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// The background drawable, together with focusable and outside-touchable, lets a touch
			// outside the content or the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(ChuanPiaoActivity.this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			update();

			final TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view
					.findViewById(R.id.popupwindow_calendar_bt_enter);

			popupwindow_calendar_month.setText(calendar.getCalendarYear()
					+ "年" + calendar.getCalendarMonth() + "月");

			// If a date is already chosen, the calendar opens on its month and highlights it. The
			// date is split on dashes: year before the first dash, month between the first and
			// last, so a month part of "07" gives 7.
			if (witch == INT_BACK_DATE) {
				if (backDate != null && backDate.length() > 0) {
					int years = Integer.parseInt(backDate.substring(0,
							backDate.indexOf("-")));
					int month = Integer.parseInt(backDate.substring(
							backDate.indexOf("-") + 1,
							backDate.lastIndexOf("-")));
					popupwindow_calendar_month.setText(years + "年" + month
							+ "月");
					calendar.showCalendar(years, month);
					calendar.setCalendarDayBgColor(backDate,
							R.drawable.calendar_date_focused);
				}
				// Marks every fetched return date on the calendar as available.
				calendar.addMarks(backDateList, 0);
			} else {
				if (goDate != null && goDate.length() > 0) {
					int years = Integer.parseInt(goDate.substring(0,
							goDate.indexOf("-")));
					int month = Integer.parseInt(goDate.substring(
							goDate.indexOf("-") + 1, goDate.lastIndexOf("-")));
					popupwindow_calendar_month.setText(years + "年" + month
							+ "月");
					calendar.showCalendar(years, month);
					calendar.setCalendarDayBgColor(goDate,
							R.drawable.calendar_date_focused);
				}
				calendar.addMarks(goDateList, 0);
			}

			// 监听所选中的日期
			calendar.setOnCalendarClickListener(new OnCalendarClickListener() {

				// The month is taken from the tapped date's string. A tap on a day from the
				// previous or next month, shown in the grid, only flips the page. Differences of
				// -11 cover the year wrap: showing month 1 and tapping month 12 gives 1-12 = -11
				// and goes back, while showing 12 and tapping 1 gives 1-12 = -11 in the second
				// test and goes forward.
				public void onCalendarClick(int row, int col, String dateFormat) {
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					if (calendar.getCalendarMonth() - month == 1// 跨年跳转
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();

					} else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();

					} else {
						// Only dates in the fetched list are accepted. The choice is stored in the
						// field right away, but the date button changes only on confirm.
						if (witch == INT_BACK_DATE) {
							if (backDateList.contains(dateFormat)) {
								calendar.removeAllBgColor();
								calendar.setCalendarDayBgColor(dateFormat,
										R.drawable.calendar_date_focused);
								backDate = dateFormat;
							}
						} else {
							if (goDateList.contains(dateFormat)) {
								calendar.removeAllBgColor();
								calendar.setCalendarDayBgColor(dateFormat,
										R.drawable.calendar_date_focused);
								goDate = dateFormat;
							}
						}

					}

				}
			});

			// 监听当前月份
			calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
				public void onCalendarDateChanged(int year, int month) {

					popupwindow_calendar_month.setText(year + "年" + month
							+ "月");
				}

			});

			// 上月监听按钮
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							calendar.lastMonth();
						}
					});

			// 下月监听按钮
			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							calendar.nextMonth();

						}
					});

			popupwindow_calendar_bt_enter
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Confirming a return date clears the return time and the price
							// display. Confirming an outbound date clears the outbound time and
							// both return fields, so the later steps must be chosen again.
							if (witch == INT_BACK_DATE) {
								btnSelectBackData.setText(backDate);
								btnSelectBackTime.setText(backTime = "");
								price = 0;
								totalPrice = 0;
								tvPrice.setText("");
								tvTotalPrice.setText("總費用：");
							} else {
								btnSelectGoData.setText(goDate);
								btnSelectGoTime.setText(goTime = "");
								btnSelectBackData.setText(backDate = "");
								btnSelectBackTime.setText(backTime = "");
							}
							DatePopupWindows.this.dismiss();
						}
					});
		}
	}

}
