package com.privobex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privobex.android.bean.DateOnWebBean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Month calendar: a row of weekday names over a grid of 6 weeks x 7 days (Sunday first). The
 * leading and trailing days of the neighbouring months fill the grid in grey and report their own
 * dates when tapped. Dates are "yyyy-MM-dd", zero padded; months are 1-based.
 */
public class KCalendar extends LinearLayout {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    private static final int ROWS = 6;
    private static final int COLS = 7;
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private static final int COLOR_DAY = 0xFF333333;
    private static final int COLOR_OTHER_MONTH = 0xFFBBBBBB;
    private static final int COLOR_MARK = 0xFFFF6600;
    private static final int COLOR_LOW_PRICE = 0xFF2E9E3E;
    private static final int COLOR_NO_SALE = 0xFF999999;

    private int calendarYear;
    private int calendarMonth;

    private final LinearLayout[] rows = new LinearLayout[ROWS];
    private final TextView[][] cells = new TextView[ROWS][COLS];
    private final String[][] cellDates = new String[ROWS][COLS];

    private final Set<String> marks = new HashSet<String>();
    private final Map<String, DateOnWebBean> markInfos = new HashMap<String, DateOnWebBean>();
    private int markBgRes;
    private final Map<String, Integer> dayBgs = new HashMap<String, Integer>();

    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    private int downRow = -1;
    private int downCol = -1;

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout weekRow = new LinearLayout(context);
        weekRow.setOrientation(HORIZONTAL);
        for (int c = 0; c < COLS; c++) {
            TextView tv = new TextView(context);
            tv.setText(WEEK_DAYS[c]);
            tv.setTextSize(14);
            tv.setTextColor(c == 0 || c == COLS - 1 ? COLOR_MARK : COLOR_DAY);
            tv.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(0, dp(32));
            lp.weight = 1;
            weekRow.addView(tv, lp);
        }
        addView(weekRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < COLS; c++) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(15);
                LayoutParams lp = new LayoutParams(0, dp(48));
                lp.weight = 1;
                row.addView(tv, lp);
                cells[r][c] = tv;
            }
            rows[r] = row;
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Calendar today = Calendar.getInstance();
        calendarYear = today.get(Calendar.YEAR);
        calendarMonth = today.get(Calendar.MONTH) + 1;
        refresh();
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * Shows the given month (1-based) and reports it to the date-changed listener.
     */
    public void showCalendar(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        calendarYear = c.get(Calendar.YEAR);
        calendarMonth = c.get(Calendar.MONTH) + 1;
        refresh();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    public void lastMonth() {
        showCalendar(calendarYear, calendarMonth - 1);
    }

    public void nextMonth() {
        showCalendar(calendarYear, calendarMonth + 1);
    }

    /**
     * Marks the given days. A non-zero id is used as the background of the marked cells.
     */
    public void addMarks(List<String> dates, int id) {
        if (dates != null) {
            marks.addAll(dates);
        }
        markBgRes = id;
        refresh();
    }

    /**
     * Marks the given days and shows each day's price and status from infos, which lines up with
     * dates by index.
     */
    public void addMarks(List<String> dates, List<DateOnWebBean> infos, int id) {
        if (dates != null && infos != null) {
            for (int i = 0; i < dates.size() && i < infos.size(); i++) {
                markInfos.put(dates.get(i), infos.get(i));
            }
        }
        addMarks(dates, id);
    }

    public void setCalendarDayBgColor(String date, int drawableRes) {
        if (date == null) {
            return;
        }
        dayBgs.put(date, drawableRes);
        refresh();
    }

    /**
     * Removes the backgrounds set by setCalendarDayBgColor; the marks stay.
     */
    public void removeAllBgColor() {
        dayBgs.clear();
        refresh();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.onCalendarDateChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRow = findRow(y);
                downCol = downRow < 0 ? -1 : findCol(downRow, x);
                return true;
            case MotionEvent.ACTION_UP:
                int row = findRow(y);
                int col = row < 0 ? -1 : findCol(row, x);
                if (row >= 0 && col >= 0 && row == downRow && col == downCol && onCalendarClickListener != null) {
                    onCalendarClickListener.onCalendarClick(row, col, cellDates[row][col]);
                }
                downRow = -1;
                downCol = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                downRow = -1;
                downCol = -1;
                return true;
            default:
                return true;
        }
    }

    private int findRow(int y) {
        for (int r = 0; r < ROWS; r++) {
            if (y >= rows[r].getTop() && y < rows[r].getBottom()) {
                return r;
            }
        }
        return -1;
    }

    private int findCol(int row, int x) {
        int rx = x - rows[row].getLeft();
        for (int c = 0; c < COLS; c++) {
            if (rx >= cells[row][c].getLeft() && rx < cells[row][c].getRight()) {
                return c;
            }
        }
        return -1;
    }

    private void refresh() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendarYear, calendarMonth - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        for (int r = 0; r < ROWS; r++) {
            for (int col = 0; col < COLS; col++) {
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
                cellDates[r][col] = date;
                fillCell(cells[r][col], date, day, month == calendarMonth);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private void fillCell(TextView tv, String date, int day, boolean inMonth) {
        boolean marked = marks.contains(date);
        SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(day));
        DateOnWebBean info = markInfos.get(date);
        if (info != null && info.price != null && info.price.length() > 0) {
            int start = text.length() + 1;
            text.append("\n$").append(info.price);
            int priceColor = COLOR_MARK;
            if ("1".equals(info.status)) {
                priceColor = COLOR_LOW_PRICE;
            } else if ("2".equals(info.status) || "3".equals(info.status)) {
                priceColor = COLOR_NO_SALE;
                text.setSpan(new StrikethroughSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!inMonth) {
                priceColor = COLOR_OTHER_MONTH;
            }
            text.setSpan(new ForegroundColorSpan(priceColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(10, true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
        if (!inMonth) {
            tv.setTextColor(COLOR_OTHER_MONTH);
        } else if (marked) {
            tv.setTextColor(COLOR_MARK);
        } else {
            tv.setTextColor(COLOR_DAY);
        }
        tv.setTypeface(marked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        Integer bg = dayBgs.get(date);
        if (bg != null) {
            tv.setBackgroundResource(bg);
        } else if (marked && markBgRes != 0) {
            tv.setBackgroundResource(markBgRes);
        } else {
            tv.setBackgroundResource(0);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
