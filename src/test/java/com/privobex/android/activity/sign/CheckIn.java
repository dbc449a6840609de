package com.privobex.android.activity.sign;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;

import org.robolectric.android.controller.ActivityController;

/** The tests' way from the app's start to the tour card: the left menu's "sign in" row, a phone number, the check-in. */
public final class CheckIn {

    private CheckIn() {
    }

    /** Taps "sign in" in the left menu: the check-in screen (or, once checked in, it passes straight on to the tour card). */
    public static SingActivity openSignIn(MainActivity main) {
        return AppHost.openMenuRow(main, R.id.btn_left_menu_sign_in_layout, SingActivity.class);
    }

    /** Checks in with a phone of a tour group and returns the tour card the app opens. */
    public static SingAfterActivity tourCard(MainActivity main, String phone) {
        SingActivity sing = openSignIn(main);
        ((EditText) sing.findViewById(R.id.phone_et)).setText(phone);
        sing.findViewById(R.id.submit).performClick();
        return next(SingAfterActivity.class).get();
    }

    /** Starts the next screen the app opens, which must be of this kind, and keeps its controller (to close it as Android would). */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = AppHost.nextIntent();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return AppHost.launch(type, intent);
    }
}
