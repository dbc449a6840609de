/*
 * Builds a one-day itinerary list from a JSON array stored in the app's assets. onCreate shows a
 * progress dialog and starts a worker thread. That thread reads "oneDay_changlong.json" through
 * getStringAssetsData and parses each element into a OneDayBean in beanList. It then posts to the
 * UI thread, which dismisses the dialog and attaches an OneDayAdapter if at least one row was
 * parsed. The adapter binds rows straight from beanList and loads each image from the assets
 * "Picture/" folder through loadImageFromAsserts. A bottom button opens ChanglongWebViewActivity
 * with a title and link.
 */
package com.privobex.android.activity.changlong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.util.ManageApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDayActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    /**
     * Written by the worker thread and read by the adapter on the UI thread. The adapter is only
     * created in the runOnUiThread block, after the parse loop has finished.
     */
    private List<OneDayBean> beanList = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_one_day);
        findViewById(R.id.news_head_btn_left).setOnClickListener(this);
        findViewById(R.id.sub_button).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // Shown before the worker thread starts. It is dismissed on the success path and also
        // inside the JSONException handler.
        progressDialog = ProgressDialog.show(OneDayActivity.this, "", getResources().getString(R.string.loading),
                false);
        new Thread() {
            public void run() {
                String json = getStringAssetsData(OneDayActivity.this, "oneDay_changlong.json");

                try {
                    JSONArray jsonArray = new JSONArray(json);
                    // Cleared before filling so that the list holds only the rows from this parse.
                    beanList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OneDayBean bean = new OneDayBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException when a key is missing. One incomplete
                        // element stops the whole parse: rows already added stay in beanList, but
                        // no adapter is set, because the catch block skips the runOnUiThread call.
                        bean.title = jsonObject.getString("title");
                        bean.time = jsonObject.getString("time");
                        bean.content = jsonObject.getString("content");
                        bean.desc = jsonObject.getString("desc");
                        bean.descColor = jsonObject.getString("descColor");
                        bean.image = jsonObject.getString("image");
                        bean.url = jsonObject.getString("url");
                        beanList.add(bean);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // An empty JSON array leaves the ListView with no adapter, so the list
                            // stays blank.
                            if (beanList.size() > 0) {
                                OneDayAdapter adapter = new OneDayAdapter();
                                listView.setAdapter(adapter);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.news_head_btn_left:
            finish();
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
            break;
        // Opens the web screen using the same "title"/"link" extras contract as the category menu.
        case R.id.sub_button:
            // 进入长隆主题
            Intent intent = new Intent(this, ChanglongWebViewActivity.class);
            String title = "了解更多";
            String link = "http://zh.chimelong.com/Oceankingdom/";
            intent.putExtra("title", title);
            intent.putExtra("link", link);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
            break;
        }
    }

    // 读取assets里面的数据
    public static String getStringAssetsData(Context context, String path) {
        String json = null;
        AssetManager am = context.getAssets();
        InputStream is;
        try {
            is = am.open(path);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] bt = new byte[1024];
            int len;
            while (true) {
                len = is.read(bt);
                if (len == -1) {
                    break;
                }
                outputStream.write(bt, 0, len);
            }
            outputStream.close();
            is.close();
            json = outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Each field holds a raw JSON string. descColor must be in a form Color.parseColor accepts,
     * such as "#RRGGBB"; otherwise getView throws IllegalArgumentException when that row is bound.
     */
    class OneDayBean {
        public String title;
        public String image;// 图片名称
        public String content;
        public String time;
        public String desc;
        public String descColor;
        public String url;
    }

    class OneDayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are inflated and their child views looked up only the first time. A recycled
            // convertView reuses the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(OneDayActivity.this, R.layout.item_changlong_oneday, null);
                vh = new ViewHolder();
                vh.imageIv = (ImageView) convertView.findViewById(R.id.image_iv);
                vh.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
                vh.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                vh.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                vh.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Decodes the image from assets on the UI thread every time a row is bound. If
            // decoding fails, the drawable is null, which clears the image for that row.
            vh.imageIv.setImageDrawable(loadImageFromAsserts(OneDayActivity.this, "Picture/" + beanList.get(position).image));
            vh.descTv.setText(beanList.get(position).desc);
            vh.titleTv.setText(beanList.get(position).title);
            vh.timeTv.setText(beanList.get(position).time);
            vh.contentTv.setText(beanList.get(position).content);
            vh.descTv.setTextColor(Color.parseColor(beanList.get(position).descColor));
            return convertView;
        }

    }

    class ViewHolder {
        private ImageView imageIv;
        private TextView descTv;
        private TextView titleTv;
        private TextView timeTv;
        private TextView contentTv;
    }

    /**
     * Opens the named asset, decodes it into a Drawable and closes the stream in a finally block.
     * It returns null after an IOException, an OutOfMemoryError or any other exception, and each
     * of these is printed.
     */
    public static Drawable loadImageFromAsserts(Context ctx, String fileName) {
        Drawable d = null;
        try {
            InputStream ims = ctx.getResources().getAssets().open(fileName);
            try {
                // 加载assets文件夹下的图片
                d = Drawable.createFromStream(ims, null);
            } finally {
                ims.close();
            }
        } catch (IOException ex) {
            if (ex != null) {
                ex.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            if (e != null) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return d;
    }
}
