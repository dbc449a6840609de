/* Stand-in for lib_zxing's DisplayUtil (not available here): records the screen's size and
 * density once, for the scanner screens. Written from the callers in this app. */
package com.uuzuche.lib_zxing;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
    }
}
