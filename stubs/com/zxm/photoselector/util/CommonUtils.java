/* Stand-in for the photo selector library's CommonUtils (not available here): the screen size in
 * pixels. Written from the callers in this app. */
package com.zxm.photoselector.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class CommonUtils {

    public static int getWidthPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getHeightPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
