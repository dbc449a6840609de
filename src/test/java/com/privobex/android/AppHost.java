package com.privobex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.welcome.WelcomeActivity;
import com.privobex.android.bean.MainMenuBean;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.privobex.stubserver.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host does, for the tests and the start command: the servers' stand-in with
 * privobex.server pointing at it, activities built from the intents the app starts, the main looper.
 */
public final class AppHost {
    private static StubServer server;
    private static Object serverApp;
    private static final List<ActivityController<?>> running = new ArrayList<>();

    private AppHost() {}

    /**
     * Before each test's set-up, waits (up to 10 s) until no other thread runs the app's code. The last
     * test's replies are then posted before the set-up clears the main looper; one posted later would
     * run while Robolectric's set-up runs the main looper, before the new application exists. Named in
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
     */
    public static final class Settle implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            long deadline = System.currentTimeMillis() + 10_000;
            while (appRunsElsewhere() && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        private static boolean appRunsElsewhere() {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey() == Thread.currentThread()) continue;
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.privobex.android.")) return true;
                }
            }
            return false;
        }
    }

    /**
     * The servers' stand-in of this test, started on a free port with the app pointed at it. Each test
     * (a new install: Robolectric makes a new Application) gets a new one, with the data file's state.
     */
    public static synchronized StubServer server() {
        if (server == null || serverApp != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            serverApp = RuntimeEnvironment.getApplication();
            running.clear();
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("privobex.server", "http://127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** What the servers' stand-in of this test answers to a GET of the path. */
    public static String get(String path) throws IOException {
        return answer((HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort() + path).openConnection());
    }

    /** What the servers' stand-in of this test answers to a form POST of the path. */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return answer(c);
    }

    private static String answer(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            if (c.getResponseCode() != 200) {
                throw new IOException(c.getURL() + " answered " + c.getResponseCode());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            closeFinished();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts an activity with the server stand-in running, through its whole start-up. */
    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** Starts an activity and keeps its controller, so that it is closed as Android would once it finishes. */
    public static synchronized <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        server();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        return controller;
    }

    /**
     * Starts the activity and turns it, as Android does on a rotation (destroyed, then made again),
     * before the stand-in answers any of its requests: the stand-in answers none while its lock is
     * held, so the first activity's replies come once it is destroyed. Its loading dialog must be
     * closed by then. The new activity is returned.
     */
    public static <T extends Activity> T turnBeforeReplies(Class<T> type, Intent intent) {
        ActivityController<T> controller;
        synchronized (server()) {
            controller = launch(type, intent);
            Dialog loading = ShadowDialog.getLatestDialog();
            controller.recreate();
            if (loading.isShowing()) {
                throw new AssertionError(type.getSimpleName() + " left its loading dialog open when it was turned");
            }
        }
        return controller.get();
    }

    /** Android destroys an activity that has finished: its onDestroy stops what it started. */
    private static synchronized void closeFinished() {
        for (Iterator<ActivityController<?>> it = running.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (controller.get().isDestroyed()) {
                it.remove();
            } else if (controller.get().isFinishing()) {
                it.remove();
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Waits for the next intent the app starts an activity with; null when none comes. The system's
     * permission dialogs are passed over: they stay unanswered unless a test grants.
     */
    public static Intent nextIntent() {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction());
        });
        return next[0];
    }

    /** Waits for the next activity the app starts and starts it, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        if (intent == null || intent.getComponent() == null
                || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** The app's start on a later run: the splash, then the home screen once it shows its menu. */
    public static MainActivity home() {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreferencesUtils.ISFIRST_OPEN_SOFTWARE_SHAREDPREFERENCES, Activity.MODE_PRIVATE)
                .edit().putInt(SharedPreferencesUtils.ISFIRST_OPEN_SOFTWARE_COUNT, 1).commit();
        start(WelcomeActivity.class);
        MainActivity main = next(MainActivity.class);
        // the home screen has shown once its menu, banner and strip are in and its ad has popped up
        waitFor(() -> main.findViewById(R.id.main_menu_gridview) != null
                && ((AdapterView<?>) main.findViewById(R.id.main_menu_gridview)).getCount() > 0
                && ((ViewPager) main.findViewById(R.id.top_vp)).getAdapter() != null
                && ((ViewPager) main.findViewById(R.id.main_vp)).getAdapter() != null
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        return main;
    }

    /** Opens the home screen's left menu and taps this row: the screen it starts. */
    public static <T extends Activity> T openMenuRow(MainActivity main, int row, Class<T> screen) {
        main.findViewById(R.id.public_head_btn_left).performClick();
        main.findViewById(row).performClick();
        return next(screen);
    }

    /** The text of the TextView of this id within root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of this id on the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The first view of this type within root, depth first; null when there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The first TextView within root that reads text, depth first; null when there is none. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The day this many days from today, as the app writes dates (yyyy-MM-dd). */
    public static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /** Taps the home grid's entry of this typeID (and categoryID, when not 0), as a user would. */
    public static void openCategory(MainActivity main, int typeId, int categoryId) {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.main_menu_gridview);
        List<MainMenuBean.MainMenuData> data = StaticUtils.mainMenuBean.data;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).typeID == typeId && (categoryId == 0 || data.get(i).categoryID == categoryId)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry of typeID " + typeId + " and categoryID " + categoryId);
    }
}
