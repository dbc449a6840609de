/*
 * Robolectric tests of MainFragment, the home content of MainActivity. They compare the banner
 * pager, the recommended strip and the category grid with the server answers read through
 * AppHost.get, and they check the intent each tap starts. The banner loops over VP_COUNT pages and
 * has one dot per banner. The strip shows two products a page and, when more pages exist, a "more
 * items" slot. A grid entry opens ProductListActivity with no-search defaults.
 */
package com.privobex.android.activity.main.fragment;

import static com.privobex.android.AppHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.kind.normal.ProductDetailActivity;
import com.privobex.android.activity.kind.normal.ProductGridActivity;
import com.privobex.android.activity.kind.normal.ProductListActivity;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.ui.TopViewPager;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * Takes the next started intent and asserts it targets the given screen.
     */
    private static Intent opened(Class<?> screen) {
        Intent intent = AppHost.nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsBannerStripAndGridFromTheServer() throws Exception {
        MainActivity main = AppHost.home();
        JSONArray banners = new JSONArray(get("/api/GetTopBanner.php?Type=Banner"));
        JSONObject shows = new JSONObject(get("/ReferralInfoApi/GetShowList?page=1")).getJSONArray("data").getJSONObject(0);
        JSONArray list = shows.getJSONArray("list");
        JSONArray menu = new JSONObject(get("/TouristApi/SaveGallay?Type=Category")).getJSONArray("data");

        // banner: one dot per banner, looping pages, opening the first banner's tour
        View bannerLayout = main.findViewById(R.id.banar_layout);
        TopViewPager banner = (TopViewPager) main.findViewById(R.id.top_vp);
        assertTrue(AppHost.waitFor(() -> bannerLayout.isShown() && banner.getAdapter() != null));
        assertEquals(banners.length(), ((ViewGroup) main.findViewById(R.id.pointGroup)).getChildCount());
        // The adapter reports VP_COUNT pages, not the banner count, so that paging can loop.
        assertEquals(MainFragment.VP_COUNT, banner.getAdapter().getCount());
        // The current page modulo the banner count gives the banner shown. For example, page 10
        // with 4 banners shows banner 2.
        JSONObject first = banners.getJSONObject(banner.getCurrentItem() % banners.length());
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Pager children carry their page number under key_tag. Only the child of the current
            // page is clicked.
            if (Integer.valueOf(banner.getCurrentItem()).equals(banner.getChildAt(i).getTag(R.id.key_tag))) {
                banner.getChildAt(i).performClick();
            }
        }
        Intent tour = opened(ProductDetailActivity.class);
        assertEquals(first.getInt("tourID"), tour.getIntExtra("productId", 0));
        assertEquals(first.getString("categoryName"), tour.getStringExtra("productName"));

        // recommended strip: two products a page, and the "more items" slot after them
        ViewPager strip = (ViewPager) main.findViewById(R.id.main_vp);
        assertTrue(AppHost.waitFor(() -> strip.isShown() && strip.getAdapter() != null));
        int size = list.length();
        // With more server pages, size / 2 product pages plus one page for the more slot.
        // Otherwise (size + 1) / 2 pages, rounding an odd count up. For example, 5 items on a
        // single page make 3 pages, and 6 items with more pages make 4.
        assertEquals(shows.getInt("totalPages") > 1 ? size / 2 + 1 : (size + 1) / 2, strip.getAdapter().getCount());
        for (int slot = 0; slot < 2; slot++) {
            // Strip items are tagged with their list index, so tags 0 and 1 are the two halves of
            // the first page.
            View item = strip.findViewWithTag(slot);
            int title = slot == 0 ? R.id.vp_main_left_title : R.id.vp_main_right_title;
            int price = slot == 0 ? R.id.vp_main_left_money : R.id.vp_main_right_money;
            assertEquals(list.getJSONObject(slot).getString("title"), ((TextView) item.findViewById(title)).getText().toString());
            assertEquals(list.getJSONObject(slot).getString("price"), ((TextView) item.findViewById(price)).getText().toString());
        }
        strip.findViewWithTag(0).performClick();
        Intent shown = opened(ProductDetailActivity.class);
        assertEquals(list.getJSONObject(0).getInt("tourId"), shown.getIntExtra("productId", 0));
        assertEquals(list.getJSONObject(0).getString("title"), shown.getStringExtra("productName"));

        // Jumps without animation to the last page, where the more slot is tagged with the list
        // size.
        strip.setCurrentItem(strip.getAdapter().getCount() - 1, false);
        assertTrue(AppHost.waitFor(() -> strip.findViewWithTag(size) != null));
        View more = strip.findViewWithTag(size);
        assertEquals("more items", ((TextView) ((ViewGroup) more).getChildAt(0)).getText().toString());
        more.performClick();
        // The grid screen is told the page size, which is the number of items shown in the strip.
        assertEquals(size, opened(ProductGridActivity.class).getIntExtra("pageSize", 0));

        // category grid: one tile per menu entry
        assertEquals(menu.length(), ((AdapterView<?>) main.findViewById(R.id.main_menu_gridview)).getCount());
    }

    @Test
    public void gridEntryOpensItsCategoryList() throws Exception {
        MainActivity main = AppHost.home();
        JSONArray menu = new JSONObject(get("/TouristApi/SaveGallay?Type=Category")).getJSONArray("data");
        JSONObject entry = null;
        for (int i = 0; i < menu.length() && entry == null; i++) {
            int type = menu.getJSONObject(i).getInt("typeID");
            // && binds tighter than ||, so this takes the first entry whose type is below 4, or
            // above 8 and neither 22222 nor 33333.
            if (type < 4 || type > 8 && type != 22222 && type != 33333) entry = menu.getJSONObject(i);
        }
        AppHost.openCategory(main, entry.getInt("typeID"), entry.getInt("categoryID"));
        Intent list = opened(ProductListActivity.class);
        assertEquals("main", list.getStringExtra("page"));
        assertEquals("nosearch", list.getStringExtra("search"));
        assertEquals(entry.getString("categoryName"), list.getStringExtra("mainMenuName"));
        assertEquals(entry.getInt("categoryID"), list.getIntExtra("mainMenuId", 0));
        assertEquals(entry.getInt("typeID"), list.getIntExtra("typeId", 0));
        // A plain category open sends "nosearch", day count "0", and empty tour number, date and
        // district.
        assertEquals("0", list.getStringExtra("dayNo"));
        assertEquals("", list.getStringExtra("tourNo"));
        assertEquals("", list.getStringExtra("date"));
        assertEquals("", list.getStringExtra("districtID"));
    }
}
