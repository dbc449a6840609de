/*
 * Checks the settings screen's push-message switch against the flag read through
 * SharedPreferencesUtils, with and without the phone-state permission granted on Robolectric's
 * shadow application. openSettings reaches the screen from the home screen's left menu, and
 * askedForSettings inspects the latest alert dialog to tell whether the app pointed the user to
 * the phone permission. The permission has to be granted before openSettings, because the screen
 * reads and may clear the stored flag as soon as it opens.
 */
package com.privobex.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.version.VersionActivity;
import com.privobex.android.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Each call starts again from AppHost.home and goes through the left menu row.
     */
    private static SettingActivity openSettings() {
        return AppHost.openMenuRow(AppHost.home(), R.id.btn_left_menu_setting_layout, SettingActivity.class);
    }

    @Test
    public void pushSwitchIsSavedAndVersionRowOpensVersion() {
        // Granted before the screen opens; without it the stored flag is cleared, as the second
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SettingActivity setting = openSettings();
        CompoundButton push = (CompoundButton) setting.findViewById(R.id.item_push_switch);
        boolean before = push.isChecked();
        // The switch starts from whatever the stored flag holds, so the test records it instead of
        // assuming on or off.
        assertEquals(SharedPreferencesUtils.getPushMsgCanable(setting), before);

        // The click goes to the view_push row, not the switch; each click must flip both the
        // switch and the stored flag, and a second click restores both.
        setting.findViewById(R.id.view_push).performClick();
        assertEquals(!before, push.isChecked());
        assertEquals(!before, SharedPreferencesUtils.getPushMsgCanable(setting));
        setting.findViewById(R.id.view_push).performClick();
        assertEquals(before, push.isChecked());
        assertEquals(before, SharedPreferencesUtils.getPushMsgCanable(setting));

        setting.findViewById(R.id.item_version_tv).performClick();
        AppHost.next(VersionActivity.class);
    }

    @Test
    public void withoutPhonePermissionTheSwitchStaysOffAndAsks() {
        // Stored as true first, so the false read below proves the screen cleared it.
        SharedPreferencesUtils.setPushMsgCanable(RuntimeEnvironment.getApplication(), true);
        SettingActivity setting = openSettings();
        CompoundButton push = (CompoundButton) setting.findViewById(R.id.item_push_switch);
        // the stored flag is cleared while the permission is missing
        assertFalse(push.isChecked());
        assertFalse(SharedPreferencesUtils.getPushMsgCanable(setting));

        // Without the permission, a click leaves the switch off and requests READ_PHONE_STATE with
        // request code 200.
        setting.findViewById(R.id.view_push).performClick();
        assertFalse(push.isChecked());
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(setting).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(200, shadowOf(setting).getLastRequestedPermission().requestCode);

        // an interrupted request (no results) shows nothing; a denial points to the app's settings
        setting.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertFalse(askedForSettings());
        setting.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(askedForSettings());
    }

    /** The latest dialog is the one pointing to the phone permission (the home ad may have shown before). */
    private static boolean askedForSettings() {
        // Any dialog that is null, closed, without a message or with another message gives false.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                && "請打開電話權限".equals(shadowOf(dialog).getMessage().toString());
    }
}
