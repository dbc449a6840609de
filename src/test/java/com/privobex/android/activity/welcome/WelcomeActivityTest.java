/*
 * Checks the splash screen across its start paths, using the run counter kept in shared
 * preferences. A first run loads the category menu into StaticUtils and moves to the guide. A
 * later run goes home. Without a network it toasts and moves on at once with no menu. An offline
 * start reuses the menu cached by an earlier start. Tests null the StaticUtils menu fields first,
 * because static fields outlive activities and would otherwise already hold a menu.
 */
package com.privobex.android.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.kind.chuanpiao.ChuanPiaoActivity;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.bean.MainMenuBean;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Reads the launch counter from the app's own preferences file, or 0 when it has never been
     * written.
     */
    private static int runs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreferencesUtils.ISFIRST_OPEN_SOFTWARE_SHAREDPREFERENCES, Activity.MODE_PRIVATE)
                .getInt(SharedPreferencesUtils.ISFIRST_OPEN_SOFTWARE_COUNT, 0);
    }

    @Test
    public void firstRunLoadsTheMenuThenShowsTheGuide() throws Exception {
        // Cleared so the only way to get a menu is the splash's fetch.
        StaticUtils.mainMenuBean = null;
        AppHost.start(WelcomeActivity.class);
        AppHost.next(HelpActivity.class);
        assertEquals(1, runs());

        // The same category list the splash loads, fetched here to build the expected orders.
        JSONArray menu = new JSONObject(AppHost.get("/TouristApi/SaveGallay?Type=Category")).getJSONArray("data");
        List<String> names = new ArrayList<>();
        List<String> typeEightFirst = new ArrayList<>();
        // Two passes give the left menu's order: type-8 entries first in server order, then the
        // rest; types [3, 8, 5] give [second, first, third].
        for (int i = 0; i < menu.length(); i++) {
            names.add(menu.getJSONObject(i).getString("categoryName"));
            if (menu.getJSONObject(i).getInt("typeID") == 8) typeEightFirst.add(names.get(i));
        }
        for (int i = 0; i < menu.length(); i++) {
            if (menu.getJSONObject(i).getInt("typeID") != 8) typeEightFirst.add(names.get(i));
        }
        // The main menu keeps the server's order, while the left menu puts type 8 first.
        assertEquals(names, names(StaticUtils.mainMenuBean));
        assertEquals(typeEightFirst, names(StaticUtils.mainMenuBeanLeft));
    }

    private static List<String> names(MainMenuBean bean) {
        List<String> out = new ArrayList<>();
        for (MainMenuBean.MainMenuData d : bean.data) out.add(d.categoryName);
        return out;
    }

    @Test
    public void laterRunGoesStraightHome() {
        AppHost.home();
        // Once home is reached, the counter is expected to read 2.
        assertEquals(2, runs());
    }

    @Test
    public void withoutANetworkToastsAndGoesOnAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        StaticUtils.mainMenuBean = null;

        WelcomeActivity welcome = AppHost.start(WelcomeActivity.class);
        assertEquals(welcome.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
        // The next started activity is the guide, and no menu fetch took place.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertNull(StaticUtils.mainMenuBean);
    }

    @Test
    public void offlineStartShowsTheMenuCachedByTheLastStart() {
        // A start with the network up fills the cache first.
        AppHost.home();
        // a new process, with no network and no server
        StaticUtils.mainMenuBean = null;
        StaticUtils.mainMenuBeanLeft = null;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("privobex.server", "http://127.0.0.1:9");

        AppHost.start(WelcomeActivity.class);
        MainActivity main = AppHost.next(MainActivity.class);
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.main_menu_gridview);
        ListView left = (ListView) main.findViewById(R.id.left_menu_list);
        // Both the grid and the left list must show the 12 cached categories.
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 12 && left.getAdapter() != null && left.getAdapter().getCount() == 12));
        // Opening this category from the cached menu leads on to ChuanPiaoActivity.
        AppHost.openCategory(main, 5, 50);
        AppHost.next(ChuanPiaoActivity.class);
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its request fails: nothing is left to come
    }
}
