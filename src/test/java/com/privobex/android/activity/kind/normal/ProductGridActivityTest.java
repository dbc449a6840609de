/*
 * Checks the featured-products grid that opens from the last slot of the home strip. titles()
 * waits for a given cell count and reads every cell's title through the adapter, and drag() fakes
 * a finger gesture on the refresh layout. The single test pages forward with pull-up, confirms
 * that no further page is added after the last one, refreshes from page 1 with pull-down, and
 * checks where a tour cell and a link cell lead.
 */
package com.privobex.android.activity.kind.normal;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductGridActivityTest {

    private static List<String> titles(GridView grid, int count) {
        // The failure message is built before the wait, so it reports the cell count at the moment
        // the wait began.
        assertTrue("cells: " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getCount()),
                AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count));
        List<String> out = new ArrayList<>();
        // Cells are inflated with getView and no convert view, so cells scrolled out of sight are
        // read as well.
        for (int i = 0; i < count; i++) out.add(text(grid.getAdapter().getView(i, null, grid), R.id.vp_title));
        return out;
    }

    /** A finger drag on the refresh layout from one height to another. */
    private static void drag(BGARefreshLayout layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // One gesture is one down event, eight moves and one up event, all at x = 100 and 10 ms
        // apart, ending at 100 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 8; i++) {
            // Moves are spaced evenly: from 300 to 100 they land at 300 − 25i, that is 275, 250 …
            // 100.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 8, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void theHomeStripsMoreSlotPagesThroughTheFeaturedProducts() {
        MainActivity main = AppHost.home();
        // the home strip: two products a page, 4 of the 7 featured, then the "more items" slot
        ViewPager strip = (ViewPager) main.findViewById(R.id.main_vp);
        // Four products at two a page make two pages, and the "more items" slot adds a third, so
        // the count is 3.
        assertTrue(AppHost.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 3));
        // Page index 2 is the last page, the one holding the slot.
        strip.setCurrentItem(2);
        // The page views are created asynchronously after the page changes, so this waits before
        // clicking.
        assertTrue(AppHost.waitFor(() -> strip.findViewWithTag(4) != null));
        strip.findViewWithTag(4).performClick();
        ProductGridActivity grid = AppHost.next(ProductGridActivity.class);
        // The grid asks for pages of four products, matching the four already shown on the strip.
        assertEquals(4, grid.getIntent().getIntExtra("pageSize", 0));

        // pages of 4 + 1
        GridView cells = (GridView) grid.findViewById(R.id.gridView);
        List<String> page1 = new ArrayList<>(List.of("香港主題樂園三天遊", "澳門美食一天遊", "廣州海洋王國高鐵兩天遊", "上海杭州五天遊", "網上商店新品"));
        assertEquals(page1, titles(cells, 5));
        View first = cells.getAdapter().getView(0, null, cells);
        // The grid shows bare amounts, without the "$" and separators used in the tour list.
        assertEquals("1099", text(first, R.id.vp_money));
        assertEquals("88", text(cells.getAdapter().getView(4, null, cells), R.id.vp_money));

        // pulling up at the end loads the next page; after the last one nothing more is asked for
        BGARefreshLayout layout = (BGARefreshLayout) grid.findViewById(R.id.bga);
        // The grid is scrolled to its last cell so the pull-up starts at the bottom edge, where it
        // counts as loading more.
        cells.setSelection(4);
        AppHost.waitFor(() -> !cells.canScrollVertically(1));
        // Dragging upward, from 300 to 100, is the pull-up that asks for the next page.
        drag(layout, 300, 100);
        List<String> all = new ArrayList<>(page1);
        all.addAll(List.of("旅遊保險計劃", "會員迎新禮品"));
        // The second page adds two cells to the first five, giving 7.
        assertEquals(all, titles(cells, 7));
        cells.setSelection(6);
        AppHost.waitFor(() -> !cells.canScrollVertically(1));
        drag(layout, 300, 100);
        // The always-true wait leaves time for any reply to the second drag before the count is
        // checked.
        AppHost.waitFor(() -> true);
        assertEquals(7, cells.getAdapter().getCount());

        // pulling down at the top starts again from page 1
        cells.setSelection(0);
        AppHost.waitFor(() -> !cells.canScrollVertically(-1));
        // Dragging downward from the top, from 100 to 400, is the pull-down refresh.
        drag(layout, 100, 400);
        assertEquals(page1, titles(cells, 5));

        // a tour opens its page, a link opens outside
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Intent tour = AppHost.nextIntent();
        assertEquals(ProductDetailActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(101, tour.getIntExtra("productId", 0));
        assertEquals("香港主題樂園三天遊", tour.getStringExtra("productName"));
        // Position 4 is the 網上商店新品 cell; the handler works from the position alone, so no view is
        // passed.
        cells.performItemClick(null, 4, 4);
        Intent link = AppHost.nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://shop.tours.example/", link.getDataString());
    }
}
