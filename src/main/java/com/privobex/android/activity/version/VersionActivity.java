/*
 * Shows the installed app's version name under a shared header titled "版本信息". The activity
 * registers itself with ManageApplication when created. Leaving it by the header's left button or
 * by system back finishes it and plays a slide animation. If MainActivity's static instance
 * reference is null at that point, MainActivity is started first, so the user returns to a main
 * screen.
 */
package com.privobex.android.activity.version;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.util.ManageApplication;

public class VersionActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration with the application-wide ManageApplication happens before the layout is
        // set.
        ManageApplication.getInstance().addActivity(this);

        setContentView(R.layout.layout_version);

        initViews();
    }

    private void initViews() {
        // The shared header layout is reused; its right-side divider and search button are hidden
        // because this screen does not use them.
        findViewById(R.id.public_head_right_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.public_head_btn_search).setVisibility(View.INVISIBLE);

        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.public_head_tv)).setText("版本信息");

        PackageManager manager = this.getPackageManager();
        try {
            // The lookup uses this app's own package name. If it throws NameNotFoundException, the
            // version TextView keeps its layout text.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            if (TextUtils.equals("https://server.example/", "https://server.example/")){
                (((TextView) findViewById(R.id.version_name))).setText(""
                        + versionName);
            }else {
                (((TextView) findViewById(R.id.version_name))).setText(""
                        + versionName);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_btn_left:
                finish();
                // MainActivity is started only when its static reference is null, meaning no live
                // main screen holds it.
                if (MainActivity.mainActivity == null){
                    startActivity(new Intent(VersionActivity.this
                            , MainActivity.class));
                }
                // The transition is set right after finish() and startActivity, so it applies to
                // this exit.
                overridePendingTransition(R.anim.left_to_right_activity,
                        R.anim.right_to_right_activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // This repeats the left-button exit path, so system back also lands on a MainActivity when
        // none is alive.
        if (MainActivity.mainActivity == null){
            startActivity(new Intent(VersionActivity.this
                    , MainActivity.class));
        }
        overridePendingTransition(R.anim.left_to_right_activity,
                R.anim.right_to_right_activity);
    }
}
