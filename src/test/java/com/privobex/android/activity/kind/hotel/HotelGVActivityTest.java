/*
 * Covers the hotel area grid and the hotel list it opens, under Robolectric. One test taps an area
 * in the grid. The other fills the search panel through list dialogs and the popup calendar and
 * checks the extras the list receives. It then searches again from the list's own panel, which
 * reloads the list without starting a new screen. The static helpers drive these widgets as a user
 * would: pick finds a list dialog by its title, and tapDay turns the calendar to the right month
 * and sends touch events to the day's cell.
 */
package com.privobex.android.activity.kind.hotel;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.bean.Hotel;
import com.privobex.android.bean.HotelArea;
import com.privobex.android.ui.KCalendar;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelGVActivityTest {

    @Test
    public void areaGridOpensTheHotelsOfTheTappedArea() {
        HotelGVActivity gv = openAreaGrid();
        GridView grid = (GridView) gv.findViewById(R.id.hotel_area_gridview);
        assertEquals("散房/套票", text(gv, R.id.public_head_tv));
        assertEquals(3, grid.getCount());
        HotelArea kowloon = (HotelArea) grid.getItemAtPosition(1);
        assertEquals("九龍", kowloon.hotelAreaName);
        assertTrue(kowloon.hotelAreaImage.endsWith("/img/area2.png"));

        // Tapping the cell at position 1 opens the list in its non-search mode, titled with that
        // area's name.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        HotelListActivity list = AppHost.next(HotelListActivity.class);
        assertEquals("nosearch", list.getIntent().getStringExtra("search"));
        assertEquals("九龍", text(list, R.id.public_head_tv));
        assertHotels(list, "彌敦酒店");
    }

    @Test
    public void searchPanelOpensTheListAndTheListSearchesInPlace() {
        HotelGVActivity gv = openAreaGrid();
        View panel = gv.findViewById(R.id.public_hotel_search_layout);
        // The search panel stays hidden until the head's search button is pressed.
        assertEquals(View.GONE, panel.getVisibility());
        gv.findViewById(R.id.public_head_btn_search).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        gv.findViewById(R.id.public_hotel_search_area).performClick();
        // Each field opens a list dialog, found by its title text.
        pick("請選擇區域", "澳門");
        gv.findViewById(R.id.public_hotel_search_star_level).performClick();
        pick("請選擇星級", "三星級");
        gv.findViewById(R.id.public_hotel_search_price).performClick();
        pick("請選擇價錢", "$600 - $1200");
        String day = LocalDate.now().plusDays(2).toString();
        gv.findViewById(R.id.public_hotel_search_date).performClick();
        // A tap on yesterday comes first; the field still ends up showing the later day, as
        // asserted below.
        tapDay(LocalDate.now().minusDays(1).toString());
        tapDay(day);
        enterDate();
        assertEquals("澳門", text(gv, R.id.public_hotel_search_area));
        assertEquals("三星級", text(gv, R.id.public_hotel_search_star_level));
        assertEquals(day, text(gv, R.id.public_hotel_search_date));
        ((EditText) gv.findViewById(R.id.public_hotel_search_name)).setText("半島");

        gv.findViewById(R.id.public_hotel_search_btn_search).performClick();
        HotelListActivity list = AppHost.next(HotelListActivity.class);
        Intent intent = list.getIntent();
        assertEquals("search", intent.getStringExtra("search"));
        // The area travels as an int extra, star level and price as numeric strings, and the date
        // and name as the text shown.
        assertEquals(3, intent.getIntExtra("hotelAreaId", 0));
        assertEquals("3", intent.getStringExtra("searchStarId"));
        assertEquals("2", intent.getStringExtra("searchPriceId"));
        assertEquals(day, intent.getStringExtra("searchDate"));
        assertEquals("半島", intent.getStringExtra("searchName"));
        assertEquals("澳門", text(list, R.id.public_head_tv));
        assertHotels(list, "澳門半島酒店");

        // The list's own panel reloads it in place for the area picked there.
        list.findViewById(R.id.public_head_btn_search).performClick();
        list.findViewById(R.id.public_hotel_search_area).performClick();
        pick("請選擇區域", "香港島");
        list.findViewById(R.id.public_hotel_search_btn_search).performClick();
        // The reload happens on the same HotelListActivity, so it waits for the first row to
        // change to the new area's hotel instead of waiting for a new screen.
        AppHost.waitFor(() -> "海景酒店".equals(((Hotel) list.getListView().getItemAtPosition(0)).hotelName));
        assertEquals("香港島", text(list, R.id.public_head_tv));
        assertHotels(list, "海景酒店");
    }

    static HotelGVActivity openAreaGrid() {
        AppHost.openCategory(AppHost.home(), 6, 0);
        HotelGVActivity gv = AppHost.next(HotelGVActivity.class);
        GridView grid = (GridView) gv.findViewById(R.id.hotel_area_gridview);
        // The areas arrive from the server, so it waits until the grid has items.
        AppHost.waitFor(() -> grid.getCount() > 0);
        return gv;
    }

    static void assertHotels(HotelListActivity list, String... names) {
        ListView hotels = list.getListView();
        // Waiting for a finished layout as well as for items makes sure the row views exist, since
        // each name is read from the row view as well as from the adapter.
        AppHost.waitFor(() -> hotels.getCount() > 0 && !hotels.isLayoutRequested());
        assertEquals(names.length, hotels.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Hotel) hotels.getItemAtPosition(i)).hotelName);
            assertEquals(names[i], ((TextView) hotels.getChildAt(i).findViewById(R.id.item_hotel_name)).getText().toString());
        }
    }

    /** Waits for the app's list dialog with this title and taps the item with this text. */
    static void pick(String title, String item) {
        // A one-slot array lets the lambda keep the dialog it found.
        Dialog[] dialog = new Dialog[1];
        // The title is searched for in the dialog's view tree, so a dialog with another title does
        // not match and waiting goes on.
        assertTrue(title, AppHost.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && AppHost.find(dialog[0].getWindow().getDecorView(), title) != null));
        ListView items = AppHost.find(dialog[0].getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            // Items may hold HTML, so each is rendered to plain text before comparing; an item
            // written with a font tag matches on its visible text only.
            if (Html.fromHtml((String) items.getItemAtPosition(i)).toString().equals(item)) {
                // getChildAt counts only the rows on screen, so the position is shifted by the
                // first visible one.
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, i);
                AppHost.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + title);
    }


    static View calendarPopup() {
        // The calendar is shown in a PopupWindow; the application's latest one must be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("calendar shown", popup != null && popup.isShowing());
        return popup.getContentView();
    }

    /** Turns the open calendar to the day's month with the arrows and taps the day's cell. */
    static void tapDay(String date) {
        View popup = calendarPopup();
        KCalendar calendar = (KCalendar) popup.findViewById(R.id.popupwindow_calendar);
        LocalDate day = LocalDate.parse(date);
        // Months are compared as year × 12 + month, so the loops also step across a year's end: a
        // December comes before the next January because the year adds 12.
        while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth() < day.getYear() * 12 + day.getMonthValue()) {
            popup.findViewById(R.id.popupwindow_calendar_next_month).performClick();
        }
        while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth() > day.getYear() * 12 + day.getMonthValue()) {
            popup.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        }
        // Cell positions are read below, so it waits for the calendar to be laid out.
        AppHost.waitFor(() -> !calendar.isLayoutRequested() && calendar.getHeight() > 0);
        LocalDate first = LocalDate.of(calendar.getCalendarYear(), calendar.getCalendarMonth(), 1);
        // The grid starts on a Sunday: getValue gives 1 for Monday up to 7 for Sunday, and % 7
        // turns Sunday into 0, so if the 1st is a Wednesday the start moves back 3 days.
        first = first.minusDays(first.getDayOfWeek().getValue() % 7);
        int index = (int) ChronoUnit.DAYS.between(first, day);
        // Child 0 is skipped, so week rows begin at child 1; with that Wednesday start the 10th
        // has index 12, giving child 2 and cell 5.
        ViewGroup row = (ViewGroup) calendar.getChildAt(1 + index / 7);
        View cell = row.getChildAt(index % 7);
        // The cell's centre in the calendar's coordinates adds the row's offset to the cell's own.
        float x = row.getLeft() + cell.getLeft() + cell.getWidth() / 2f;
        float y = row.getTop() + cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap through the calendar's own
        // touch handling.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void enterDate() {
        View popup = calendarPopup();
        // The enter button must close the popup.
        popup.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
