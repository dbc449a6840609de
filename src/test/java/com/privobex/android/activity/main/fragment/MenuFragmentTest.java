/*
 * Robolectric tests of the main screen's left sliding menu, each starting the app at home through
 * AppHost and driving the menu with clicks on its views. The first test opens and closes the menu,
 * then checks that each fixed row starts its own screen, read back from AppHost.nextIntent(). The
 * other two compare the category ListView with the parsed menu held in static StaticUtils fields.
 * Because of that they wait for the adapter to have rows before reading that data. The last test
 * reparses the full server reply in a finally block, which puts the static menu back even when an
 * assertion fails.
 */
package com.privobex.android.activity.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.notify.NewsActivity;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.payment_method.PaymentMethodActivity;
import com.privobex.android.activity.sign.SingActivity;
import com.privobex.android.activity.version.VersionActivity;
import com.privobex.android.bean.MainMenuBean;
import com.privobex.android.util.MenuListUtil;
import com.privobex.android.util.StaticUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    @Test
    public void leftMenuOpensClosesAndItsRowsOpenTheirScreens() {
        // The menu must be closed when home first shows.
        MainActivity main = AppHost.home();
        SlidingMenu menu = main.getSlidingMenu();
        assertFalse(menu.isMenuShowing());
        // The header's left button opens the menu, and the home row closes it again while staying
        // on this screen.
        main.findViewById(R.id.public_head_btn_left).performClick();
        assertTrue(menu.isMenuShowing());
        main.findViewById(R.id.btn_left_menu_home_layout).performClick();
        assertFalse(menu.isMenuShowing());
        // Each toggle() call flips the menu, so two calls end where they began.
        main.toggle();
        assertTrue(menu.isMenuShowing());
        main.toggle();
        assertFalse(menu.isMenuShowing());

        // rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index, so both keep one order and one length.
        int[] rows = {R.id.btn_left_menu_order_layout, R.id.btn_left_menu_payment_method_layout,
                R.id.btn_left_menu_my_notify_layout, R.id.btn_left_menu_sign_in_layout, R.id.btn_left_menu_version_layout};
        Class<?>[] screens = {OrdersListActivity.class, PaymentMethodActivity.class, NewsActivity.class,
                SingActivity.class, VersionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Each click's intent is read before the next click, and only its target class name is
            // compared.
            assertEquals(screens[i].getName(), AppHost.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void categoryListPutsTypeEightFirstAndOpensItsOwnEntries() {
        MainActivity main = AppHost.home();
        ListView list = (ListView) main.findViewById(R.id.left_menu_list);
        // The menu is filled after the screen starts, so at first the adapter may be null or
        // empty.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        MainMenuBean.MainMenuData[] left = StaticUtils.mainMenuBeanLeft.data.toArray(new MainMenuBean.MainMenuData[0]);
        // The count is compared with mainMenuBean, not mainMenuBeanLeft: the left list holds the
        // same number of entries as the main menu, only reordered.
        assertEquals(StaticUtils.mainMenuBean.data.size(), list.getAdapter().getCount());
        int firstOther = 0;
        while (left[firstOther].typeID == 8) firstOther++;
        // firstOther counts the leading typeID 8 entries; with types 8, 8, 1, 5 it ends at 2. The
        // block must not be empty, and no later entry may be 8.
        assertTrue(firstOther > 0);
        for (int i = firstOther; i < left.length; i++) assertTrue(left[i].typeID != 8);
        // A fresh row 0 from getView must carry the first left entry's name, which shows the
        // adapter reads the reordered list.
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_left_menu_text);
        assertEquals(left[0].categoryName, name.getText().toString());

        // a row opens the left list's entry at that position (not the grid's): here a product category
        int p = firstOther;
        while (left[p].typeID >= 4) p++;
        // p is the first entry after the type-8 block whose typeID is below 4; its position is
        // passed as both position and id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        Intent intent = AppHost.nextIntent();
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("left", intent.getStringExtra("page"));
        assertEquals(left[p].categoryID, intent.getIntExtra("mainMenuId", 0));
        assertEquals(left[p].categoryName, intent.getStringExtra("mainMenuName"));
    }

    @Test
    public void aMenuParsedOnAnotherThreadChangesNoShownRowUntilTheListIsTold() throws Exception {
        MainActivity main = AppHost.home();
        ListView list = (ListView) main.findViewById(R.id.left_menu_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Snapshot of the entries the list shows before the new parse.
        MainMenuBean.MainMenuData[] shown = StaticUtils.mainMenuBeanLeft.data.toArray(new MainMenuBean.MainMenuData[0]);
        String full = AppHost.get("/TouristApi/SaveGallay?Type=Category");
        JSONObject shorter = new JSONObject(full);
        // Dropping the first data entry gives a reply one entry shorter than the one shown.
        shorter.getJSONArray("data").remove(0);
        try {
            // a reply with one entry less is parsed on its own thread, as the fragments parse one
            Thread parse = new Thread(() -> MenuListUtil.getMenuList(shorter.toString()));
            parse.start();
            // join() makes sure the parse is over before the list is touched.
            parse.join();

            // the list is moved and laid out before it hears of it: its rows and their taps stay
            list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
            // The adapter has not been notified, so it still reports the snapshot's count.
            assertEquals(shown.length, list.getAdapter().getCount());
            // p walks back from the last shown entry to the last one with typeID below 4, a row
            // that opens a product category.
            int p = shown.length - 1;
            while (shown[p].typeID >= 4) p--;
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
            // The opened name is the snapshot's, so a tap still follows the row shown and not the
            // shorter data.
            assertEquals(shown[p].categoryName, AppHost.nextIntent().getStringExtra("mainMenuName"));

            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            // Only after notifyDataSetChanged does the count drop by one to match the parsed data.
            assertEquals(shown.length - 1, list.getAdapter().getCount());
        } finally {
            MenuListUtil.getMenuList(full);
        }
    }
}
