/* Stand-in for the photo selector library's picker screen (not available here): lists the device's
 * pictures from MediaStore in a grid built in code, lets the user tick up to "key_max" of them
 * (those passed in "selected" start ticked), and returns them with RESULT_OK as the Serializable
 * extra "photos" (an ArrayList of PhotoModel). Written from the callers in this app. */
package com.zxm.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zxm.photoselector.model.PhotoModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectorActivity extends Activity {

    private static final String KEY_MAX = "key_max";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_PHOTOS = "photos";

    private int max;
    /** Ticked pictures by path, in the order they were ticked. */
    private final Map<String, PhotoModel> ticked = new LinkedHashMap<>();
    private final List<String> paths = new ArrayList<>();
    private PhotoAdapter adapter;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(KEY_MAX, 1);
        Serializable selected = getIntent().getSerializableExtra(KEY_SELECTED);
        if (selected instanceof List) {
            for (Object o : (List<?>) selected) {
                if (o instanceof PhotoModel && ((PhotoModel) o).getOriginalPath() != null
                        && ticked.size() < max) {
                    PhotoModel model = (PhotoModel) o;
                    model.setChecked(true);
                    ticked.put(model.getOriginalPath(), model);
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancelButton = new Button(this);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("相冊");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        okButton = new Button(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnTicked();
            }
        });
        bar.addView(cancelButton);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(okButton);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        TextView empty = new TextView(this);
        empty.setText("沒有圖片");
        empty.setGravity(Gravity.CENTER);
        body.addView(grid);
        body.addView(empty);
        grid.setEmptyView(empty);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        showCount();
        loadPictures();
    }

    /** Reads the paths of the device's pictures, newest first, off the main thread. */
    private void loadPictures() {
        new Thread() {
            public void run() {
                final List<String> found = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null) {
                            found.add(path);
                        }
                    }
                } catch (SecurityException e) {
                    // Without storage permission the list stays empty.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paths.clear();
                        paths.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    private void toggle(String path) {
        if (ticked.containsKey(path)) {
            ticked.remove(path);
        } else if (ticked.size() >= max) {
            Toast.makeText(this, "最多選擇" + max + "張圖片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            PhotoModel model = new PhotoModel();
            model.setOriginalPath(path);
            model.setChecked(true);
            ticked.put(path, model);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        okButton.setText("確定(" + ticked.size() + "/" + max + ")");
        okButton.setEnabled(ticked.size() > 0);
    }

    private void returnTicked() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PHOTOS, new ArrayList<>(ticked.values()));
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A grid cell as tall as it is wide. */
    private static class SquareCell extends FrameLayout {
        final ImageView image;
        final CheckBox check;

        SquareCell(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            addView(check, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SquareCell cell = convertView instanceof SquareCell ? (SquareCell) convertView
                    : new SquareCell(PhotoSelectorActivity.this);
            String path = paths.get(position);
            cell.check.setChecked(ticked.containsKey(path));
            Glide.with(PhotoSelectorActivity.this).load(new File(path)).centerCrop().into(cell.image);
            return cell;
        }
    }
}
