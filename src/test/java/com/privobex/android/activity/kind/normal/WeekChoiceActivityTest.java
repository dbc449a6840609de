/*
 * Robolectric tests of WeekChoiceActivity, the weekly-picks screen opened from home category 7.
 * The list starts on the first pick date. Load-more appends the next date and pull-down prepends
 * the previous one, and each ends with a "沒有更多數據" toast when no date is left. DAYS and NAMES hold
 * the expected server picks, and the helpers turn them into dates and expected name lists. A
 * calendar popup marks the dates that have picks and jumps the list to one of them. The search
 * panel hands its filters to ProductListActivity. Each test starts from open(), and rows() waits
 * on the adapter before any row is read.
 */
package com.privobex.android.activity.kind.normal;

import static com.privobex.android.activity.kind.normal.ProductListActivityTest.pick;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.ui.KCalendar;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeekChoiceActivityTest {

    /** Days from today of the server's weekly picks, and the tour of each. */
    private static final int[] DAYS = {3, 5, 7, 8, 12, 14, 15, 21, 22, 23};
    /**
     * Parallel to DAYS: NAMES[i] is the tour listed on day(i), and names(from, to) slices it to
     * build expected row lists.
     */
    private static final String[] NAMES = {"澳門美食一天遊", "廣州海洋王國高鐵兩天遊", "香港主題樂園三天遊", "澳門美食一天遊",
            "廣州海洋王國高鐵兩天遊", "香港主題樂園三天遊", "澳門美食一天遊", "香港主題樂園三天遊", "澳門美食一天遊", "上海杭州五天遊"};

    /**
     * Opens home, then category type 7 with id 0. The first test later checks that the tour intent
     * carries typeId 7.
     */
    private static WeekChoiceActivity open() {
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 7, 0);
        return AppHost.next(WeekChoiceActivity.class);
    }

    /**
     * Dates are relative to today. For example, DAYS[0] = 3 gives today plus three days as an ISO
     * yyyy-MM-dd string, the form that rows and calendar cells are compared in.
     */
    private static String day(int i) {
        return LocalDate.now().plusDays(DAYS[i]).toString();
    }

    /** The rows as the list's adapter draws them (after its header row), once the list holds this many. */
    private static List<View> rows(ListView lv, int count) {
        // The adapter count is the row count plus two, for header and footer. Waiting for that
        // exact count also waits out any load still running. The failure message reports the rows
        // seen, or -1 before an adapter exists.
        assertTrue("rows: " + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 2),
                AppHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count + 2));
        List<View> out = new ArrayList<>();
        // Positions 1 to count skip the header at 0. getView with a null convertView builds a
        // fresh row, so rows that are off screen can be read too.
        for (int i = 1; i <= count; i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    private static List<String> names(ListView lv, int count) {
        List<String> out = new ArrayList<>();
        for (View row : rows(lv, count)) out.add(text(row, R.id.item_week_choice_Name));
        return out;
    }

    private static List<String> names(int from, int to) {
        return new ArrayList<>(Arrays.asList(NAMES).subList(from, to));
    }

    /** Taps the footer at the end of the list ("上拉載入更多"). */
    private static void loadMore(ListView lv) {
        // Clears earlier toasts so that assertToast can only match a toast raised by this load.
        ShadowToast.reset();
        // Scrolls to the last position so that the footer is laid out and findable. The click then
        // goes to the footer text's parent view.
        lv.setSelection(lv.getCount() - 1);
        assertTrue(AppHost.waitFor(() -> AppHost.find(lv, "上拉載入更多") != null));
        ((View) AppHost.find(lv, "上拉載入更多").getParent()).performClick();
    }

    /** Pulls the list down from its top far enough to refresh. */
    private static void pullDown(ListView lv) {
        // Same reset as in loadMore, so a later toast check sees only this refresh.
        ShadowToast.reset();
        lv.setSelection(0);
        // A condition that is always true just gives the selection one wait pass before the
        // gesture starts.
        AppHost.waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Nine moves, y = 60, 110, … 460, take the finger 450 px below the down point at y = 10.
        // That is the pull this helper relies on to trigger a refresh.
        for (int y = 60; y <= 460; y += 50) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 460, 0));
    }

    private static void assertToast(String text) {
        assertTrue(AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void picksAreBrowsedDateByDateAndOpenTheTour() {
        WeekChoiceActivity week = open();
        ListView lv = (ListView) week.findViewById(android.R.id.list);
        // At first only the first date is loaded, so the list holds one row, NAMES[0].
        assertEquals(names(0, 1), names(lv, 1));
        View row = rows(lv, 1).get(0);
        assertEquals(day(0), text(row, R.id.item_week_choice_date));
        assertEquals("$499.0", text(row, R.id.item_week_choice_price));
        assertEquals("接受報名", text(row, R.id.item_week_choice_state));

        // the ad banner of the screen, closed with its button
        View ad = week.findViewById(R.id.ad_root_layout);
        assertTrue(AppHost.waitFor(() -> ad.getVisibility() == View.VISIBLE));
        week.findViewById(R.id.ad_btn_delete).performClick();
        assertEquals(View.GONE, ad.getVisibility());

        // nothing before the first date
        pullDown(lv);
        assertToast("沒有更多數據");

        // load-more adds the next date at the end, date by date, until the last one
        for (int i = 1; i < DAYS.length; i++) {
            loadMore(lv);
            // After step i the list holds days 0 to i. For example, at i = 3 it shows NAMES[0..3],
            // four rows.
            assertEquals(names(0, i + 1), names(lv, i + 1));
        }
        // each row here is of another date, so each shows its date
        List<View> all = rows(lv, DAYS.length);
        for (int i = 0; i < DAYS.length; i++) {
            assertEquals(View.VISIBLE, all.get(i).findViewById(R.id.item_week_choice_date).getVisibility());
            assertEquals(day(i), text(all.get(i), R.id.item_week_choice_date));
        }
        // One load past the tenth date adds nothing: the count stays DAYS.length + 2, which is ten
        // rows plus header and footer.
        loadMore(lv);
        assertToast("沒有更多數據");
        assertEquals(DAYS.length + 2, lv.getCount());

        // With the list back at position 0, child index 2 is adapter position 2. That is the
        // second row, NAMES[1], which the server data gives product id 102.
        lv.setSelection(0);
        AppHost.waitFor(() -> true);
        lv.performItemClick(lv.getChildAt(2), 2, lv.getAdapter().getItemId(2));
        Intent opened = AppHost.nextIntent();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(102, opened.getIntExtra("productId", 0));
        assertEquals("廣州海洋王國高鐵兩天遊", opened.getStringExtra("productName"));
        assertEquals(7, opened.getIntExtra("typeId", 0));
    }

    /** The cell of a day of the month the calendar shows (a 6 x 7 grid from the Sunday on or before the 1st). */
    private static TextView cell(KCalendar calendar, int row, int col) {
        // row + 1 skips the calendar's first child, so week rows are read from child 1 on.
        return (TextView) ((ViewGroup) calendar.getChildAt(row + 1)).getChildAt(col);
    }

    private static TextView cell(KCalendar calendar, LocalDate date) {
        // getValue() runs from 1 (Monday) to 7 (Sunday), so % 7 makes Sunday column 0. Adding day
        // − 1 gives the cell index. For example, if the 1st is a Wednesday (3), the 17th is at
        // index 3 + 16 = 19, which is row 2, column 5.
        int index = date.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + date.getDayOfMonth() - 1;
        return cell(calendar, index / 7, index % 7);
    }

    private static void tap(KCalendar calendar, TextView cell) {
        View row = (View) cell.getParent();
        // Coordinates are in the calendar's frame. x adds the row's left edge, the cell's left
        // edge and half the cell width. y takes the row top plus half the cell height.
        float x = row.getLeft() + cell.getLeft() + cell.getWidth() / 2f;
        float y = row.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.waitFor(() -> true);
    }

    private static String month(LocalDate d) {
        // Builds labels such as "2030年3月", the format of the popup's month text.
        return d.getYear() + "年" + d.getMonthValue() + "月";
    }

    @Test
    public void theCalendarMarksThePicksAndJumpsToOne() {
        WeekChoiceActivity week = open();
        ListView lv = (ListView) week.findViewById(android.R.id.list);
        // Waits for the first load, so the calendar opens on a date that is already shown.
        names(lv, 1);
        week.findViewById(R.id.week_choice_head_btn_calendar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        KCalendar calendar = (KCalendar) content.findViewById(R.id.week_choice_popupwindow_calendar);
        TextView monthText = (TextView) content.findViewById(R.id.week_choice_popupwindow_calendar_month);
        // The tap() helper uses measured positions, so the test waits until the calendar has been
        // laid out.
        AppHost.waitFor(() -> calendar.getHeight() > 0);

        // it opens on the month of the date shown; the picks of that month are marked, the shown one highlighted
        LocalDate first = LocalDate.parse(day(0));
        assertEquals(month(first), monthText.getText().toString());
        List<String> picks = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) picks.add(day(i));
        LocalDate unmarked = null;
        // Walks every day of the shown month. A bold typeface marks a pick, and only the shown
        // date has a background. At most ten of the month's 28 or more days are picks, so unmarked
        // always ends non-null.
        for (LocalDate d = first.withDayOfMonth(1); d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            TextView c = cell(calendar, d);
            assertEquals(d.toString(), String.valueOf(d.getDayOfMonth()), c.getText().toString());
            boolean marked = picks.contains(d.toString());
            assertEquals(d.toString(), marked, c.getTypeface() == Typeface.DEFAULT_BOLD);
            assertEquals(d.toString(), d.equals(first), c.getBackground() != null);
            if (!marked) unmarked = d;
        }

        // a day without picks does nothing
        tap(calendar, cell(calendar, unmarked));
        assertTrue(popup.isShowing());
        // a day of the next month turns the page; 上月 turns it back
        tap(calendar, cell(calendar, 5, 6));
        assertEquals(month(first.plusMonths(1)), monthText.getText().toString());
        content.findViewById(R.id.week_choice_popupwindow_calendar_last_month).performClick();
        assertEquals(month(first), monthText.getText().toString());

        // a marked day closes the calendar and shows that date only; refresh and load-more go on from it
        LocalDate target = LocalDate.parse(day(4));
        // day(4) is twelve days ahead and may fall in the next month, so the page is turned first.
        if (target.getMonth() != first.getMonth()) {
            content.findViewById(R.id.week_choice_popupwindow_calendar_next_month).performClick();
        }
        tap(calendar, cell(calendar, target));
        assertFalse(popup.isShowing());
        // A count of 3 means a single row plus header and footer, the tapped date alone.
        assertTrue(AppHost.waitFor(() -> lv.getAdapter().getCount() == 3
                && "廣州海洋王國高鐵兩天遊".equals(text(rows(lv, 1).get(0), R.id.item_week_choice_Name))));
        assertEquals(target.toString(), text(rows(lv, 1).get(0), R.id.item_week_choice_date));
        loadMore(lv);
        // Load-more after the target date adds day(5), giving NAMES[4..5].
        assertEquals(names(4, 6), names(lv, 2));
        pullDown(lv);
        // Pull-down puts the previous date, day(3), in front, giving NAMES[3..5].
        assertEquals(names(3, 6), names(lv, 3));

        // opened again, the calendar highlights the last date loaded
        week.findViewById(R.id.week_choice_head_btn_calendar).performClick();
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        KCalendar next = (KCalendar) again.getContentView().findViewById(R.id.week_choice_popupwindow_calendar);
        // day(5) is the last date loaded, so the reopened calendar starts on its month.
        LocalDate last = LocalDate.parse(day(5));
        assertEquals(month(last), ((TextView) again.getContentView().findViewById(R.id.week_choice_popupwindow_calendar_month)).getText().toString());
        assertNotNull(cell(next, last).getBackground());
        // cell() indexes only the shown month, so the target's cell is checked only when it shares
        // that month.
        if (target.getMonth() == last.getMonth()) {
            assertNull(cell(next, target).getBackground());
        }
    }

    @Test
    public void theSearchPanelHandsTheSearchToTheTourList() {
        WeekChoiceActivity week = open();
        View panel = week.findViewById(R.id.public_search_layout);
        week.findViewById(R.id.week_choice_head_btn_search).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) week.findViewById(R.id.public_search_group_no)).setText("MO");
        week.findViewById(R.id.public_search_area_name).performClick();
        // Position 1 of the area list is 澳門. Below, it is sent as districtID "2".
        pick("請選擇地區", 1);
        assertEquals("澳門", text(week.getWindow().getDecorView(), R.id.public_search_area_name));
        week.findViewById(R.id.public_search_day).performClick();
        pick("請選擇天數", 0);
        assertEquals("1天", text(week.getWindow().getDecorView(), R.id.public_search_day));
        week.findViewById(R.id.public_btn_search).performClick();

        ProductListActivity list = AppHost.next(ProductListActivity.class);
        Intent sent = list.getIntent();
        assertEquals("main", sent.getStringExtra("page"));
        assertEquals("search", sent.getStringExtra("search"));
        assertEquals("MO", sent.getStringExtra("tourNo"));
        assertEquals("1", sent.getStringExtra("dayNo"));
        assertEquals("2", sent.getStringExtra("districtID"));
        // No date was chosen, so the date extra is an empty string.
        assertEquals("", sent.getStringExtra("date"));
        // The list screen runs the search; one row, 澳門美食一天遊, answers it.
        ListView rows = ProductListActivityTest.rows(list, 1);
        assertEquals("澳門美食一天遊", text(rows.getChildAt(0), R.id.item_product_Name));
    }
}
