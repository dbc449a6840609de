/*
 * Shows the settings screen: a header back button, a link to VersionActivity and a push switch.
 * The switch shows the stored push flag only while read-phone-state permission is granted; without
 * it the switch is forced off and the stored flag is set to false. Tapping the push row either
 * toggles and saves the flag or requests the permission. A denied result for request code 200
 * opens a dialog pointing to the system settings.
 */
package com.privobex.android.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.version.VersionActivity;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.permission.PermissionUtils;

import me.xiaopan.switchbutton.SwitchButton;

public class SettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";

    /**
     * Its checked state mirrors the stored push flag; the code changes both together.
     */
    private SwitchButton pushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);

        setContentView(R.layout.layout_setting);
        initViews();
    }

    private void initViews() {
        // The shared header's right divider and search button are made invisible rather than gone,
        // so they still take up their space.
        findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);

        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        TextView nameTv = (TextView) findViewById(R.id.public_head_tv);
        nameTv.setText("設置");
        pushSwitch = (SwitchButton) findViewById(R.id.item_push_switch);

        findViewById(R.id.item_version_tv).setOnClickListener(this);
        findViewById(R.id.view_push).setOnClickListener(this);
        // After a revoke, the saved flag is also reset to false on the next open, so the switch
        // and the flag agree.
        if (PermissionUtils.checkReadPhoneState(this)) {
            boolean canable = SharedPreferencesUtils.getPushMsgCanable(this);
            if (canable) {
                pushSwitch.setChecked(true);
            } else {
                pushSwitch.setChecked(false);
            }
        } else {
            pushSwitch.setChecked(false);
            SharedPreferencesUtils.setPushMsgCanable(this, false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_btn_left:
                finish();
                // After finishing, MainActivity is started only when its static reference is null,
                // so leaving settings still reaches the main screen if it is gone.
                if (MainActivity.mainActivity == null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
                break;
            case R.id.item_version_tv:
                Intent intent = new Intent(this, VersionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                break;
            case R.id.view_push:
                if (PermissionUtils.checkReadPhoneState(this)) {
                    LogUtils.setTag(TAG, "設置錢：pushSwitch.isChecked()=" + pushSwitch.isChecked());
                    // The switch is flipped in code and its new state is saved at once, so the
                    // switch and the stored flag stay in step.
                    pushSwitch.setChecked(pushSwitch.isChecked()?false:true);
                    LogUtils.setTag(TAG, "設置后：pushSwitch.isChecked()=" + pushSwitch.isChecked());
                    SharedPreferencesUtils.setPushMsgCanable(this, pushSwitch.isChecked());
                } else {
                    // Granting the permission does not flip the switch; the user has to tap the
                    // row again afterwards.
                    PermissionUtils.requestPermissionByString(this, "permission:android.permission.READ_PHONE_STATE");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 200:
                // An empty result array counts as accepted, so only an explicit denial of the
                // first permission opens the dialog.
                boolean cameraAccepted = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!cameraAccepted) {
                    PermissionUtils.showOpenPermissionsDialog(this, "幫助", "請打開電話權限", "設置", getString(R.string.cancel));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the rest matches the header back
        // button's handling.
        super.onBackPressed();
        finish();
        if (MainActivity.mainActivity == null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }


}
