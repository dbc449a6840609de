package com.privobex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the app's own dialog: a title, then a message or a list of items, then up to two
 * buttons. The views are made in code. The dialog is widthPx wide and at most heightPx high.
 *
 * Items and the message may carry HTML and are shown through Html.fromHtml.
 * setItems(String[], ...) closes the dialog after the pick has been reported;
 * setItems(LayoutInflater, List, ...) leaves it open, its callers dismiss it themselves.
 * Button clicks never close the dialog; the listener does that.
 */
public class DialogBuilder {

    public interface OnDialogItemClickListener {
        void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int which);
    }

    /**
     * which is the button pressed (0 the first, 1 the second); position is the index of the
     * last item picked in this dialog, or -1 when none was.
     */
    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(Context context, DialogBuilder builder, Dialog dialog, int which, int position);
    }

    private final Context context;
    private final int width;
    private final int height;

    private String title;
    private String message;
    private List<String> items;
    private boolean dismissOnItemClick;
    private OnDialogItemClickListener itemClickListener;
    private String[] buttons;
    private OnDialogButtonClickListener buttonClickListener;
    private int pickedPosition = -1;

    public DialogBuilder(Context context, int widthPx, int heightPx) {
        this.context = context;
        this.width = widthPx;
        this.height = heightPx;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setItems(String[] items, OnDialogItemClickListener listener) {
        this.items = items == null ? new ArrayList<String>() : Arrays.asList(items);
        this.itemClickListener = listener;
        this.dismissOnItemClick = true;
        return this;
    }

    public DialogBuilder setItems(LayoutInflater inflater, List<String> items, OnDialogItemClickListener listener) {
        this.items = items == null ? new ArrayList<String>() : items;
        this.itemClickListener = listener;
        this.dismissOnItemClick = false;
        return this;
    }

    /**
     * An empty or null second label gives a single button.
     */
    public DialogBuilder setButtons(String button1, String button2, OnDialogButtonClickListener listener) {
        if (button2 == null || button2.length() == 0) {
            this.buttons = new String[]{button1};
        } else {
            this.buttons = new String[]{button1, button2};
        }
        this.buttonClickListener = listener;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickedPosition = -1;

        // The content never grows beyond heightPx; the list or message then scrolls.
        LinearLayout root = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                if (height > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > height)) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(18);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setTextColor(0xFF333333);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(dp(16), dp(14), dp(16), dp(14));
            root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        fill.weight = 1;
        if (message != null) {
            ScrollView scrollView = new ScrollView(context);
            TextView tvMessage = new TextView(context);
            tvMessage.setText(Html.fromHtml(message));
            tvMessage.setTextSize(16);
            tvMessage.setTextColor(0xFF333333);
            tvMessage.setPadding(dp(16), dp(12), dp(16), dp(12));
            scrollView.addView(tvMessage);
            root.addView(scrollView, fill);
        } else if (items != null) {
            ListView listView = new ListView(context);
            listView.setAdapter(new ItemAdapter(items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pickedPosition = position;
                    if (itemClickListener != null) {
                        itemClickListener.onDialogItemClick(context, DialogBuilder.this, dialog, position);
                    }
                    if (dismissOnItemClick && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            root.addView(listView, fill);
        }

        if (buttons != null) {
            root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < buttons.length; i++) {
                if (i > 0) {
                    buttonRow.addView(line(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                final int which = i;
                TextView button = new TextView(context);
                button.setText(buttons[i]);
                button.setTextSize(16);
                button.setTextColor(0xFF1E88E5);
                button.setGravity(Gravity.CENTER);
                button.setPadding(dp(8), dp(12), dp(8), dp(12));
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonClickListener != null) {
                            buttonClickListener.onDialogButtonClick(context, DialogBuilder.this, dialog, which, pickedPosition);
                        }
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                buttonRow.addView(button, lp);
            }
            root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private View line() {
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ItemAdapter extends BaseAdapter {
        private final List<String> list;

        ItemAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(context);
                tv.setTextSize(16);
                tv.setTextColor(0xFF333333);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(dp(16), dp(14), dp(16), dp(14));
            }
            String item = list.get(position);
            tv.setText(item == null ? "" : Html.fromHtml(item));
            return tv;
        }
    }
}
