/*
 * Checks the staff-number screen that follows the skipped first-run guide. One test registers a
 * number, follows the app to MainActivity, then asks the server directly whether this device is
 * now known with that number. The other test covers the 11-character limit and its toast, an
 * unreachable server that clears the input and keeps the screen open, and blank input that goes
 * home. The privobex.server property is switched to an address with nothing answering and restored
 * in finally.
 */
package com.privobex.android.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.util.DeviceIdUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** First run: the splash, the guide skipped, then the staff number screen. */
    private static StartActivity reachStart() {
        AppHost.start(WelcomeActivity.class);
        // Cancel on the guide skips the remaining pages.
        AppHost.next(HelpActivity.class).findViewById(R.id.welcome_help_btn_cancel).performClick();
        return AppHost.next(StartActivity.class);
    }

    @Test
    public void staffNumberIsRegisteredWithTheDeviceThenHome() throws Exception {
        StartActivity start = reachStart();
        ((EditText) start.findViewById(R.id.start_ed_no)).setText("A1234567");
        start.findViewById(R.id.start_btn_start).performClick();
        AppHost.next(MainActivity.class);

        // the server keeps the device with its staff number: registering it again reports a known device (2)
        String device = DeviceIdUtil.getLoginDeviceId(start);
        // The ID is URL-encoded because it goes into a form body; registering the same pair again
        // should now be reported as known.
        String answer = AppHost.post("/api/doRegister.php", "action=Register&staffNo=A1234567&deviceID=" + URLEncoder.encode(device, "UTF-8"));
        assertEquals(2, new JSONArray(answer).getJSONObject(0).getInt("result"));
    }

    @Test
    public void staffNumberRules() {
        StartActivity start = reachStart();
        EditText no = (EditText) start.findViewById(R.id.start_ed_no);
        // Fifteen digits are typed, but the field keeps the first 11 and shows the limit toast.
        no.setText("123456789012345");
        assertEquals("職員號碼最多11位", ShadowToast.getTextOfLatestToast());
        assertEquals("12345678901", no.getText().toString());

        // no answer from the server: the number is cleared and the screen stays
        String server = System.getProperty("privobex.server");
        System.setProperty("privobex.server", "http://127.0.0.1:1");
        try {
            start.findViewById(R.id.start_btn_start).performClick();
            assertTrue(AppHost.waitFor(() -> no.getText().length() == 0));
        } finally {
            System.setProperty("privobex.server", server);
        }
        assertFalse(start.isFinishing());
        // No activity was started, so a failed registration does not move on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // blanks count as no number: straight home
        no.setText("   ");
        start.findViewById(R.id.start_btn_start).performClick();
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
