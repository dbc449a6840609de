package com.privobex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.welcome.HelpActivity;
import com.privobex.android.activity.welcome.StartActivity;
import com.privobex.android.activity.welcome.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn test -Dtest=AppStart): runs the app from its launcher on a first run against the
 * servers' stand-in, through the guide and the staff number screen to the home screen, printing each
 * screen's title and saving it as target/screens/NN-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private int shot;

    @Test
    public void start() throws Exception {
        show(AppHost.start(WelcomeActivity.class));
        HelpActivity help = AppHost.next(HelpActivity.class);
        show(help);
        ViewPager pages = (ViewPager) help.findViewById(R.id.welcome_help_page);
        while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
            help.findViewById(R.id.welcome_help_btn_next).performClick();
        }
        show(help);
        help.findViewById(R.id.welcome_help_btn_cancel).performClick();
        StartActivity start = AppHost.next(StartActivity.class);
        show(start);
        start.findViewById(R.id.start_btn_start).performClick();
        MainActivity main = AppHost.next(MainActivity.class);
        AppHost.waitFor(() -> ((AdapterView<?>) main.findViewById(R.id.main_menu_gridview)).getCount() > 0
                && main.findViewById(R.id.main_vp).isShown());
        show(main);
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null) {
            save(ad.getWindow().getDecorView(), "MainActivity-ad", "the home screen's ad popup");
        }
    }

    /** Prints the screen's class and title (its header's, else the window's) and saves its window as a PNG. */
    private void show(Activity activity) throws Exception {
        TextView head = (TextView) activity.findViewById(R.id.public_head_tv);
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(),
                activity.getClass().getName() + " \"" + (head != null ? head.getText() : activity.getTitle()) + "\"");
    }

    private void save(View root, String name, String title) throws Exception {
        long shown = System.currentTimeMillis() + 1500; // pictures come in from the stand-in meanwhile
        AppHost.waitFor(() -> System.currentTimeMillis() > shown);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // starts the pictures' fade-in, which runs on the looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + title + " -> " + file);
    }
}
