/*
 * Shows a list of hotels for one area, fetched over HTTP, with a collapsible search panel for
 * choosing area, star rating, price range and date. onCreate reads the starting filter from the
 * launching intent and loads the list. The area, star and price option lists are fetched on the
 * first tap, cached in fields, and shown in a DialogBuilder picker that writes the choice back to
 * the shared filter fields. The calendar popup sets the date the same way. The search button
 * reloads the list from those fields, and tapping a hotel opens HotelYuDingActivity with its id; a
 * broadcast registered in onCreate and unregistered in onDestroy closes the screen.
 */
package com.privobex.android.activity.kind.hotel;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.bean.Hotel;
import com.privobex.android.bean.HotelArea;
import com.privobex.android.bean.WebText;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.ui.DialogBuilder;
import com.privobex.android.ui.KCalendar;
import com.privobex.android.util.BroadcastReceiverUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelListActivity extends ListActivity implements View.OnClickListener {
    /**
     * Hotels of the current query, cleared and refilled by each successful list request; the
     * adapter reads it directly, so row positions index into it.
     */
    ArrayList<Hotel> hotelList = new ArrayList<Hotel>();
    /**
     * Areas fetched once for the area picker; sAreaList mirrors it by index, so a dialog position
     * maps back to an entry here.
     */
    ArrayList<HotelArea> hotelAreaList = new ArrayList<HotelArea>();

    /**
     * Star and price options from the server, each holding an id in webTextNo and a label in
     * webTextContext; loaded on first use and reused afterwards.
     */
    ArrayList<WebText> starList = new ArrayList<WebText>();
    ArrayList<WebText> priceList = new ArrayList<WebText>();

    /**
     * Labels shown in the three pickers, built once from the matching source list in the same
     * order, so a tapped position is also an index into that list.
     */
    ArrayList<String> sAreaList = new ArrayList<String>();
    ArrayList<String> sStarList = new ArrayList<String>();
    ArrayList<String> sPriceList = new ArrayList<String>();

    TextView tvHead;

    /**
     * Current filter choices; initViews replaces these initial values with the launching intent's
     * extras, and the pickers and calendar overwrite them later.
     */
    int sAreaId = -1;
    String sAreaName = "所有";
    String sName = "";
    String searchStarId = "-1";
    String searchPriceId = "-1";
    String searchDate = "";
    /**
     * Holds the "search" extra; when it equals "search", leaving the screen slides right instead
     * of fading.
     */
    String search;

    /**
     * Today in GMT+8 as one number made by joining year, month and day text, compared with a
     * picked day built the same way in the calendar popup.
     */
    long nowDate;

    RelativeLayout searchLayout;
    EditText edSearchName;
    TextView tvSearchArea;
    TextView tvSearchStar;
    TextView tvSearchPrice;
    TextView tvSearchDate;
    ImageButton searchBtnSearch;
    /**
     * Shared by every request: each new request replaces it, and its callbacks dismiss whichever
     * dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;

    /**
     * Created on the first successful list load and kept, so later loads only notify it.
     */
    HotelAdapter hotelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_kind_hotel_list);
        initViews();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired across
        // these lifecycle methods.
        registerReceiver(submit_hotel_order_ok_finish_all_activity, new IntentFilter(BroadcastReceiverUtils.SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY));
    }

    private void initViews() {
        // Time.month is zero based, hence the +1; the parts are joined as text before parsing,
        // giving the same digit order as a date string split on '-' in the calendar popup.
        Time t = new Time("GMT+8");
        t.setToNow();
        nowDate = Long.parseLong(t.year + StaticUtils.format(t.month + 1) + StaticUtils.format(t.monthDay));

        Intent intent = getIntent();
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        findViewById(R.id.public_head_btn_search).setOnClickListener(this);
        tvHead = (TextView) findViewById(R.id.public_head_tv);
        // getStringExtra yields null for a missing key and getIntExtra falls back to 0, so the
        // intent decides the starting filter rather than the field initialisers.
        sAreaName = intent.getStringExtra("hotelAreaName");
        tvHead.setText(sAreaName);

        search = intent.getStringExtra("search");
        sName = intent.getStringExtra("searchName");
        searchStarId = intent.getStringExtra("searchStarId");
        searchPriceId = intent.getStringExtra("searchPriceId");
        searchDate = intent.getStringExtra("searchDate");
        sAreaId = intent.getIntExtra("hotelAreaId", 0);

        searchLayout = (RelativeLayout) findViewById(R.id.public_hotel_search_layout);
        edSearchName = (EditText) findViewById(R.id.public_hotel_search_name);
        tvSearchArea = (TextView) findViewById(R.id.public_hotel_search_area);
        tvSearchStar = (TextView) findViewById(R.id.public_hotel_search_star_level);
        tvSearchPrice = (TextView) findViewById(R.id.public_hotel_search_price);
        tvSearchDate = (TextView) findViewById(R.id.public_hotel_search_date);
        searchBtnSearch = (ImageButton) findViewById(R.id.public_hotel_search_btn_search);

        tvSearchArea.setOnClickListener(this);
        tvSearchStar.setOnClickListener(this);
        tvSearchPrice.setOnClickListener(this);
        tvSearchDate.setOnClickListener(this);
        searchBtnSearch.setOnClickListener(this);

        // The first load uses the filter taken from the intent.
        getHotelList(search, sName, sAreaId, searchStarId, searchPriceId, searchDate);
    }

    /**
     * Shows a non-cancelable progress dialog and requests the hotels; the URL is url27 with the
     * area id appended.
     */
    private void getHotelList(String search, String searchName, int areaId, String searchStarId, String searchPriceId, String searchDate) {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        String url = HttpsUrl.url27 + areaId;
        RequestDataTool.getInstance(this).requestDataUseGet(url, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                // The list is cleared before parsing, so a response that throws midway leaves only
                // the hotels parsed before the exception, and the catch lets the adapter step
                // below still run with that partial list.
                hotelList.clear();
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject hotelObject = jsonArray.getJSONObject(i);
                        Hotel hotel = new Hotel();
                        hotel.hotelId = hotelObject.getInt("hotelID");
                        hotel.hotelName = hotelObject.getString("hotelName");
                        hotel.hotelAddress = hotelObject.getString("hotelLocation");
                        hotel.hotelImage = hotelObject.getString("image");
                        hotelList.add(hotel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is created on the first result and only notified afterwards.
                if (hotelList != null) {
                    if (null == hotelAdapter) {
                        setListAdapter(hotelAdapter = new HotelAdapter());
                    } else {
                        hotelAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                // On failure only the dialog is dismissed; the list and adapter keep their
                // previous contents.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same create-or-notify step as the list callback, but it does nothing for an empty list.
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (hotelList != null && hotelList.size() > 0) {
                if (null == hotelAdapter) {
                    setListAdapter(hotelAdapter = new HotelAdapter());
                } else {
                    hotelAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Opens the area picker only when the message object's text is "search"; msg.obj must be
     * non-null because toString is called on it.
     */
    Handler hotelAreaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ("search".equals(msg.obj.toString())) {
                setSearchAreaDialog();
            }
        }
    };

    /**
     * Opens the star picker from whatever starList holds when the message arrives; the price
     * handler below does the same for prices.
     */
    Handler getSearchStarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setSearchStarDialog();
        }
    };

    Handler getSearchPriceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setSearchPriceDialog();
        }
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent();
        intent.setClass(this, HotelYuDingActivity.class);
        // position indexes hotelList directly, which matches the rows because the adapter's
        // getCount returns the list's size.
        intent.putExtra("hotelId", hotelList.get(position).hotelId);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
    }

    @Override
    public void onClick(View v) {
        // finish runs first, then the exit animation is chosen from the search extra, the same
        // rule onBackPressed uses.
        if (v.getId() == R.id.public_head_btn_left) {
            finish();
            if ("search".equals(search)) {
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            } else {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (v.getId() == R.id.public_head_btn_search) {
            if (searchLayout.getVisibility() == View.GONE) {
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                searchLayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.public_hotel_search_area) {
            getSearchAreaList();
        } else if (v.getId() == R.id.public_hotel_search_star_level) {
            getSearchStarList();
        } else if (v.getId() == R.id.public_hotel_search_price) {
            getSearchPriceList();
        } else if (v.getId() == R.id.public_hotel_search_date) {
            // The popup shows itself from its constructor, so creating it is enough.
            new DatePopupWindows();
        } else if (v.getId() == R.id.public_hotel_search_btn_search) {
            // The header shows the chosen area, and the list is reloaded with the current filter
            // fields and the typed hotel name.
            tvHead.setText(sAreaName);
            getHotelList("search", edSearchName.getText().toString(), sAreaId, searchStarId, searchPriceId, searchDate);
        }
    }

    /**
     * Loads areas only when nothing is cached yet, otherwise opens the picker at once.
     */
    private void getSearchAreaList() {
        if (null == hotelAreaList || hotelAreaList.size() == 0) {
            getAllHotelArea("search");
        } else {
            setSearchAreaDialog();
        }
    }

    /**
     * Fetches all areas from url26 into hotelAreaList; the picker opens afterwards only when
     * isSearch is "search".
     */
    private void getAllHotelArea(final String isSearch) {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url26, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject areaObject = jsonArray.getJSONObject(i);
                        HotelArea hotelArea = new HotelArea();
                        hotelArea.hotelAreaId = areaObject.getInt("districtID");
                        hotelArea.hotelAreaName = areaObject.getString("districtName");
                        hotelArea.hotelAreaImage = areaObject.getString("image");
                        // Entries are appended, not replaced; the shown caller reaches this only
                        // while the list is empty.
                        hotelAreaList.add(hotelArea);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ("search".equals(isSearch)) {
                    setSearchAreaDialog();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The label list is filled only while empty, so once. The dialog is four fifths of
     * StaticUtils.sysWidth by three fifths of sysHeight; for example, 1080 by 1920 gives 864 by
     * 1152.
     */
    private void setSearchAreaDialog() {
        if (null != sAreaList && sAreaList.size() == 0) {
            for (int i = 0; i < hotelAreaList.size(); i++) {
                sAreaList.add(hotelAreaList.get(i).hotelAreaName);
            }
        }
        new DialogBuilder(HotelListActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
                .setTitle("請選擇區域")
                .setItems(getLayoutInflater(), sAreaList, new DialogBuilder.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int position) {
                        // The position comes from sAreaList, filled in hotelAreaList order, so the
                        // same index picks the matching area; the choice only updates the fields
                        // and panel text until the search button is pressed.
                        HotelArea hotelArea = hotelAreaList.get(position);
                        sAreaId = hotelArea.hotelAreaId;
                        sAreaName = hotelArea.hotelAreaName;
                        tvSearchArea.setText(sAreaName);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Fetches star ratings from url36 on the first tap, then opens the picker; later taps reuse
     * starList.
     */
    private void getSearchStarList() {
        if (null == starList || starList.size() == 0) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
            progressDialog.setCancelable(false);
            RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url36, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    progressDialog.dismiss();
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject textObject = jsonArray.getJSONObject(i);
                            WebText webText = new WebText();
                            // The numeric rateID is stored as text because searchStarId is a
                            // String.
                            webText.webTextNo = "" + textObject.getInt("rateID");
                            webText.webTextContext = textObject.getString("rateName");
                            starList.add(webText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The picker opens even if parsing threw, listing whatever options were added
                    // before the exception.
                    setSearchStarDialog();
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    progressDialog.dismiss();
                }
            });
        } else {
            setSearchStarDialog();
        }
    }

    /**
     * The label list is filled once from starList; the chosen id and label go to searchStarId and
     * the panel text, and only the next search uses them.
     */
    private void setSearchStarDialog() {
        if (null != sStarList && sStarList.size() == 0) {
            for (int i = 0; i < starList.size(); i++) {
                sStarList.add(starList.get(i).webTextContext);
            }
        }
        new DialogBuilder(HotelListActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
                .setTitle("請選擇星級")
                .setItems(getLayoutInflater(), sStarList, new DialogBuilder.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int position) {
                        searchStarId = starList.get(position).webTextNo;
                        tvSearchStar.setText(starList.get(position).webTextContext);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Same fetch-once pattern for price ranges from url37, keeping priceRange as text in
     * webTextNo.
     */
    private void getSearchPriceList() {
        if (null == priceList || priceList.size() == 0) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
            progressDialog.setCancelable(false);
            RequestDataTool.getInstance(this).requestDataUseGet(HttpsUrl.url37, new RequestDataTool.SuccessfulRequestData() {
                @Override
                public void onSuccess(String json) {
                    progressDialog.dismiss();
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject textObject = jsonArray.getJSONObject(i);
                            WebText webText = new WebText();
                            webText.webTextNo = "" + textObject.getInt("priceRange");
                            webText.webTextContext = textObject.getString("priceRangeName");
                            priceList.add(webText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setSearchPriceDialog();
                }
            }, new RequestDataTool.FailRequestData() {
                @Override
                public void onFail(String url) {
                    progressDialog.dismiss();
                }
            });
        } else {
            setSearchPriceDialog();
        }
    }

    /**
     * Mirrors the star picker for prices, writing searchPriceId and the price text.
     */
    private void setSearchPriceDialog() {
        if (null != sPriceList && sPriceList.size() == 0) {
            for (int i = 0; i < priceList.size(); i++) {
                sPriceList.add(priceList.get(i).webTextContext);
            }
        }
        new DialogBuilder(HotelListActivity.this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
                .setTitle("請選擇價錢")
                .setItems(getLayoutInflater(), sPriceList, new DialogBuilder.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int position) {
                        searchPriceId = priceList.get(position).webTextNo;
                        tvSearchPrice.setText(priceList.get(position).webTextContext);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * After super, finish is called and the slide or fade animation is chosen from the search
     * extra, matching the header back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if ("search".equals(search)) {
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        } else {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Closes this screen when the broadcast registered in onCreate arrives.
     */
    BroadcastReceiver submit_hotel_order_ok_finish_all_activity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(submit_hotel_order_ok_finish_all_activity);
    }

    /**
     * Full-screen calendar popup for the search date; the constructor inflates, shows and wires
     * it, and a picked day is written to searchDate.
     */
    private class DatePopupWindows extends PopupWindow {
        public DatePopupWindows() {
            View view = View.inflate(HotelListActivity.this, R.layout.popupwindow_calendar, null);
            view.startAnimation(AnimationUtils.loadAnimation(HotelListActivity.this, R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.calendar_ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(HotelListActivity.this, R.anim.fade_in));

            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // A background drawable, together with focusable and outside-touchable, lets a touch
            // outside the content or the back key dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(tvSearchDate, Gravity.BOTTOM, 0, 0);
            update();

            final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
            final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
            Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);

            // Starts on the calendar's current month; if a date was chosen before, the page moves
            // to that month and highlights that day.
            popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
            if (null != searchDate && searchDate.length() > 0) {
                // searchDate has the form year-month-day: the year is the text before the first
                // '-', and the month is the text between the first and last '-'.
                int years = Integer.parseInt(searchDate.substring(0, searchDate.indexOf("-")));
                int month = Integer.parseInt(searchDate.substring(searchDate.indexOf("-") + 1, searchDate.lastIndexOf("-")));
                popupwindow_calendar_month.setText(years + "年" + month + "月");
                calendar.showCalendar(years, month);
                calendar.setCalendarDayBgColor(searchDate, R.drawable.calendar_date_focused);
            }

            List<String> list = new ArrayList<String>();
            calendar.addMarks(list, 0);

            calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

                @Override
                public void onCalendarClick(int row, int col, String dateFormat) {
                    // The clicked day's month decides the action. A difference of 1 or -11 means a
                    // neighbouring month, and -11 covers the year wrap: with January (1) showing,
                    // a December day gives 1 - 12 = -11, so the page goes back.
                    int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                    // Days of the neighbouring months switch the calendar page; only today or later can be picked
                    if (calendar.getCalendarMonth() - month == 1 || calendar.getCalendarMonth() - month == -11) {
                        calendar.lastMonth();
                    } else if (month - calendar.getCalendarMonth() == 1 || month - calendar.getCalendarMonth() == -11) {
                        calendar.nextMonth();
                    } else {
                        String[] ss = dateFormat.split("-");
                        // The parts are joined and parsed like nowDate, so this numeric comparison
                        // orders days correctly only while both numbers share the same digit
                        // layout.
                        long selectD = Long.parseLong(ss[0] + ss[1] + ss[2]);
                        if (selectD >= nowDate) {
                            calendar.removeAllBgColor();
                            calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
                            // Only searchDate changes here; the panel text waits for the enter
                            // button.
                            searchDate = dateFormat;
                        }
                    }
                }
            });
            calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
                @Override
                public void onCalendarDateChanged(int year, int month) {
                    popupwindow_calendar_month.setText(year + "年" + month + "月");
                }
            });

            RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
            popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    calendar.lastMonth();
                }
            });

            RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
            popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    calendar.nextMonth();
                }
            });
            popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copies the current searchDate to the panel and closes the popup; if no new
                    // day was picked, the earlier value is written back unchanged.
                    tvSearchDate.setText(searchDate);
                    dismiss();
                }
            });
        }
    }

    /**
     * Binds hotelList to rows. It reads the activity's list on each call, so notifyDataSetChanged
     * is enough after a reload.
     */
    private class HotelAdapter extends BaseAdapter {
        /**
         * Holds the hotel bound last; when the list is empty, getView reuses it instead of reading
         * the position.
         */
        Hotel hotel = new Hotel();

        @Override
        public int getCount() {
            return hotelList.size();
        }

        @Override
        public Object getItem(int position) {
            return hotelList == null ? null : hotelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return hotelList == null ? 0 : hotelList.get(position).hotelId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (hotelList != null && hotelList.size() != 0) {
                hotel = hotelList.get(position);
            }

            HotelViewHolder holder;
            // A row is inflated only when no recycled view is given; the holder stored as the tag
            // saves repeated findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_hotel_list_view, parent, false);
                holder = new HotelViewHolder();
                holder.hotelImage = (ImageView) convertView.findViewById(R.id.item_hotel_image);
                holder.tvHotelName = (TextView) convertView.findViewById(R.id.item_hotel_name);
                holder.tvHotelAddress = (TextView) convertView.findViewById(R.id.item_hotel_address);
                convertView.setTag(holder);
            } else {
                holder = (HotelViewHolder) convertView.getTag();
            }

            holder.tvHotelName.setText(hotel.hotelName);
            holder.tvHotelAddress.setText(hotel.hotelAddress);

            // Glide shows the spinner placeholder while loading, first draws a copy at one tenth
            // of the size, then fits the full image inside the view.
            Glide.with(HotelListActivity.this)
                    .load(hotel.hotelImage)
                    .placeholder(R.drawable.loading_spinner)
                    .thumbnail(0.1f)
                    .fitCenter()
                    .into(holder.hotelImage);

            return convertView;
        }
    }

    /**
     * Caches the three views of one row; it is stored as the row's tag.
     */
    private class HotelViewHolder {
        ImageView hotelImage;
        TextView tvHotelName;
        TextView tvHotelAddress;
    }
}
