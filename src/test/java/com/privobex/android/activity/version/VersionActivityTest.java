/*
 * Opens the version screen from the side menu's version row and checks the header and the
 * installed version name, which is expected to be 1.0.
 */
package com.privobex.android.activity.version;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.privobex.android.AppHost;
import com.privobex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    @Test
    public void versionRowShowsTheInstalledVersionName() {
        VersionActivity version = AppHost.openMenuRow(AppHost.home(), R.id.btn_left_menu_version_layout, VersionActivity.class);
        assertEquals("版本信息", ((TextView) version.findViewById(R.id.public_head_tv)).getText().toString());
        assertEquals("1.0", ((TextView) version.findViewById(R.id.version_name)).getText().toString());
    }
}
