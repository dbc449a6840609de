/*
 * Drives the photo-wall screens under Robolectric, from category taps on the home screen through
 * album and activity lists, photo pages and the image viewer. Both tests share three helpers: list
 * waits until a RecyclerView has an adapter and laid-out children, count reads the adapter's item
 * total (0 with no adapter), and loadMore starts the refresh layout's load-more and waits for an
 * exact total. Each step relies on AppHost.next to pick up the activity the previous click
 * started, so the clicks must run in the order shown.
 */
package com.privobex.android.activity.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.image.ImagePagerActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {

    /**
     * Returns only after AppHost.waitFor sees an adapter and at least one child, so callers can
     * read getChildAt at once; the wait's result is not checked here, so a list that never fills
     * shows up later as a failed count.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView view = (RecyclerView) activity.findViewById(id);
        AppHost.waitFor(() -> view.getAdapter() != null && view.getChildCount() > 0);
        return view;
    }

    /**
     * Counts adapter items rather than child views, so rows not yet laid out or off screen still
     * count.
     */
    private static int count(RecyclerView view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    /** Pulls up at the end of the list: the refresh layout asks its delegate for the next page. */
    private static void loadMore(Activity activity, int layoutId, RecyclerView view, int expected) {
        ((BGARefreshLayout) activity.findViewById(layoutId)).beginLoadingMore();
        // The exact total is awaited, not a minimum; the message's count is built before waitFor
        // runs, so it records the total from before the load began.
        assertTrue("items: " + count(view), AppHost.waitFor(() -> count(view) == expected));
    }

    /**
     * Category 8, item 83 leads to three albums; the second is opened, its photos paged from 18 to
     * 36, and the viewer intent checked for the second photo.
     */
    @Test
    public void albumsOpenTheirPhotosPageByPageAndTheViewer() {
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 8, 83);
        PhotoWallActivity wall = AppHost.next(PhotoWallActivity.class);
        RecyclerView albums = list(wall, R.id.pic_recycler_view);
        assertEquals(3, count(albums));
        // newest album first
        assertEquals("澳門美食之旅", ((TextView) albums.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        // The second row is album 701, as the albumId extra checked below confirms.
        View park = albums.getChildAt(1);
        assertEquals("主題樂園三天遊相冊", ((TextView) park.findViewById(R.id.item_title)).getText().toString());
        assertEquals("40張", ((TextView) park.findViewById(R.id.item_childImgLength)).getText().toString());

        // The click goes to item_layout inside the row, not the row view itself.
        park.findViewById(R.id.item_layout).performClick();
        PhotoWallDescActivity desc = AppHost.next(PhotoWallDescActivity.class);
        assertEquals("701", desc.getIntent().getStringExtra("albumId"));
        RecyclerView photos = list(desc, R.id.pic_recycler_view);
        assertEquals(18, count(photos));
        // One load-more adds a second page of 18: 18 + 18 = 36.
        loadMore(desc, R.id.bga, photos, 36);

        // Child 1 is the second photo; the viewer must get position 1 and all 36 URLs loaded so
        // far, not just the first page.
        photos.getChildAt(1).performClick();
        Intent viewer = AppHost.nextIntent();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("image_position", -1));
        ArrayList<String> urls = viewer.getStringArrayListExtra("big_smail_images");
        assertEquals(36, urls.size());
        // The port differs per run, so the URL is matched by pattern; entry 1 of the list must
        // name pic701_2 under the album's id.
        assertTrue(urls.get(1), urls.get(1).matches("http://127\\.0\\.0\\.1:\\d+/img/pic701_2\\.png"));
    }

    /**
     * Category 8, item 84 leads to the in-progress list, paged from 1 to 2; the first entry opens
     * the slideshow, whose all button opens the history, paged 18 to 36 to 40.
     */
    @Test
    public void activitiesInProgressOpenTheSlideshowAndItsHistory() {
        MainActivity main = AppHost.home();
        AppHost.openCategory(main, 8, 84);
        ActivityzSiteActivity site = AppHost.next(ActivityzSiteActivity.class);
        RecyclerView activities = list(site, R.id.activity_on_pic_recycler_view);
        assertEquals(1, count(activities));
        // the next page comes from the activities list too, labelled with its state
        loadMore(site, R.id.activity_on_bga, activities, 2);
        // The adapter reaching 2 does not mean the second row is laid out, so this waits for
        // children before getChildAt(1).
        AppHost.waitFor(() -> activities.getChildCount() == 2);
        assertEquals("澳門美食之旅", ((TextView) activities.getChildAt(1).findViewById(R.id.activity_on_title)).getText().toString());

        activities.getChildAt(0).findViewById(R.id.activity_on_layout).performClick();
        SlideShowPicActivity show = AppHost.next(SlideShowPicActivity.class);
        assertEquals("701", show.getIntent().getStringExtra("albumId"));
        TextView id = (TextView) show.findViewById(R.id.id_tv);
        // The id label fills asynchronously, so any text at all is awaited rather than a set
        // value.
        assertTrue(AppHost.waitFor(() -> id.getText().length() > 0));

        show.findViewById(R.id.all_button).performClick();
        HistoryPicActivity history = AppHost.next(HistoryPicActivity.class);
        RecyclerView pictures = list(history, R.id.pic_recycler_view);
        assertEquals(18, count(pictures));
        // each page goes on from where the last one ended: 18 + 18 + 4 pictures, none twice
        loadMore(history, R.id.bga, pictures, 36);
        loadMore(history, R.id.bga, pictures, 40);
    }
}
