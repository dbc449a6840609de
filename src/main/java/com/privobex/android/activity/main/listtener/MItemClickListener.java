/*
 * Routes a tap on a menu row to the screen for that row's type, for both the main page and the
 * left slide-out list, which differ only in the page string. onItemClick ignores taps while the
 * shared menu is empty. Otherwise it takes the row's MainMenuData and chains on its typeID to
 * build one Intent. Most in-app launches forward page as an extra and then apply a right-to-left
 * slide.
 */
package com.privobex.android.activity.main.listtener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.privobex.android.R;
import com.privobex.android.activity.changlong.ChangLongRaidersActivity;
import com.privobex.android.activity.huifang.HuiFangWebActivity;
import com.privobex.android.activity.kind.baotuan.BaoTuanActivity;
import com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivity;
import com.privobex.android.activity.kind.hotel.HotelGVActivity;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.activity.kind.normal.WeekChoiceActivity;
import com.privobex.android.activity.photowall.ActivityzSiteActivity;
import com.privobex.android.activity.photowall.PhotoWallActivity;
import com.privobex.android.bean.MainMenuBean;
import com.privobex.android.util.MenuListUtil;
import com.privobex.android.util.StaticUtils;

/**
 * Keeps the hosting activity and a page tag. The activity is both the Context for each Intent and
 * the caller of startActivity, so it must still be alive when a row is clicked.
 */
public class MItemClickListener implements AdapterView.OnItemClickListener {
    Activity activity;
    /**
     * The constructor overwrites this default. Any value other than "main" makes a click read its
     * row from the adapter instead of the shared list.
     */
    String page = "main";

    public MItemClickListener(Activity activity, String page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The main-page path indexes the shared list directly. When no menu is loaded, the tap
        // simply does nothing.
        if (!MenuListUtil.mainMenuIsEmpty()) {
            //点击main页和left侧滑项相同的处理
            MainMenuBean.MainMenuData mainMenu;
            int typeId;
            // position indexes mainMenuBean when page is "main". The adapter behind parent must be
            // built from the same list, or a click opens another entry or runs out of range. The
            // left list's entry is the row's own, as its adapter keeps the menu it shows.
            if ("main".equals(page)) {
                mainMenu = StaticUtils.mainMenuBean.data.get(position);
                typeId = StaticUtils.mainMenuBean.data.get(position).typeID;
            } else {
                mainMenu = (MainMenuBean.MainMenuData) parent.getItemAtPosition(position);
                typeId = mainMenu.typeID;
            }
            // The type number alone selects the target. Types 4, 5 and 6 open a fixed screen with
            // only page attached. Type 7 and the fallback also send the category name and ID, so
            // the target can show that category.
            if (typeId == 4) {
                //type:4  进入组团页面
                Intent intent = new Intent();
                intent.setClass(activity, BaoTuanActivity.class);
                intent.putExtra("page", page);
                activity.startActivity(intent);
                if ("main".equals(page)) {
                    // overridePendingTransition must follow startActivity to affect that launch.
                    // Both branches pass the same pair of slide animations.
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                } else {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                }
            } else if (typeId == 5) {
                //type:5 船票页面
                Intent intent = new Intent();
                intent.setClass(activity, ChuanPiaoActivity.class);
                intent.putExtra("page", page);
                activity.startActivity(intent);
                if ("main".equals(page)) {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                } else {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                }
            } else if (typeId == 6) {
                //type:6 酒店页面
                Intent intent = new Intent();
                intent.setClass(activity, HotelGVActivity.class);
                intent.putExtra("page", page);
                activity.startActivity(intent);
                if ("main".equals(page)) {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                } else {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                }
            } else if (typeId == 7) {
                //type:7  进入周选择页面，传递菜单名称和ID
                Intent intent = new Intent();
                intent.setClass(activity, WeekChoiceActivity.class);
                intent.putExtra("page", page);
                intent.putExtra("mainMenuName", mainMenu.categoryName);
                intent.putExtra("mainMenuId", mainMenu.categoryID);
                // The literal 7 equals this branch's typeId. WeekChoiceActivity therefore gets the
                // same typeId value the fallback branch would have sent.
                intent.putExtra("typeId", 7);
                activity.startActivity(intent);
                if ("main".equals(page)) {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                } else {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                }
            } else if (typeId == 8) {
                //type=8的菜单项，按categoryID进入对应页面
                switch (mainMenu.categoryID) {
                    case 81://攻略页面
                        Intent intent = new Intent();
                        intent.setClass(activity, ChangLongRaidersActivity.class);
                        activity.startActivity(intent);
                        if ("main".equals(page)) {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        } else {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        }
                        break;
                    case 82://回访调查页面
                        Intent intent2 = new Intent();
                        intent2.setClass(activity, HuiFangWebActivity.class);
                        // The survey page receives its address through the link extra. It is the
                        // only type-8 screen given any extra.
                        intent2.putExtra("link", "https://gh.tours.example/home/TicketSurvey");
                        activity.startActivity(intent2);
                        if ("main".equals(page)) {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        } else {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        }
                        break;
                    case 83://相片墙页面
                        Intent intent3 = new Intent();
                        intent3.setClass(activity, PhotoWallActivity.class);
                        activity.startActivity(intent3);
                        if ("main".equals(page)) {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        } else {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        }
                        break;
                    // Opens ActivityzSiteActivity with no extras, like cases 81 and 83.
                    case 84:
                        Intent intent4 = new Intent();
                        intent4.setClass(activity, ActivityzSiteActivity.class);
                        activity.startActivity(intent4);
                        if ("main".equals(page)) {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        } else {
                            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                        }
                        break;
                    case 87://网络商店
                    {
                        // This hands the address to whatever app handles ACTION_VIEW. If none
                        // exists, startActivity throws, and the catch prints the trace so the tap
                        // just has no effect. No transition is applied here.
                        try {
                            Intent intent5 = new Intent();
                            intent5.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("http://shop.tours.example/");
                            intent5.setData(content_url);
                            activity.startActivity(intent5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

            } else if (typeId != 22222 && typeId != 33333) {
                //其他类型产品直接进入产品列表页面

                Intent intent = new Intent();
                intent.setClass(activity, ProductListActivity.class);
                intent.putExtra("page", page);
                intent.putExtra("search", "nosearch");
                intent.putExtra("mainMenuName", mainMenu.categoryName);
                intent.putExtra("mainMenuId", mainMenu.categoryID);
                intent.putExtra("typeId", typeId);
                intent.putExtra("dayNo", "0");
                intent.putExtra("tourNo", "");
                intent.putExtra("date", "");
                intent.putExtra("districtID", "");
                activity.startActivity(intent);
                if ("main".equals(page)) {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                } else {
                    activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                }
            }
        }
    }
}
