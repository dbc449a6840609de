/*
 * Delivers package-added and package-removed broadcasts, as the system would, to whichever
 * receiver the manifest registers for each. It checks the log line for each broadcast and that
 * only the removal of the app's own package sends a DeleteDevice request. The request must carry
 * the deleteDevice action and the app platform. The count of earlier requests is taken first, so
 * requests sent by other tests do not affect the result.
 */
package com.privobex.android.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.privobex.android.AppHost;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void packagesAreLoggedAndTheAppsOwnRemovalSendsDeleteDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is the baseline count, since the server's record of sent requests may already hold
        // some.
        int before = AppHost.server().sent("/Device_Lv/DeleteDevice").size();

        deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        deliver(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        deliver(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName())));
        // The request is sent asynchronously, so the test waits for the count to grow.
        AppHost.waitFor(() -> AppHost.server().sent("/Device_Lv/DeleteDevice").size() > before);

        // The added-package log message is the intent's data string followed by a fixed suffix.
        assertEquals("package:com.example.other包名的程序", ShadowLog.getLogsForTag("安装了:").get(0).msg);
        // Both removals are logged, whether or not the package is the app's own.
        assertEquals(2, ShadowLog.getLogsForTag("卸载了:").size());
        List<Map<String, String>> sent = AppHost.server().sent("/Device_Lv/DeleteDevice");
        // Exactly one new request arrives, so removing the other package sends none.
        assertEquals(before + 1, sent.size());
        Map<?, ?> last = sent.get(sent.size() - 1);
        assertEquals("deleteDevice", last.get("action"));
        assertEquals("app", last.get("platform"));
    }

    /** The system's broadcast of a package change, to the receiver the manifest declares for it. */
    private static void deliver(Application app, Intent intent) throws Exception {
        // Resolving through the package manager uses the manifest's declarations, and exactly one
        // receiver must match each intent.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
    }
}
