/*
 * Base for page views: the constructor stores the activity, then calls inflateView and then
 * withData, so withData can read view.
 */
package com.privobex.android.activity.photowall.viewpager;

import android.app.Activity;
import android.view.View;

public abstract class BaseView {
    public Activity context;
    public View view;

    public BaseView(Activity context) {
        this.context = context;
        view = inflateView();
        withData();
    }

    public abstract View inflateView();

    public abstract void withData();
}
